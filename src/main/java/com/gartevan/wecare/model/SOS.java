/*
 * Serializable bean for a child's SOS settings (SMS format, alert phone, numbers), and its nested
 * Table class carries the sos schema. Field names match the column names, with id mapping to _id.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class SOS implements Serializable {

	private int id;
	private String sos_sms; // 短信格式
	private String sos_phone; // 提醒通知的手机号码
	private String sos_number; // 3个手机号码
	private String child_id;		//孩子的id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSos_sms() {
		return sos_sms;
	}

	public void setSos_sms(String sos_sms) {
		this.sos_sms = sos_sms;
	}

	public String getSos_phone() {
		return sos_phone;
	}

	public void setSos_phone(String sos_phone) {
		this.sos_phone = sos_phone;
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
		public static final String TABLE_NAME = "sos";
		
		public static final String _id = "_id";//id
		public static final String sos_sms= "sos_sms";
		public static final String sos_phone = "sos_phone";
		public static final String sos_number = "sos_number";
		public static final String child_id = "child_id";

		/**
		 * _id autoincrements, and every other column is text with no uniqueness, so one child can
		 * have several sos rows.
		 */
		public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ( " +
							_id + " Integer primary key autoincrement," +
							sos_sms + " text,"  + sos_phone + " text,"
				+ sos_number + " text,"	+ child_id + " text" + ")";
	}
}
