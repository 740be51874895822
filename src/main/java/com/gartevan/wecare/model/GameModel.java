/*
 * Serializable bean for one game-supervision time window of a child: start and end date-time
 * strings, a day value, a creation time and a use-state flag. It has no table definition and no
 * logic beyond getters and setters.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

public class GameModel implements Serializable {

	/**
	 * 游戏监管数据
	 */
	private static final long serialVersionUID = 1L;
	private int timeId;
	private String childId;
	private String startDateTime;
	private String endDateTime;
	private int childDay;
	private String createTime;
	private int useState; // 0可以使用 1不可以使用

	public int getTimeId() {
		return timeId;
	}

	public void setTimeId(int timeId) {
		this.timeId = timeId;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	public int getChildDay() {
		return childDay;
	}

	public void setChildDay(int childDay) {
		this.childDay = childDay;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getUseState() {
		return useState;
	}

	public void setUseState(int useState) {
		this.useState = useState;
	}

	/**
	 * Static accessor returning the serialVersionUID constant, 1. It reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
