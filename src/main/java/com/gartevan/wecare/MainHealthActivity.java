/*
 * Shows a grid of health features and acts on a tapped tile according to its position. The tile
 * icon, color and label arrays are built in init and passed to the shared grid adapter in setData.
 * Position 0 opens the pedometer, but only for a "w08" terminal with a network connection.
 * Position 2 opens the Bluetooth thermometer screen without any terminal check. Any other position
 * shows a "no function" toast.
 */
package com.gartevan.wecare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.sharesdk.analysis.MobclickAgent;

import com.gartevan.wecare.activity.thermometer.BluetoothTempActivity;
import com.gartevan.wecare.adpater.GridAdapter_1;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.pedometer.PedometerTodayActivity;
import com.gartevan.wecare.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class MainHealthActivity extends WeCareMainActivity implements AdapterView.OnItemClickListener {
	private String[] health_modules = null;
	private int[] images = null;
	/**
	 * Refreshed from the application on each click rather than kept from onCreate.
	 */
	private Terminal terminal;
	private int[] colors = null;
	private ArrayList<HashMap<String, Object>> lstImageItem = null;

	private GridView gridview = null;
	private GridAdapter_1 gridAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_public);
		init();
		setData();
	}

	private void init() {
		gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setOnItemClickListener(this);
		health_modules = getResources().getStringArray(R.array.health_modules);
		// Seven icons matched by index to the health_modules labels; colors below is parallel and
		// repeats selectors 1 and 2.
		images = new int[] { R.drawable.health_1, R.drawable.health_2, R.drawable.health_3, R.drawable.health_4, R.drawable.health_5, R.drawable.health_6, R.drawable.health_7 };
		colors = new int[] { R.drawable.grid_color_selector_1, R.drawable.grid_color_selector_2, R.drawable.grid_color_selector_3, R.drawable.grid_color_selector_4,
				R.drawable.grid_color_selector_5, R.drawable.grid_color_selector_1, R.drawable.grid_color_selector_2 };

		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// A length mismatch leaves the map list empty, but setData still passes the raw arrays to
		// the adapter.
		if (health_modules == null || images == null || health_modules.length != images.length) {
			return;
		}
		for (int i = 0; i < health_modules.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			map.put("itemText", health_modules[i]);
			lstImageItem.add(map);
		}

	}

	private void setData() {
		gridAdapter = new GridAdapter_1(getApplicationContext(), health_modules, images, colors, mScreenWidth, density);
		gridview.setAdapter(gridAdapter);
	}

	/**
	 * Back opens the launcher home screen instead of finishing this activity.
	 */
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 terminal = mWeCareApp.getTerminal();
			String itemName = (String) parent.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.putExtra("itemName", itemName);
			// Each case starts its own activity, so paths that only toast never navigate.
			switch (position) {
			case 0:
				if (terminal != null) {
					if (!"w08".equals(terminal.getTerminal_type_name())) {
						Toast.makeText(getApplicationContext(), R.string.terminal_function_remind_kd2, Toast.LENGTH_SHORT).show();
						return;
					}
					if(HttpUtils.isNetworkConnected(this)){
						intent.setClass(MainHealthActivity.this, PedometerTodayActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
					return;
				}
				
				break;
			case 1:
				// Position 1 shows the same message as default and opens nothing.
				Toast.makeText(getApplicationContext(), R.string.device_no_function, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// This analytics call is made through the cn.sharesdk MobclickAgent, not the one
				// imported by the other grid screens.
				MobclickAgent.onEvent(MainHealthActivity.this, getString(R.string.MainHealthActivity_HeartRate));
				intent.setClass(MainHealthActivity.this, BluetoothTempActivity.class);
				startActivity(intent);
				break;
			default:
				Toast.makeText(getApplicationContext(), R.string.device_no_function, Toast.LENGTH_SHORT).show();
				break;
			}
	}
}
