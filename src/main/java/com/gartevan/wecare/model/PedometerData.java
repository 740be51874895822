package com.gartevan.wecare.model;

/**
 * One pedometer record as the data list shows it: steps, distance, calories and date, as text.
 */
public class PedometerData {
	private String step_number;
	private String distance;
	private String calorie;
	private String date;

	public String getStep_number() {
		return step_number;
	}

	public void setStep_number(String step_number) {
		this.step_number = step_number;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
