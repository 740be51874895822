package com.gartevan.wecare.alarmclock;

import java.io.Serializable;

/**
 * One alarm of the watch as the server lists it: time is epoch milliseconds as text (or
 * "yyyy-MM-dd HH:mm:ss" while it is being edited), bellWay the day digits 1 to 7 it rings on,
 * onOrOff "1" on and "2" off.
 */
public class AlarmClockBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String time;
	private String bellWay;
	private String onOrOff;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBellWay() {
		return bellWay;
	}

	public void setBellWay(String bellWay) {
		this.bellWay = bellWay;
	}

	public String getOnOrOff() {
		return onOrOff;
	}

	public void setOnOrOff(String onOrOff) {
		this.onOrOff = onOrOff;
	}
}
