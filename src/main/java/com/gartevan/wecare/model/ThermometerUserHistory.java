package com.gartevan.wecare.model;

/**
 * One stored temperature reading of a thermometer user: when it was taken and the degrees.
 */
public class ThermometerUserHistory {
	private int adultid;
	private int userId;
	private long createTime;
	private float mantissa;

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

	public float getMantissa() {
		return mantissa;
	}

	public void setMantissa(float mantissa) {
		this.mantissa = mantissa;
	}
}
