/*
 * Shows the recommended family apps and lets the user download and install an app or uninstall an
 * installed one. MarketModel, created with type "1", this activity's handler and apkFamilyList,
 * fills that list and reports back through mHandler. Message 1 delivers loaded data, 2 a
 * recommendation result and 0 download progress. A click on an install button starts a
 * DownloadTask. The task saves the APK under AppConstants.FILE_APK_PATH and posts progress. At
 * 100% the handler installs the file, and on 100% or failure it clears the row's download mark and
 * redraws the list.
 */
package com.gartevan.wecare;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.gartevan.wecare.adpater.AppListAdapter;
import com.gartevan.wecare.listener.AppListenerMgr;
import com.gartevan.wecare.model.ApkInfo;
import com.gartevan.wecare.model.MarketModel;
import com.gartevan.wecare.utils.AppConstants;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.Downloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FamilyRecommendActivity extends BaseMarketActivity {
	private ListView listView = null;
	private AppListAdapter listAdapter = null;
 
	/**
	 * Filled by MarketModel; row positions in clicks and download messages index into this list.
	 */
	ArrayList<ApkInfo> apkFamilyList=new ArrayList<ApkInfo>();
	private static final String TYPE_FAMILY = "1";
	private final int TAG_STATE_INSTALL = 10;
	private final int TAG_STATE_UNINSTALL = 11;
	
	private AppUtils appUtils = null;
	private MarketModel marketModel = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home);
		
		appUtils = AppUtils.getAppUtilInstance(this);
		marketModel = new MarketModel(this, TYPE_FAMILY, mHandler, apkFamilyList);

		// Positions with a download started; onClick adds an entry and refreshList removes it when
		// that download ends or fails.
		downloadHp = new HashMap<Integer, Integer>();
		
		listView = (ListView) this.findViewById(R.id.homelist);
		listAdapter = new AppListAdapter(FamilyRecommendActivity.this, marketModel);
		listView.setAdapter(listAdapter);
		AppListenerMgr.getInstance().registAppListener(appListener);
		// Loading starts only after the adapter is attached, so message 1 always has an adapter to
		// update.
		marketModel.loadRecommendAppData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppListenerMgr.getInstance().unRegistAppListener(appListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Both callbacks only redraw the list after a package is installed or removed.
	 */
	AppListenerMgr.AppListener appListener=new AppListenerMgr.AppListener(){

		@Override
		public void unInstallApp(String name) {
			 listAdapter.notifyDataSetChanged();
		}

		@Override
		public void installApp(String name) {
			 listAdapter.notifyDataSetChanged();
		}
		
	};
	
	/**
	 * Built on the UI thread during construction, so messages sent from DownloadTask's background
	 * thread are handled on the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int percentage = msg.arg1;
			int position = msg.arg2;
			int what = msg.what;
			switch (what) {
			case 0:
				// 下载进度
				if(percentage == 100){
					File file = (File) msg.obj;
					appUtils.installApkFile(file);
					refreshList(position);
				}else if(percentage == -1){
					refreshList(position);
				}
				break;
			case 1:
				// The flag travels with the list to the adapter's notifyData.
				boolean hasNext=(Boolean) msg.obj;
				listAdapter.notifyData(apkFamilyList,hasNext);
				break;
			case 2:
				// 推荐应用
				int state = msg.arg1;
				if(state == 0){
					Toast.makeText(FamilyRecommendActivity.this, R.string.recommend_success, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(FamilyRecommendActivity.this, R.string.recommend_fail, Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	

	class DownloadTask extends AsyncTask{
		File file = null;
		int position;
		
		/**
		 * The position is fixed at click time and used for the URL, the progress messages and the
		 * failure message.
		 */
		public DownloadTask(int position){
			this.position = position;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			String downloadUrl =apkFamilyList.get(position).getSoftwareDownloadUrl();  
			
			// The file name is the text after the last '/', so a URL ending in "/pkg/app.apk"
			// saves as "app.apk". It is joined to FILE_APK_PATH with no separator added.
			String fileName = downloadUrl.substring(
					downloadUrl.lastIndexOf("/") + 1,
					downloadUrl.length());
			file = new File(AppConstants.FILE_APK_PATH + fileName);
			
			try {
				new Downloader(downloadUrl, file, progressListener).download();
			} catch (IOException e) {
				// Failure reuses message 0 with -1 as the percentage, so the handler clears this
				// position's download mark.
				mHandler.obtainMessage(0, -1, position).sendToTarget();
				e.printStackTrace();
			}
			
			return null;
		}
		
		Downloader.ProgressListener progressListener = new Downloader.ProgressListener() {
			// Runs on the download thread and attaches the target file, so the 100% message
			// carries what the handler installs.
			public void onProgressChanged(int percentage) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = percentage; // 进度
				msg.arg2 = position; // 第几个控件
				msg.obj = file;
				mHandler.sendMessage(msg);
			}
		};
	}
	
	/**********按钮点击事件********/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_operation:
			int position = Integer.parseInt(v.getTag(R.string.tag_position).toString());
			int state = Integer.parseInt(v.getTag(R.string.tag_state).toString());
			
			// 下载
			if(state == TAG_STATE_INSTALL){
				// The position is marked before the task starts, so refreshList can clear it when
				// the download ends.
				downloadHp.put(position, state);
				(new DownloadTask(position)).execute();
			}
			// 卸载
			else {
				String packageName = apkFamilyList.get(position).getSoftwarePackageName();
				appUtils.unInstallApk(packageName);
			}
			break;

		default:
			break;
		}
	}
	
	private void refreshList(int position){
		// Clears the position's download mark, then redraws the rows.
		if(downloadHp.containsKey(position)){
			downloadHp.remove(position);
		}
		listAdapter.notifyDataSetChanged();
	}

}
