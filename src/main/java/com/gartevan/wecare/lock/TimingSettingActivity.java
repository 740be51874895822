/*
 * Lets the user pick a start time, an end time, weekdays and a repeat flag for a time period,
 * posts it to the server, and on success stores it in the local time-period database and hands it
 * back to the caller. The intent's action_type picks the flow: 1 goes through
 * saveOnTimeLocationTime and SaveOnTimeLocationAsyncTask, and 2 goes through saveTimingLockTime
 * and SaveTimingLockAsyncTask. Within each flow, operation 1 adds a period and 3 modifies one. The
 * picker listeners keep the hour, minute and "HH:mm" fields current, and timeCompare checks them
 * before any save. Both tasks share the activity's dialog field, showing it before the request and
 * cancelling and clearing it afterwards.
 */
package com.gartevan.wecare.lock;

import com.gartevan.wecare.utils.UrlInterface;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.database.SQLTimePeriodImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.TimePeriod;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.DaysOfWeek;
import com.gartevan.wecare.view.WeekOptions;
import com.gartevan.wecare.view.numberpicker.TimePicker;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TimingSettingActivity extends WeCareActivity implements View.OnClickListener {
	private Button backBtn = null;
	private Button saveBtn = null;
	/**
	 * The period passed in by the intent when editing, or null when adding; addTimingLockTime
	 * replaces it with a new object, and SaveOnTimeLocationAsyncTask compares its rebuilt period
	 * against it.
	 */
	private TimePeriod mTimePeriod = null;
	private TimePicker start_tp_picker = null;
	private TimePicker end_tp_picker = null;
	private WeekOptions weekOptions = null;
	private CheckBox repeat_CheckBox = null;
	/**
	 * Set from the terminal id in onCreate; it stays "" when the application has no terminal.
	 */
	private String child_id = "";
	/**
	 * Read from the "user_id" preference; null when that key is absent.
	 */
	private String adult_id = "";
	/**
	 * 1 selects the timed-location flow and 2 the timed-lock flow in onClick; -1 when the extra is
	 * missing, so saving does nothing.
	 */
	private int action_type;
	/**
	 * 1 means add and 3 means modify; any other value makes the save paths send nothing.
	 */
	private int operation;
	private SharedPreferences sharedPreferences = null;
	private SQLTimePeriodImpl mSQLTimePeriodImpl = null;
	private Dialog dialog = null;
	/**
	 * These hold -1 only until initViewTimePeriod sets them, after which
	 * TimePickerOnChangeListener keeps them current; timeCompare reads them.
	 */
	private int starthour = -1;
	private int startminute = -1;
	private int endhour = -1;
	private int endminute = -1;
	/**
	 * "HH:mm" strings that are sent to the server and stored locally, kept in step with the int
	 * fields above.
	 */
	private String starttime = "";
	private String endtime = "";
	/**
	 * The weekday code loaded from the edited period; the save paths read the current selection
	 * from weekOptions instead of this field.
	 */
	private int repeatDays = 0;
	/**
	 * The caller's list position, returned with the result only when modifying.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_frame_setting);
		
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.settings_time);
		backBtn = (Button) findViewById(R.id.back);
		saveBtn = (Button) findViewById(R.id.right_btn);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		
		weekOptions = (WeekOptions) findViewById(R.id.weekOptions);
		// A weekday code of 0 means no day is chosen, so the repeat box is unchecked to match.
		weekOptions.setOnChangerListener(new WeekOptions.OnChangeListener() {
			@Override
			public void onChange(int mDays) {
				if (mDays == 0) {
					repeat_CheckBox.setChecked(false);
				}
			}
		});
		
		start_tp_picker = (TimePicker) findViewById(R.id.start_tp_picker);
		end_tp_picker = (TimePicker) findViewById(R.id.end_tp_picker);
		repeat_CheckBox = (CheckBox) findViewById(R.id.repeat_CheckBox);
		
		// Listener type 1 updates the start fields and 2 updates the end fields.
		start_tp_picker.setOnChangeListener(new TimePickerOnChangeListener(1));
		start_tp_picker.setMinsTextLength(5);
		start_tp_picker.setVisibleItems(3);
		end_tp_picker.setOnChangeListener(new TimePickerOnChangeListener(2));
		end_tp_picker.setMinsTextLength(5);
		end_tp_picker.setVisibleItems(3);
		
		mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
		Terminal terminal = ((WeCareApp) getApplication()).getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			action_type = intent.getIntExtra("action_type", -1);
			position = intent.getIntExtra("position", -1);
			operation = intent.getIntExtra("operation", -1);
			mTimePeriod = (TimePeriod) intent.getSerializableExtra("TimePeriod");
		}
		// Must run after the pickers, checkbox and weekOptions are looked up, because it writes
		// into all of them.
		initViewTimePeriod();
		repeat_CheckBox.setOnClickListener(TimingSettingActivity.this);
	}
	
	/**
	 * Starts from 00:00 to 23:59 with no weekdays, then overwrites these from mTimePeriod when
	 * editing. For example, a stored start "08:30" gives starthour 8 and startminute 30. A time
	 * that getHourMinute cannot parse leaves that picker at its default.
	 */
	private void initViewTimePeriod() {
		starthour = 0;
		startminute = 0;
		endhour = 23;
		endminute = 59;
		starttime = "00:00";
		endtime = "23:59";
		int tempStartHour = 0;
		int tempStartMinute = 0;
		int tempEndHour = 23;
		int tempEndMinute = 59;
		if (mTimePeriod != null) {
			String repeat = mTimePeriod.getRepeat();
			String isRepeat = mTimePeriod.getIsRepeat();
			// Only "1" checks the box; any other value leaves it unchecked.
			repeat_CheckBox.setChecked("1".equals(isRepeat)); 
			starttime = mTimePeriod.getStarttime();
			endtime = mTimePeriod.getEndtime();
			int[] splitStartTime = getHourMinute(starttime);
			int[] splitEndTime = getHourMinute(endtime);
			if (splitStartTime != null) {
				starthour = splitStartTime[0];
				startminute = splitStartTime[1];
				tempStartHour = starthour;
				tempStartMinute = startminute;
			}
			if (splitEndTime != null) {
				endhour = splitEndTime[0];
				endminute = splitEndTime[1];
				tempEndHour = endhour;
				tempEndMinute = endminute;
			}
			// A non-numeric repeat value leaves repeatDays at 0, so no weekday is shown as
			// selected.
			if (Tools.isNumeric(repeat)) {
				repeatDays = Integer.parseInt(repeat);
			}
		}
		start_tp_picker.setHourOfDay(tempStartHour);
		start_tp_picker.setMinute(tempStartMinute);
		end_tp_picker.setHourOfDay(tempEndHour);
		end_tp_picker.setMinute(tempEndMinute);
		DaysOfWeek mDaysOfWeek = new DaysOfWeek(repeatDays);
		weekOptions.setDaysOfWeek(mDaysOfWeek);
	}
	
	/**
	 * Pads each part to two digits: (7, 5) gives "07:05" and (12, 30) gives "12:30".
	 */
	private String getTime(int hour, int minute) {
		String hours = String.valueOf(hour);
		if (hours.length() < 2) {
			hours = "0" + hours;
		}
		String min = String.valueOf(minute);
		if (min.length() < 2) {
			min = "0" + min;
		}
		return hours + ":" + min;
	}
	
	/**
	 * Returns {hour, minute} only when the text splits on ':' into exactly two numeric parts,
	 * otherwise null. For example, "08:30" gives {8, 30}, while "8:30:00" gives null.
	 */
	private int[] getHourMinute(String time) {
		
		String[] splitStartTime = time.split(":");
		int[] HourMinute = new int[2];
		if (splitStartTime.length == 2) {
			String hours = splitStartTime[0];
			String min = splitStartTime[1];
			if (Tools.isNumeric(hours) && Tools.isNumeric(min)) {
				HourMinute[0] = Integer.parseInt(hours);
				HourMinute[1] = Integer.parseInt(min);
				return HourMinute;
			}
		}
		return null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	/**
	 * Closes without calling setResult, using the same slide-out animation as the back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 定时锁机设置的界面的新增操作
	 */
	private void addTimingLockTime() {
		// Builds a new period with onoff "1" and action_type 2 and mirrors it into the JSON
		// request. is_repeat is "1" when the box is checked and "2" otherwise. The request is sent
		// only when getConnectedType does not return -1; otherwise a toast is shown.
		if (child_id == null && adult_id == null) {
			return;
		}
		// This object goes to SaveTimingLockAsyncTask, which sets its time_id from the response
		// and stores it.
		mTimePeriod = new TimePeriod();
		// Reads the current weekday selection, not the repeatDays field, which only holds the
		// loaded value.
		int repeatDays = weekOptions.getDaysOfWeek().getCoded();
		mTimePeriod.setRepeat(String.valueOf(repeatDays));
		mTimePeriod.setOnoff("1");
		mTimePeriod.setAction_type(2);
		mTimePeriod.setStarttime(starttime);
		mTimePeriod.setEndtime(endtime);
		mTimePeriod.setChild_id(child_id);
		mTimePeriod.setIsRepeat(repeat_CheckBox.isChecked() ? "1" : "2");
		
		JSONObject json = new JSONObject();
		try {
			json.put("child_id", child_id);
			json.put("adult_id", adult_id);
			json.put("week", "" + repeatDays);
			json.put("start_time", starttime);
			json.put("end_time", endtime);
			json.put("is_repeat", mTimePeriod.getIsRepeat());
			if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
				new SaveTimingLockAsyncTask(mSQLTimePeriodImpl, mTimePeriod).executeOnExecutor(mWeCareApp.exec, json);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Log.e("tag", "addTimingLockTime()中JSONException", e);
		}
	}
	
	/**
	 * 定时锁机设置的界面的修改操作
	 */
	private void modifyTimingLockTime() {
		if (child_id == null && adult_id == null && mTimePeriod == null) {
			return;
		}
		// The loaded period is edited in place, so its id, time_id and onoff carry over into the
		// local update.
		int repeatDays = weekOptions.getDaysOfWeek().getCoded();
		mTimePeriod.setRepeat(String.valueOf(repeatDays));
		mTimePeriod.setAction_type(2);
		mTimePeriod.setStarttime(starttime);
		mTimePeriod.setEndtime(endtime);
		mTimePeriod.setIsRepeat(repeat_CheckBox.isChecked() ? "1" : "2");
		
		JSONObject json = new JSONObject();
		try {
			json.put("child_id", child_id);
			json.put("adult_id", adult_id);
			json.put("week", ""+repeatDays);
			json.put("start_time", starttime);
			json.put("end_time", endtime);
			json.put("time_id", mTimePeriod.getTime_id());
			json.put("is_repeat", mTimePeriod.getIsRepeat());
			if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
				new SaveTimingLockAsyncTask(mSQLTimePeriodImpl, mTimePeriod).executeOnExecutor(mWeCareApp.exec, json);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Log.e("tag", "modifyTimingLockTime()中JSONException", e);
		}
	}
	
	/**
	 * Operations other than 1 and 3 do nothing.
	 */
	private void saveTimingLockTime() {
		if (operation == 1) {
			addTimingLockTime();
		} else if (operation == 3) {
			modifyTimingLockTime();
		}
	}
	
	/**
	 * 保存定时位置的数据到服务器，然后在 SaveOnTimeLocationAsyncTask中保存到本地数据库
	 */
	private void saveOnTimeLocationTime() {
		if (child_id == null && adult_id == null) {
			return;
		}
		// Together with the check above, this returns when either id is null.
		if (adult_id == null || child_id == null) {
			return;
		}
		try {
			int repeatDays = weekOptions.getDaysOfWeek().getCoded();
			JSONObject json = new JSONObject();
			json.put("child_id", child_id);
			json.put("adult_id", adult_id);
			json.put("week", String.valueOf(repeatDays));
			json.put("start_time", starttime);
			json.put("end_time", endtime);
			json.put("is_repeat", repeat_CheckBox.isChecked() ? "1" : "2");
			// time_id is sent only for a modify, so the add request carries none.
			if (operation == 3 && mTimePeriod != null) {
				json.put("time_id", mTimePeriod.getTime_id());
			}
			if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
				// The task rebuilds the TimePeriod itself from this JSON rather than receiving
				// one.
				new SaveOnTimeLocationAsyncTask(mSQLTimePeriodImpl, operation)
					.executeOnExecutor(mWeCareApp.exec, json);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The save button proceeds only when timeCompare passes and child_id is not null.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.TimingSettingActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.right_btn:
			MobclickAgent.onEvent(this, getString(R.string.TimingSettingActivity_right_btn));
			boolean flag = timeCompare();
			if (flag) {
				if (child_id != null) {
					if (action_type == 1) {
						saveOnTimeLocationTime();
					} else if (action_type == 2) {
						saveTimingLockTime();
					}
				}
			}
			break;
			
		// A CheckBox toggles before its click listener runs, so reversing the toggle here keeps
		// the box unchanged while no weekday is chosen.
		case R.id.repeat_CheckBox:
			int repeatDays = weekOptions.getDaysOfWeek().getCoded();
			if (repeatDays == 0) {
				repeat_CheckBox.setChecked(!repeat_CheckBox.isChecked());
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 比较开始时间是否早于结束时间
	 */
	private boolean timeCompare() {
		boolean flag = true;
		if (starthour > endhour) {
			flag = false;
		} else if (starthour == endhour) {
			if (startminute > endminute) {
				flag = false;
			} else if (startminute == endminute){
				flag = false;
			}
		}
		if (flag) {
			int repeatDays = weekOptions.getDaysOfWeek().getCoded();
			if (repeatDays == 0) {
				flag = false;
				Toast.makeText(this, R.string.choose_week_hint, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.time_compare_fail, Toast.LENGTH_LONG).show();
		}
		return flag;
	}
	
	/**
	 * 保存定时位置的数据到服务器之后从AsyncTask中保存到本地数据库
	 *
	 */
	class SaveOnTimeLocationAsyncTask extends AsyncTask<JSONObject, Integer, TimePeriod> {
		SQLTimePeriodImpl mSQLTimePeriodImpl;
		int operationType;

		public SaveOnTimeLocationAsyncTask(SQLTimePeriodImpl mSQLTimePeriodImpl, int operationType) {
			this.mSQLTimePeriodImpl = mSQLTimePeriodImpl;
			this.operationType = operationType;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Falls back to a fresh helper when null was passed in.
			if (mSQLTimePeriodImpl == null) {
				mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
			}
			// Creates a dialog only when none exists; the other task uses the same field.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			}
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected TimePeriod doInBackground(JSONObject... params) {
			Log.i("tag", "params[0]= " + params[0]);
			TimePeriod timePeriod = new TimePeriod();
			timePeriod.setAction_type(1);
			timePeriod.setChild_id(params[0].optString("child_id"));
			timePeriod.setStarttime(params[0].optString("start_time"));
			timePeriod.setEndtime(params[0].optString("end_time"));
			timePeriod.setRepeat(params[0].optString("week"));
			timePeriod.setIsRepeat(params[0].optString("is_repeat"));
			if (operationType == 3 && mTimePeriod != null) {
				timePeriod.setId(mTimePeriod.getId());
				String onoff = mTimePeriod.getOnoff();
				if (Tools.isNumeric(onoff)) {
					timePeriod.setOnoff(onoff); //on / off 表示 开 / 关
				}
				String time_id = params[0].optString("time_id");
				if (Tools.isNumeric(time_id)) {
					timePeriod.setTime_id(time_id);
				}
			}
			JSONObject result = null;
			if (operationType == 1) {
				result = HttpUtils.postUrlEncodedFormEntityJson(
						getApplicationContext(), 
						UrlInterface.URL_ADDTIMEFRAME, 
						params[0]);
			} else if (operationType == 3) {
				if (timePeriod.equals(mTimePeriod)) {
					Log.i("tag", "TimePeriod没有改变...");
				} else {
					result = HttpUtils.postUrlEncodedFormEntityJson(
							getApplicationContext(), 
							UrlInterface.URL_UPDATETIMEFRAME, 
							params[0]);
				}
			}
			// State 0 counts as success. A failed local add or update also returns null, as does
			// any other state, which only logs the server's msg.
			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					if (operationType == 3) {
						boolean flag = mSQLTimePeriodImpl.updata(timePeriod);
						if (flag) {
							Log.i("tag", "更新时间段  成功");
							return timePeriod;
						} else {
							Log.i("tag", "更新时间段  失败");
						}
					} else if (operationType == 1) {
						// The server's time_id and onoff "1" are set only when the returned
						// time_id is numeric; the row is added either way.
						String time_id = result.optString("time_id");
						if (Tools.isNumeric(time_id)) {
							timePeriod.setTime_id(time_id);
							timePeriod.setOnoff("1");
						}
						boolean flag = mSQLTimePeriodImpl.add(timePeriod);
						if (flag) {
							Log.i("tag", "添加时间段  成功");
							return timePeriod;
						} else {
							Log.i("tag", "添加时间段  失败");
						}
					}
				} else {
					String msg = result.optString("msg");
					Log.e("tag", "msg= " + msg);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(TimePeriod result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			Log.e("tag", "result= " + result + " ----");
			if (result != null) {
				Intent intent = new Intent();
				if (operation == 3) {
					intent.putExtra("position", position);
				}
				intent.putExtra("TimePeriod", result);
				// The caller receives the saved period, plus its list position
				// only for a modify.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			}
		}
	}

	/**
	 *	保存定时锁机的数据到服务器之后从AsyncTask中保存到本地数据库 
	 */
	class SaveTimingLockAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private SQLTimePeriodImpl mSQLTimePeriodImpl;
		/**
		 * The same object that addTimingLockTime or modifyTimingLockTime built or edited; it
		 * shadows the activity field of the same name.
		 */
		private TimePeriod mTimePeriod;
		
		public SaveTimingLockAsyncTask(SQLTimePeriodImpl mSQLTimePeriodImpl,
				TimePeriod mTimePeriod) {
			this.mSQLTimePeriodImpl = mSQLTimePeriodImpl;
			this.mTimePeriod = mTimePeriod;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSQLTimePeriodImpl == null) {
				mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
			}
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			}
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = null;
			if (operation == 1) {
				result = HttpUtils.postUrlEncodedFormEntityJson(
						getApplicationContext(), 
						UrlInterface.URL_ADD_RECREATION_TIME, 
						params[0]);
				if (result != null) {
					int state = result.optInt("state");
					if (state == 0) {
						int timeId = result.optInt("time_id");
						if (timeId !=-1) {
							mTimePeriod.setTime_id("" + timeId);
							boolean flag = mSQLTimePeriodImpl.add(mTimePeriod);
							if (flag) {
								Log.i("tag", "添加时间段  成功");
							} else {
								Log.i("tag", "添加时间段  失败");
							}
						}
					}
				}
			} else if (operation == 3) {
				result = HttpUtils.postUrlEncodedFormEntityJson(
						getApplicationContext(), 
						UrlInterface.URL_UPDATE_RECREATION_TIME, 
						params[0]);
				if (result != null) {
					int state = result.optInt("state");
					if (state == 0) {
						boolean flag = mSQLTimePeriodImpl.updata(mTimePeriod);
						if (flag) {
							Log.i("tag", "更新时间段  成功");
						} else {
							Log.i("tag", "更新时间段  失败");
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					Toast.makeText(TimingSettingActivity.this, R.string.save_success, Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					if (operation == 3) {
						intent.putExtra("position", position);
					}
					intent.putExtra("TimePeriod", mTimePeriod);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
				} else {
					String msg = result.optString("msg");
					Log.e("tag", "服务器异常信息 " + msg);
					Toast.makeText(TimingSettingActivity.this, R.string.save_failure, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Each picker gets its own instance, and timeType decides which set of fields it writes.
	 */
	class TimePickerOnChangeListener implements TimePicker.OnChangeListener{
		int timeType;

		public TimePickerOnChangeListener(int timeType) {
			//timeType --> 1 : 开始时间  2 : 结束时间
			this.timeType = timeType;
		}
		@Override
		public void onChange(int hour, int minute) {
			if (timeType == 1) {
				starthour = hour;
				startminute = minute;
				starttime = getTime(hour, minute);
				Log.i("tag", "start onChanged====" + "    " + hour + "-" + minute);
			} else if (timeType == 2) {
				endhour = hour;
				endminute = minute;
				endtime = getTime(hour, minute);
				Log.i("tag", "end onTimeChanged====" + "    " + hour + "-" + minute);
			}
		}
	}
}
