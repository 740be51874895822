/*
 * Holds the intent action strings for the app's modules, and the integer operation codes that go
 * with the OPERATION key.
 */
package com.gartevan.wecare.action;

public class ModelAction {
	
	/** 终端 */
	public static final String ACTION_TERMINAL = "com.gartevan.wecare.action.Terminal";
	/** 区域管理 */
	public static final String ACTION_AREAMANAGE = "com.gartevan.wecare.action.AreaManage";
	/** SOS */
	public static final String ACTION_SOS = "com.gartevan.wecare.action.SOS";
	/** 即时位置定位 */
	public static final String ACTION_ONTIMELOCATION = "com.gartevan.wecare.action.OnTimeLocation";
	/** 告警信息 */
	public static final String ACTION_ALARMINFO = "com.gartevan.wecare.action.AlarmMessage";
	
	/**
	 * Key under which one of the operation codes below is passed.
	 */
	public static final String OPERATION = "operation";
	
	/**
	 * Operation codes run from 1 to 6, each a distinct value.
	 */
	public static final int ADD_OPERATION = 1;
	
	public static final int DELETE_OPERATION = 2;
	
	public static final int UPDATE_OPERATION = 3;
	
	public static final int CONTROL_OPERATION = 4;
	
	public static final int QUERY_OPERATION = 5;
	
	public static final int QUERY_INFO_OPERATION = 6;
	
}
