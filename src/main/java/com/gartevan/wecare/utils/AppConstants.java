/*
 * Holds folder paths under a wecare directory on external storage, and the screen size as shared
 * mutable statics.
 */
package com.gartevan.wecare.utils;

import android.os.Environment;

public class AppConstants {
	/**
	 * Read once, when the class loads.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/wecare/";
	public static final String FILE_PHOTO_PATH = ROOT + "photo/";
	public static final String FILE_APK_PATH = ROOT + "apk/";
	public static final String FILE_BANNER_PATH = ROOT + "banner/";
	/** The screen size, stored by AppUtils.getScreenWidth/getScreenHeight. */
	public static int ScreenWidth;
	public static int ScreenHeight;
}
