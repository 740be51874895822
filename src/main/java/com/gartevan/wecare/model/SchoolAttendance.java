/*
 * Serializable bean for one school attendance event of a child: a time as a long and an action
 * string. Its nested Table class carries the schoolattendance schema.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class SchoolAttendance implements Serializable {

	/**
	 * 校园考勤的属性
	 */
	private static final long serialVersionUID = -2869442138791120978L;
	private int id;
	private long time; // 时间
	private String supervise_action; // 动作
	private String child_id;		//孩子的id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getSupervise_action() {
		return supervise_action;
	}

	public void setSupervise_action(String supervise_action) {
		this.supervise_action = supervise_action;
	}

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}

	
	/**
	 * 创建表的属性
	 */
	public static class Table {
		public static final String TABLE_NAME = "schoolattendance";
		
		public static final String _id = "_id";//id
		public static final String supervise_action= "supervise_action";
		public static final String time = "time";
		public static final String child_id = "child_id";

		/**
		 * time is declared Number, which gives it numeric affinity in SQLite, so a long is stored
		 * as an integer. _id is a plain Integer primary key without autoincrement.
		 */
		public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ( " +
							_id + " Integer primary key," +
							supervise_action + " text," + time + " Number," + child_id + " text"+")";
	}
}
