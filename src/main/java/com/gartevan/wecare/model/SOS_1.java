/*
 * Serializable bean for one numbered SOS contact of a child: its on/off flag, name, SMS format and
 * number. Its nested Table class carries the sos_1 schema, and field names match the column names,
 * with id mapping to _id.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class SOS_1 implements Serializable {

	private int id;
	private String sos_id;	//第几个号码
	/**
	 * The flag is a String, so compare it with "0" or "1" as text.
	 */
	private String sos_onoff;	//这个朋友号码的开关（0,关 1，开）
	private String sos_sms; // 短信格式
	private String sos_number; // 3个手机号码
	private String child_id;	//孩子的id
	private String sos_name;

	public String getSos_name() {
		return sos_name;
	}

	public void setSos_name(String sos_name) {
		this.sos_name = sos_name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSos_id() {
		return sos_id;
	}

	public void setSos_id(String sos_id) {
		this.sos_id = sos_id;
	}

	public String getSos_sms() {
		return sos_sms;
	}

	public void setSos_sms(String sos_sms) {
		this.sos_sms = sos_sms;
	}

	public String getSos_onoff() {
		return sos_onoff;
	}

	public void setSos_onoff(String sos_onoff) {
		this.sos_onoff = sos_onoff;
	}

	public String getSos_number() {
		return sos_number;
	}

	public void setSos_number(String sos_number) {
		this.sos_number = sos_number;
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
		public static final String TABLE_NAME = "sos_1";

		public static final String _id = "_id";//id
		public static final String sos_id= "sos_id";
		public static final String sos_onoff = "sos_onoff";
		public static final String sos_sms = "sos_sms";
		public static final String sos_name = "sos_name";
		public static final String sos_number = "sos_number";
		public static final String child_id = "child_id";

		/**
		 * The schema orders sos_sms before sos_onoff, unlike the bean's field order, so
		 * index-based reads must follow this order. sos_id is plain text with no uniqueness.
		 */
		public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ( " +
						_id + " Integer primary key autoincrement," +
						sos_id + " text," + sos_sms + " text,"  + sos_onoff + " text,"
						+ sos_name + " text,"
						+ sos_number + " text,"	+ child_id + " text" + ")";
	}
}
