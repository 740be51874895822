/*
 * Shows a grid of care features and opens the matching feature screen when a tile is tapped. The
 * grid position selects the feature: most cases log an analytics event and check the selected
 * terminal before anything opens. The check uses the terminal's type code, its type name, or both.
 * Unsupported devices get a toast and no navigation, while a missing terminal asks the user to
 * select a device. Some features also need a network connection. init builds the label, icon and
 * color arrays, and setData hands them to the grid adapter; the arrays must stay in the same order
 * as the click cases.
 */
package com.gartevan.wecare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.gartevan.wecare.ApplicationManager.AppMangerActivity;
import com.gartevan.wecare.adpater.GridAdapter_1;
import com.gartevan.wecare.alarmclock.AlarmClockActivity;
import com.gartevan.wecare.lock.LockManagerActivity;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.remote.RecordListenActivity;
import com.gartevan.wecare.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class MainCareActivity extends WeCareMainActivity implements AdapterView.OnItemClickListener{
	private String[] care_modules = null;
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
		care_modules = getResources().getStringArray(R.array.care_modules);
		// Ten icons, one per entry of the care_modules string array, in the same order as the
		// positions handled in onItemClick.
		images = new int[] { R.drawable.care_1, R.drawable.care_2, R.drawable.care_3, R.drawable.care_4,R.drawable.care_5,R.drawable.care_8,R.drawable.care_10,R.drawable.care_11,R.drawable.care_12,R.drawable.app_manager_ };
		
		// Parallel to images by index; index 8 reuses selector_3, so it is not a one-to-one
		// palette.
		colors = new int[] { R.drawable.grid_color_selector_1, R.drawable.grid_color_selector_2, 
				R.drawable.grid_color_selector_3, R.drawable.grid_color_selector_4,
				R.drawable.grid_color_selector_5, R.drawable.grid_color_selector_1,R.drawable.grid_color_selector_2,
				R.drawable.grid_color_selector_3,R.drawable.grid_color_selector_3,R.drawable.grid_color_selector_6 };
		
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		
		// If the resource array and images differ in length, the map list stays empty; the adapter
		// in setData still receives the raw arrays.
		if(care_modules == null || images == null || care_modules.length != images.length){
			return;
		}
		for (int i = 0; i < care_modules.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			map.put("itemText", care_modules[i]);
			lstImageItem.add(map);
		}

	}

	private void setData() {
		 // mScreenWidth and density are inherited fields, used by the adapter to size the tiles.
		 gridAdapter = new GridAdapter_1(getApplicationContext(), care_modules, images,colors,mScreenWidth,density);
		 gridview.setAdapter(gridAdapter);
	}

	/**
	 * Back sends the user to the launcher home screen instead of finishing, so this activity stays
	 * in its task.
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
		Terminal terminal = mWeCareApp.getTerminal();

		// The adapter item at a position is expected to be the module name string; it travels to
		// the next screen as the "itemName" extra.
		String itemName = (String) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.putExtra("itemName", itemName);
		switch (position) {
		case 0:
			MobclickAgent.onEvent(MainCareActivity.this, getString(R.string.MainCareActivity_PhotographWatch));
			if (terminal != null) {
				// A terminal of type "3" or named "w08" gets a toast; for example, type "1" named
				// "w08" is rejected here.
				if ("3".equals(terminal.getTerminal_type()) || "w08".equals(terminal.getTerminal_type_name())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
					return;
				}
				// Type "4" passes only when named "z12"; a type "4" named "z06" returns without
				// any message.
				if("4".equals(terminal.getTerminal_type()) && !"z12".equals(terminal.getTerminal_type_name())){
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(MainCareActivity.this, PhotographWatchActivity.class);
			break;
		case 1:
			MobclickAgent.onEvent(MainCareActivity.this, getString(R.string.MainCareActivity_VideoWatch));
			if (terminal != null) {
				if ("3".equals(terminal.getTerminal_type()) || "w08".equals(terminal.getTerminal_type_name())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
					return;
				}
				if("4".equals(terminal.getTerminal_type()) && !"z12".equals(terminal.getTerminal_type_name())){
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(MainCareActivity.this, VideoWatchActivity.class);
			break;
		case 2:
			MobclickAgent.onEvent(MainCareActivity.this, getString(R.string.MainCareActivity_RecordListen));
			if (terminal != null) {
				if ("w08".equals(terminal.getTerminal_type_name())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(MainCareActivity.this, RecordListenActivity.class);
			break;
		case 3:
			MobclickAgent.onEvent(MainCareActivity.this, getString(R.string.MainCareActivity_Typhon));
			if (terminal != null) {
				// The check is inverted here: type "3" is rejected unless it is named "w08", so a
				// "w08" terminal can open this screen.
				if ("3".equals(terminal.getTerminal_type()) && !"w08".equals(terminal.getTerminal_type_name())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
					return;
				}

			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(MainCareActivity.this, TyphonActivity.class);
			break;
		case 4:
			MobclickAgent.onEvent(MainCareActivity.this, getString(R.string.MainCareActivity_Remind));
			if (terminal != null) {
				if ("w08".equals(terminal.getTerminal_type_name())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(MainCareActivity.this, RemindActivity.class);
			break;
		case 5:
			MobclickAgent.onEvent(MainCareActivity.this, getString(R.string.MainCareActivity_LockManager));
			if (terminal != null) {
				// Same rejection as positions 0 and 1, plus the "kd100" name; the type "4" rule
				// does not apply here.
				if ("3".equals(terminal.getTerminal_type()) || "w08".equals(terminal.getTerminal_type_name())||"kd100".equals(terminal.getTerminal_type_name())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(MainCareActivity.this, LockManagerActivity.class);
			break;
		case 6:
			MobclickAgent.onEvent(MainCareActivity.this,
					getString(R.string.MainCareActivity_OnTimeOnOff));
			// Same effect as the nested null checks elsewhere, written as an early return.
			if (terminal == null) {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}

			if ("3".equals(terminal.getTerminal_type()) || "w08".equals(terminal.getTerminal_type_name())||"kd100".equals(terminal.getTerminal_type_name())) {
				Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
				return;
			}

			intent.setClass(MainCareActivity.this, OnTimeOnOffActivity.class);
			break;
		case 7:
			MobclickAgent.onEvent(MainCareActivity.this, getString(R.string.MainCareActivity_DialHotkeySettings));
			if (terminal != null) {
				if ("3".equals(terminal.getTerminal_type()) && !"w08".equals(terminal.getTerminal_type_name())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(MainCareActivity.this, DialHotkeySettingsActivity.class);
			break;
		// No analytics event here; the alarm clock works only for "w08" terminals and only when
		// the network is connected.
		case 8:
			if (terminal != null) {
				if (!"w08".equals(terminal.getTerminal_type_name())) {
					Toast.makeText(getApplicationContext(), R.string.terminal_function_remind_kd2, Toast.LENGTH_SHORT).show();
					return;
				}
				if(HttpUtils.isNetworkConnected(this)){
					intent.setClass(MainCareActivity.this, AlarmClockActivity.class);
				}else{
					Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
			
		// Only "z06" or "z12" terminals with a network open the app manager. Each other branch
		// returns, so the missing break only falls into default's break.
		case 9:
		    if(terminal != null){
			if(("z06").equals(terminal.getTerminal_type_name())||("z12").equals(terminal.getTerminal_type_name())){
				if(HttpUtils.isNetworkConnected(this)){
					intent.setClass(MainCareActivity.this, AppMangerActivity.class);
				}else{
					Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				Toast.makeText(getApplicationContext(), R.string.terminal_function_remind, Toast.LENGTH_SHORT).show();
				return;
			}
			}else{
			Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
			return;
			}
		default:
			break;
		}
		// Each handled position from 0 to 9 either returned or set the target class before this
		// point.
		startActivity(intent);
	}
}
