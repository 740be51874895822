/*
 * Serializable bean for one member's sports plan: planned and completed targets and a
 * completion-state flag, all held as strings. Its nested Table class carries the sportsproject
 * schema.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class SportsProject implements Serializable {

	/**
	 * 运动项目的数据
	 */
	private static final long serialVersionUID = 7763456480933298669L;
	/**
	 * Held as a String here, while the matching _id column is an autoincrement Integer, so it
	 * needs converting when moved between the two.
	 */
	private String id; // id
	private String planned_target; // 计划目标
	private String completed_target; // 已完成目标
	/**
	 * Nothing in this class derives the flag from the two targets; it is stored as text, so
	 * compare it with "0" or "1".
	 */
	private String planned_state; // 计划完成状态，0未达成，1达成
	private String member_id; // 成员id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlanned_target() {
		return planned_target;
	}

	public void setPlanned_target(String planned_target) {
		this.planned_target = planned_target;
	}

	public String getCompleted_target() {
		return completed_target;
	}

	public void setCompleted_target(String completed_target) {
		this.completed_target = completed_target;
	}

	public String getPlanned_state() {
		return planned_state;
	}

	public void setPlanned_state(String planned_state) {
		this.planned_state = planned_state;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public static class Table {
		public static final String TABLE_NAME = "sportsproject";
		
		public static final String _id = "_id";//id
		public static final String planned_target= "planned_target";
		public static final String completed_target = "completed_target";
		public static final String planned_state = "planned_state";
		public static final String member_id = "member_id";
		
		public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ( " +
							_id + " Integer primary key autoincrement," +
							planned_target + " text," + completed_target + " text," + planned_state
				+ " text," + member_id + " text"+")";
	}
}
