/*
 * Stores per-child settings as name/value pairs rather than one column per setting: each row holds
 * one attribute name, its value and the child_id. The nested Table lists the attribute names in
 * use and builds the childfootprintsetting table.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class ChildFootprintSetting implements Serializable{
	
	private int id;
	/**
	 * Maps to the attribute_name column, not to a column named attribute, so code copying between
	 * object and row must pair these names explicitly.
	 */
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
		public static final String TABLE_NAME = "childfootprintsetting";// 表的名称
		public static final String _id = "_id";
		
		public static final String attribute_name = "attribute_name";
		public static final String attribute_value = "attribute_value";
		public static final String child_id = "child_id";
		
		// 可用的 attribute_name 取值
			public static String attribute_1 = "upload_common_track";
			public static String attribute_2 = "upload_common_track_time";
			public static String attribute_3 = "upload_road_track";
			public static String attribute_4 = "upload_road_track_time";
			public static String attribute_5 = "upload_area_track";
			public static String attribute_6 = "upload_area_track_time";
			public static String attribute_lock = "lock_manager";
			public static String attribute_lock_paw = "lock_manager_password";
		
		/**
		 * The schema puts no unique constraint on attribute_name plus child_id, so inserting the
		 * same setting twice leaves two rows and a lookup can return either one.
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
