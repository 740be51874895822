/*
 * Serializable bean for one reminder: a time string, a weekday sum, an item name, and a
 * delayed-reminder switch and duration. Its nested Table class carries the remind schema.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class Remind implements Serializable {

	/**
	 * 提醒的属性
	 */

	private static final long serialVersionUID = 7763456480933298669L;
	private String times; // 开始时间+提醒时间说时间格式8.30.30-9.20
	private int weeks; // 星期几(1,2,3,4,5,6,7)的和
	private String itemName; // 项目名（上学’、‘下学’、‘打钱包’…）
	/**
	 * Starts at 0 (off) until set.
	 */
	private int delayedSwitch = 0; // 延迟提醒开关，0关，1开
	private String delayedTime; // 延迟提醒时长：10个单位分钟

	public String getTimes() {
		return times;
	}

	public int getDelayedSwitch() {
		return delayedSwitch;
	}

	public void setDelayedSwitch(int delayedSwitch) {
		this.delayedSwitch = delayedSwitch;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public int getWeeks() {
		return weeks;
	}

	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getDelayedTime() {
		return delayedTime;
	}

	public void setDelayedTime(String delayedTime) {
		this.delayedTime = delayedTime;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static class Table {
		public static final String TABLE_NAME = "remind";
		/**
		 * Column names are written inline here rather than taken from constants. Of the constants
		 * below, only _id names a column of this schema. _id is an Integer primary key, so SQLite
		 * assigns it when an insert omits it.
		 */
		public static final String CREATE_TABLE = "create table if not exists"
				+ " "
				+ TABLE_NAME
				+ " ( "
				+ "_id Integer primary key,"
				+ "weeks text,"
				+ "times text,"
				+ "itemName text,"
				+ "Delayed text)";
		public static final String _id = "_id";
		public static final String age = "age";
		public static final String height = "height";
		public static final String name = "name";
		public static final String sex = "sex";
		public static final String terminal_id = "terminal_id";
	}
}
