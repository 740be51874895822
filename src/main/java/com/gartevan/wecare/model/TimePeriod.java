/*
 * Serializable record of one scheduled time window tied to a child id, with value equality over
 * its fields and a nested Table giving the SQL for a timeperiod table.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class TimePeriod implements Serializable {
	private static final long serialVersionUID = -2869442138791120978L;
	public static final int TIMING_LOCATION = 1;
	public static final int TIMING_LOCK = 2;

	private int id;
	private String time_id;
	private String starttime;
	private String endtime;
	private String repeat;
	/**
	 * Starts as "2" rather than null, so a freshly built period has a non-null onoff for equals
	 * and hashCode.
	 */
	private String onoff = "2";
	private int action_type;
	private String child_id;
	private String isRepeat;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTime_id() {
		return time_id;
	}
	public void setTime_id(String time_id) {
		this.time_id = time_id;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	public String getOnoff() {
		return onoff;
	}
	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}
	public int getAction_type() {
		return action_type;
	}
	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}
	public String getChild_id() {
		return child_id;
	}
	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}
	public String getIsRepeat() {
		return isRepeat;
	}
	public void setIsRepeat(String isRepeat) {
		this.isRepeat = isRepeat;
	}
	/**
	 * Compares all nine fields. Strings are compared by calling equals on this object's values, so
	 * a null time_id, starttime, endtime, repeat, onoff, child_id or isRepeat on this side throws
	 * NullPointerException, while a null only on the other side just gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TimePeriod))
			return false;
		 TimePeriod that = (TimePeriod) o;
         return time_id.equals(that.time_id) && starttime.equals(that.starttime) && endtime.equals(that.endtime) && repeat.equals(that.repeat) && onoff.equals(that.onoff) && 
        		 child_id.equals(that.child_id) && action_type == that.action_type && id == that.id && isRepeat.equals(that.isRepeat);
	}
	
	/**
	 * Multiplies the hashes of six string fields with action_type and id, letting int overflow
	 * wrap; isRepeat is left out, which equal objects still agree on. Any period with id 0 or
	 * action_type 0 hashes to 0, and a null string field throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		return time_id.hashCode()*starttime.hashCode()*endtime.hashCode()*repeat.hashCode()*onoff.hashCode()*child_id.hashCode()*action_type*id;
	}
	
	/**
	 * Column names for the timeperiod table; the autoincrement _id lets the database assign ids,
	 * isRepeat is stored under is_repeat, and action_type is the only Integer data column.
	 */
	public static class Table {
		public static final String TABLE_NAME = "timeperiod";
		public static final String _id = "_id";
		public static final String time_id = "time_id";
		public static final String starttime = "starttime";
		public static final String endtime = "endtime";
		public static final String repeat = "repeat";
		public static final String onoff = "onoff";
		public static final String action_type = "action_type";
		public static final String child_id = "child_id";
		public static final String is_repeat = "is_repeat";

		public static final String CREATE_TABLE="create table if not exists "+
				TABLE_NAME+" ( "+
				_id+" Integer primary key autoincrement,"+
				starttime+" text,"+
				endtime+" text,"+
				repeat+" text,"+
				onoff+" text,"+
				time_id+" text,"+
				action_type+" Integer,"+
				is_repeat+" text,"+
				child_id+" text"+
				")";
	}
	
	
}
