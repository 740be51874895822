/*
 * Shows a terminal's pedometer records for roughly the last month and today's totals, and syncs
 * them from a server. onCreate runs init, which loads the local month of records into a date
 * gallery and shows the last record as today's totals, then getDataFromServer. getDataFromServer
 * posts a request covering 28 days unless local data exists and the last sync was under 30 seconds
 * ago. FindAsyncTask stores the returned records and user info in the background, then reloads the
 * list and gallery on the UI thread. Gallery selections are debounced by a worker thread that
 * messages mHandler, which shows the chosen day; list, lastTime and pedometer_userId are shared
 * across these paths.
 */
package com.gartevan.wecare.pedometer;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.adpater.GalleryDateAdapter;
import com.gartevan.wecare.database.SQLPedometerSportDataImpl;
import com.gartevan.wecare.model.PedometerSportDataBean;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.SetupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedometerTodayActivity extends WeCareActivity implements
		View.OnClickListener {

	private final static String TAG = PedometerTodayActivity.class
			.getSimpleName();

	/**
	 * Message code sent by the debounce thread and matched in mHandler.
	 */
	private static final int handler_gallery_scroll = 11;

	// 计算 数据显示
	private TextView tv_calorie;// 卡路里
	private TextView tv_calorie_total;
	private TextView tv_meter;// 公里
	private TextView tv_meter_total;
	private TextView tv_step;// 步数
	private TextView tv_step_total;

	// 日期及步数显示
	private ImageView iv_step;// 中间步数背景
	private Gallery gallery;// 日期列表
	private Button btn_chart;// 历史图表按钮
	private RelativeLayout layout_gallery;

	private Button btn_back;// 后退

	private Button btn_user;

	private SetupData mSetupData;

	private Terminal terminal = null;

	private String pedometer_userId = "";

	// 数据库
	private SQLPedometerSportDataImpl sqlImpl;
	private List<PedometerSportDataBean> list;// 最近一个月的数据
	private GalleryDateAdapter adapter;

	/**
	 * Time of the latest gallery selection event; written on the UI thread and polled by the
	 * debounce thread.
	 */
	private long lastTime;// 上一次的时间

	/**
	 * sdf formats the request's date range; sdf_today yields the same yyyy-MM-dd form that records
	 * store as their create string.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdf_today = new SimpleDateFormat("yyyy-MM-dd");

	// 对话框
	private Dialog dialog;

	/**
	 * Milliseconds (30000) within which a repeat server sync is skipped when local data exists.
	 */
	private final int syncServerInterval = 30 * 1000;

	/**
	 * Request code for the user-info launch in onPostExecute, matched in onActivityResult.
	 */
	private final int activity_userInfo = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pedometer_today);

		init();
		// Must follow init, because getDataFromServer reads list and pedometer_userId, which
		// initListData sets.
		getDataFromServer();
	}

	private void init() {

		mSetupData = SetupData.getSetupData(this);

		// 标题栏 起
		btn_user = (Button) findViewById(R.id.button_user);
		btn_back = (Button) findViewById(R.id.button_back);
		gallery = (Gallery) findViewById(R.id.gallery_date);
		// 标题栏 止

		// 数据 显示 起
		btn_chart = (Button) findViewById(R.id.button_chart);
		iv_step = (ImageView) findViewById(R.id.imageView_step);
		layout_gallery = (RelativeLayout) findViewById(R.id.layout_gallery);

		tv_calorie = (TextView) findViewById(R.id.textView_calorie);
		tv_calorie_total = (TextView) findViewById(R.id.textView_totalCalorie);
		tv_meter = (TextView) findViewById(R.id.textView_km);
		tv_meter_total = (TextView) findViewById(R.id.textView_totalMeter);
		tv_step = (TextView) findViewById(R.id.textView_step);
		tv_step_total = (TextView) findViewById(R.id.textView_totalStep);
		// 数据 显示 止

		// 数据库 起
		sqlImpl = new SQLPedometerSportDataImpl(this);

		// 获取设备详情显示
		terminal = mWeCareApp.getTerminal();
		// Needs terminal, read on the line above, for its IMEI, and must run before the adapter is
		// built from list.
		initListData();

		adapter = new GalleryDateAdapter(this, list);
		gallery.setAdapter(adapter);
		// Selects the last entry, the same one showTodayData checks against today's date.
		gallery.setSelection(list.size() - 1);
		adapter.notifyDataSetChanged();

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// A selection within 500 ms of the previous one only refreshes lastTime; the
				// thread already polling sees the new time and keeps waiting. Example: events at
				// 0, 300 and 700 ms start one thread, and it sends a single message at about 1200
				// ms.
				if (System.currentTimeMillis() - lastTime < 500) {
					lastTime = System.currentTimeMillis();
					return;
				}

				lastTime = System.currentTimeMillis();
				System.out.println("开始线程");
				// 等待滑动停止 500 毫秒后再刷新显示
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Polls every 100 ms, so the update arrives between 500 and about 600 ms
						// after the last selection.
						while (System.currentTimeMillis() - lastTime < 500) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						System.out.println("发送更新");
						// mHandler was created with the activity on the main thread, so the view
						// updates in handleMessage run on the UI thread.
						Message msg = mHandler.obtainMessage();
						msg.what = handler_gallery_scroll;
						mHandler.sendMessage(msg);
					}
				}).start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 数据库 止

		btn_back.setOnClickListener(this);
		btn_user.setOnClickListener(this);
		btn_chart.setOnClickListener(this);
	}

	// 显示当前选中日期 步数，千卡，公里
	private void showData(PedometerSportDataBean bin) {
		tv_step.setText(bin.getStepNumber() + getString(R.string.unit_step));
		tv_meter.setText(meterFormat(bin.getMeter()) + getString(R.string.unit_km));
		tv_calorie.setText(bin.getCalorie() + getString(R.string.unit_calorie));
	}

	private String meterFormat(double d) {
		// Zero prints as "0" instead of "0.0"; any other value uses Java's double text, such as
		// 1.5 giving "1.5".
		return d == 0 ? "0" : "" + d;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handler_gallery_scroll:
				// Reads the position when the message is handled, so the display follows where the
				// gallery settled. The range check guards against list having been replaced by a
				// shorter one.
				int position = gallery.getSelectedItemPosition();
				adapter.notifyDataSetChanged();
				if(position<list.size()&&position>=0){
					adapter.updateSelectItem(position);
					showData(list.get(position));
				}

				break;
			default:
				break;
			}
		}
	};

	private void showTodayData(PedometerSportDataBean bin) {
		// Totals show only if the record's date string equals today's. If the newest record is
		// from yesterday, all three show zero. The step total carries no unit, unlike the others.
		if (bin != null && bin.getCreateStr().equals(sdf_today.format(new Date()))) {
			Log.i("bin.getCalorie()", "==============bin.getCalorie()==============="+bin.getCalorie());
			tv_step_total.setText(bin.getStepNumber() + "");
			Log.i("bin.getStepNumber()", "==============bin.getStepNumber()==============="+bin.getStepNumber());
			tv_meter_total.setText(meterFormat(bin.getMeter())
					+ getString(R.string.unit_km));
			tv_calorie_total.setText(bin.getCalorie()
					+ getString(R.string.unit_calorie));
		} else {
			tv_step_total.setText("0");
			tv_meter_total.setText("0" + getString(R.string.unit_km));
			tv_calorie_total.setText("0" + getString(R.string.unit_calorie));
		}
	}

	private void initListData() {

		// The user id is stored per terminal under a key built from its IMEI.
		pedometer_userId = mSetupData.read("pedometer_userId_"
				+ terminal.getTerminal_imei());
		Log.d(TAG, "terminal.imei =" + terminal.getTerminal_imei() + " | userId"
				+ pedometer_userId);
		
		list = sqlImpl.queryListByUserIdLastMonth(pedometer_userId);// 获取最近的一个月数据

		if (list.size() > 0) {
			iv_step.setVisibility(View.VISIBLE);
			showTodayData(list.get(list.size() - 1));
		} else {
			showTodayData(null);
			iv_step.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case activity_userInfo:
			// 从创建用户页 返回，表示设置用户信息成功
			if (resultCode == RESULT_OK) {
				// Re-reads the id saved for this terminal once the launched activity reports
				// success; the list is not reloaded here.
				pedometer_userId = mSetupData.read("pedometer_userId_"+terminal.getTerminal_imei());
				Log.d(TAG, "read userID"+terminal.getTerminal_imei()+" :"+pedometer_userId);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 从服务器获取当前设备新的数据,有数据时30秒内不同步数据
	private void getDataFromServer() {

		// This local variable shadows the selection-time field; it holds the last successful sync
		// time, stored per user id.
		long lastTime = mSetupData.readLong("pedometerLastNetworkTime_"
				+ pedometer_userId);

		// An empty local list always triggers a fetch; otherwise a fetch is skipped within 30
		// seconds of the last sync.
		if (list.size() > 0 && System.currentTimeMillis() - lastTime < syncServerInterval) {
			return;
		}

		JSONObject json = new JSONObject();

		try {
			json.put("imei", terminal.getTerminal_imei());

			Date d = new Date();
			json.put("endDate", sdf.format(d));

			// Date.setDate is lenient, so going back 28 days can cross into an earlier month. If
			// it is now 15:20:05, beginDate is 28 days earlier at 00:00:00 and endDate is the
			// current time.
			d.setDate(d.getDate() - 28);
			d.setHours(0);
			d.setMinutes(0);
			d.setSeconds(0);

			json.put("beginDate", sdf.format(d));

			// A connection type of -1 is treated as no network, so no dialog is shown and no task
			// is started.
			if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {

				// 网络可用时 显示对话框
				if (dialog == null) {
					// The dialog is created on first use and reused on later syncs.
					dialog = getDialog(R.layout.progress, R.style.dialog,
							R.string.loading);
				}

				dialog.show();

				FindAsyncTask task = new FindAsyncTask(
						PedometerTodayActivity.this);
				// 获取数据
				task.executeOnExecutor(mWeCareApp.exec, json);

			} else {
				showToast(R.string.network_unavailable);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	

	@Override
	protected void onDestroy() {
		// Dismisses a still-showing dialog so it does not outlive the activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// The label is refreshed on every resume, so an alias set elsewhere on the shared terminal
		// appears on return.
		if (terminal.getTerminal_alias() != null) {
			String name = terminal.getTerminal_alias();
			btn_user.setText(name);
		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		case R.id.button_user:

			// Started without a request code, so onActivityResult's branch only runs for the
			// launch made in onPostExecute.
			Intent intent_user = new Intent(this, PedometerUserInfoActivity.class);
			startActivity(intent_user);
			break;

		case R.id.button_chart:
			Intent intent_history = new Intent(this, Padometeruint.class);
			startActivity(intent_history);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);

			break;
		}
	}

	/**
	 * Network call, parsing, database insert and preference writes all run off the UI thread. The
	 * task returns the server's userInfo object only when state is 0 and parsing reaches it;
	 * otherwise it returns null.
	 */
	class FindAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private Context mContext;

		public FindAsyncTask(Context mContent) {
			this.mContext = mContent;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
		
			JSONObject result = HttpUtils
					.postUrlEncodedFormEntityJson(
							mContext,
							UrlInterface.URL_PEDOMETER_FIND_DATA,
							params[0]);
			JSONObject userInfo = null;
			if (result != null) {
				try {
					
					if (result.getInt("state") == 0) {
						JSONArray jarray = result.getJSONArray("data");
						JSONObject obj;
						PedometerSportDataBean bin;
						List<PedometerSportDataBean> insertList = new ArrayList<PedometerSportDataBean>();
						
						// Zero-step entries are dropped only until the first nonzero one. Steps 0,
						// 0, 5, 0 insert the 5 and the final 0.
						boolean isFilterData = true;//过滤删除 最开始是0的数据
						for (int i = 0; i < jarray.length(); i++) {
							obj = jarray.getJSONObject(i);
							// A malformed entry is skipped alone; the remaining entries are still
							// processed.
							try {
								int step = obj.getInt("stepNum");
								if (step == 0 && isFilterData == true) {
									continue;
								}else{
									isFilterData = false;
								}
								
								bin = new PedometerSportDataBean();
								bin.setCalorie(obj.getInt("calorie"));
								bin.setCreateTime(obj.getLong("createTime"));
								bin.setStepNumber(step);
								bin.setUserId(obj.getString("userId"));
								bin.setMeter(obj.getDouble("li"));
								
								// The first 10 characters keep only the yyyy-MM-dd part, matching
								// sdf_today for the today check.
								String formatStr = obj.getString("createTimeStr").substring(0, 10);//格式yyyy-MM-dd HH:mm:ss
								
								bin.setCreateStr(formatStr);
								insertList.add(bin);
	
								String objImei = "";
								if (obj.has("imei")) {
									objImei = obj.getString("imei");
								}

								Log.i(TAG, objImei + " " + bin.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// All parsed rows are inserted in one batch after the loop.
						sqlImpl.insert(insertList);
						
						// A missing userInfo throws and is caught below, leaving the result null
						// even though the rows were already inserted.
						userInfo = result.getJSONObject("userInfo");
						
						mSetupData.save(
								"pedometer_userName_" + terminal.getTerminal_imei(),
								userInfo.getString("name"));
						String userId = userInfo.getInt("userId") + "";
						
	  					mSetupData.save(
								"pedometer_userId_" + terminal.getTerminal_imei(),
								userId);
						
						Log.d(TAG, "save userID"+terminal.getTerminal_imei()+" :"+userId);
						// Updated here on the background thread; onPostExecute later uses it in
						// the sync-time key and the list query.
						pedometer_userId = userId;
						

						// Reuses the cached bean from the app's shared map when present; otherwise
						// a new one is filled in. Sex 1 maps to true.
						PedometerUserInfoBean user;
						// 刷新用户信息
						if (mWeCareApp.getMapData() != null
								&& mWeCareApp.getMapData().containsKey(
										"pedometer_userInfo")) {
							user = (PedometerUserInfoBean) mWeCareApp
									.getMapData().get("pedometer_userInfo");
						} else {
							user = new PedometerUserInfoBean();
						}

						user.setUserId(userInfo.getInt("userId"));
						user.setAge(userInfo.getInt("age"));
						user.setName(userInfo.getString("name"));
						user.setSex(userInfo.getInt("sex") == 1);
						user.setWeight(userInfo.getInt("weight"));
						user.setHeight(userInfo.getInt("height"));
						user.setCreateTime(userInfo.getLong("createTime"));

						mWeCareApp.getMapData().put("pedometer_userInfo", user);
						
						// 如果终端别名没有 采用更新用户昵称
						String newNick = user.getName();
						// The user's name becomes the alias only when the terminal has none, so an
						// existing alias is kept.
						if (terminal.getTerminal_alias() == null) {
							terminal.setTerminal_alias(newNick);
							mWeCareApp.setTerminal(terminal);
						}
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
		
		  	// With no result and no known user id, the cached user info is dropped and the
		  	// user-info page is opened for a result, unless the activity is finishing.
		  	if (result == null) {// userInfo 为null
		  		
		  		if (pedometer_userId.equals("")) {
  			    	mWeCareApp.getMapData().remove("pedometer_userInfo");
  			    	if (!isFinishing()) {
  			    		// 没有用户时 跳转到用户信息页
  			    		Intent intent = new Intent(PedometerTodayActivity.this,
                                  PedometerUserInfoActivity.class);
  		    			intent.putExtra("syncNetwork", false);
                		startActivityForResult(intent, activity_userInfo);
  			    	}
		  		}
			} else {// userInfo不为null
				// On success the sync time is saved under the user id received from the server,
				// and the list is reloaded from the database.
				btn_user.setText(mWeCareApp.getTerminal().getTerminal_alias());
				
				// 设置上一次同步网络数据时间
				mSetupData.saveLong(
						"pedometerLastNetworkTime_" + pedometer_userId,
						System.currentTimeMillis());

				// 重新赋值最近一个月数据
				list = sqlImpl.queryListByUserIdLastMonth(pedometer_userId);
				
				Log.i(TAG, "list.size() "+list.size());
				adapter.updateList(list);
				adapter.notifyDataSetChanged();

			}
			// Never null here, because the task is only started after the dialog is created and
			// shown.
			dialog.dismiss();
		
			Log.d(TAG, "network is over");

			// 有数据按最后日期显示
			if (list.size() > 0) {
				gallery.setSelection(list.size() - 1);
				adapter.notifyDataSetChanged();
				showTodayData(list.get(list.size() - 1));
				iv_step.setVisibility(View.VISIBLE);
			} else {
				
				showTodayData(null);
				
				iv_step.setVisibility(View.INVISIBLE);
			}
			adapter.notifyDataSetChanged();
		}

	}
}
