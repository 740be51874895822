package com.gartevan.wecare.model;

/**
 * One stored temperature reading of a thermometer user: when it was taken and the whole degrees.
 */
public class ThermometerUserHistory {
	private int adultid;
	private int userId;
	private long createTime;
	private int mantissa;

	public void setAdultid(int adultid) {
		this.adultid = adultid;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getMantissa() {
		return mantissa;
	}

	public void setMantissa(int mantissa) {
		this.mantissa = mantissa;
	}
}
