/*
 * Holds one on/off switch row per named footprint notification attribute, and its nested Table
 * class carries the SQLite schema. CREATE_TABLE builds the footprintset table. The four
 * INIT_ADULTPHONESET statements seed it with the attribute names listed in the block comment, each
 * set to 0, so CREATE_TABLE has to run first. In the bean, attribute maps to the attribute_name
 * column and attribute_value to the attribute_value column.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class FootprintReceiveSet implements Serializable {

	/*
	属性名称（波关，快关）			列表中的属性英文字符串		属性值（0是停止，1是开始）
	1.停留监听				area_track_receive			0	 2.轨迹监听				road_track_receive			0
	3.抵达学校				arrive_school				0	 4.离开学校				leave_school				0

	 */

	private int id;
	private String attribute;	//属性的英文名称。
	private String attribute_value;	//属性值：1或0，1开关是打开的，0开关是关闭的。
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
		/**
		 * The table name is shared by CREATE_TABLE and all four seed inserts, so changing it here
		 * changes all of them.
		 */
		public static final String TABLE_NAME = "footprintset";
		
		public static final String _id = "_id";//id
		public static final String attribute_name= "attribute_name";
		public static final String attribute_value = "attribute_value";
		public static final String child_id = "child_id";

		/**
		 * These eight ids and the eight values below are static but not final, so any code can
		 * reassign them at runtime. None of them is used by the SQL in this class.
		 */
		public static String attribute_1 = "1";
		public static String attribute_2 = "2";
		public static String attribute_3 = "3";
		public static String attribute_4 = "4";
		public static String attribute_5 = "5";
		public static String attribute_6 = "6";
		public static String attribute_7 = "7";
		public static String attribute_8 = "8";

		public static String attribute_value_1 = "1";
		public static String attribute_value_2 = "1";
		public static String attribute_value_3 = "1";
		public static String attribute_value_4 = "1";
		public static String attribute_value_5 = "1";
		public static String attribute_value_6 = "1";
		public static String attribute_value_7 = "1";
		public static String attribute_value_8 = "1";

		/**
		 * Only _id has a constraint; attribute_name is plain text with no uniqueness, so duplicate
		 * names can coexist.
		 */
		public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ( " +
							_id + " Integer primary key autoincrement," +
							attribute_name + " text," + attribute_value + " text," + child_id + " text"+")";


		//默认插入
		public static final String INIT_ADULTPHONESET_1 = "insert into " + TABLE_NAME
					+ "(" + attribute_name + "," + attribute_value + ")"+"values"+"('"+"area_track_receive"+"','"+0+"')";

		/**
		 * Each seed insert sets only attribute_name and attribute_value, so child_id stays NULL
		 * and _id comes from autoincrement. Running a seed twice adds a second row with the same
		 * name. The int 0 is concatenated inside quotes, so the stored value is the text '0'.
		 */
		public static final String INIT_ADULTPHONESET_2 = "insert into " + TABLE_NAME
					+ "(" + attribute_name + "," + attribute_value + ")"+"values"+"('"+"road_track_receive"+"','"+0+"')";

		public static final String INIT_ADULTPHONESET_3 = "insert into " + TABLE_NAME
					+ "(" + attribute_name + "," + attribute_value + ")"+"values"+"('"+"arrive_school"+"','"+0+"')";

		public static final String INIT_ADULTPHONESET_4 = "insert into " + TABLE_NAME
					+ "(" + attribute_name + "," + attribute_value + ")"+"values"+"('"+"leave_school"+"','"+0+"')";
	}
}
