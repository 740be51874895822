package com.gartevan.wecare.utils;

/**
 * Process-wide mutable flags, both false until set elsewhere.
 */
public class Constant {

	public static boolean  quite_listen = false;//是否正在静听
	public static boolean  speark_state = false;//是否正在对讲
}
