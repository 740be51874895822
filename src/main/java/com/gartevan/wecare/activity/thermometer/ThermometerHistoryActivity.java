/*
 * Shows one family member's thermometer readings for a chosen day as a scrollable line chart.
 * onCreate reads the saved member and today's date (initData), then builds the header and chart
 * (initViews). sendDate posts the member and date to the query URL, and onResponse turns the JSON
 * "data" array into ThermometerUserHistory entries. updateLineChart draws the slice of
 * mlistHistory between showStart and showEnd, at most MAX_SHOW points. The date dialog, the member
 * picker and horizontal flings change the date, the member or that slice, and each then refetches
 * or redraws.
 */
package com.gartevan.wecare.activity.thermometer;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.model.ThermometerUserHistory;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.utils.Myhex;
import com.gartevan.wecare.utils.SetupData;
import com.gartevan.wecare.view.numberpicker.DatePicker;
import com.gartevan.wecare.view.numberpicker.WheelView;
import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as both Volley listeners, so every request result comes back
 * to onResponse or onErrorResponse.
 */
public class ThermometerHistoryActivity extends WeCareActivity implements
		View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
	private Button btn_date;
	private Button btn_back;
	private Button btn_user;
	private Button btn_menu;
	private TextView tv_title;

	/**
	 * Request code for the member picker; onActivityResult matches on it to read the returned
	 * userid and name.
	 */
	private static final int activity_history = 101;
	private RequestQueue mRequestQueue;
	private JsonPostRequest jsonPostRequest;
	private Dialog loadingDlg;

	private String userId;
	private String name;

	/**
	 * The selected day, with month kept 1-based; every date conversion below subtracts 1 from it
	 * and 1900 from year.
	 */
	private int year;
	private int month;
	private int dayOfMonth;

	long startTimeMillisecond;
	long endTimeMillisecond;

	private WheelView wheel_year;
	private WheelView wheel_month;
	private WheelView wheel_day;
	String startTime = null;
	String endTime = null;
	boolean startFlag = false;
	boolean endFlag = false;
	DatePicker dp_picker = null;

	private List<ThermometerUserHistory> mlistHistory;

	/**
	 * 折线图
	 */
	private LineChartView mLineChart;
	/**
	 * The Y axis runs from LINE_MIN to LINE_MAX, while readings are clamped to the slightly
	 * narrower LINE_MIN2..LINE_MAX2 so their dots stay inside the plotted range.
	 */
	private static final int LINE_MAX = 42;
	private static final float LINE_MAX2 = 41.8f;
	private static final int LINE_MIN = 32;
	private static final float LINE_MIN2 = 32.2f;
	private static final int MAX_SHOW = 8;

	/**
	 * Half-open window [showStart, showEnd) into mlistHistory; doResult keeps its length unchanged
	 * while shifting it.
	 */
	private int showStart;
	private int showEnd;

	private Paint mLineGridPaint;

	private static final String[] lineLabels = { "00:00", "11:25", "12:05",
			"13:10", "14:30", "15:30", "14:00", "11:25", "12:05", "13:10",
			"14:30", "15:30", "14:00", "11:25", "12:05", "13:10", "14:30",
			"15:30", "14:00" };
	private static final float[] lineValues = { 0.0f, 36.5f, 37.5f, 40.3f,
			38.6f, 36.8f, 36.5f, 37.5f, 40.3f, 38.6f, 36.8f, 36.5f, 37.5f,
			40.3f, 38.6f, 36.8f, 36.9f, 38.4f, 39.9f };

	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {

		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			Log.i("tag", "onDateChanged====    " + year + "-" + month + "-"
					+ day);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermometer_history_activity);
		mRequestQueue = Volley.newRequestQueue(this);
		// initData must run first because initViews reads userId, name and the date it fills in.
		// Volley delivers the response on the main thread after onCreate returns, so by then the
		// chart exists for updateLineChart.
		initData();
		initViews();
		gestureDetector = new GestureDetector(ThermometerHistoryActivity.this,
				onGestureListener);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the queue and closes the loading dialog before the window goes away.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(this);
			mRequestQueue.stop();
		}
		loadingDlgDismiss();
		super.onDestroy();
	}

	private void initViews() {
		btn_date = (Button) findViewById(R.id.button_date);
		btn_back = (Button) findViewById(R.id.button_back);
		btn_user = (Button) findViewById(R.id.button_user);
		tv_title = (TextView) findViewById(R.id.textview_title);
		btn_menu = (Button) findViewById(R.id.button_menu);
		btn_menu.setVisibility(View.INVISIBLE);

		btn_date.setOnClickListener(this);
		btn_user.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// Deprecated Date constructor with offsets, e.g. 2015, 3, 7 becomes Date(115, 2, 7), shown
		// as "2015/03/07".
		Date currentTime = new Date(year - 1900, month - 1, dayOfMonth);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		String dateStr = formatter.format(currentTime);

		btn_date.setText(dateStr);
		// An empty stored id means no member was chosen yet, so the button shows a selection
		// prompt instead of a name.
		if (this.userId.equals("")){
			name = this.getString(R.string.thermometer_users_select);
		}
		btn_user.setText(name);

		tv_title.setText(R.string.thermometer_history_title);

		initLineChart();
		updateLineChart();
	}

	private void initData() {
		SetupData mSetupData = SetupData.getSetupData(this);
		SharedPreferences mSharedPreferences;
		String adult_id = null;
		// Prefers the application's cached account preferences and falls back to the "ACCOUNT"
		// file. The member is stored per account under a key suffixed with that account's user_id.
		if (((WeCareApp) this.getApplication()).account_sharedPreferences != null) {
			mSharedPreferences = ((WeCareApp) this.getApplication()).account_sharedPreferences;
		} else {
			mSharedPreferences = getSharedPreferences(
					"ACCOUNT", MODE_PRIVATE);
		}

		if (mSharedPreferences != null) {
			adult_id = mSharedPreferences.getString("user_id", null);
		}
		userId = mSetupData.read("thermometer_userId_" + adult_id);
		name = mSetupData.read("thermometer_userName_" + adult_id);

		Time tm = new Time();
		tm.setToNow();
		year = tm.year;
		// Time.month is 0-based, so it is shifted to match the 1-based month field.
		month = tm.month + 1;
		dayOfMonth = tm.monthDay;
		mlistHistory = new ArrayList<ThermometerUserHistory>();
		showStart = 0;
		showEnd = 0;
		// Only fetches when a member was saved; otherwise the chart starts with no readings.
		if (!userId.equals("")){
			sendDate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			data.getIntExtra("year", 2015);
			data.getIntExtra("month", 1);
			data.getIntExtra("day", 1);
		}

		if (requestCode == activity_history) {
			if (data != null) {
				// The picker returns the id as an int (0 if absent), stored here as a string for
				// the request map.
				int user = data.getIntExtra("userid", 0);
				userId = String.valueOf(user);
				name = data.getStringExtra("name");
				btn_user.setText(name);
				sendDate();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_date: {
			startFlag = true;
			endFlag = false;
			showDateDialog();
			break;
		}
		case R.id.button_user: {
			Intent intent = new Intent(this, SelMemberActivity.class);
			startActivityForResult(intent, activity_history);
			break;
		}
		default:
			break;
		}
	}

	private void initLineChart() {
		mLineChart = (LineChartView) findViewById(R.id.historyChart);

		mLineGridPaint = new Paint();
		mLineGridPaint.setColor(getResources().getColor(R.color.line_grid));
		mLineGridPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		mLineGridPaint.setStyle(Paint.Style.STROKE);
		mLineGridPaint.setAntiAlias(true);
		mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.75f));
	}

	private void updateLineChart() {
		mLineChart.reset();

		// Data
		LineSet dataSet = new LineSet();

		// Placeholder first point; beginAt(1) below hides it, so the drawn points are 1 to showEnd
		// - showStart. With window 0..8 the set has 9 points and draws points 1 to 9 exclusive of
		// the placeholder.
		dataSet.addPoint("", 0.0f);

		long createTime;
		for (int i = showStart; i < showEnd; i++) {
			ThermometerUserHistory history = mlistHistory.get(i);
			createTime = history.getCreateTime();
			Date currentTime = new Date(createTime);
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			String createTimeStr = formatter.format(currentTime);
			float temp = history.getMantissa();
			// Clamping example: a reading of 43.1 is plotted at 41.8 and one of 30.0 at 32.2.
			if (temp > LINE_MAX2) {
				temp = LINE_MAX2;
			}
			if (temp < LINE_MIN2) {
				temp = LINE_MIN2;
			}
			dataSet.addPoint(createTimeStr, temp);
		}

		dataSet.setDotsColor(getResources().getColor(R.color.line_bg))
				.setDotsRadius(Tools.fromDpToPx(5))
				.setDotsStrokeThickness(Tools.fromDpToPx(1))
				.setDotsStrokeColor(getResources().getColor(R.color.line))
				.setColor(getResources().getColor(R.color.line))
				.setThickness(Tools.fromDpToPx(1)).beginAt(1)
				.endAt(showEnd - showStart + 1);

		mLineChart.addData(dataSet);

		// Chart
		mLineChart
				.setBorderSpacing(Tools.fromDpToPx(4))

						.setGrid(ChartView.GridType.HORIZONTAL, mLineGridPaint)

						.setXAxis(true)
						.setXLabels(AxisController.LabelPosition.OUTSIDE)

						.setYAxis(true)
						.setYLabels(AxisController.LabelPosition.OUTSIDE)
						.setAxisBorderValues(LINE_MIN, LINE_MAX, 1)
						.setLabelsFormat(new DecimalFormat("##'℃'"))

						.show(0);
	}

	/**
	 * Replaces the values of data set 0 in place and asks the chart to animate the change.
	 */
	private void updateValues(float[] values) {
		mLineChart.updateValues(0, values);
		mLineChart.notifyDataUpdate();
	}

	/**
	 * 显示时间选择器
	 */
	private void showDateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.date_dialog, null, false);
		builder.setView(view);

		// The dialog actually shown is this Dialog, pinned to the bottom at screen width; the
		// builder only holds the view.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		final WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = mScreenWidth;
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
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int yearP = dp_picker.getYear();
				int moonthP = dp_picker.getMonth();
				int dayP = dp_picker.getDay();
				Log.d("tag", "time" + yearP + "-" + moonthP + "-" + dayP);
				// A future date is replaced by today, so the button and the query never go past
				// the current day.
				if (checkDate(yearP, moonthP, dayP)) {
					year = yearP;
					month = moonthP;
					dayOfMonth = dayP;
				} else {
					Time tm = new Time();
					tm.setToNow();
					year = tm.year;
					month = tm.month + 1;
					dayOfMonth = tm.monthDay;
				}
				Date currentTime = new Date(year - 1900, month - 1, dayOfMonth);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
				String dateStr = formatter.format(currentTime);

				btn_date.setText(dateStr);
				sendDate();
				dialog.cancel();
			}
		});
	}

	/**
	 * Returns false if the selected date lies in the future.
	 */
	private boolean checkDate(int year, int month, int day) {
		// Compares local midnight of the chosen day with now, so today always passes and tomorrow
		// fails.
		Date date = new Date(year - 1900, month - 1, day);
		long timeSelected = date.getTime();
		long time = System.currentTimeMillis();
		return timeSelected > time ? false : true;
	}

	private void loadingDlgShow() {
		// Created once and reused for every later request.
		if (loadingDlg == null) {
			loadingDlg = getDialog(R.layout.progress, R.style.dialog,
					R.string.loading);
		}

		loadingDlg.show();
	}

	private void loadingDlgDismiss() {
		if (loadingDlg != null && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		}
	}

	private void sendDate() {
		// The query date uses "yyyy-MM-dd", e.g. 2015-03-07, unlike the button's slash format.
		Date currentTime = new Date(year - 1900, month - 1, dayOfMonth);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		SharedPreferences mSharedPreferences;
		String adult_id = "0";
		if (((WeCareApp) this.getApplication()).account_sharedPreferences != null) {
			mSharedPreferences = ((WeCareApp) this.getApplication()).account_sharedPreferences;
		} else {
			mSharedPreferences = getSharedPreferences(
					"ACCOUNT", MODE_PRIVATE);
		}

		if (mSharedPreferences != null) {
			// When the preferences hold no user_id, adult_id becomes null here, replacing the "0"
			// default.
			adult_id = mSharedPreferences.getString("user_id", null);
		}
		String.valueOf(adult_id);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("adultId", adult_id);
		map.put("userId", userId);
		map.put("dateTime", dateString);
		loadingDlgShow();
		requestData(UrlInterface.URL_THERMOMETER_QUERY, map);
	}

	private void requestData(String url, Map<String, String> map) {
		// Each call builds a new request with this activity as both success and error listener.
		jsonPostRequest = new JsonPostRequest(url, this, this, map);
		mRequestQueue.add(jsonPostRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On failure the chart keeps whatever data it showed before.
		loadingDlgDismiss();
		Log.d("tag", "onErrorResponse error:" + error);
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.d("tag", "onResponse:");
		loadingDlgDismiss();
		try {
			JSONArray jsonArray = response.getJSONArray("data");
			// The list is cleared only once a "data" array is present, so a JSONException there
			// leaves the previous list in place.
			mlistHistory.clear();
			JSONObject jsonObject;

			float mantissa;

			int adultId;
			// An empty array leaves mlistHistory empty, so the chart is redrawn with no readings.
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					ThermometerUserHistory history = new ThermometerUserHistory();
					if (!jsonObject.isNull("adultId")) {
						adultId = jsonObject.getInt("adultId");
						history.setAdultid(adultId);
					}
					if (!jsonObject.isNull("createTime")) {
						long createTime = jsonObject.getLong("createTime");
						history.setCreateTime(createTime);
					}

					if (!jsonObject.isNull("tempData")) {
						String temp = jsonObject.getString("tempData");
						byte[] buffer = Myhex.hexStringToByte(temp);
						// Entries whose hex does not give exactly 6 bytes are skipped entirely and
						// never added to the list.
						if (buffer.length != 6) {
							continue;
						}
						// bytes 1 and 2 hold the reading, low byte first
						int mantissaDecimalism = ((buffer[1] & 0xFF) | ((buffer[2] & 0xFF) << 8)) & 0x00FFFFFF;

						// The two bytes form hundredths, e.g. low 74 and high 14 give 74 + 14 ×
						// 256 = 3658, or 36.58.
						mantissa = mantissaDecimalism / 100f;
						history.setMantissa(mantissa);
					}
					if (!jsonObject.isNull("userId")) {
						int serId = jsonObject.getInt("userId");
						history.setUserId(serId);
					}
					// Entries with no tempData are still added, just without a mantissa being set.
					mlistHistory.add(history);
				}

			} else {
				Log.d("logtest", "not data.....");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// A new result, or a malformed one, always restarts at the first entry with a window of
		// at most MAX_SHOW points. For 11 entries that is indices 0 to 8 exclusive; for 0 entries
		// the chart keeps only the hidden placeholder.
		showStart = 0;
		showEnd = mlistHistory.size() > MAX_SHOW ? MAX_SHOW : mlistHistory
				.size();
		updateLineChart();
	}

	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// One step per 200 px of horizontal travel, plus one. A fling of -450 px gives 2 + 1 =
			// 3 and shifts left by 3 points.
			int diff = (int) Math.abs(x / 200) + 1;
			// A rightward fling moves the window toward earlier entries and a leftward fling
			// toward later ones. A purely vertical fling shifts nothing.
			if (x > 0) {
				doResult(RIGHT, diff);
			} else if (x < 0) {
				doResult(LEFT, diff);
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go through the detector, and its result is returned as whether the event was
		// handled.
		return gestureDetector.onTouchEvent(event);
	}

	final int RIGHT = 0;
	final int LEFT = 1;

	public void doResult(int action, int diff) {
		switch (action) {
		case RIGHT: {
			// Moving toward the start clamps at index 0 while keeping the width. With showStart 2
			// and diff 3 the window shifts by 2, e.g. 2..10 becomes 0..8.
			if (showStart - diff >= 0) {
				showStart -= diff;
				showEnd -= diff;
			} else {
				showEnd -= showStart;
				showStart -= showStart;
			}

			updateLineChart();
			break;
		}
		case LEFT: {
			int size = mlistHistory.size();
			// Moving toward the end clamps at the list size. With size 11 and window 0..8, diff 2
			// gives 2..10. Diff 3 fails the test (11 > 11) and shifts by 11 - 8 = 3 to 3..11,
			// which is the same result.
			if (size > showEnd + diff) {
				showStart += diff;
				showEnd += diff;
			} else {
				showStart += size - showEnd;
				showEnd += size - showEnd;
			}
			updateLineChart();
			break;
		}
		default:
			break;
		}
	}
}
