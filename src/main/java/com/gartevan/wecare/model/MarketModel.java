/*
 * Loads paged app lists from the server and posts the results to the caller's Handler; it also
 * sends one-off recommend requests. loadAppData and loadRecommendAppData each increment the shared
 * pageNum, build a JSON request and run an AsyncTask that posts it through HttpUtils.
 * onPostExecute then calls paseResult on the UI thread, which appends entries to the
 * caller-supplied apkList and sends message what=1 carrying hasNext. recommendApp runs on a plain
 * Thread and sends what=2 with the server state. Both loaders share pageNum and the list.
 */
package com.gartevan.wecare.model;

import com.gartevan.wecare.utils.UrlInterface;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartevan.wecare.BaseMarketActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketModel {

	/**
	 * Supplies the application context for every HTTP call and the WeCareApp whose terminal gives
	 * the child id.
	 */
	private BaseMarketActivity mActivity;
	private String mType;
	private Handler mHandler;

	/**
	 * Each field holds the latest task of its kind; a new call replaces the reference without
	 * cancelling the earlier task.
	 */
	MyAsyncTask asynTask = null;
	MyAsyncTask1 asynTask1 = null;

	/**
	 * Owned by the caller and appended to in place. This class never clears it and never resets
	 * pageNum, so hasNext compares the total against everything loaded through this instance.
	 */
	private ArrayList<ApkInfo> apkList = null;

	/**
	 * Starts at 0 and is incremented before each request, so the first request asks for page 1.
	 */
	private int pageNum = 0;
	private int totalRecord;
	private boolean hasNext = false;

	/**
	 * Both values are sent as fixed fields in every loadAppData request.
	 */
	private static final String NEWS = "1";
	private static final String HOTS = "2";

	public MarketModel(BaseMarketActivity activity, String type,
			Handler handler, ArrayList<ApkInfo> mList) {
		this.mActivity = activity;
		this.mType = type;
		this.mHandler = handler;
		this.apkList = mList;
	}

	// 游戏推荐
	public void recommendApp(final String childId, final String adultId,
			final String softWareId) {
		new Thread() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("child_id", childId);
					json.put("adult_id", adultId);
					json.put("software_id", softWareId);

					JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
							mActivity.getApplicationContext(),
							UrlInterface.URL_SOFTWARE_RECOMMEND, json);
					// Only a non-null response produces a message; when the response is null, the
					// handler receives nothing.
					if (result != null && !"".equals(result)) {
						int state = result.optInt("state");
						Message msg = new Message();
						// what=2 marks a recommend result. arg1 holds the optInt state, which is 0
						// when the key is missing.
						msg.what = 2;
						msg.arg1 = state;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.run();
			}

		}.start();
	}

	// 从服务器拿数据
	public void loadAppData() {
		// Example: the first call sends page_number "1" and the second sends "2"; the page size is
		// always "10".
		pageNum++;
		JSONObject json = new JSONObject();
		try {
			json.put("page_number", pageNum + "");
			json.put("page_size", "10");
			json.put("type", mType);
			json.put("news", NEWS);
			json.put("hots", HOTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		asynTask = new MyAsyncTask();
		asynTask.execute(json);
	}

	// 分页从服务器拿推荐数据
	public void loadRecommendAppData() {
		pageNum++;
		JSONObject json = new JSONObject();
		try {
			// child_id is added only when the app has a terminal; otherwise the request is sent
			// without it.
			Terminal terminal = ((WeCareApp) mActivity.getApplication()).getTerminal();
			if (terminal != null) {
				json.put("child_id", terminal.getTerminal_id() + "");
			}
			json.put("page_number", pageNum + "");
			json.put("page_size", "10");
			json.put("type", mType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		asynTask1 = new MyAsyncTask1();
		asynTask1.execute(json);
	}

	class MyAsyncTask1 extends AsyncTask<JSONObject, Object, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Runs on a background thread; a null response passes through to onPostExecute
			// unchanged.
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					mActivity.getApplicationContext(),
					UrlInterface.URL_SOFTRECOMMENDLIST, params[0]);
			if (result == null)
				result = null;
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// onPostExecute runs on the UI thread, so paseResult and its apkList updates happen
			// there.
			super.onPostExecute(result);
			Log.e("tag", "result= " + result + " ----");
			paseResult(result);
		}

	}

	class MyAsyncTask extends AsyncTask<JSONObject, Object, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Same background step as the recommend task, but posts to the software list URL.
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					mActivity.getApplicationContext(),
					UrlInterface.URL_SOFTWARElIST, params[0]);
			if (result == null)
				result = null;
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.e("tag", "result= " + result + " ----");
			paseResult(result);
		}

	}

	/**
	 * Ignores a null result and any state other than 0, and sends no message in those cases. For
	 * each list entry it builds an ApkInfo; the opt getters fill missing keys with 0 or "".
	 */
	private void paseResult(JSONObject result) {
		if (result != null && !"".equals(result)) {
			int state = result.optInt("state");
			if (state == 0) {
				// Example: with totalRecord 25, the list holds 20 after page 2, so hasNext is
				// true; after page 3 it holds 25, so hasNext is false.
				totalRecord = result.optInt("totalRecord");
				JSONArray appList = result.optJSONArray("list");
				for (int i = 0; appList != null && i < appList.length(); i++) {
					ApkInfo apkInfo = new ApkInfo();
					JSONObject appObj = appList.optJSONObject(i);
					apkInfo.setSoftwareId(appObj.optInt("softwareId"));
					apkInfo.setSoftwareName(appObj.optString("softwareName"));
					apkInfo.setSoftwareSize(appObj.optString("softwareSize"));
					apkInfo.setSoftwarePackageName(appObj
							.optString("softwarePackage"));
					apkInfo.setSoftwareDownloadNumVirtual(appObj
							.optInt("softwareDownloadNumVirtual"));
					apkInfo.setSoftwareDownloadUrl(appObj
							.optString("softwareDownloadUrl"));
					apkInfo.setSoftwareGrade(appObj.optInt("softwareGrade"));
					apkInfo.setSoftwarePicSmall(appObj
							.optString("softwarePicSmall"));
					apkInfo.setSoftwareWord(appObj.optString("softwareWord"));
					apkList.add(apkInfo);
				}
				// hasNext compares the server total with the list size once this page is added.
				if (totalRecord > apkList.size()) {
					hasNext = true;
				} else {
					hasNext = false;
				}
				Message msg = new Message();
				// what=1 marks a list page, and obj carries hasNext boxed as a Boolean.
				msg.what = 1;
				msg.obj = hasNext;
				mHandler.sendMessage(msg);
			}
		}
	}
}
