/*
 * Lets the user pick a time of day and the weekdays it repeats, then returns both to the caller.
 * onCreate reads an operation type, an "hh:mm" time, a coded repeatDays value and an optional
 * title from the intent, and seeds the WeekOptions view through a DaysOfWeek and the TimePicker
 * from the split time. The save button reads both back into a RESULT_OK intent and finishes with a
 * slide-out animation. The back button and system back finish without setting a result.
 */
package com.gartevan.wecare;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartevan.wecare.view.DaysOfWeek;
import com.gartevan.wecare.view.WeekOptions;
import com.gartevan.wecare.view.numberpicker.TimePicker;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 时间设置
 * 
 */
public class TimeSettingActivity extends WeCareActivity implements
		View.OnClickListener {
	private Button backBtn = null;
	private Button saveBtn = null;
	/**
	 * Day selection packed into one int by DaysOfWeek; 0 when the intent carries none.
	 */
	private int repeatDays = 0;
	private TimePicker tp_picker=null;
	private WeekOptions weekOptions = null;
	private DaysOfWeek mDaysOfWeek = null;
	private int operationType = 0;
	private String time = "";//hh:mm
	private String titleText  = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.time_setting);
		Intent mIntent= getIntent();
 
		
		
		if (mIntent != null) {
			operationType=mIntent.getIntExtra("operationType", 0);
			time=mIntent.getStringExtra("time");
			repeatDays = mIntent.getIntExtra("repeatDays", 0);
			titleText = mIntent.getStringExtra("title");
		}
		mDaysOfWeek= new DaysOfWeek(repeatDays);
		
		TextView title = (TextView) findViewById(R.id.title);

		title.setText(R.string.settings_time);
		// A non-empty title from the intent replaces the default settings_time text.
		if(titleText != null && !"".equals(titleText)){
			title.setText(titleText);
		}
		backBtn = (Button) findViewById(R.id.back);
		saveBtn = (Button) findViewById(R.id.right_btn);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		
		
		weekOptions = (WeekOptions) findViewById(R.id.weekOptions);
		weekOptions.setDaysOfWeek(mDaysOfWeek);
		

		tp_picker = (TimePicker) findViewById(R.id.tp_picker);
		tp_picker.setOnChangeListener(tp_onchanghelistener);
		tp_picker.setMinsTextLength(5);
		tp_picker.setVisibleItems(5);
		
		// Expects "hh:mm": for "07:30" the picker gets hour 7 and minute 30.
		String ap[] = time.split(":");
		tp_picker.setHourOfDay(Integer.parseInt(ap[0]));
		tp_picker.setMinute(Integer.parseInt(ap[1]));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches that reach the activity itself unhandled.
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the explicit finish is followed by
		// the same exit animation the buttons use.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();

	}
	
	//return null if timePicker is null
	private String getTimePickerTime(TimePicker timePicker) {
		String getTime = null;
		if (timePicker != null) {
			// Both fields are zero-padded to two digits, so hour 9 and minute 5 give "09:05", the
			// same format onCreate parses.
			String hours = String.valueOf(tp_picker.getHourOfDay());
			if (hours.length() < 2) {
				hours = "0" + hours;
			}
			String min = String.valueOf(tp_picker.getMinute());
			if(min.length() <2){
				min ="0" +min;
			}
			getTime = hours + ":" + min;
		}
		return getTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.TimeSettingActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.right_btn:
			MobclickAgent.onEvent(this, getString(R.string.TimeSettingActivity_right_btn));
			// The coded day set from the view replaces the incoming value, so the caller receives
			// the edited selection.
			repeatDays = weekOptions.getDaysOfWeek().getCoded();
			time =getTimePickerTime(tp_picker);
		  Intent data = new Intent();
		  data.putExtra("repeatDays",repeatDays);
		  data.putExtra("time", time );
		  setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;

		default:
			break;
		}

	}

	/**
	 * Only logs each change; the values are read from the picker at save time.
	 */
	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {
		@Override
		public void onChange(int hour, int minute) {
			Log.i("tag", "onTimeChanged====" +"    "+hour+"-"+minute);
		}
	};
}
