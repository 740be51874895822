/*
 * Uses the same name/value layout as the footprint settings, but in its own childinitsetting table
 * with a different set of attribute names. Each row stores one setting for one child_id, and the
 * field attribute corresponds to the attribute_name column.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class ChildInitSetting implements Serializable{
	
	/**
	 * Filled from the autoincrement _id column; stays 0 until the row has been stored and read
	 * back.
	 */
	private int id;
	private String attribute;
	private String attribute_value;
	private String child_id;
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
	public String getChild_id() {
		return child_id;
	}
	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}




	public static class Table{
		public static final String TABLE_NAME = "childinitsetting";// 表的名称
		public static final String _id = "_id";
		
		public static final String attribute_name = "attribute_name";
		public static final String attribute_value = "attribute_value";
		public static final String child_id = "child_id";
		
		// 可用的 attribute_name 取值
		public static String attribute_1 = "strange_phone";
		public static String attribute_2 = "strange_sms";
		public static String attribute_3 = "tel_control";
		public static String attribute_4 = "avoid_steal";
		public static String attribute_5 = "avoid_msg";
		public static String attribute_6 = "is_lock";
		public static String attribute_7 = "is_awake";
		public static String attribute_8 = "position_type";
		public static String attribute_9 = "is_close_phone";
		public static String attribute_10 = "class_on";
		public static String attribute_11 = "child_phone";
		
		/**
		 * Every setting value, whatever it means, is stored as text and has to be compared as a
		 * string; no uniqueness constraint stops one child from having two rows with the same
		 * attribute name.
		 */
		public static final String CREATE_TABLE = "create table if not exists "
						+TABLE_NAME 
						+" ( "
						+_id+" Integer primary key autoincrement,"
						+ attribute_name + " text," 
						+ attribute_value + " text," 
						+ child_id + " text" 
					+ ")";
	}
}
