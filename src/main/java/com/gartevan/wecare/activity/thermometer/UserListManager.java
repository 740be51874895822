/*
 * Loads and caches the list of thermometer users for the signed-in account and hands it to a
 * single registered listener. A call to getUserList answers at once from the cache when it holds
 * entries; otherwise it reads the account id and the saved selected user, shows a loading dialog
 * and runs FindAsyncTask. That task posts to the server and parses and orders the users off the UI
 * thread. It then copies them into the shared cache on the UI thread and notifies the listener.
 * The cache is shared through one lazily created instance, so it survives across activities until
 * cleanList empties it.
 */
package com.gartevan.wecare.activity.thermometer;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.model.ThermometerUserBean;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.SetupData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListManager {

	private  Activity mActivity;
	private  Context mContext;
	
	private SetupData mSetupData;
	
	private  int mScreenHeight =0;
	
	private  Dialog loadingDlg;
	private  Toast mToast;
	/**
	 * Id of the locally selected thermometer user, read from SetupData before each fetch and
	 * compared against every server entry; an empty value means nothing is selected.
	 */
	private  String userId = "";
	private static UserListManager mListManager;
	/**
	 * Shared cache; updateBean and onProgressUpdate both lock this manager before changing it.
	 */
	private  List<ThermometerUserBean> list;
	private  String adult_id;
	
	/**
	 * Lazily creates the single instance on first call; every later call returns the same object
	 * and its cached list.
	 */
	public static UserListManager instance(){
		if(mListManager == null){
			mListManager = new UserListManager();
		}
		return mListManager;
	}
	
	private UserListManager() {
		list = new ArrayList<ThermometerUserBean>();
	}
	
	/**
	 * Replaces the entry with the same user id at the same index, so list order is kept; with ids
	 * [3, 5], updating id 5 leaves [3, 5(new)], while id 9 is appended as [3, 5, 9].
	 */
	public synchronized void updateBean(ThermometerUserBean bean){
		
		for (int i = 0; i < list.size(); i++) {
			ThermometerUserBean item = list.get(i);
			if (item.getUserId() == bean.getUserId()) {
				list.remove(i);
				list.add(i, bean);
				return;
			}
		}
		
		list.add(bean);

	}
	
	public OnUserListListener mOnUserListListener;
	
	public  interface OnUserListListener{
		public void onResponse(List<ThermometerUserBean> list);
		public void onErrorResponse(int resId);
	}
	
	public  void getUserList(Activity activity,OnUserListListener l) {
		setOnUserListListener(l);
		getUserList(activity);
	}
	
	/**
	 * Does nothing unless a listener is set, since the result is only delivered through it.
	 */
	public  void getUserList(Activity activity) {
		
		mActivity = activity;
		if(mActivity != null){
			mContext = mActivity.getApplicationContext();
			WeCareApp app = (WeCareApp) mActivity.getApplication();
			if(mOnUserListListener != null){
				final int size = list.size();
				// A non-empty cache is returned synchronously with no network call; call cleanList
				// first to force a refresh.
				if (size > 0) {
					mOnUserListListener.onResponse(list);
				} else {
					SharedPreferences sharedPreferences;
					// Prefers the preferences object held by the application and falls back to
					// opening the "ACCOUNT" file directly.
					if (app.account_sharedPreferences != null) {
						sharedPreferences = app.account_sharedPreferences;
					} else {
						sharedPreferences = mContext.getSharedPreferences("ACCOUNT",
								Activity.MODE_PRIVATE);
					}
					if (sharedPreferences != null) {
						adult_id = sharedPreferences.getString("user_id", null);
					}
					
					if (mSetupData == null) {
						mSetupData = SetupData.getSetupData(mContext);
					}
					
					// The selection is stored per account, e.g. adult_id "7" reads key
					// "thermometer_userId_7".
					userId = mSetupData.read("thermometer_userId_"+adult_id);

					// Any connection type other than -1 is treated as online; otherwise only a
					// toast is shown and the listener is not called.
					if (HttpUtils.getConnectedType(mContext) != -1) {
						try {
							JSONObject json = new JSONObject();
							json.put("adultId", adult_id);
							// Shown before the task starts; onPostExecute dismisses it whether or
							// not parsing succeeded.
							loadingDlgShow();
							WeCareApp mWeCareApp=(WeCareApp)mContext.getApplicationContext();
							if(app != null){
								new FindAsyncTask(mContext).executeOnExecutor(mWeCareApp.exec,json);
							}else{
								
								new FindAsyncTask(mContext).execute(json);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						showToast(R.string.network_unavailable);
					}

				}
			}
		}
		
	}

	class FindAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		private Context mContext;
		/**
		 * Filled on the background thread and only copied into the shared list on the UI thread in
		 * onProgressUpdate.
		 */
		private final List<ThermometerUserBean> fetched = new ArrayList<ThermometerUserBean>();

		public FindAsyncTask(Context mContent) {
			mContext = mContent;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {

			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					mContext,
					UrlInterface.URL_THERMOMETER_FIND_USER,
					params[0]);
			
			
			if (result != null) {
				try {
					// Only state 0 is handled; any other state, or a null result, leaves the cache
					// and listener untouched.
					if (result.getInt("state") == 0) {

						JSONArray jarray = result.getJSONArray("data");

						fetched.clear();
						ThermometerUserBean user = null;
						
						List<ThermometerUserBean> normalList = new ArrayList<ThermometerUserBean>();
						boolean isOk = false;
						for (int i = 0; i < jarray.length(); i++) {
							
							try {
								JSONObject obj = jarray.getJSONObject(i);
								user = new ThermometerUserBean();
								user.setAdultid(obj.getInt("adultId"));
								user.setName(obj.getString("name"));
								user.setUserId(obj.getInt("userId"));
								
								if (userId.equals("" + user.getUserId())) {
									isOk = true;
								}
								
								if(obj.has("type")){
									// Type 1 means deletable; an entry without a type is also
									// treated as deletable.
									user.setDeleteAble(obj.getInt("type") == 1 ? true : false);
								}else{
									user.setDeleteAble(true);
								}
								if(obj.has("createTime")){
									user.setCreateTime(obj.getLong("createTime"));
								}
								
								// Non-deletable users go straight into fetched, while deletable
								// ones wait in normalList. With types [1, 0, 1], the final order
								// is the type-0 user followed by the two type-1 users.
								if (user.isDeleteAble()) {
									normalList.add(user);
								}
								else{
									fetched.add(user);
								}
								
							} catch (JSONException e) {
								// An entry that fails partway is kept as deletable with whatever
								// fields were already set.
								user.setDeleteAble(true);
								normalList.add(user);
								e.printStackTrace();
							}
							
						}

						// The locally selected user no longer exists on the server: announce it and clear the selection
						if (!isOk && !userId.equals("")) {
							Intent intent = new Intent("thermometer_user_delete_actoin");
							intent.putExtra("userId", ""+userId);
							mContext.sendBroadcast(intent);

							mSetupData.save("thermometer_userId_" + adult_id,
									"");
							mSetupData.save("thermometer_userName_" + adult_id,
									"");
						}
						
						
						fetched.addAll(normalList);

						// Hands delivery to onProgressUpdate, which runs on the UI thread, so the
						// listener never sees a half-built list.
						publishProgress();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The return value is unused; onPostExecute only dismisses the loading dialog.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			loadingDlgDismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Locks the same monitor as the synchronized updateBean, so a replace and a reload
			// cannot interleave.
			synchronized (UserListManager.this) {
				list.clear();
				list.addAll(fetched);
			}
			if(mOnUserListListener != null){
				mOnUserListListener.onResponse(list);
			}

		}

	}

	
	private  void loadingDlgShow() {
		// A new dialog is built when the previous one belongs to a different activity, because a
		// dialog is tied to the window it was created for.
		if (loadingDlg == null || loadingDlg.getOwnerActivity() != mActivity) {
			loadingDlg = getDialog(R.layout.progress, R.style.dialog,
					R.string.loading);
		}
		loadingDlg.setOwnerActivity(mActivity);
		// Showing a dialog on a finishing activity would fail, so it is skipped.
		if (!mActivity.isFinishing() )
			loadingDlg.show();
	}
	
	private void loadingDlgDismiss() {
		if (loadingDlg != null && loadingDlg.isShowing())
		{
			loadingDlg.dismiss();
			// Dropping the reference makes the next loadingDlgShow build a fresh dialog.
			loadingDlg = null;
		}
			
	}
	
	/**
	 * Inflates the given layout, sets its message text and wraps it in a non-cancellable dialog
	 * placed slightly above the screen centre.
	 */
	protected  Dialog getDialog(int progress, int style, int text_resid) {
		Dialog dialog = null;

		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenHeight = metric.heightPixels;

		LayoutInflater inflate = LayoutInflater.from(mContext);

		if (inflate != null) {
			View v = inflate.inflate(progress, null);
			final TextView progress_msg = (TextView) v
					.findViewById(R.id.progress_msg);
			progress_msg.setText(text_resid);

			dialog = new Dialog(mActivity, style);
			dialog.setContentView(v);
			dialog.setCanceledOnTouchOutside(false);

			Window window = dialog.getWindow();

			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			// Negative y moves the centred window up by a tenth of the screen; for a 1920-pixel
			// screen, y is -192.
			wl.y = -mScreenHeight / 10;

			window.setAttributes(wl);
		}

		return dialog;
	}
	
	protected  void showToast(String content) {
		// A single Toast is reused, so a new message replaces the current text instead of queueing
		// another toast.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		}
		mToast.setText(content);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}
	
	protected  void showToast(int res) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		}
		mToast.setText(res);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}
	
	public  void setOnUserListListener(OnUserListListener l) {
		mOnUserListListener = l;
	}
	
	/**
	 * Emptying the cache makes the next getUserList fetch from the server.
	 */
	public void cleanList(){
		
		if(list != null){
			list.clear();
		}
		
	}
	
	
}
