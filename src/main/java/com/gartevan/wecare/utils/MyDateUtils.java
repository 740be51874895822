package com.gartevan.wecare.utils;

import java.util.Calendar;

/**
 * Calendar helpers for the date wheels.
 */
public class MyDateUtils {

	/** The number of days of a month (1 = January) in the given year. */
	public static int getMaxDayByMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
