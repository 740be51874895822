/*
 * Forwards a numeric-text check to Tools and a running-service check to AppUtils, and returns
 * their results unchanged.
 */
package com.gartevan.wecare.util;

import android.content.Context;

import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.Tools;

public class CommonUtil {

	public static boolean isNumeric(String str) {
		return Tools.isNumeric(str);
	}

	public static boolean isServiceRunning(Context context, String className) {
		return AppUtils.isServiceRunning(context, className);
	}
}
