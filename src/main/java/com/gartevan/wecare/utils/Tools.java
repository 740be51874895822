package com.gartevan.wecare.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for numbers, dates, notifications and the soft keyboard.
 */
public class Tools {

	/** True for a non-empty number: digits with an optional minus and decimal part (e.g. a coordinate). */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}

	public static Date strToDate(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String dateToStr(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	public static String dateToStr(Long time, String pattern) {
		return dateToStr(time.longValue(), pattern);
	}

	/** The current time in the given pattern. */
	public static String dateToStr(String pattern) {
		return dateToStr(System.currentTimeMillis(), pattern);
	}

	/** Rewrites a date from one pattern into another; null when it doesn't parse. */
	public static String stringDateToString(String date, String fromPattern, String toPattern) {
		Date d = strToDate(date, fromPattern);
		return d == null ? null : dateToStr(d.getTime(), toPattern);
	}

	/** Today at 00:00. */
	public static Date getNowDateShort() {
		return strToDate(dateToStr("yyyy-MM-dd"), "yyyy-MM-dd");
	}

	/** yyyy-MM-dd */
	public static boolean isYMDFormat(String str) {
		return str != null && str.matches("\\d{4}-\\d{1,2}-\\d{1,2}");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static boolean isTimeFormat(String str) {
		return str != null && str.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}");
	}

	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}

	public static boolean isServiceRunning(Context context, String className) {
		return AppUtils.isServiceRunning(context, className);
	}

	/** A byte count as B, KB, MB or GB. */
	public static String FormetFileSize(Long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		long s = size == null ? 0 : size.longValue();
		if (s < 1024) {
			return s + "B";
		} else if (s < 1048576) {
			return df.format(s / 1024.0) + "KB";
		} else if (s < 1073741824) {
			return df.format(s / 1048576.0) + "MB";
		}
		return df.format(s / 1073741824.0) + "GB";
	}

	/** The duration of a media file in milliseconds, or null when it can't be read. */
	public static String getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to release
			}
		}
	}

	/** Distance in metres between two points (haversine). */
	public static int getDistanceBetween(double lat1, double lng1, double lat2, double lng2) {
		double r = 6378137.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
	}

	public static void clearNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void clearNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	/** Hides the soft keyboard. */
	public static void closeBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
}
