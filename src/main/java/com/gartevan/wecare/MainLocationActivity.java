package com.gartevan.wecare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.gartevan.wecare.adpater.GridAdapter_1;
import com.gartevan.wecare.map.AreaManageActivity;
import com.gartevan.wecare.map.LocationMapActivity2;
import com.gartevan.wecare.map.LocusMapActivity;
import com.gartevan.wecare.map.OfflineMapActivity;
import com.gartevan.wecare.model.Terminal;
import com.umeng.analytics.MobclickAgent;

/**
 * The location tab of MainActivity: a grid of R.array.location_modules (locate now, track, safety zones, offline
 * map, timed location), built like the care, health and more tabs.
 */
@SuppressLint("NewApi")
public class MainLocationActivity extends WeCareMainActivity implements AdapterView.OnItemClickListener {
	private String[] location_modules = null;
	private int[] images = null;
	private int[] colors = null;

	private GridView gridview = null;
	private GridAdapter_1 gridAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_public);
		gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setOnItemClickListener(this);
		location_modules = getResources().getStringArray(R.array.location_modules);
		images = new int[] { R.drawable.icon_location, R.drawable.locus_query, R.drawable.area_settings, R.drawable.offline_map, R.drawable.ontime_location };
		colors = new int[] { R.drawable.grid_color_selector_1, R.drawable.grid_color_selector_2, R.drawable.grid_color_selector_3,
				R.drawable.grid_color_selector_4, R.drawable.grid_color_selector_5 };
		gridAdapter = new GridAdapter_1(getApplicationContext(), location_modules, images, colors, mScreenWidth, density);
		gridview.setAdapter(gridAdapter);
	}

	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Terminal terminal = mWeCareApp.getTerminal();
		Intent intent = new Intent();
		intent.putExtra("itemName", (String) parent.getAdapter().getItem(position));
		switch (position) {
		case 0:
			MobclickAgent.onEvent(this, getString(R.string.MainLocationActivity_MainLocationAMap_LOCATING));
			intent.setClass(this, LocationMapActivity2.class);
			intent.putExtra("option", 128);
			break;
		case 1:
			MobclickAgent.onEvent(this, getString(R.string.MainLocationActivity_MainLocationAMap_LOCUS));
			intent.setClass(this, LocusMapActivity.class);
			intent.putExtra("option", 144);
			break;
		case 2:
			MobclickAgent.onEvent(this, getString(R.string.MainLocationActivity_AreaManage));
			intent.setClass(this, AreaManageActivity.class);
			break;
		case 3:
			MobclickAgent.onEvent(this, getString(R.string.MainLocationActivity_OfflineMap));
			intent.setClass(this, OfflineMapActivity.class);
			startActivity(intent);
			return;
		default:
			MobclickAgent.onEvent(this, getString(R.string.MainLocationActivity_OnTimeLocation));
			intent.setClass(this, OnTimeLocationActivity.class);
			break;
		}
		if (terminal == null) {
			Toast.makeText(getApplicationContext(), R.string.select_device, Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(intent);
	}
}
