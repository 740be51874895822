/*
 * Alarm subtype with no fields of its own; it reuses every AlarmInfo property.
 */
package com.gartevan.wecare.model;

/**
 * 低电量告警
 */
public class AlarmLowBattery extends AlarmInfo{
	private static final long serialVersionUID = 1L;

}
