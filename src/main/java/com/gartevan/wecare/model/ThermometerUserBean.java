package com.gartevan.wecare.model;

/**
 * A person whose temperature the thermometer takes, as the server keeps it for one account.
 * The account's default member (type 0) cannot be deleted.
 */
public class ThermometerUserBean {
	private int userId;
	private int adultid;
	private String name;
	private long createTime;
	private boolean deleteAble;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAdultid() {
		return adultid;
	}

	public void setAdultid(int adultid) {
		this.adultid = adultid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isDeleteAble() {
		return deleteAble;
	}

	public void setDeleteAble(boolean deleteAble) {
		this.deleteAble = deleteAble;
	}
}
