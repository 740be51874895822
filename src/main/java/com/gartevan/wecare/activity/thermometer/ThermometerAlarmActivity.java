/*
 * Edits the thermometer alarm settings (an alarm temperature chosen on a gallery, plus sound and
 * vibration switches), all persisted through SetupData. initData restores the saved values, with
 * defaults 37.5, on and on, before it attaches the listeners, so restoring the switches saves and
 * broadcasts nothing. Gallery selections are debounced on a worker thread, and once scrolling
 * pauses the main-thread handler saves the selected temperature and broadcasts it. Turning sound
 * or vibration off saves the flag and sends a close broadcast, while turning it on only saves it.
 * The user row opens ThermometerUserEditActivity for a result.
 */
package com.gartevan.wecare.activity.thermometer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.adpater.GalleryFloatAdapter;
import com.gartevan.wecare.utils.SetupData;

public class ThermometerAlarmActivity extends WeCareActivity implements
		View.OnClickListener {
	private Button btn_back;
	private Button btn_menu;
	private TextView tv_title;
	private static final int activity_user = 101;
	private CheckBox cb_sound, cb_vibrative;
	private LinearLayout layout_user;
	private Gallery gallery_temper;
	/**
	 * lastTime and waiting are shared between the UI thread and the debounce thread, hence
	 * volatile, so each thread sees the other's writes.
	 */
	private volatile long lastTime;
	private volatile boolean waiting;
	private static final int handler_gallery_scroll = 11;
	private GalleryFloatAdapter adapter;
	private SetupData mSetupData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermometer_alarm_activity);
		initViews();
		initData();
	}

	private void initViews() {
		btn_back = (Button) findViewById(R.id.button_back);
		gallery_temper = (Gallery) findViewById(R.id.gallery_temper);
		btn_menu = (Button) findViewById(R.id.button_menu);
		btn_menu.setVisibility(View.INVISIBLE);
		tv_title = (TextView) findViewById(R.id.textview_title);
		tv_title.setText(R.string.thermometer_alarm_setting);
		cb_sound = (CheckBox) findViewById(R.id.checkBox_sound);
		cb_vibrative = (CheckBox) findViewById(R.id.checkBox_vibrative);
		layout_user = (LinearLayout) findViewById(R.id.layout_user);
		layout_user.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handler_gallery_scroll:
				// Reads the selection when the message is handled, so the saved value is the one
				// the gallery settled on, not the one that started the wait.
				float temper = adapter.getValues(gallery_temper
						.getSelectedItemPosition());
				mSetupData.saveFloat("thermometer_alarm_temper", temper);
				Intent intent = new Intent("thermometer_temper_actoin");
				intent.putExtra("temper", temper);
				sendBroadcast(intent);
				break;

			}
		}
	};

	private void initData() {
		// The adapter is built from 42.0 and 32.0 and must be set on the gallery before
		// getPosition and setSelection use it.
		adapter = new GalleryFloatAdapter(this, 42.0f, 32.0f);
		gallery_temper.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mSetupData = SetupData.getSetupData(this);
		float temper = mSetupData.readFloat("thermometer_alarm_temper", (float)37.5);
		cb_sound.setChecked(mSetupData.readBoolean(
				"thermometer_alarm_sound", true));
		cb_vibrative.setChecked(mSetupData.readBoolean(
				"thermometer_alarm_vibrative", true));
		// getPosition maps the saved temperature to its gallery index before the selection
		// listener is attached.
		gallery_temper.setSelection(adapter.getPosition(temper));
		gallery_temper
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Debounce. A selection while a waiting thread runs only refreshes
						// lastTime. Otherwise a new waiting thread is started.
						if (waiting) {
							lastTime = System.currentTimeMillis();
						} else {
							lastTime = System.currentTimeMillis();
							waiting = true;
							System.out.println("开始线程");
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Polls every 100 ms until 300 ms pass with no new selection.
									// Example: selections at 0 and 200 ms keep the loop going
									// until about 500 ms, giving one save.
									while (System.currentTimeMillis()
											- lastTime < 300) {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									// Cleared before the message is sent, so a selection arriving
									// after this point starts a fresh thread.
									waiting = false;
									System.out.println("发送更新");
									Message msg = mHandler.obtainMessage();
									msg.what = handler_gallery_scroll;
									handler.sendMessage(msg);
								}
							}).start();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSetupData.saveboolean("thermometer_alarm_sound",
						isChecked);
				if (!isChecked) {
					Intent intent = new Intent(
							"thermometer_sound_close_actoin");
					sendBroadcast(intent);
				}
			}
		});
		cb_vibrative.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSetupData.saveboolean(
						"thermometer_alarm_vibrative", isChecked);
				if (!isChecked) {
					Intent intent = new Intent(
							"thermometer_vibrative_close_actoin");
					sendBroadcast(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case activity_user:
			if (RESULT_OK == resultCode) {
				String username = data.getStringExtra("userName");
				int userId = data.getIntExtra("userId", 0);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.layout_user:
			// Request code 101 routes the reply to the activity_user case of onActivityResult.
			Intent intent = new Intent(this, ThermometerUserEditActivity.class);
			startActivityForResult(intent, activity_user);
			break;
		}
	}
}
