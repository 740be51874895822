package com.gartevan.wecare.utils;

import android.text.TextUtils;

/**
 * Times of the chat screens: stamps for file names and the time shown on a message.
 */
public class DateUtil {

	/** The current time as yyyyMMddHHmmssSSS. */
	public static String getTime() {
		return Tools.dateToStr("yyyyMMddHHmmssSSS");
	}

	/** Epoch milliseconds, as text, shown as yyyy-MM-dd HH:mm; "" when there is no time. */
	public static String LongFormatTime(String millis) {
		if (TextUtils.isEmpty(millis)) {
			return "";
		}
		return Tools.dateToStr(Long.parseLong(millis), "yyyy-MM-dd HH:mm");
	}
}
