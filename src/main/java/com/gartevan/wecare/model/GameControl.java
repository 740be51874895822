/*
 * Models one game-control setting row per child as an attribute name and value, and its nested
 * Table class carries the gamecontrol schema. In the bean, the attribute field maps to the
 * attribute_name column.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class GameControl implements Serializable {

	private int id;
	private String attribute;	//属性的英文名称。
	private String attribute_value;	//属性值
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

	/**
	 * 创建表的属性
	 */
	public static class Table {
		public static final String TABLE_NAME = "gamecontrol";
		
		public static final String _id = "_id";//id
		public static final String attribute_name= "attribute_name";
		public static final String attribute_value = "attribute_value";
		public static final String child_id = "child_id";

		/**
		 * Seven attribute names meant for the attribute_name column. They are static but not
		 * final, so they can be reassigned at runtime, and CREATE_TABLE does not use them.
		 */
		public static String attribute_1 = "apkInstall";
		public static String attribute_2 = "gameTime";
		public static String attribute_3 = "restTime";
		public static String attribute_4 = "isGame";
		public static String attribute_5 = "time1";
		public static String attribute_6 = "time2";
		public static String attribute_7 = "time3";

		/**
		 * This class seeds no rows and sets no unique constraint, so one child can have several
		 * rows for the same attribute name.
		 */
		public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ( " +
							_id + " Integer primary key autoincrement," + attribute_name + " text,"
				+ attribute_value + " text," + child_id + " text"+")";
	}
}
