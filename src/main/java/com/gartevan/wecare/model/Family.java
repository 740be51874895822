package com.gartevan.wecare.model;

import java.io.Serializable;

/**
 * One family member, a row of the local table family (DatabaseHelper); _id is 0 until the row is stored.
 */
public class Family implements Serializable {
	private int id;
	private String name;
	private String sex;
	private String age;
	private String height;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
