/*
 * Builds wheels for year (1900-2100), month and day, sets them to today and only then listens to
 * them. When the year or month changes, the day wheel's adapter is swapped so it holds exactly
 * that month's days. Each change is reported to the listener along with the day of week from
 * Calendar. Values live as wheel indexes: the year is the index plus 1900, and the month and day
 * are the index plus one.
 */
package com.gartevan.wecare.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Year, month (1-12) and day wheels side by side, starting at today; the day wheel follows the month's length.
 */
public class DatePicker extends LinearLayout implements OnWheelChangedListener {
	private static final int MIN_YEAR = 1900;

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	private final WheelView years;
	private final WheelView months;
	private final WheelView days;
	private OnChangeListener onChangeListener;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		years = addWheel(new NumericWheelAdapter(MIN_YEAR, 2100), 4);
		months = addWheel(new NumericWheelAdapter(1, 12, "%02d"), 2);
		days = addWheel(new NumericWheelAdapter(1, 31, "%02d"), 2);
		Calendar today = Calendar.getInstance();
		setYear(today.get(Calendar.YEAR));
		setMonth(today.get(Calendar.MONTH) + 1);
		setDay(today.get(Calendar.DAY_OF_MONTH));
		// Listeners are added after today's date is set, so the initial setup reports nothing.
		years.addChangingListener(this);
		months.addChangingListener(this);
		days.addChangingListener(this);
	}

	private WheelView addWheel(WheelAdapter adapter, int textLength) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(adapter);
		wheel.setTextLength(textLength);
		wheel.setVisibleItems(3);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A day change cannot alter the month's length, so only year and month changes refit the
		// day wheel.
		if (wheel != days) {
			fitDays();
		}
		if (onChangeListener != null) {
			Calendar c = Calendar.getInstance();
			c.set(getYear(), getMonth() - 1, getDay());
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
			onChangeListener.onChange(getYear(), getMonth(), getDay(), c.get(Calendar.DAY_OF_WEEK));
		}
	}

	private void fitDays() {
		Calendar c = Calendar.getInstance();
		c.set(getYear(), getMonth() - 1, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The adapter is replaced only when the length differs, which avoids a relayout on every
		// change.
		if (days.getAdapter().getItemsCount() != max) {
			// Keeps the chosen day if it still exists and otherwise takes the last day: day 31
			// becomes 28 on a switch to a 28-day February.
			int day = Math.min(getDay(), max);
			days.setAdapter(new NumericWheelAdapter(1, max, "%02d"));
			days.setCurrentItem(day - 1);
		}
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	public int getYear() {
		return years.getCurrentItem() + MIN_YEAR;
	}

	public int getMonth() {
		return months.getCurrentItem() + 1;
	}

	public int getDay() {
		return days.getCurrentItem() + 1;
	}

	public void setYear(int year) {
		years.setCurrentItem(year - MIN_YEAR);
		fitDays();
	}

	public void setMonth(int month) {
		months.setCurrentItem(month - 1);
		fitDays();
	}

	public void setDay(int day) {
		days.setCurrentItem(day - 1);
	}

	public void setMonthsTextLength(int length) {
		months.setTextLength(length);
	}

	public void setDaysTextLength(int length) {
		days.setTextLength(length);
	}
}
