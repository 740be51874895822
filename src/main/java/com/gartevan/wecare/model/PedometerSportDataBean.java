/*
 * Holds one pedometer record (steps, calories, distance, device IMEI, timestamp), and its nested
 * Table class carries the pedometerSportsData schema. getCreateDate derives a month/day label from
 * createTime on first use and caches it in createDate.
 */
package com.gartevan.wecare.model;

import java.util.Date;

/**
 * 计步器运动历史数据表
 * 
 */
public class PedometerSportDataBean {
	private int id;
	private String userId;
	private int calorie; // 消耗卡路里
	private int stepNumber; // 运动步数
	private double meter; // 运动距离
	private String imei;		//手机IMEI
	private long createTime;	// 使用System.currentTimeMillis()得到的值
	private String createStr;	//创建时间，这个字段值只记录日期

	private String createDate; // 只显示月日 在绘制柱状图时显示对应的时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCalorie() {
		return calorie;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public int getStepNumber() {
		return stepNumber;
	}

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public double getMeter() {
		return meter;
	}

	public void setMeter(double meter) {
		this.meter = meter;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreateStr() {
		return createStr;
	}

	public void setCreateStr(String createStr) {
		this.createStr = createStr;
	}

	@Override
	public String toString() {
		return "userid:" + userId + " , stepNumber:" + stepNumber
				+ " , createStr:" + createStr;
	}

	/**
	 * When createDate is null or empty, this formats createTime in the default time zone as
	 * zero-padded month/day and keeps the result. Date.getMonth is 0-based, hence the +1: a
	 * createTime on March 5 gives "03/05". Later changes to createTime do not refresh a label
	 * already cached.
	 */
	public String getCreateDate() {
		if (createDate == null || createDate.equals("")) {
			Date d = new Date(createTime);
			createDate = String.format("%02d/%02d", d.getMonth() + 1,
					d.getDate());
		}
		return createDate;
	}

	/**
	 * 创建表的属性  计步器运动数据表
	 */
	public static class Table {
		public static final String TABLE_NAME = "pedometerSportsData";
		
		public static final String _id = "_id";
		public static final String userId = "userId";
		public static final String calorie= "calorie";
		public static final String stepNumber = "stepNumber";
		public static final String meter = "meter";
		
		public static final String imei = "imei";
		public static final String createTime = "createTime";
		public static final String createStr = "createStr";
		
		/**
		 * createDate has no column because getCreateDate derives it from createTime; the bean's id
		 * maps to _id, which autoincrements.
		 */
		public static final String CREATE_TABLE = "create table if not exists" + " " + TABLE_NAME + " ( " + 
							_id +" Integer primary key autoincrement," +
							userId + " Integer," +
							calorie + " Integer," +
							stepNumber + " Integer," +
							meter + " double," +
							imei + " text," +
						    createTime + " text, " +
						    createStr + " text)";
	}
}
