/*
 * Lets the user pick a year, month and day on three cyclic wheels and returns the choice to the
 * caller. onCreate builds the wheels in initViews, then positions them from the intent's "year",
 * "month" and "day" extras, which default to 2015, 1 and 1. The wheels hold zero-based indexes, so
 * a value is its index plus an offset (2015 for the year, 1 for month and day), both when reading
 * the extras and when writing the result. Changing the year or month resizes the day wheel to that
 * month's length through onDayMaxChanged.
 */
package com.gartevan.wecare.activity.thermometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.MyDateUtils;
import com.gartevan.wecare.view.numberpicker.NumericWheelAdapter;
import com.gartevan.wecare.view.numberpicker.OnWheelChangedListener;
import com.gartevan.wecare.view.numberpicker.WheelView;

public class GetDateActivity extends Activity implements View.OnClickListener {
	private WheelView wheel_year;
	private WheelView wheel_month;
	private WheelView wheel_day;
	private Button btn_back, btn_save;
	private NumericWheelAdapter dayAdapter;
	/**
	 * Hides Activity.RESULT_OK inside this class, so setResult sends 100, and a caller must check
	 * for this value, not the platform constant.
	 */
	public static final int RESULT_OK = 100;
	public static final int year_min = 2015;
	public static final int year_max = 2020;
	public static final int day_min = 1;
	public static final int day_max = 31;
	public static final int month_min = 1;
	public static final int month_max = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_getdate);
		initViews();
		int year = getIntent().getIntExtra("year", year_min);
		int month = getIntent().getIntExtra("month", month_min);
		int day = getIntent().getIntExtra("day", day_min);
		initWheelDate(year, month, day);
	}

	private void initViews() {
		btn_back = (Button) findViewById(R.id.button_back);
		btn_save = (Button) findViewById(R.id.button_save);
		wheel_year = (WheelView) findViewById(R.id.wheel_year);
		wheel_month = (WheelView) findViewById(R.id.wheel_month);
		wheel_day = (WheelView) findViewById(R.id.wheel_day);
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		wheel_year.setVisibleItems(3);
		wheel_year.setCyclic(true);
		// The last year is the later of year_max and the current calendar year, so the wheel
		// always reaches the present year.
		wheel_year.setAdapter(new NumericWheelAdapter(2015,
				Math.max(year_max, Calendar.getInstance().get(Calendar.YEAR))));
		wheel_year.setCurrentItem(0);
		wheel_year.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Skipped while the day wheel is still scrolling; the index plus 2015 and plus 1
				// give the real year and month.
				if (!wheel_day.isScrolling()) {
					onDayMaxChanged(wheel_year.getCurrentItem() + 2015,
							wheel_month.getCurrentItem() + 1);
				}
			}
		});
		wheel_month.setVisibleItems(3);
		wheel_month.setCyclic(true);
		wheel_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wheel_month.setCurrentItem(0);
		wheel_month.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!wheel_day.isScrolling()) {
					onDayMaxChanged(wheel_year.getCurrentItem() + 2015,
							wheel_month.getCurrentItem() + 1);
				}
			}
		});
		wheel_day.setVisibleItems(3);
		wheel_day.setCyclic(true);
		dayAdapter = new NumericWheelAdapter(1, 31, "%02d");
		wheel_day.setAdapter(dayAdapter);
		wheel_day.setCurrentItem(0);
		wheel_day.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

	}

	private void onDayMaxChanged(int year, int month) {
		int year_val = year;
		int month_val = month;
		int max = MyDateUtils.getMaxDayByMonth(year_val, month_val);
		int currentItems = wheel_day.getCurrentItem();
		// The adapter is only replaced when the month length differs from the current count.
		// Example: index 30 (day 31) with a max of 28 is clamped to index 27, day 28, while an
		// index below max is kept.
		if (max != wheel_day.getAdapter().getItemsCount()) {
			wheel_day.setAdapter(new NumericWheelAdapter(1, max, "%02d"));
			// currentItems is a zero-based index, max is the day count
			if (currentItems >= max) {
				wheel_day.setCurrentItem(max - 1);
			}
		}
	}

	private void initWheelDate(int year, int month, int day) {
		// Expects a year from 2015 on and a month and day from 1, since each subtracts the wheel's
		// first value to get an index.
		wheel_year.setCurrentItem(year - 2015);
		wheel_month.setCurrentItem(month - 1);
		wheel_day.setCurrentItem(day - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_save:
			Intent intent = new Intent();
			// Example: indexes 1, 1 and 27 return year 2016, month 2, day 28.
			intent.putExtra("year", wheel_year.getCurrentItem() + 2015);
			intent.putExtra("month", wheel_month.getCurrentItem() + 1);
			intent.putExtra("day", wheel_day.getCurrentItem() + 1);
			setResult(RESULT_OK, intent);
			finish();
			break;

		}
	}
}
