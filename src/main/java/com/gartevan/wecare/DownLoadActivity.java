/*
 * Lists the APK files found in the app's download folder and lets the user install or uninstall
 * each one from a single button per row. refreshList rescans the folder, turns each readable
 * package into an ApkInfo in apkList, then redraws the list. It runs on every onResume and
 * whenever AppListenerMgr reports an install or removal. DownloadAdapter binds each row and stores
 * the row position and chosen action as tags on the button. onClick reads those tags back to pick
 * the apkList entry and the action.
 */
package com.gartevan.wecare;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.listener.AppListenerMgr;
import com.gartevan.wecare.model.ApkInfo;
import com.gartevan.wecare.utils.AppConstants;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.PackageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Silences lint's suggestion to use SparseArray for the Integer-keyed HashMap below.
 */
@SuppressLint("UseSparseArrays")
public class DownLoadActivity extends BaseMarketActivity{
	private ListView listView = null;
	private LayoutInflater inflater = null;
	private DownloadAdapter listAdapter = null;
	
	/**
	 * Backing data for DownloadAdapter, rebuilt by refreshList; row positions and button tags
	 * index straight into it.
	 */
	private List<ApkInfo> apkList = new ArrayList<ApkInfo>();
	private AppUtils appUtils = null;
	private HashMap<Integer, Integer> downloadHp = new HashMap<Integer, Integer>();
	/**
	 * Action codes stored on each row's button; getView writes the literals 10 and 11, which must
	 * stay equal to these values.
	 */
	private final int TAG_STATE_INSTALL = 10;
	private final int TAG_STATE_UNINSTALL = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home);
		
		inflater = LayoutInflater.from(this);
		appUtils = AppUtils.getAppUtilInstance(this);
		
		listView = (ListView) this.findViewById(R.id.homelist);
		listAdapter = new DownloadAdapter();
		listView.setAdapter(listAdapter);
		
		// Paired with the unregistration in onDestroy so the manager stops calling back into this
		// activity once it is gone.
		AppListenerMgr.getInstance().registAppListener(appListener);
	}
	
	AppListenerMgr.AppListener appListener=new AppListenerMgr.AppListener() {
		
		@Override
		public void unInstallApp(String packageName) {
			refreshList();
			
		}
		
		@Override
		public void installApp(String name) {
			refreshList();
			
		}
	};
	
	/********刷新数据 ********/
	private void refreshList(){
		// Cleared first so a rescan replaces the previous contents instead of appending
		// duplicates.
		this.apkList.clear();
		
		File dir = new File(AppConstants.FILE_APK_PATH);
		if(dir.exists()){
			// The suffix test is case-sensitive, so "game.apk" is kept while "game.APK" and
			// "notes.txt" are skipped.
			File[] fileList = dir.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File file, String name) {
					if(name.endsWith(".apk")){
						return true;
					}
					return false;
				}
			});
			
			// listFiles returns null on an I/O error or when the path is not a directory; an empty
			// array makes the loop run zero times.
			if(fileList == null){
				fileList = new File[0];
			}
			for(File file : fileList){
				ApkInfo apkInfo = PackageUtil.getApplicationInfoByPath(DownLoadActivity.this, file.getAbsolutePath());
				// Files PackageUtil cannot read come back null and are left out, so every entry
				// holds parsed package data.
				if(apkInfo != null){
					apkList.add(apkInfo);
				}
			}
		}
		
		// Notified even when the folder is missing, so the cleared list is shown empty rather than
		// stale.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.apkList.clear();
		AppListenerMgr.getInstance().unRegistAppListener(appListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is also the first load, because onCreate does not scan; files added while away
		// appear on return.
		refreshList();
	}
	

	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_operation:
			 MobclickAgent.onEvent(this, getString(R.string.DownLoadActivity_app_operation));
			// Both tags were set by getView, so position refers to apkList as it was at the last
			// bind.
			int position = Integer.parseInt(v.getTag(R.string.tag_position).toString());
			int state = Integer.parseInt(v.getTag(R.string.tag_state).toString());
			
			ApkInfo apkInfo = this.apkList.get(position);
			
			// 安装
			if(state == TAG_STATE_INSTALL){
				appUtils.installApkFile(new File(apkInfo.getSoftwareLocalPath()));
			}
			// 卸载
			else{
				appUtils.unInstallApk(apkInfo.getSoftwarePackageName());
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * One holder field is reused across getView calls and is only meaningful within a single call.
	 */
	ViewHolder mHolder = null;
	public class ViewHolder {
		ImageView iconImg;
		TextView appNameTv;
		TextView appPackageNameTv;
		TextView appOperationTv;
	}

	class DownloadAdapter extends BaseAdapter {

		public int getCount() {
			return apkList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row that already carries a holder skips inflation and view lookups.
			if (convertView != null && convertView.getTag() != null){
				mHolder = (ViewHolder) convertView.getTag();
			} else {
				mHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.it_download_app, null, false);
				mHolder.iconImg = (ImageView) convertView.findViewById(R.id.icon);
				mHolder.appNameTv = (TextView) convertView.findViewById(R.id.app_name);
				mHolder.appPackageNameTv = (TextView) convertView.findViewById(R.id.app_package_name);
				mHolder.appOperationTv = (TextView) convertView.findViewById(R.id.app_operation);
				convertView.setTag(mHolder);
			}
			
			final ApkInfo apkInfo = apkList.get(position);
			Drawable icon = apkInfo.getIcon();
			String apkName = apkInfo.getSoftwareName();
			String pkgName = apkInfo.getSoftwarePackageName();

			mHolder.iconImg.setImageDrawable(icon);
			mHolder.appNameTv.setText(apkName);
			mHolder.appPackageNameTv.setText(pkgName);
			mHolder.appOperationTv.setTag(R.string.tag_position, position);
			// An already installed package gets the uninstall action (11); otherwise the row
			// offers install (10).
			if (appUtils.checkApkExist(pkgName)) {
				mHolder.appOperationTv.setTag(R.string.tag_state, 11);
				mHolder.appOperationTv.setText(R.string.app_state_uninstall);
			} else {
				mHolder.appOperationTv.setTag(R.string.tag_state, 10);
				mHolder.appOperationTv.setText(R.string.app_state_install);
			}
			mHolder.appOperationTv.setOnClickListener(DownLoadActivity.this);
			return convertView;
		}
	}
}
