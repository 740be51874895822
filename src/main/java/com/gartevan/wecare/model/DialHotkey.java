/*
 * Holds one child's quick-dial setup: a kd2_1 entry, four hotkey numbers, four SOS numbers and one
 * SOS message, with a display-name field for each number. The nested Table supplies the column
 * names and create statement for the local dialhotkey table, with column names equal to property
 * names. Numbers and names sit in parallel fields with matching suffixes, so hotkey_2 belongs with
 * hotkeyName_2 and a change to one slot must update both.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

/**
 * 儿童机、老人机一键拨号
 */
public class DialHotkey implements Serializable {

	/**
	 * Filled from the autoincrement _id column; stays 0 for an object not yet stored.
	 */
	private int id;
	/**
	 * Links the row to a child; nothing in the schema makes it unique, so one child can have
	 * several rows.
	 */
	private String child_id;
	private String kd2_1;
	private String hotkey_1;
	private String hotkey_2;
	private String hotkey_3;
	private String hotkey_4;
	/**
	 * Four fixed SOS slots; an unset slot stays null both on the object and in the row.
	 */
	private String sosNum_1;
	private String sosNum_2;
	private String sosNum_3;
	private String sosNum_4;
	/**
	 * One message text shared by all four SOS numbers rather than one per number.
	 */
	private String sosSms;
	
	private String kd2Name_1;
	private String hotkeyName_1;
	private String hotkeyName_2;
	private String hotkeyName_3;
	private String hotkeyName_4;
	private String sosNumName_1;
	private String sosNumName_2;
	private String sosNumName_3;
	private String sosNumName_4;
	
	
	public String getKd2Name_1() {
		return kd2Name_1;
	}
	public void setKd2Name_1(String kd2Name_1) {
		this.kd2Name_1 = kd2Name_1;
	}
	public String getHotkeyName_1() {
		return hotkeyName_1;
	}
	public void setHotkeyName_1(String hotkeyName_1) {
		this.hotkeyName_1 = hotkeyName_1;
	}
	public String getHotkeyName_2() {
		return hotkeyName_2;
	}
	public void setHotkeyName_2(String hotkeyName_2) {
		this.hotkeyName_2 = hotkeyName_2;
	}
	public String getHotkeyName_3() {
		return hotkeyName_3;
	}
	public void setHotkeyName_3(String hotkeyName_3) {
		this.hotkeyName_3 = hotkeyName_3;
	}
	public String getHotkeyName_4() {
		return hotkeyName_4;
	}
	public void setHotkeyName_4(String hotkeyName_4) {
		this.hotkeyName_4 = hotkeyName_4;
	}
	public String getSosNumName_1() {
		return sosNumName_1;
	}
	public void setSosNumName_1(String sosNumName_1) {
		this.sosNumName_1 = sosNumName_1;
	}
	public String getSosNumName_2() {
		return sosNumName_2;
	}
	public void setSosNumName_2(String sosNumName_2) {
		this.sosNumName_2 = sosNumName_2;
	}
	public String getSosNumName_3() {
		return sosNumName_3;
	}
	public void setSosNumName_3(String sosNumName_3) {
		this.sosNumName_3 = sosNumName_3;
	}
	public String getSosNumName_4() {
		return sosNumName_4;
	}
	public void setSosNumName_4(String sosNumName_4) {
		this.sosNumName_4 = sosNumName_4;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getHotkey_1() {
		return hotkey_1;
	}
	public void setHotkey_1(String hotkey_1) {
		this.hotkey_1 = hotkey_1;
	}
	public String getHotkey_2() {
		return hotkey_2;
	}
	public void setHotkey_2(String hotkey_2) {
		this.hotkey_2 = hotkey_2;
	}
	public String getHotkey_3() {
		return hotkey_3;
	}
	public void setHotkey_3(String hotkey_3) {
		this.hotkey_3 = hotkey_3;
	}
	public String getHotkey_4() {
		return hotkey_4;
	}
	public void setHotkey_4(String hotkey_4) {
		this.hotkey_4 = hotkey_4;
	}
	public String getChild_id() {
		return child_id;
	}
	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}






	public String getSosNum_1() {
		return sosNum_1;
	}
	public void setSosNum_1(String sosNum_1) {
		this.sosNum_1 = sosNum_1;
	}
	public String getSosNum_2() {
		return sosNum_2;
	}
	public void setSosNum_2(String sosNum_2) {
		this.sosNum_2 = sosNum_2;
	}
	public String getSosNum_3() {
		return sosNum_3;
	}
	public void setSosNum_3(String sosNum_3) {
		this.sosNum_3 = sosNum_3;
	}
	public String getSosNum_4() {
		return sosNum_4;
	}
	public void setSosNum_4(String sosNum_4) {
		this.sosNum_4 = sosNum_4;
	}
	public String getSosSms() {
		return sosSms;
	}
	public void setSosSms(String sosSms) {
		this.sosSms = sosSms;
	}




	public String getKd2_1() {
		return kd2_1;
	}
	public void setKd2_1(String kd2_1) {
		this.kd2_1 = kd2_1;
	}
	/**
	 * Delegates to Object, so the result is the class name and hash code, not the field values.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
	
	public static class Table{
		
		public static final String TABLE_NAME = "dialhotkey";// 表的名称
		public static final String         _id = "_id";
		public static final String kd2_1 = "kd2_1";
		public static final String hotkey_1 = "hotkey_1";
		public static final String hotkey_2 = "hotkey_2";
		public static final String hotkey_3 = "hotkey_3";
		public static final String hotkey_4 = "hotkey_4";
		public static final String sosNum_1 = "sosNum_1";
		public static final String sosNum_2 = "sosNum_2";
		public static final String sosNum_3 = "sosNum_3";
		public static final String sosNum_4 = "sosNum_4";
		public static final String sosSms = "sosSms";
		public static final String childName_id = "childName_id";
		public static final String child_id = "child_id";
		
		
		/**
		 * Display names for the number columns above, matched by the same suffix.
		 */
		public static final String kd2Name_1 = "kd2Name_1";
		public static final String hotkeyName_1 = "hotkeyName_1";
		public static final String hotkeyName_2 = "hotkeyName_2";
		public static final String hotkeyName_3 = "hotkeyName_3";
		public static final String hotkeyName_4 = "hotkeyName_4";
		public static final String sosNumName_1 = "sosNumName_1";
		public static final String sosNumName_2 = "sosNumName_2";
		public static final String sosNumName_3 = "sosNumName_3";
		public static final String sosNumName_4 = "sosNumName_4";
		
		
		/**
		 * Only the number columns, sosSms and child_id are declared as text; the name columns are
		 * listed without a type, which SQLite accepts by giving them no type affinity, so values
		 * are stored exactly as bound. child_id comes last, after the name columns, so cursor
		 * values should be read by column name.
		 */
		public static final String CREATE_TABLE = "create table if not exists "
		+TABLE_NAME 
		+" ( "+_id+" Integer primary key autoincrement,"
		+ kd2_1 + " text," 
		+ hotkey_1 + " text," 
		+ hotkey_2 + " text,"
		+ hotkey_3 + " text," 
		+ hotkey_4 + " text," 
		+ sosNum_1 + " text," 
		+ sosNum_2 + " text,"
		+ sosNum_3 + " text," 
		+ sosNum_4 + " text," 
		+ sosSms + " text,"
		+ kd2Name_1+","
		+ hotkeyName_1+","
		+ hotkeyName_2+","
		+ hotkeyName_3+","
		+ hotkeyName_4+","
		+ sosNumName_1+","
		+ sosNumName_2+","
		+ sosNumName_3+","
		+ sosNumName_4+ ","
		+ child_id + " text" 
		+ ")";
		
	}


}
