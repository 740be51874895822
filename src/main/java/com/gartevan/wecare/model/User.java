package com.gartevan.wecare.model;

/**
 * The logged-in parent's account, as kept in the ACCOUNT preferences.
 */
public class User {
	private String id;
	private String name;
	/** MD5 of the password. */
	private String password;
	private String sim_code;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSim_code() {
		return sim_code;
	}

	public void setSim_code(String sim_code) {
		this.sim_code = sim_code;
	}
}
