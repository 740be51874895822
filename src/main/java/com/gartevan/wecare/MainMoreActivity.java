/*
 * Shows a grid of two "more" features, whose taps currently produce only toast messages. init
 * pairs the more_modules labels with two icons and two colors, and setData gives them to the
 * shared grid adapter. On a tap, the screen logs an analytics event and looks up the selected
 * terminal. With no terminal it asks for a device to be selected. A type "3" terminal is told the
 * feature is unsupported, and any other terminal gets a message that the feature is still being
 * developed. No activity is started from this screen.
 */
package com.gartevan.wecare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.gartevan.wecare.adpater.GridAdapter_1;
import com.gartevan.wecare.model.Terminal;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class MainMoreActivity extends WeCareMainActivity implements AdapterView.OnItemClickListener{
	private String[] more_modules = null;
	private int[] images = null;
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
		more_modules = getResources().getStringArray(R.array.more_modules);
		// Must hold as many entries as more_modules; with two labels and two icons the grid shows
		// two tiles.
		images = new int[] { R.drawable.more_1, R.drawable.more_2 };
		
		colors = new int[] { R.drawable.grid_color_selector_1, R.drawable.grid_color_selector_2 };
		
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// If the lengths differ, the map list stays empty while the adapter still receives the raw
		// arrays.
		if(more_modules == null || images == null || more_modules.length != images.length){
			return;
		}
		for (int i = 0; i < more_modules.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			map.put("itemText", more_modules[i]);
			lstImageItem.add(map);
		}
	}
	
	private void setData() {
		gridAdapter = new GridAdapter_1(getApplicationContext(), more_modules, images,colors,mScreenWidth,density);
		gridview.setAdapter(gridAdapter);
	}
	
	/**
	 * Back goes to the launcher home screen rather than closing this activity.
	 */
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Read on each click, so a terminal chosen elsewhere takes effect right away.
		Terminal terminal = mWeCareApp.getTerminal();
		String itemName = (String) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.putExtra("itemName", itemName);
		switch (position) {
		case 0:
			MobclickAgent.onEvent(MainMoreActivity.this,getString(R.string.MainMoreActivity_Home2));
			if (terminal != null) {
				// Type "3" terminals get the unsupported message; any other type gets the
				// in-development message.
				if (("3").equals(terminal.getTerminal_type())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), R.string.strive_developing, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			MobclickAgent.onEvent(MainMoreActivity.this,getString(R.string.MainMoreActivity_WeTerminal));
			if (terminal != null) {
				// Same type rule as position 0, with its own analytics event.
				if (("3").equals(terminal.getTerminal_type())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), R.string.strive_developing, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}	
}
