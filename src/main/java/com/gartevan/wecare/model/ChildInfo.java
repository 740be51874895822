package com.gartevan.wecare.model;

/**
 * The child whose watch is selected: its id is the current terminal's id.
 */
public class ChildInfo {
	private final int id;

	public ChildInfo(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
