/*
 * Shows a list screen filled with ten identical sample pedometer records, built in
 * initpedometerdatas during onCreate and handed to PedometerDataAdpater for the custom list view.
 * Clicks on the back and query views both go to onClick, which logs an analytics event and then
 * either closes the screen with the exit slide or opens PedometerQueryActivity.
 */
package com.gartevan.wecare;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartevan.wecare.adpater.PedometerDataAdpater;
import com.gartevan.wecare.model.PedometerData;
import com.gartevan.wecare.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PedometerDataListActivity extends WeCareActivity implements
		View.OnClickListener {
	ImageButton back;
	TextView title;
	Button query_btn;
	MyListView pedometerdata_listView;
	PedometerDataAdpater mPedometerDataAdpater;
	ArrayList<PedometerData> mArrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometerdatalist_activity);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		// The query button uses the id R.id.query, which is the id onClick switches on.
		query_btn = (Button) findViewById(R.id.query);
		pedometerdata_listView = (MyListView) findViewById(R.id.pedometerdata_listView);
		query_btn.setOnClickListener(this);
		back.setOnClickListener(this);
		initpedometerdatas();
	}

	/**
	 * Builds a fresh list on each call and attaches a new adapter for it, replacing any earlier
	 * one.
	 */
	private void initpedometerdatas() {
		mArrayList = new ArrayList<PedometerData>();
		// Ten entries with the same step, distance and calorie strings.
		for (int i = 0; i < 10; i++) {
			PedometerData mPedometerData = new PedometerData();
			mPedometerData.setStep_number("30000");
			mPedometerData.setDistance("20000");
			mPedometerData.setCalorie("200");
			// The date joins fixed digits with the localized year, month and day suffixes, giving
			// 2014, year suffix, 12, month suffix, 02, day suffix.
			mPedometerData.setDate("2014" + getString(R.string.year) + "12"
					+ getString(R.string.month) + "02" + getString(R.string.day));
			mArrayList.add(mPedometerData);
		}

		mPedometerDataAdpater = new PedometerDataAdpater(
				getApplicationContext(), mArrayList);

		pedometerdata_listView.setAdapter(mPedometerDataAdpater);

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
		// Same exit path as the back button, minus the analytics event.
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerDataListActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.query:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerDataListActivity_query));
			Intent time_frame_query = new Intent();
			time_frame_query.setClass(PedometerDataListActivity.this,
					PedometerQueryActivity.class);
			startActivity(time_frame_query);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		}
	}
}
