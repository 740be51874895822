package com.gartevan.wecare.model;

/**
 * One timed power setting of a child's device, a row of table ontimeonoff.
 */
public class OnTimeOnoff {

	private int _id;
	private String type; // 1开机 2关机
	private String operate_type; // 1开 2关
	private String week; // DaysOfWeek 的编码
	private String time; // hh:mm
	private String child_id;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOperate_type() {
		return operate_type;
	}

	public void setOperate_type(String operate_type) {
		this.operate_type = operate_type;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}
}
