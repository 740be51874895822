/*
 * Lists the stored alarm messages from SQLAlarmInfoImpl and keeps them current. The list is loaded
 * in onCreate. updateMessageList reloads it when the unread-message broadcast arrives or when the
 * edit screen returns RESULT_OK for request code 1. onCreate and the broadcast path also empty the
 * "unread" shared preferences, and onStart clears three notifications. Tapping a row opens
 * AlarmInfoDetailActivity with that AlarmInfo, and the receiver lives from onCreate to onDestroy.
 */
package com.gartevan.wecare.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.adpater.AlarmInfoAdapter;
import com.gartevan.wecare.database.SQLAlarmInfoImpl;
import com.gartevan.wecare.model.AlarmInfo;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfoActivity extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	ImageButton back;
	TextView title;
	Button edit_btn;

	ListView listView;
	TextView not_data;
	SQLAlarmInfoImpl mSQLAlarmInfoImpl;
	AlarmInfoAdapter mAlarmInfoAdapter;

	/**
	 * updateMessageList replaces this list as a whole and hands the same reference to the adapter.
	 */
	List<AlarmInfo> alarmInfo_list = null;
	String child_id = null;
	int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_message);
		IntentFilter messageIntentFilter = new IntentFilter(
				"com.gartevan.wecare.service.messageservice.unreadmessage"); 
		// Registered in onCreate and unregistered in onDestroy, so the receiver is active for the
		// activity's whole life.
		registerReceiver(messageReciever, messageIntentFilter);

		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		edit_btn = (Button) findViewById(R.id.edit_btn);

		back.setOnClickListener(this);
		edit_btn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		not_data = (TextView) findViewById(R.id.not_data);

		mSQLAlarmInfoImpl = new SQLAlarmInfoImpl(this.getApplicationContext());

		Terminal terminal =  mWeCareApp.getTerminal();
		if (terminal != null)
			child_id = String.valueOf(terminal.getTerminal_id());

		alarmInfo_list = mSQLAlarmInfoImpl.findAlarmInfoList();
		// A null query result becomes an empty list, so the adapter below is always created and
		// onResume can read its count.
		if(alarmInfo_list == null){
			alarmInfo_list = new ArrayList<AlarmInfo>();
		}
		// The edit button starts hidden for an empty list; the empty-state text is set in
		// onResume, which runs after this.
		if (alarmInfo_list.size() == 0) {
			edit_btn.setVisibility(View.INVISIBLE);
		}
		if (alarmInfo_list != null)
			mAlarmInfoAdapter = new AlarmInfoAdapter(this, alarmInfo_list);
		listView.setAdapter(mAlarmInfoAdapter);
		listView.setOnItemClickListener(AlarmInfoActivity.this);

		// Opening the list counts as reading every pending alarm.
		clearUnreadMessage();

	}

	private BroadcastReceiver messageReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// A new alarm reloads the list and marks everything read at once, since it is
				// already on screen.
				if ("com.gartevan.wecare.service.messageservice.unreadmessage".equals(action)) {
					updateMessageList();
					clearUnreadMessage();
				}
			}
		}
	};

	private void updateMessageList() {
		if(mSQLAlarmInfoImpl == null){
			mSQLAlarmInfoImpl = new SQLAlarmInfoImpl(this.getApplicationContext());
		}
		ArrayList<AlarmInfo> list = mSQLAlarmInfoImpl.findAlarmInfoList();
		// A null result or a missing adapter leaves the current list and the views unchanged.
		if (list != null && mAlarmInfoAdapter != null) {
			alarmInfo_list = list;
			// The adapter's list field is swapped directly, and notifyDataSetChanged then makes
			// the ListView redraw from it.
			mAlarmInfoAdapter.list = list;
			mAlarmInfoAdapter.notifyDataSetChanged();
			if (list.size() == 0) {
				edit_btn.setVisibility(View.INVISIBLE);
				not_data.setVisibility(View.VISIBLE);
			} else {
				edit_btn.setVisibility(View.VISIBLE);
				not_data.setVisibility(View.GONE);
			}

		}

	}

	private void clearUnreadMessage() {
		SharedPreferences unread_sharedpreferences = getSharedPreferences(
				"unread", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = unread_sharedpreferences.edit();
		// Removes every key in the "unread" file, not a single entry; commit writes synchronously.
		mEditor.clear();
		mEditor.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Showing the list dismisses these three notifications through Tools.clearNotification.
		Tools.clearNotification(getApplicationContext(), 2);
		Tools.clearNotification(getApplicationContext(), 11);
		Tools.clearNotification(getApplicationContext(), 12);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// super is not called; finish followed by overridePendingTransition gives the custom exit
		// animation.
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Logs the back tap to Umeng analytics before leaving.
			MobclickAgent.onEvent(this, getString(R.string.AlarmInfoActivity_back));
			onBackPressed();
			break;
		case R.id.edit_btn:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), AlarmInfoEditActivity.class);
			// Request code 1 must stay equal to DEL_CODE, or onActivityResult will not refresh the
			// list.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		}
	}

	private final int DEL_CODE = 1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Object objItem = parent.getAdapter().getItem(position);
		AlarmInfo mAlarmInfo = (AlarmInfo) objItem;
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), AlarmInfoDetailActivity.class);
		// The whole AlarmInfo travels as an extra under the key "alarmInfo".
		intent.putExtra("alarmInfo", mAlarmInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// Only a RESULT_OK return triggers a reload; a cancelled edit keeps the list that is
		// shown.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case DEL_CODE:
				updateMessageList();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate.
		if (messageReciever != null) {
			unregisterReceiver(messageReciever);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate and after onActivityResult, so the empty-state text matches the
		// adapter's current count.
		if(mAlarmInfoAdapter.getCount() == 0){
			not_data.setVisibility(View.VISIBLE);
		}else{
			not_data.setVisibility(View.GONE);
		}
	}

}
