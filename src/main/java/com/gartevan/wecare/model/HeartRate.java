package com.gartevan.wecare.model;

/**
 * One heart-rate reading of the watch: the value, when it was taken and the colour of its bar.
 */
public class HeartRate {
	private String id;
	private String under_control_id;
	private String itemTime;
	private float value;
	private int color;

	public HeartRate() {
	}

	public HeartRate(String id, String under_control_id, String itemTime, int value, int color) {
		this.id = id;
		this.under_control_id = under_control_id;
		this.itemTime = itemTime;
		this.value = value;
		this.color = color;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemTime() {
		return itemTime;
	}

	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
