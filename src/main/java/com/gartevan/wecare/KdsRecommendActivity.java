/*
 * Lists recommended market apps, loaded by MarketModel into apkCdsList, and downloads them on tap.
 * An install tap marks the row in downloadHp and starts a DownloadTask. The task saves the APK
 * under AppConstants.FILE_APK_PATH and reports progress as handler messages with "what" 0. The
 * handler installs the file at 100, clears the row mark at 100 or -1, redraws after loads (code
 * 1), and toasts recommendation results (code 2).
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

public class KdsRecommendActivity extends BaseMarketActivity {
	
	private static final String TYPE_CDS = "2";

	private ListView listView = null;
	private AppListAdapter listAdapter = null;
	
	ArrayList<ApkInfo> apkCdsList = new ArrayList<ApkInfo>();
	
	private final int TAG_STATE_INSTALL = 10;
	private final int TAG_STATE_UNINSTALL = 11;
	
	private AppUtils appUtils = null;
	private MarketModel marketModel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		appUtils = AppUtils.getAppUtilInstance(this);
		// Recommendations come from loadRecommendAppData rather than loadAppData. Results land in
		// apkCdsList and are reported through mHandler.
		marketModel = new MarketModel(this, TYPE_CDS, mHandler, apkCdsList);
		
		downloadHp = new HashMap<Integer,Integer>();
		
		listView = (ListView) findViewById(R.id.homelist);
		listAdapter = new AppListAdapter(this, marketModel);
		listView.setAdapter(listAdapter);

		// Unregistered in onDestroy so the singleton manager drops this activity's listener.
		AppListenerMgr.getInstance().registAppListener(appListener);
		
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
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.app_operation:
			int position = Integer.parseInt(view.getTag(R.string.tag_position).toString());
			int state = Integer.parseInt(view.getTag(R.string.tag_state).toString());
			
			// The row is marked in downloadHp before the download starts, so the adapter can show
			// it as in progress. Any other state uninstalls the row's package instead.
			if(state==TAG_STATE_INSTALL){
				downloadHp.put(position,state);
				
				new DownloadTask(position).execute();
			}else{
				String packageName = apkCdsList.get(position).getSoftwarePackageName();
				appUtils.unInstallApk(packageName);
			}
			break;
		}
	}
	
	/**
	 * Clears a row's download mark once its download completes or fails, then redraws.
	 */
	private void refreshList(int position){
		if (downloadHp.containsKey(position)) {
			downloadHp.remove(position);
		}
		listAdapter.notifyDataSetChanged();
	}
	
	AppListenerMgr.AppListener appListener = new AppListenerMgr.AppListener() {
		public void unInstallApp(String packageName) {
			listAdapter.notifyDataSetChanged();
		}

		public void installApp(String packageName) {
			listAdapter.notifyDataSetChanged();
		}
	};
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Read for every message: for code 0, arg1 is the percentage and arg2 the row. Values
			// other than 100 and -1 are not acted on.
			int percentage = msg.arg1;
			int position = msg.arg2;
			int tag = msg.what;
			switch(tag){
			case 0: //更新进度条
				if(percentage==100){
					// msg.obj is the task's target file, so at 100 the finished download is handed
					// to the installer.
					File mFile =(File)msg.obj;
					appUtils.installApkFile(mFile);
					
					refreshList(position);
				}else if(percentage==-1){ //失败
					refreshList(position);
				}
				break;
			case 1: //加载数据
				boolean hasNext = (Boolean)msg.obj;
				// hasNext, a Boolean in msg.obj, tells the adapter whether more pages can be
				// loaded.
				listAdapter.notifyData(apkCdsList, hasNext);
				
				break;
			case 2: //推荐应用
				int state = msg.arg1;
				if(state==0){
					Toast.makeText(KdsRecommendActivity.this, R.string.recommend_success, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(KdsRecommendActivity.this, R.string.recommend_fail, Toast.LENGTH_LONG).show();
				}
				
				break;
			}
	  }
	};
	
	//下载任务
	class DownloadTask extends AsyncTask{
		int position;
		public DownloadTask(int position){
			this.position = position;
		}
		
		File file = null;
		
		/**
		 * Packs each percentage into a code-0 message with this task's row and file; a percentage
		 * of -1 signals failure.
		 */
		Downloader.ProgressListener progressListener = new Downloader.ProgressListener() {
			
			@Override
			public void onProgressChanged(int percentage) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = percentage;
				msg.arg2 = position;
				msg.obj = file;
				mHandler.sendMessage(msg);
			}
			
		};
		
		@Override
		protected Object doInBackground(Object... params) {
			String appUrl = apkCdsList.get(position).getSoftwareDownloadUrl();
			// The file name is the part of the URL after the last "/". For example,
			// ".../apps/game.apk" gives "game.apk", saved as FILE_APK_PATH + "game.apk".
			String destinFileName = appUrl.substring(appUrl.lastIndexOf("/") + 1, appUrl.length());
			
			// file is set before the download starts, so every progress message carries the target
			// File.
			file = new File(AppConstants.FILE_APK_PATH + destinFileName);
			try {
				new Downloader(appUrl, file, progressListener).download();
			} catch (IOException e) {
				// Reporting -1 makes the handler clear the row's download mark, so the row no
				// longer shows as downloading.
				progressListener.onProgressChanged(-1);
				e.printStackTrace();
			}
			
			return null;
		}
	}


}
