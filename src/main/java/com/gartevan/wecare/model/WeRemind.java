/*
 * Serializable holder for a single name, with a nested Table giving the SQL for a weremind table
 * of an integer key and a name column.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class WeRemind implements Serializable {
	
	private static final long serialVersionUID = 7763456480933298669L;
	
	private String name;
	
	public static class Table{
		public static final String TABLE_NAME = "weremind";
		public static final String _id = "_id";
		public static final String name = "name";
		public static final String CREATE_TABLE = "create table if not exists "+
				TABLE_NAME +" ( "+
				_id+" Integer primary key,"+
				name +" text"+
				")";
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Static accessor that returns the fixed serialVersionUID declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
