package com.gartevan.wecare.utils;

/**
 * Process-wide mutable flags, both false until set elsewhere.
 */
public class Constant {

	public static boolean  quite_listen = false;//是否正在静听
	public static boolean  speark_state = false;//是否正在对讲

	/** Kinds of device, as the server gives them in a child's provider_code. */
	public static final String DEVICE_TYPE_NONE_DEVICE = "0";
	public static final String DEVICE_TYPE_WATCH = "1";
	public static final String DEVICE_TYPE_TELEPHONE = "2";
}
