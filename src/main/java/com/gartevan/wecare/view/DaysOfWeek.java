package com.gartevan.wecare.view;

import android.content.Context;

import com.gartevan.wecare.R;

/**
 * A set of weekdays coded as bits: bit 0 is Monday ... bit 6 is Sunday, so 0x7f is every day. The code is what the
 * server stores as "week" and what the time periods keep as their repeat days.
 */
public class DaysOfWeek {
	/** Day names by bit. */
	private static final int[] DAY_NAMES = { R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday };

	private int mDays;

	public DaysOfWeek(int days) {
		mDays = days;
	}

	public void setmDays(int days) {
		mDays = days;
	}

	public int getCoded() {
		return mDays;
	}

	/**
	 * The days in words, Sunday first as the week starts; "never" (or "" unless showNever) for no day.
	 */
	public String toString(Context context, boolean showNever) {
		if ((mDays & 0x7f) == 0) {
			return showNever ? context.getString(R.string.weekday_never) : "";
		}
		if ((mDays & 0x7f) == 0x7f) {
			return context.getString(R.string.weekday_every_day);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			int day = (i + 6) % 7;
			if ((mDays & (1 << day)) != 0) {
				if (sb.length() > 0) {
					sb.append(context.getString(R.string.weekday_day_concat));
				}
				sb.append(context.getString(DAY_NAMES[day]));
			}
		}
		return sb.toString();
	}
}
