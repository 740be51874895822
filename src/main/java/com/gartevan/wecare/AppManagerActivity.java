/*
 * Shows a list of apps backed by a MarketModel built with type "1", this activity's handler and
 * the shared apkChildList. The model fills that list and posts messages to mHandler: what 1
 * refreshes the adapter with the list and a has-next flag, and what 0 reports download progress
 * for one list position. The adapter is built from the model, so loadAppData runs last in
 * onCreate, once the list view and adapter exist.
 */
package com.gartevan.wecare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.gartevan.wecare.adpater.AppListAdapter;
import com.gartevan.wecare.model.ApkInfo;
import com.gartevan.wecare.model.MarketModel;
import com.gartevan.wecare.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class AppManagerActivity extends BaseMarketActivity{
	private static final String TYPE_CHILD = "1";
	private ListView listView = null;
	private AppListAdapter listAdapter = null;
	ArrayList<ApkInfo> apkChildList = new ArrayList<ApkInfo>();
	private MarketModel marketModel = null;
	private AppUtils appUtils = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager_activity);
		appUtils = AppUtils.getAppUtilInstance(this);
		// The model gets the same apkChildList instance that the handler later passes to the
		// adapter.
		marketModel = new MarketModel(this, TYPE_CHILD, mHandler, apkChildList);
		listView = (ListView) findViewById(R.id.app_manager_list);
		listAdapter = new AppListAdapter(this, marketModel);
		listView.setAdapter(listAdapter);
		findViewById(R.id.back_tv).setOnClickListener(this);
		marketModel.loadAppData();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			AppManagerActivity.this.finish();
			break;
		case R.id.app_operation:
			MobclickAgent.onEvent(AppManagerActivity.this, getString(R.string.AppManagerActivity_app_operation));
			int position = Integer.parseInt(v.getTag(R.string.tag_position)
					.toString());
			break;

		default:
			break;
		}

	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg1 is the percentage and arg2 the list position; 100 installs the File in obj,
			// then refreshes, -1 only refreshes, and other values such as 50 do nothing.
			case 0:
				int percentage = msg.arg1;
				int position = msg.arg2;
				if(percentage==100){
					File file = (File) msg.obj;
					appUtils.installApkFile(file);
					refreshList(position);
				}else if(percentage==-1){
					refreshList(position);
				}
				break;
			case 1:
				// obj must be a Boolean here, or the cast fails.
				boolean hasNext = (Boolean) msg.obj;
				listAdapter.notifyData(apkChildList, hasNext);
				break;
			}
		}
	};
	
	/**
	 * Drops the position's entry from downloadHp so the redrawn row no longer counts as
	 * downloading.
	 */
	private void refreshList(int position){
		if(downloadHp.containsKey(position)){
			downloadHp.remove(position);
		}
		listAdapter.notifyDataSetChanged();
	}
}
