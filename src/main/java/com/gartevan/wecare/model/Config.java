/*
 * Reads the running app's version code, version name and label from the PackageManager for the
 * context's own package name.
 */
package com.gartevan.wecare.model;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version and name.
 */
public class Config {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 and "" are the fallbacks when the package lookup fails.
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppName(Context context) {
		// Unlike the two methods above, this one has no fallback.
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
