/*
 * Holds one area record tied to a child through child_id, and its nested Table gives the column
 * names and create statement for a local SQLite table named area. Rows carry two identifiers: an
 * auto-incremented local _id, which maps to the int id field, and a separate text area_id. Both
 * coordinates share one text column, area_longitude_latitude, and every other value is also stored
 * as text.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class Area implements Serializable{

	private static final long serialVersionUID = -2869442138791120978L;
	
	/**
	 * Filled from the _id column; stays 0 for an object that has not yet been read from the table.
	 */
	private int id;
	private String area_id;
	private String area_name;
	/**
	 * One string holds both coordinates, so every reader must split it the same way its writer
	 * joined it.
	 */
	private String area_longitude_latitude;
	private String area_radius;
	private String area_supervise_type;
	private String area_is_school;
	private String onoff;
	
	private String child_id;
	
	
	
	
	public String getChild_id() {
		return child_id;
	}
	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getArea_id() {
		return area_id;
	}
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
	public String getArea_name() {
		return area_name;
	}
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
	
	public String getArea_longitude_latitude() {
		return area_longitude_latitude;
	}
	public void setArea_longitude_latitude(String area_longitude_latitude) {
		this.area_longitude_latitude = area_longitude_latitude;
	}
	public String getArea_radius() {
		return area_radius;
	}
	public void setArea_radius(String area_radius) {
		this.area_radius = area_radius;
	}
	public String getArea_supervise_type() {
		return area_supervise_type;
	}
	public void setArea_supervise_type(String area_supervise_type) {
		this.area_supervise_type = area_supervise_type;
	}
	public String getArea_is_school() {
		return area_is_school;
	}
	public void setArea_is_school(String area_is_school) {
		this.area_is_school = area_is_school;
	}
	public String getOnoff() {
		return onoff;
	}
	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}

	public static class Table{
		public static final String TABLE_NAME = "area";// 表的名称
		public static final String         _id = "_id";
		public static final String area_id = "area_id";
		public static final String area_name = "area_name";
		public static final String area_longitude_latitude = "area_longitude_latitude";
		public static final String area_radius = "area_radius";
		public static final String area_supervise_type = "area_supervise_type";
		public static final String area_is_school = "area_is_school";
		public static final String onoff = "onoff";
		public static final String child_id = "child_id";
		
		

		
		/**
		 * Because _id is declared autoincrement, SQLite does not reuse the id of a deleted row;
		 * nothing in the schema makes area_id unique, so the same area_id can appear in several
		 * rows.
		 */
		public static final String CREATE_TABLE = "create table if not exists "
				+TABLE_NAME 
				+" ( "
				+ _id + " Integer primary key autoincrement,"
				+ area_id + " text," 
				+ area_name + " text,"
				+ area_longitude_latitude + " text," 
				+ area_radius + " text," 
				+ area_supervise_type + " text," 
				+ area_is_school + " text," 
				+ onoff + " text," 
				+ child_id + " text" 
			+ ")";
		
	}

}
