/*
 * Gets the system Vibrator on each call to start a single buzz, start a pattern, or stop either
 * one.
 */
package com.gartevan.wecare.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibration for alarms.
 */
public class TipHelper {

	public static void Vibrate(Context context, long milliseconds) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
	}

	/**
	 * Repeat index 1 loops from the pattern's second entry, so the first delay plays only once; -1
	 * plays the whole pattern once.
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, isRepeat ? 1 : -1);
	}

	public static void cancel(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}
}
