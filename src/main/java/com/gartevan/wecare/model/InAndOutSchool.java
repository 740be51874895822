/*
 * Serializable bean for one school-time entry of a child (weekday, class start and end time, day
 * count), and its nested Table class carries the inandoutschool schema. Field names match the
 * column names one to one, so a row can be copied into the bean column by column.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class InAndOutSchool implements Serializable {

	/**
	 * 监控的开关的数据
	 */
	private static final long serialVersionUID = -2869442138791120978L;
	private int time_id; // 主键id
	private String week; // 周几
	private String child_id;	//孩子的id
	private String start_date_time; // 上课时间
	private String end_date_time;	// 下课时间
	private String child_day_count;	// 周几天

	public int getTime_id() {
		return time_id;
	}

	public void setTime_id(int time_id) {
		this.time_id = time_id;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}

	public String getStart_date_time() {
		return start_date_time;
	}

	public void setStart_date_time(String start_date_time) {
		this.start_date_time = start_date_time;
	}

	public String getEnd_date_time() {
		return end_date_time;
	}

	public void setEnd_date_time(String end_date_time) {
		this.end_date_time = end_date_time;
	}

	public String getChild_day_count() {
		return child_day_count;
	}

	public void setChild_day_count(String child_day_count) {
		this.child_day_count = child_day_count;
	}

	/**
	 * 创建表的属性
	 */
	public static class Table {
		public static final String TABLE_NAME = "inandoutschool";

		/**
		 * Each column-name constant equals the matching bean field name, which keeps each column
		 * and field paired.
		 */
		public static final String time_id = "time_id";// id
		public static final String week = "week";
		public static final String start_date_time = "start_date_time";
		public static final String end_date_time = "end_date_time";
		public static final String child_day_count = "child_day_count";// 周几天
		public static final String child_id = "child_id";

		/**
		 * time_id is a plain Integer primary key without autoincrement; in SQLite it aliases the
		 * rowid, so an insert that omits it still gets a value. child_id is declared Integer here,
		 * while the bean holds it as a String.
		 */
		public static final String CREATE_TABLE = "create table if not exists "
				+ TABLE_NAME + " ( " + time_id + " Integer primary key,"
				+ week + " text," + start_date_time + " text,"
				+ end_date_time + " text," + child_day_count
				+ " text," + child_id + " Integer" + ")";
	}
}
