/*
 * Lets the user view and edit the pedometer owner's sex, age, height and weight for the current
 * terminal, then posts them to a server. onCreate builds the views and number galleries. It then
 * fills them from a PedometerUserInfoBean cached in the app's map data under "pedometer_userInfo".
 * If nothing is cached and the "syncNetwork" extra is not false, it fills them by running
 * FindAsyncTask instead. Saving builds a JSON body and runs SaveAsyncTask, which on success
 * refreshes the cache, stores the name and user id in SetupData keyed by the terminal IMEI, sets
 * RESULT_OK and finishes. Both tasks share userId, createTime and one progress dialog.
 */
package com.gartevan.wecare.pedometer;

import com.gartevan.wecare.utils.UrlInterface;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.adpater.GalleryNumberAdapter;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.SetupData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PedometerUserInfoActivity extends WeCareActivity implements
		View.OnClickListener {
	private static final String TAG = PedometerUserInfoActivity.class
			.getSimpleName();
	/**
	 * 身高范围
	 */
	private int minHeight = 100, maxHeight = 220;
	/**
	 * 年龄范围
	 */
	private int minAge = 12, maxAge = 65;
	/**
	 * 体重范围
	 */
	private int minWeight = 30, maxWeight = 200;

	/**
	 * Starting age chosen in initData; positions are value minus minimum, so 25 - 12 selects
	 * gallery position 13.
	 */
	private final int default_age = 25;
	/**
	 * initData selects the male height on start: 170 - 100 gives position 70.
	 */
	private final int default_height_male = 170, default_height_female = 160;
	/**
	 * initData selects the male weight on start: 75 - 30 gives position 45.
	 */
	private final int default_weight_male = 75, default_weight_female = 48;

	/**
	 * Number pickers: a value goes in as a position (value minus range minimum) and comes back out
	 * through the adapter's getValues in onClick.
	 */
	private Gallery gallery_age, gallery_height, gallery_weight;
	private GalleryNumberAdapter adapter_age, adapter_height, adapter_weight;
	private TextView tv_name;
	private RadioGroup rg_sex;
	private RadioButton rb_female, rb_male;
	private Button btn_save;
	private SetupData mSetupData;
	/**
	 * Set in initData from the app; its alias fills the name field and its IMEI keys every request
	 * and every SetupData entry.
	 */
	private Terminal terminal = null;
	/**
	 * 用户id
	 */
	private int userId;
	/**
	 * Together with userId, identifies the server record. A userId of 0 means none is known yet,
	 * so a save omits both fields and takes them from the response.
	 */
	private long createTime;
	/**
	 * Created lazily by whichever path needs it first, so its text (loading or saving) stays fixed
	 * for the activity's life.
	 */
	private Dialog dialog;

	/**
	 * Message codes posted from the tasks' onPostExecute to show a failure toast.
	 */
	private final static int handler_save_failure = 11;
	private final static int handler_load_failure = 12;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case handler_save_failure:
				showToast(R.string.save_failure);
				break;
			case handler_load_failure:
				showToast(R.string.load_data_failure);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pedometer_userinfo);
		initViews();
		// initData must run before the lines below, because it assigns terminal and the adapters
		// they use.
		initData();
		tv_name.setText(terminal.getTerminal_alias());

		// 先从缓存中获取数据
		if (mWeCareApp.getMapData() != null
				&& mWeCareApp.getMapData().containsKey("pedometer_userInfo")) {
			// Cache hit: restores sex, id and creation time, and skips the network entirely.
			PedometerUserInfoBean user = (PedometerUserInfoBean) mWeCareApp
					.getMapData().get("pedometer_userInfo");
			if (user.isSex()) {
				rb_male.setChecked(true);
			} else {
				rb_female.setChecked(true);
			}
			userId = user.getUserId();
			System.out.println("保存的数据" + user.getName() + " " + user.getAge()
					+ " " + user.getHeight() + " " + user.getWeight() + " "
					+ user.isSex());
			createTime = user.getCreateTime();
			// Each value becomes a position by subtracting the range minimum, e.g. height 175
			// selects position 75 of the 100..220 gallery.
			int age = user.getAge();
			int weight = user.getWeight();
			int height = user.getHeight();
			// 设置初始值
			gallery_age.setSelection(age - minAge);
			gallery_weight.setSelection(weight - minWeight);
			gallery_height.setSelection(height - minHeight);
			adapter_age.notifyDataSetChanged();
			adapter_weight.notifyDataSetChanged();
			adapter_height.notifyDataSetChanged();

		} else if (getIntent().getBooleanExtra("syncNetwork", true)) {
			// Only the IMEI is sent; the server looks up the stored profile by it.
			JSONObject json = new JSONObject();
			try {
				json.put("imei", terminal.getTerminal_imei());
				// 查看网络情况
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					// Shown before the task starts and dismissed in FindAsyncTask.onPostExecute.
					if (dialog == null)
						dialog = this.getDialog(R.layout.progress, R.style.dialog,
								R.string.loading);
					dialog.show();
					// 请求数据
					new FindAsyncTask(this).executeOnExecutor(mWeCareApp.exec,
							json);
				} else {
					// With no connection the galleries keep the defaults from initData.
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_unavailable),
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {

			}
		}
	}

	private void initViews() {
		btn_save = (Button) this.findViewById(R.id.button_save);
		tv_name = (TextView) this.findViewById(R.id.editText_name);
		rg_sex = (RadioGroup) this.findViewById(R.id.radioGroup_sex);
		rb_female = (RadioButton) this.findViewById(R.id.radioButton_female);
		rb_male = (RadioButton) this.findViewById(R.id.radioButton_male);

		gallery_age = (Gallery) this.findViewById(R.id.gallery_age);
		gallery_height = (Gallery) this.findViewById(R.id.gallery_height);
		gallery_weight = (Gallery) this.findViewById(R.id.gallery_weight);

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_userinfo);
		layout.getBackground().setAlpha(100);

		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		btn_save.setOnClickListener(this);

	}

	/**
	 * Binds each gallery to an adapter for its range, then selects the default values so a usable
	 * selection exists before any data loads.
	 */
	private void initData() {
		terminal = mWeCareApp.getTerminal();
		mSetupData = SetupData.getSetupData(this);
		// Adapter arguments are given as maximum, then minimum.
		adapter_age = new GalleryNumberAdapter(this, maxAge, minAge);
		adapter_height = new GalleryNumberAdapter(this, maxHeight, minHeight);
		adapter_weight = new GalleryNumberAdapter(this, maxWeight, minWeight);

		gallery_age.setAdapter(adapter_age);
		gallery_weight.setAdapter(adapter_weight);
		gallery_height.setAdapter(adapter_height);

		adapter_age.notifyDataSetChanged();
		adapter_weight.notifyDataSetChanged();
		adapter_height.notifyDataSetChanged();

		gallery_height.setSelection(default_height_male - minHeight);
		gallery_weight.setSelection(default_weight_male - minWeight);

		adapter_height.notifyDataSetChanged();
		adapter_weight.notifyDataSetChanged();
		gallery_age.setSelection(default_age - minAge);
		adapter_age.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			String name = tv_name.getText().toString();
			// An empty name is sent as the literal text "null".
			if (name.equals("")) {
				name = "null";
			}

			// Reads the chosen numbers back from the current gallery positions rather than from
			// any stored field.
			int age = adapter_age.getValues(gallery_age
					.getSelectedItemPosition());
			int weight = adapter_weight.getValues(gallery_weight
					.getSelectedItemPosition());
			int height = adapter_height.getValues(gallery_height
					.getSelectedItemPosition());
			try {
				// Sex is encoded as 1 for male and 0 otherwise, including when neither button is
				// checked.
				boolean isMale = rg_sex.getCheckedRadioButtonId() == R.id.radioButton_male;
				JSONObject json = new JSONObject();
				json.put("imei", terminal.getTerminal_imei());
				json.put("name", name);
				json.put("sex", isMale ? 1 : 0);
				json.put("age", age);
				json.put("height", height);
				json.put("weight", weight);
				// Sends the known id and creation time only when a record was found, cached or
				// created earlier.
				if (userId != 0) {
					json.put("userId", userId);
					json.put("createTime", createTime);
				}
				// 查看网络情况
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					// 提交个人数据
					if (dialog == null)
						dialog = this.getDialog(R.layout.progress, R.style.dialog,
								R.string.saving);
					dialog.show();
					// Runs on the application's shared executor rather than the default serial
					// one.
					new SaveAsyncTask(this).executeOnExecutor(mWeCareApp.exec,
							json);
				} else {
					showToast(R.string.network_unavailable);
				}
			} catch (Exception e) {
			}

			break;

		case R.id.layout_back:
			finish();
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	class SaveAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		private Context mContext;

		public SaveAsyncTask(Context mContent) {
			mContext = mContent;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Runs off the main thread, so the cache update below happens here and the UI is
			// touched only in onPostExecute.
			JSONObject result = HttpUtils
					.postUrlEncodedFormEntityJson(
							mContext,
							UrlInterface.URL_PEDOMETER_SAVE_USERINFO,
							params[0]);

			System.out.println("result==null ? " + (result == null));

			if (result == null) {
			} else {
				Log.i(TAG, "获取数据失败" + result.toString());
				try {
					int state = result.getInt("state");

					// A state of 0 means the server accepted the data.
					if (state == 0) {
						PedometerUserInfoBean user = null;
						if (mWeCareApp.getMapData() != null
								&& mWeCareApp.getMapData().containsKey(
										"pedometer_userInfo")) {
							user = (PedometerUserInfoBean) mWeCareApp
									.getMapData().get("pedometer_userInfo");
						} else {
							user = new PedometerUserInfoBean();
						}
						// The stored values come from the request that was sent, not from the
						// response.
						user.setAge(params[0].getInt("age"));
						user.setHeight(params[0].getInt("height"));
						user.setName(params[0].getString("name"));
						user.setWeight(params[0].getInt("weight"));
						user.setSex(params[0].getInt("sex") == 1 ? true : false);
						// 将数据保存到缓存
						if (userId == 0) {
							// First save only: the id and creation time come from the response
							// data.
							JSONObject data = result
									.getJSONObject("data");
							userId = data.getInt("userId");
							try {
								createTime = data
										.getLong("createTime");
							} catch (JSONException e) {
								String str = data
										.getString("createTime");
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// 注意格式的问题
								Date d = sdf.parse(str);
								createTime = d.getTime();
							}
						}
						user.setUserId(userId);
						user.setCreateTime(createTime);
						mWeCareApp.getMapData().put("pedometer_userInfo",
								user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * A null result or a nonzero state shows the save-failure toast. A JSON error only prints
		 * the trace, and the dialog is still dismissed.
		 */
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				handler.sendEmptyMessage(handler_save_failure);
			} else {

				Log.i(TAG, "获取数据失败" + result.toString());
				try {
					int state = result.getInt("state");

					if (state == 0) {
						showToast(R.string.submit_success);
						mSetupData.save("pedometer_userName_"
								+ terminal.getTerminal_imei(), tv_name
								.getText().toString());
						JSONObject obj = result
								.getJSONObject("data");
						// This local shadows the field; the id is read again from the response so
						// it is saved even on updates.
						int userId = obj.getInt("userId");
						mSetupData.save("pedometer_userId_"
								+ terminal.getTerminal_imei(), ""
								+ userId);
						// Signals the caller that the profile changed, then closes the screen.
						PedometerUserInfoActivity.this.setResult(RESULT_OK);
						finish();

					} else {
						handler.sendEmptyMessage(handler_save_failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Reached on every path, so the dialog never stays up after a task ends.
			dismissDialog();
			super.onPostExecute(result);
		}

	}

	@SuppressLint("NewApi")
	class FindAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		private Context mContext;

		public FindAsyncTask(Context mContent) {
			mContext = mContent;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils
					.postUrlEncodedFormEntityJson(
							mContext,
							UrlInterface.URL_PEDOMETER_FIND_USERINFO,
							params[0]);
			Log.i(TAG, "result is null?" + (result == null));
			return result;
		}

		/**
		 * A null result resets userId and createTime to 0, so the next save is sent as a new
		 * record.
		 */
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				Log.i(TAG, "获取数据失败");
				userId = 0;
				createTime = 0;
			} else {
				try {
					int state = result.getInt("state");
					if (state == 0) {
						JSONObject data = result
								.getJSONObject("data");
						// 0 selects female; any other value selects male.
						int sex = data.getInt("sex");
						if (sex == 0) {
							rb_female.setChecked(true);
						} else {
							rb_male.setChecked(true);
						}
						userId = data.getInt("userId");
						createTime = data.getLong("createTime");
						int age = data.getInt("age");
						int weight = data.getInt("weight");
						int height = data.getInt("height");
						// 设置初始值
						gallery_age.setSelection(age - minAge);
						gallery_weight.setSelection(weight - minWeight);
						gallery_height.setSelection(height - minHeight);
						adapter_age.notifyDataSetChanged();
						adapter_weight.notifyDataSetChanged();
						adapter_height.notifyDataSetChanged();
						// Persists the fetched id and marks the result OK even though the screen
						// stays open for editing.
						mSetupData.save("pedometer_userId_"
								+ terminal.getTerminal_imei(), ""
								+ userId);
						PedometerUserInfoActivity.this.setResult(RESULT_OK);

					} else {
						// A nonzero state leaves the galleries at their defaults and shows the
						// load-failure toast.
						handler.sendEmptyMessage(handler_load_failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
			dismissDialog();
			super.onPostExecute(result);
		}

	}

	/**
	 * Safe to call repeatedly and before the dialog exists.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing when the activity goes away, e.g. if it is destroyed while
		// a request is running.
		this.dismissDialog();
		super.onDestroy();
	}

}
