/*
 * Builds two cyclic wheels, for hours 0-23 and minutes 0-59, sets them to the current time and
 * then reports every change to the listener as hour and minute. Both ranges start at zero, so a
 * wheel's current index is the value itself. Further setters adjust the visible row count, the
 * minute width and the side margins after construction.
 */
package com.gartevan.wecare.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Hour (0-23) and minute wheels side by side, starting at the current time.
 */
public class TimePicker extends LinearLayout implements OnWheelChangedListener {

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}

	private final WheelView hours;
	private final WheelView mins;
	private OnChangeListener onChangeListener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		hours = addWheel(new NumericWheelAdapter(0, 23, "%02d"));
		mins = addWheel(new NumericWheelAdapter(0, 59, "%02d"));
		Calendar now = Calendar.getInstance();
		setHourOfDay(now.get(Calendar.HOUR_OF_DAY));
		setMinute(now.get(Calendar.MINUTE));
		// Listeners are attached after the initial time is set, so construction fires no change.
		hours.addChangingListener(this);
		mins.addChangingListener(this);
	}

	private WheelView addWheel(WheelAdapter adapter) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(adapter);
		// Cyclic, so turning past 59 minutes wraps to 00 and past 23 hours wraps to 00.
		wheel.setCyclic(true);
		wheel.setVisibleItems(3);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (onChangeListener != null) {
			onChangeListener.onChange(getHourOfDay(), getMinute());
		}
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	public int getHourOfDay() {
		return hours.getCurrentItem();
	}

	public int getMinute() {
		return mins.getCurrentItem();
	}

	public void setHourOfDay(int hour) {
		hours.setCurrentItem(hour);
	}

	public void setMinute(int minute) {
		mins.setCurrentItem(minute);
	}

	public void setVisibleItems(int count) {
		hours.setVisibleItems(count);
		mins.setVisibleItems(count);
	}

	public void setMinsTextLength(int length) {
		mins.setTextLength(length);
	}

	public void setHoursMargins() {
		setMargins(hours);
	}

	public void setMinsMargins() {
		setMargins(mins);
	}

	private void setMargins(WheelView wheel) {
		// Converts 8 dp to pixels: on a density 2 screen each side gets 16 px.
		int margin = (int) (8 * getResources().getDisplayMetrics().density);
		((LayoutParams) wheel.getLayoutParams()).setMargins(margin, 0, margin, 0);
		wheel.requestLayout();
	}
}
