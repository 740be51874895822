/*
 * Represents one scheduled time slot for a child, with week, start and end times and a course
 * count, and its nested Table builds the local course table. The time_id field is the primary key
 * itself rather than a generated id next to it, so inserting a slot whose time_id already exists
 * conflicts with the stored row.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class Course implements Serializable{

	private static final long serialVersionUID = -2869442138791120978L;
	
	private int time_id;
	private String start_date_time;
	private String end_date_time;
	private String child_course_count;
	private String child_id;
	private String week;
	
	
	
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
	public int getTime_id() {
		return time_id;
	}
	public void setTime_id(int time_id) {
		this.time_id = time_id;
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
	public String getChild_course_count() {
		return child_course_count;
	}
	public void setChild_course_count(String child_course_count) {
		this.child_course_count = child_course_count;
	}

	public static class Table{
		public static final String TABLE_NAME = "course";// 表的名称
		public static final String time_id = "time_id";
		public static final String week = "week";
		public static final String start_date_time = "start_date_time";
		public static final String end_date_time = "end_date_time";
		public static final String child_course_count = "child_course_count";
		public static final String child_id = "child_id";
		
		

		
		/**
		 * Declared Integer primary key, time_id becomes SQLite's rowid; child_id has integer
		 * affinity, so the numeric string "12" from the String field is stored as the integer 12
		 * and reads back as an integer.
		 */
		public static final String CREATE_TABLE = "create table if not exists "
				+TABLE_NAME 
				+" ( "
				+ time_id + " Integer primary key,"
				+ week + " text," 
				+ start_date_time + " text," 
				+ end_date_time + " text," 
				+ child_course_count + " text," 
				+ child_id + " Integer" 
			+ ")";
		
	}

}
