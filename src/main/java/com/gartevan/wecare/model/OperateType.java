package com.gartevan.wecare.model;

/**
 * The footprint notices a parent can switch on or off (field "operate_type" of the accept-state request).
 */
public class OperateType {
	public static final String GUIJI = "1";
	public static final String LUTU = "2";
	public static final String JIANKONG = "3";
	public static final String TO_SCHOOL = "4";
	public static final String LEAVE_SCHOOL = "5";
	public static final String SMS = "6";
}
