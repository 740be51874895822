package com.gartevan.wecare.model;

/**
 * Whether a parent accepts one kind of footprint notice for a child ("1" on, "2" off): a row of the footprintset
 * table, whose attribute is the OperateType.
 */
public class OperateRecord extends FootprintReceiveSet {

	public String getOperateType() {
		return getAttribute();
	}

	public String getAcceptState() {
		return getAttribute_value();
	}
}
