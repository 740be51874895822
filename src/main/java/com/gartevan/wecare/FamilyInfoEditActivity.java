/*
 * Shows a single picker for one family-member attribute, chosen by the int "type" extra: a wheel
 * for sex, age or height, or a date picker for a birthday. onCreate fills the wheel with the
 * matching adapter and a start position, or presets the date picker from the "birthday" extra.
 * Confirm turns the selection into text and returns it under "value" with RESULT_OK, then closes
 * with a slide animation. A birthday later than today is refused with a toast, and the activity
 * stays open. Cancel, a tap on the background, the back control and the back key all close without
 * setting a result.
 */
package com.gartevan.wecare;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartevan.wecare.view.numberpicker.AgeWheelAdapter;
import com.gartevan.wecare.view.numberpicker.DatePicker;
import com.gartevan.wecare.view.numberpicker.HeightWheelAdapter;
import com.gartevan.wecare.view.numberpicker.SexWheelAdapter;
import com.gartevan.wecare.view.numberpicker.WheelAdapter;
import com.gartevan.wecare.view.numberpicker.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class FamilyInfoEditActivity extends WeCareActivity implements View.OnClickListener{
	/**
	 * Callers pass one of these as the "type" extra; any other value leaves both pickers unset.
	 */
	public static final int TYPE_SEX = 4;
	public static final int TYPE_AGE = 5;
	public static final int TYPE_HEIGHT = 6;
	public static final int TYPE_BIRTHDAY = 7;
	WheelView wheelView;
	private Button okBtn = null;
	private Button cancelBtn = null;
	private RelativeLayout familyRly = null;
	WheelAdapter mAdapter = null;
	DatePicker datePicker = null;
	int currentIndex = 0;
	int type = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.family_info_edit);
		
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		
		familyRly = (RelativeLayout) this.findViewById(R.id.family_rly);
		// Drawable alpha ranges from 0 to 255, so 100 leaves the background partly transparent;
		// tapping it acts like cancel.
		familyRly.getBackground().setAlpha(100);
		familyRly.setOnClickListener(this);
		
		wheelView = (WheelView) this.findViewById(R.id.myWheel);
		okBtn = (Button) this.findViewById(R.id.confirm_btn);
		cancelBtn = (Button) this.findViewById(R.id.cancel_btn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// 性别
		if(type == TYPE_SEX){
			// 设置显示的个数
			wheelView.visibleItems = 3;
			wheelView.DEF_VISIBLE_ITEMS = 3;
			wheelView.setAdapter(mAdapter = new SexWheelAdapter(getApplicationContext()));
			
			String sex = intent.getStringExtra("sex");
			// Any value other than the localized "man" string, including a missing extra, selects
			// item 1.
			if(getString(R.string.man).equals(sex)) {
				wheelView.setCurrentItem(0);
			} else {
				wheelView.setCurrentItem(1);
			}
		}
		// 年龄
		else if(type == TYPE_AGE){
			wheelView.setAdapter(mAdapter = new AgeWheelAdapter(getApplicationContext()));
			// The age wheel starts an eighth of the way in; an 80-item adapter would start at
			// index 10.
			currentIndex = mAdapter.getItemsCount()/8;
			wheelView.setCurrentItem(currentIndex);
		}
		// 身高
		else if(type == TYPE_HEIGHT){
			wheelView.setAdapter(mAdapter = new HeightWheelAdapter());
			// The height wheel starts at the middle; with 100 items it opens on index 50.
			currentIndex = mAdapter.getItemsCount()/2;
			wheelView.setCurrentItem(currentIndex);
			
		}
		// 生日
		else if(type == TYPE_BIRTHDAY){
			String birthday = intent.getStringExtra("birthday");
			// A missing extra becomes an empty string so the length check and log below cannot hit
			// a null.
			birthday = birthday == null ? "" : birthday.trim();
			Log.e("tag", "进入的事这里的"+birthday+" "+birthday.length());
			
			datePicker = (DatePicker) this.findViewById(R.id.dp_picker);
			// Only a 10-character value is parsed, read by fixed positions as yyyy-MM-dd:
			// "1990-03-07" gives 1990, 3, 7. Any other length leaves the picker on its own
			// starting date.
			if (birthday!=null&&!"".equals(birthday)&&birthday.length()==10) {
				String year=birthday.substring(0, 4);
				String month=birthday.substring(5, 7);
				String day=birthday.substring(8, 10);
				datePicker.setYear(Integer.parseInt(year));
				datePicker.setMonth(Integer.parseInt(month));
				datePicker.setDay(Integer.parseInt(day));
				Log.e("tag", "进入的是"+year+" "+month+" "+day);
				datePicker.setOnChangeListener(new DatePicker.OnChangeListener() {
					
					@Override
					public void onChange(int year, int month, int date, int day_of_week) {
					}
				});
			}
			// The date picker replaces the wheel; datePicker is assigned only on this branch, and
			// confirm reads it only for this type.
			datePicker.setVisibility(View.VISIBLE);
			wheelView.setVisibility(View.GONE);
		}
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
		// Closes like cancel but sends no analytics event; with no result set, the caller receives
		// RESULT_CANCELED.
		finish();
		overridePendingTransition(R.anim.invariant_anim,R.anim.outdowntoup);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.FamilyInfoEditActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim,R.anim.outdowntoup);
			break;
		
		case R.id.family_rly:
		case R.id.cancel_btn:
			MobclickAgent.onEvent(this, getString(R.string.FamilyInfoEditActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim,R.anim.outdowntoup);
			break;

		case R.id.confirm_btn:
			MobclickAgent.onEvent(this, getString(R.string.FamilyInfoEditActivity_confirm_btn));
			String itemValue;
			// The birthday is rebuilt as year-MM-dd with zero-padded month and day plus a trailing
			// space. For example, 1990, 3 and 7 give "1990-03-07 ".
			if(type == TYPE_BIRTHDAY){
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int date = datePicker.getDay();
				
				StringBuffer datetimesb = new StringBuffer();
				datetimesb.append(year+"-");
				if(month<10){
					datetimesb.append("0"+month+"-");
				}else{
					datetimesb.append(month+"-");
				}
				if(date<10){
					datetimesb.append("0"+date+" ");
				}else{
					datetimesb.append(date+" ");
				}
				itemValue= datetimesb.toString();
				
				Calendar calendar = Calendar.getInstance();  
				int currentYear=calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to compare it with the picker's
				// month, which onCreate sets from the 1-based month in the text.
				int currentMonth=calendar.get(Calendar.MONTH)+1;
				int currentDate=calendar.get(Calendar.DATE);
				//所选的年月日大于当前的年月月日
				if (year>currentYear) {
					Toast.makeText(this, R.string.birthday_not_greater_than_current_date, Toast.LENGTH_SHORT).show();
					break;
				}else if(year==currentYear){
					//所选的月大于当前的月
					if (month>currentMonth) {
						Toast.makeText(this, R.string.birthday_not_greater_than_current_date, Toast.LENGTH_SHORT).show();
						break;
					}else if(month==currentMonth){
						//所选的日大于当前的日
						if (date>currentDate) {
							Toast.makeText(this, R.string.birthday_not_greater_than_current_date, Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
			}else{
				// For wheel types, the returned value is the adapter's label at the wheel's
				// current index.
				itemValue = mAdapter.getItem(wheelView.getCurrentItem());
			}
			
			// 把选择的值传递回上一个界面
			Intent data=new Intent();
			data.putExtra("value", itemValue);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.invariant_anim,R.anim.outdowntoup);
			break;
		default:
			break;

		}
		
	}

}
