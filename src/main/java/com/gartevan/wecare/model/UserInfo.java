/*
 * Serializable row of a name and value attribute store tied to an adult_id, with a nested Table
 * giving the SQL for the userinfo table and a set of attribute name strings.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	
	private int id;
	/**
	 * Held as attribute here but stored in a column named attribute_name.
	 */
	private String attribute;
	private String attribute_value;
	private String adult_id;
	
	public static class Table {
		public static final String TABLE_NAME = "userinfo";
		public static final String _id = "_id";
		public static final String attribute_name = "attribute_name";
		public static final String attribute_value = "attribute_value";
		public static final String adult_id = "adult_id";
		
		/**
		 * These names are not final, so any code can reassign them at runtime and they are read
		 * from the field each time rather than inlined; the numbering starts at 2.
		 */
		public static String attribute_2 = "loginId";
		public static String attribute_3 = "adultNumber";
		public static String attribute_4 = "adultRole";
		public static String attribute_5 = "adultUserName";
		public static String attribute_6 = "adultUserPicture";
		public static String attribute_7 = "email";
		public static String attribute_8 = "qqName";
		public static String attribute_9 = "weiXinName";
		public static String attribute_10 = "tencentName";
		public static String attribute_11 = "weiboName";
		public static String attribute_12 = "adultSex";
		public static String attribute_13 = "adultBirthday";
		public static String attribute_14 = "adultHeight";
		public static String attribute_15 = "adultWeight";
		
		/**
		 * Three text columns beside the autoincrement _id; no column is unique, so nothing here
		 * stops two rows with the same attribute_name and adult_id.
		 */
		public static final String CREATE_TABLE="create table if not exists "+
				TABLE_NAME+" ( "+
				_id+" Integer primary key autoincrement,"+
				attribute_name+" text,"+
				attribute_value+" text,"+
				adult_id+" text"+
				")";
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAttribute() {
		return attribute;
	}
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	public String getAttribute_value() {
		return attribute_value;
	}
	public void setAttribute_value(String attribute_value) {
		this.attribute_value = attribute_value;
	}
	public String getAdult_id() {
		return adult_id;
	}
	public void setAdult_id(String adult_id) {
		this.adult_id = adult_id;
	}
}
