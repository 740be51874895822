/*
 * Holds one alarm record as plain string properties, and its nested Table gives the column names
 * and create statement for a local SQLite table named alarminfo. Each field has a column constant
 * with the same name, so a property name and its column key are the same string. Every value,
 * including coordinates, power level and area radius, is kept as text, so it has to be parsed to a
 * number wherever it is read.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class AlarmInfo implements Serializable{
	/**
	 * Fixed at 1 so serialized instances stay readable after compatible field changes; the
	 * subclass declares its own value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Maps to the text primary key column, so a second insert with an existing uuId violates the
	 * key instead of adding a row.
	 */
	private String uuId;
	private String alarmType;
	
	private String terminalId;
	/**
	 * Stored as text, so ordering rows by this column is lexical and only matches time order if
	 * every writer uses one fixed-width format.
	 */
	private String createTime;
	
	private String provideCode;
	private String longitude;// 经度
	private String latitude;// 纬度
	private String postionType;
	
	private String imei;
	private String deviceAlias;
	private String deviceLoginId;
	private String deviceType;
	
	private String power;//电量
	private String address;//地址
	
	private String type;
	
	private String audioPath;
	private String audioLocalPath;//本地录音文件地址
	
	/**
	 * The area fields store a copy of the area data inside each alarm row; nothing in the schema
	 * ties them to the area table, so they are read and written together with the alarm.
	 */
	private String areaId;
	private String areaName;
	private String areaLongitude;
	private String areaLatitude;
	private String areaRadius;
	private String areaAddress;
	
	private String positionState;
	


	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getProvideCode() {
		return provideCode;
	}

	public void setProvideCode(String provideCode) {
		this.provideCode = provideCode;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getPostionType() {
		return postionType;
	}

	public void setPostionType(String postionType) {
		this.postionType = postionType;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getDeviceAlias() {
		return deviceAlias;
	}

	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public String getDeviceLoginId() {
		return deviceLoginId;
	}

	public void setDeviceLoginId(String deviceLoginId) {
		this.deviceLoginId = deviceLoginId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getAudioLocalPath() {
		return audioLocalPath;
	}

	public void setAudioLocalPath(String audioLocalPath) {
		this.audioLocalPath = audioLocalPath;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaLongitude() {
		return areaLongitude;
	}

	public void setAreaLongitude(String areaLongitude) {
		this.areaLongitude = areaLongitude;
	}

	public String getAreaLatitude() {
		return areaLatitude;
	}

	public void setAreaLatitude(String areaLatitude) {
		this.areaLatitude = areaLatitude;
	}

	public String getAreaRadius() {
		return areaRadius;
	}

	public void setAreaRadius(String areaRadius) {
		this.areaRadius = areaRadius;
	}

	public String getAreaAddress() {
		return areaAddress;
	}

	public void setAreaAddress(String areaAddress) {
		this.areaAddress = areaAddress;
	}

	public String getPositionState() {
		return positionState;
	}

	public void setPositionState(String positionState) {
		this.positionState = positionState;
	}

	// 使用Table中的常量创建表
	public static class Table {
		/**
		 * Each constant's value equals the Java field name, so the same string serves as property
		 * name and column key.
		 */
		public static final String TABLE_NAME = "alarminfo";// 表的名称
		
		public static final String uuId= "uuId";
		
		public static final String alarmType="alarmType";
		
		public static final String terminalId = "terminalId";
		
		public static final String createTime = "createTime";
		
		public static final String provideCode = "provideCode";
		
		public static final String longitude = "longitude";// 经度
		public static final String latitude = "latitude";// 纬度
		public static final String postionType = "postionType";
		
		public static final String imei = "imei";
		
		public static final String deviceAlias= "deviceAlias";
		
		public static final String deviceLoginId= "deviceLoginId";
		
		public static final String deviceType= "deviceType";
		
		public static final String power= "power";//电量
		
		public static final String address= "address";//地址
		
		public static final String type = "type";
		
		public static final String audioPath = "audioPath";
		
		public static final String audioLocalPath = "audioLocalPath";//本地录音文件地址
		
		public static final String areaId = "areaId";
		public static final String areaName = "areaName";
		public static final String areaLongitude = "areaLongitude";
		public static final String areaLatitude = "areaLatitude";
		public static final String areaRadius = "areaRadius";
		public static final String areaAddress = "areaAddress";
		public static final String positionState = "positionState";
		

		
		
		/**
		 * The statement uses create table if not exists, so running it on every open is harmless,
		 * but a column added here is never applied to a database that already has the table.
		 * Columns do not follow field order (terminalId comes last), so cursor values must be read
		 * by column name, not by position.
		 */
		public static final String CREATE_TABLE = "create table if not exists "
				+ TABLE_NAME
				+ " ( "
				+ uuId + " text primary key,"
				+ alarmType + " text,"
				+ createTime + " text," 
				+ provideCode + " text,"
				+ longitude + " text," 
				+ latitude + " text," 
				+ postionType + " text,"
				+ imei + " text," 
				+ deviceAlias + " text,"
				+ deviceLoginId + " text," 
				+ deviceType + " text," 
				+ power + " text," 
				+ address + " text," 
				+ type + " text," 
				+ audioPath + " text," 
				+ audioLocalPath + " text," 
				+ areaId + " text," 
				+ areaName + " text," 
				+ areaLongitude + " text," 
				+ areaLatitude + " text," 
				+ areaRadius + " text," 
				+ areaAddress + " text," 
				+ positionState + " text," 
			+ terminalId + " text" +
				")";
		
	}
	
}
