/*
 * Lets the user pick a start date and an end date for a query. Clicking either date row sets
 * startFlag and endFlag to say which row is being edited and opens showDateDialog, a
 * bottom-anchored, partly transparent dialog around a custom DatePicker. Its confirm button
 * formats the picked date as text with zero-padded month and day and localized suffixes, parses
 * that text back through Tools.strToDate, and stores both the text and its getTime milliseconds
 * for the row the flags name. The screen's own confirm button only logs an analytics event.
 */
package com.gartevan.wecare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.numberpicker.DatePicker;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PedometerQueryActivity extends WeCareActivity implements
		View.OnClickListener {

	private ImageButton back;
	private RelativeLayout start_time_layout = null;
	private TextView start_time_value = null;
	private RelativeLayout end_time_layout = null;
	private TextView end_time_value = null;
	private Button confirmBtn = null;
	private Dialog dialog = null;
	private JSONObject result = null;
	String startTime = null;
	String endTime = null;
	/**
	 * After a row click exactly one flag is true; both start false, and the date dialog is opened
	 * only from those row clicks.
	 */
	boolean startFlag=false;
	boolean endFlag=false;
	/**
	 * Hold getTime of the parsed start and end dates; each stays 0 until that date is confirmed.
	 */
	long startTimeMillisecond;
	long endTimeMillisecond;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_frame_query);
		back = (ImageButton) findViewById(R.id.back);
		start_time_layout = (RelativeLayout) findViewById(R.id.start_time_layout);
		start_time_value = (TextView) findViewById(R.id.start_time_value);
		end_time_layout = (RelativeLayout) findViewById(R.id.end_time_layout);
		end_time_value = (TextView) findViewById(R.id.end_time_value);
		confirmBtn = (Button) findViewById(R.id.confirm);
		back.setOnClickListener(this);
		start_time_layout.setOnClickListener(this);
		end_time_layout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("tag", "onStart--------------");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("tag", "onResume--------------");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("tag", "onPause--------------");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("tag", "onStop--------------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("tag", "onDestroy--------------");
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerQueryActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.confirm:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerQueryActivity_confirm));
			break;
		case R.id.start_time_layout:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerQueryActivity_start_time_layout));
			// Marks the start row as the target before the dialog opens, so its confirm writes
			// startTime.
			startFlag=true;
			endFlag=false;
			showDateDialog();
			break;
		case R.id.end_time_layout:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerQueryActivity_end_time_layout));
			startFlag=false;
			endFlag=true;
			showDateDialog();
			break;
		}
	}

	/**
	 * Reassigned each time showDateDialog runs, so the confirm listener reads the picker of the
	 * most recently shown dialog.
	 */
	DatePicker dp_picker = null;
	/**
	 * Only logs each change; the picked date is read from the picker when confirm is pressed.
	 */
	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {

		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			Log.i("tag", "onDateChanged====    " + year + "-" + month + "-"
					+ day);

		}
	};

	private void showDateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.date_dialog,
				null, false);
		builder.setView(view);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimationLRSliding);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Width comes from mScreenWidth of the base activity, alpha 0.6f makes the window partly
		// transparent, and Gravity.BOTTOM pins it to the bottom edge.
		wl.width = mScreenWidth;
		wl.alpha = 0.6f;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		dialog.show();

		dp_picker = (DatePicker) view.findViewById(R.id.dp_picker);
		dp_picker.setMonthsTextLength(5);
		dp_picker.setDaysTextLength(5);

		dp_picker.setOnChangeListener(dp_onchanghelistener);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int year = dp_picker.getYear();
				int month = dp_picker.getMonth();
				int day = dp_picker.getDay();
				// For year 2014, month 3, day 5 this builds 2014, year suffix, 03, month suffix,
				// 05, day suffix.
				StringBuffer datetimesb=new StringBuffer();
				datetimesb.append(year + getString(R.string.year));
				
				// Months and days below 10 get a leading zero so the text lines up with the
				// two-digit MM and dd fields of the parse pattern below.
				if (month < 10) {
					datetimesb.append("0"+month + getString(R.string.month));
				} else {
					datetimesb.append(month + getString(R.string.month));
				}
				if (day < 10) {
					datetimesb.append("0"+day + getString(R.string.day));
				} else {
					datetimesb.append(day + getString(R.string.day));
				}
				
				
				// The flags set by the row click decide which time this confirm fills; with both
				// false, nothing is stored.
				if (startFlag&&!endFlag) {
					startTime =datetimesb.toString();
					// The pattern interleaves the same localized suffixes as the built string, so
					// parsing reverses the formatting; getTime then gives milliseconds.
					startTimeMillisecond = Tools.strToDate(startTime, "yyyy"+getString(R.string.year)+"MM"+getString(R.string.month)+"dd"+getString(R.string.day)).getTime();
					start_time_value.setText(startTime);
				}else if (!startFlag&&endFlag) {
					endTime=datetimesb.toString();
					endTimeMillisecond = Tools.strToDate(endTime, "yyyy"+getString(R.string.year)+"MM"+getString(R.string.month)+"dd"+getString(R.string.day)).getTime();
					end_time_value.setText(endTime);
				}
				
				// The dialog is closed after either branch.
				dialog.cancel();
			}
		});

	}
}
