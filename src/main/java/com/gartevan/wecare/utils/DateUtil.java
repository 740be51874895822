package com.gartevan.wecare.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the chat screens: stamps for file names and the time shown on a message.
 */
public class DateUtil {

	/** The current time as yyyyMMddHHmmssSSS. */
	public static String getTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
	}

	/** Epoch milliseconds, as text, shown as yyyy-MM-dd HH:mm; "" when there is no time. */
	public static String LongFormatTime(String millis) {
		if (TextUtils.isEmpty(millis)) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
	}
}
