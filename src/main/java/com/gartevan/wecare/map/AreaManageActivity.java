/*
 * Shows one child's monitored areas in a list and lets the user add, edit, delete and switch them
 * on or off. The list is first filled from the local database and then refreshed from the server.
 * Other screens and this screen's own background tasks talk to it through broadcasts on the
 * AreaManage action, where the "operation" extra picks what to do. Three AsyncTasks do the network
 * and database work, and each reports its progress and result by posting a what_2 to what_7
 * message to mHandler; doMessage switches on those codes to show or hide progress and change
 * areaList. onCreate must build the list, adapter and SQLAreaImpl before onStart calls initArea,
 * and the receiver registered there is released in onDestroy.
 */
package com.gartevan.wecare.map;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.adpater.AreaAdpater;
import com.gartevan.wecare.database.SQLAreaImpl;
import com.gartevan.wecare.model.Area;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域管理界面交互主类
 */
public class AreaManageActivity extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 接收更新UI监听
	 */
	private BroadcastReceiver updateReciever = new BroadcastReceiver() {

		// The "operation" extra picks the action: 1 adds, 2 asks before deleting, 3 replaces a
		// row, 4 switches on/off and 5 shows the "msg" text. A missing extra gives -1, which falls
		// to default and does nothing.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.gartevan.wecare.action.AreaManage".equals(action)) {
				int operation = -1;
				operation = intent.getIntExtra("operation", -1);
				switch (operation) {
				case 1:// 新增区域
					Area ar = (Area) intent.getSerializableExtra("area");
					if (null != ar) {
						// areaList can be replaced by another list object (in initArea and
						// what_3), so the adapter's list reference is set again after every
						// change, not only refreshed.
						if (null != areaList) {
							areaList.add(ar);
						} else {
							areaList = new ArrayList<Area>();
							areaList.add(ar);
						}
						mAreaAdpater.list = areaList;
						mAreaAdpater.notifyDataSetChanged();
					}
					break;
				case 2:// 删除区域
					// Kept in fields rather than locals because the delete itself runs later in
					// doOperationDialog, after the user answers the prompt.
					del_area = (Area) intent.getSerializableExtra("area");
					del_index = intent.getIntExtra("index", -1);
					if (del_index != -1 && null != del_area) {
						// 提示是否删除
						showOperationRemindDialog(R.string.warm_prompt, R.string.confirm_delete_remind);
					}
					break;
				case 3:// 修改区域
					Area area_update = (Area) intent.getSerializableExtra("area");
					int update_index = intent.getIntExtra("index", -1);
					if (null != area_update && update_index != -1) {
						// An index outside the list leaves the data unchanged, but the adapter is
						// still redrawn.
						if (null != areaList && update_index >= 0 && update_index < areaList.size()) {
							areaList.set(update_index, area_update);
						}
						mAreaAdpater.list = areaList;
						mAreaAdpater.notifyDataSetChanged();
					}
					break;
				case 4:// 开启关闭区域
					Area areamsg = (Area) intent.getSerializableExtra("area");
					int index = intent.getIntExtra("index", -1);
					if (null != areamsg && index != -1) {
						// Swaps the state before sending: "1" (on) becomes "2" (off) and "2"
						// becomes "1". Any other value is sent back unchanged.
						String onoffState = areamsg.getOnoff();
						// 区域操作，1：开启、2：关闭
						if ("1".equals(onoffState)) {
							onoffState = "2";
						} else if ("2".equals(onoffState)) {
							onoffState = "1";
						}
						// A connection type of -1 means no network, so only a toast is shown and
						// no request is made.
						if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
							new ControlAreaAsyncTask(mSQLAreaImpl, index, onoffState).executeOnExecutor(mWeCareApp.exec, areamsg);
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 5:
					// 其他广播消息（提示信息）
					String msg = intent.getStringExtra("msg");
					if (null != msg && !"".equals(msg)) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * The delete waiting for confirmation. -1 and null mean none is waiting. Both are reset in the
	 * what_5 branch once the delete task ends.
	 */
	private int del_index = -1;
	private Area del_area = null;

	// 区域管理界面返回按钮
	ImageButton back = null;
	// 区域条目列表
	ListView area_list = null;
	// 加载布局
	LinearLayout loading_layout = null;
	//添加
	Button add = null;

	// 服务器及本地区域数据
	ArrayList<Area> areaList = null;
	// 服务器区域列表数据
	JSONArray areaJSONArray = null;
	// 儿童ID
	private String child_id = null;

	// 区域列表适配器
	private AreaAdpater mAreaAdpater = null;
	// 区域数据操作对象
	SQLAreaImpl mSQLAreaImpl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_manage);
		inflate = LayoutInflater.from(this);
		// 界面切换动画
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		// 初始化广播接收器
		if (updateReciever != null) {
			IntentFilter filter = new IntentFilter("com.gartevan.wecare.action.AreaManage");
			// On API 33 and above the receiver is registered as not exported. Older versions
			// instead require the sender to hold WeCareApp.PERMISSION_BROADCAST.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(updateReciever, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(updateReciever, filter, WeCareApp.PERMISSION_BROADCAST, null);
			}
		}
		Terminal terminal = mWeCareApp.getTerminal();
		back = (ImageButton) findViewById(R.id.back);
		area_list = (ListView) findViewById(R.id.area_list);
		add = (Button)findViewById(R.id.add);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.GONE);
		// 点击事件监听
		back.setOnClickListener(this);
		area_list.setOnItemClickListener(this);
		add.setOnClickListener(this);
		// The list and adapter exist before any broadcast or task result arrives, so those
		// handlers always have a list to change.
		if (null == areaList) {
			areaList = new ArrayList<Area>();
		}
		mAreaAdpater = new AreaAdpater(this, areaList);
		area_list.setAdapter(mAreaAdpater);

		mSQLAreaImpl = new SQLAreaImpl(getApplicationContext());

		// 获取儿童id
		if (null != terminal) {
			// With no terminal, child_id stays null and initArea loads nothing, because it only
			// runs when Tools.isNumeric accepts child_id.
			child_id = String.valueOf(terminal.getTerminal_id());
		}

	}

	/**
	 * 服务器、本地数据库区域数据，加载到UI
	 */
	private void initArea() {
		// Runs on every onStart but only loads when the list is empty, so coming back to the
		// screen after data has arrived does not fetch again. Local rows are shown at once, and
		// the server request may replace them later through what_3.
		if (null != areaList) {
			if (areaList.size() <= 0) {
				if (Tools.isNumeric(child_id)) {
					// 获取本地数据库数据
					ArrayList<Area> tempAreaList = mSQLAreaImpl.findAreaLst(child_id);
					if (null != tempAreaList && tempAreaList.size() > 0) {
						areaList.clear();
						// The old list object, which the adapter still holds, is emptied first.
						// Then the new list replaces the field and is handed to the adapter.
						areaList = tempAreaList;
						mAreaAdpater.list = areaList;
						mAreaAdpater.notifyDataSetChanged();
					}
					// 检测网络是否可用
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						// 获取服务器区域数据
						new AreaAsyncTask(mSQLAreaImpl).executeOnExecutor(mWeCareApp.exec, child_id);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 更新区域
		initArea();
	}

	@Override
	public void doOperationDialog() {
		// Only acts when a delete is waiting. A school area ("1") at position 0 cannot be deleted.
		// Only area_is_school values "1" or "2" go on to the request; any other value quietly does
		// nothing.
		if (del_index != -1 && null != del_area) {
			String area_is_school = del_area.getArea_is_school();
			if ("1".equals(area_is_school)) {
				if (del_index == 0) {// 删除的是学校区域
					// 提示不能删除
					Toast.makeText(getApplicationContext(), getString(R.string.quyu_cannotdel_hint), Toast.LENGTH_SHORT).show();
					return;

				}
			}
			if ("1".equals(area_is_school) || "2".equals(area_is_school)) {
				JSONObject json = new JSONObject();
				try {
					json.put("area_id", del_area.getArea_id());
					json.put("child_id", del_area.getChild_id());
					// The index travels inside the JSON so that it comes back as the task's
					// result, and what_5 knows which row to remove.
					json.put("index", del_index);
					// 检测网络是否可用
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						new DelAreaAsyncTask(mSQLAreaImpl).executeOnExecutor(mWeCareApp.exec, json);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * 删除服务器端区域数据并删除本地数据
	 * 
	 */
	class DelAreaAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		SQLAreaImpl mSQLAreaImpl = null;

		public DelAreaAsyncTask(SQLAreaImpl mSQLAreaImpl) {
			this.mSQLAreaImpl = mSQLAreaImpl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == mSQLAreaImpl) {
				mSQLAreaImpl = new SQLAreaImpl(getApplicationContext());
			}
			// what_4 opens the "deleting" progress dialog before the request starts.
			mHandler.sendMessage(mHandler.obtainMessage(what_4));
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Asks the server to delete the area, then deletes the local row. Only when both steps
			// succeed (server state 0 and delete() affecting a row) is the input JSON returned.
			// Every other outcome returns null, and most of them also broadcast operation 5 with a
			// message to toast. A null server reply or a JSONException returns null with no
			// message.
			String area_id = params[0].optString("area_id");
			String c_id = params[0].optString("child_id");
			JSONObject json = new JSONObject();
			try {
				json.put("area_id", params[0].optString("area_id"));
				json.put("child_id", params[0].optString("child_id"));
				JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_DELAREASUPERVISE, json);
				if (null != result) {
					// getInt throws if "state" is missing; the catch below then logs it and the
					// task returns null.
					int state = result.getInt("state");
					if (state == 0) {
						// 删除本地数据
						if (Tools.isNumeric(area_id) && Tools.isNumeric(c_id)) {
							int flag = mSQLAreaImpl.delete(area_id, c_id);
							if (flag != 0) {
								return params[0];
							} else {
								Intent intent = new Intent();
								intent.setAction("com.gartevan.wecare.action.AreaManage");
								intent.putExtra("operation", 5);
								intent.putExtra("msg", getString(R.string.quyu_del_failure_hint));
								sendBroadcast(intent);
							}
						} else {
							Intent intent = new Intent();
							intent.setAction("com.gartevan.wecare.action.AreaManage");
							intent.putExtra("operation", 5);
							intent.putExtra("msg", getString(R.string.quyu_del_failure_hint));
							sendBroadcast(intent);
						}
					} else {
						// A non-zero state shows the server's own "msg" text through the operation
						// 5 broadcast.
						String msg = result.optString("msg");
						Intent intent = new Intent();
						intent.setAction("com.gartevan.wecare.action.AreaManage");
						intent.putExtra("operation", 5);
						intent.putExtra("msg", msg);
						sendBroadcast(intent);
					}
				}
			} catch (JSONException e) {
				Log.e("QuYuJianKongManageActivity", "JSONException", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("tag", "result= " + result + " ----");
			// what_5 is sent even for a null result, so the dialog always closes and the waiting
			// delete is cleared.
			mHandler.sendMessage(mHandler.obtainMessage(what_5, result));
		}
	}

	/**
	 * 
	 * 获取服务器区域数据，保存数据到本地数据库
	 * 
	 */
	class AreaAsyncTask extends AsyncTask<String, Integer, ArrayList<Area>> {

		SQLAreaImpl mSQLAreaImpl = null;

		public AreaAsyncTask(SQLAreaImpl mSQLAreaImpl) {
			this.mSQLAreaImpl = mSQLAreaImpl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == mSQLAreaImpl) {
				mSQLAreaImpl = new SQLAreaImpl(getApplicationContext());
			}
			// what_2 only shows the loading view when the list is still empty, so local data
			// already on screen is not hidden.
			mHandler.sendMessage(mHandler.obtainMessage(what_2));
		}

		@Override
		protected ArrayList<Area> doInBackground(String... params) {
			ArrayList<Area> list = null;
			JSONObject json = new JSONObject();
			try {
				json.put("child_id", "" + params[0]);
				JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_LISTADULTAREA, json);
				if (null != result) {
					int state = result.getInt("state");
					if (state == 0) {
						JSONArray jsonArray = result.optJSONArray("childs");
						ArrayList<Area> areas = getAreaList(jsonArray);
						if (null != areas && areas.size() > 0) {
							boolean flag = mSQLAreaImpl.initAdds(areas);
							if (!flag) {
								Log.i("tag", "获取服务器数据到本地数据库失败...");
								Intent intent = new Intent();
								intent.setAction("com.gartevan.wecare.action.AreaManage");
								intent.putExtra("operation", 5);
								intent.putExtra("msg", getString(R.string.load_data_failure));
								sendBroadcast(intent);
							} else {
								Log.i("tag", "获取服务器数据到本地数据库成功...");
								list = areas;
							}
						}
					}// state=0
					else {
						Log.e("tag", "服务器数据异常...");
					}
				}
			} catch (JSONException e) {
				Log.e("QuYuJianKongManageActivity", "JSONException", e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Area> result) {
			Log.i("tag", "result= " + result + " ----");
			// what_3 hides the loading view. It replaces the list only with a non-empty result.
			mHandler.sendMessage(mHandler.obtainMessage(what_3, result));
		}
	}

	/**
	 * 获取服务器区域列表对象
	 * 
	 * @param jsonArray
	 * @return
	 */
	private ArrayList<Area> getAreaList(JSONArray jsonArray) {
		// Returns null for a null or empty array. Items whose areaId is not numeric are skipped,
		// so the result can be shorter than the array.
		ArrayList<Area> list = null;
		if (null != jsonArray && jsonArray.length() > 0) {
			list = new ArrayList<Area>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Area area = new Area();
				JSONObject json = jsonArray.optJSONObject(i);
				String areaId = json.optString("areaId");
				if (Tools.isNumeric(areaId)) {
					area.setArea_id(areaId);
					area.setArea_name(json.optString("areaName"));
					String latitude = json.optString("latitude");
					String longitude = json.optString("longitude");
					// Stored as "latitude,longitude"; for example 22.5 and 114.0 give
					// "22.5,114.0".
					area.setArea_longitude_latitude(latitude + "," + longitude);
					area.setArea_radius(json.optString("areaRadius"));
					area.setArea_supervise_type(json.optString("superviseType"));
					area.setArea_is_school(json.optString("isSchool"));
					// 1：开启、2：关闭
					String useState = json.optString("useState");
					area.setOnoff(useState);
					// A useState of the text "null" is treated as on ("1"). An empty value is kept
					// as it is.
					if ("null".equals(useState)) {
						area.setOnoff("1");
					}
					area.setChild_id(json.optString("childId"));
					list.add(area);
				}
			}
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateReciever != null) {
			// Paired with the registration in onCreate.
			unregisterReceiver(updateReciever);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.AreaManageActivity_back));
			finish();
			// 界面切换动画
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.add:
			MobclickAgent.onEvent(this, getString(R.string.AreaManageActivity_add));
			Tools.closeBoard(this);
			//新增区域页面
			intent.setClass(this, AddQuYuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		Area mArea = (Area) obj;
		if (null != mArea) {
			// 调到地图界面做更新操作
			Intent intent = new Intent(AreaManageActivity.this, BaseMapActivity.class);
			intent.setAction("com.gartevan.wecare.action.AreaManage");
			intent.putExtra("operation", 6);
			intent.putExtra("index", position);
			intent.putExtra("area", mArea);
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 关闭当前页
		finish();
		// 界面切换动画
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	/**
	 * One progress dialog shared by delete and on/off. It is set to null when closed, so the next
	 * what_4 or what_6 builds a new one with its own text.
	 */
	Dialog dialog = null;
	// 进度条
	private final int what_2 = 2;
	private final int what_3 = 3;
	private final int what_4 = 4;
	private final int what_5 = 5;
	private final int what_6 = 6;// 区域开启关闭
	private final int what_7 = 7; // 更新某一项区域显示和隐藏 0：成功，1：失败

	@Override
	public void doMessage(Message msg) {
		Object obj = null;
		switch (msg.what) {
		case what_2:
			if (null != areaList && areaList.size() <= 0) {
				loading_layout.setVisibility(View.VISIBLE);
			}
			break;
		case what_3:
			loading_layout.setVisibility(View.GONE);
			obj = msg.obj;
			ArrayList<Area> result = (ArrayList<Area>) obj;
			if (null != result && result.size() > 0) {
				areaList.clear();
				areaList = result;
				mAreaAdpater.list = areaList;
				mAreaAdpater.notifyDataSetChanged();
			}
			break;
		case what_4:
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.deleting);
			}
			if (dialog != null) {
				dialog.show();
			}
			break;
		case what_5:
			obj = msg.obj;
			JSONObject delresult = (JSONObject) obj;
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}

			if (null != delresult) {
				// The index comes back from the echoed JSON. The local variable hides the field,
				// which is cleared after this block.
				String idx = delresult.optString("index");
				if (Tools.isNumeric(idx)) {
					int del_index = Integer.parseInt(idx);
					if (del_index >= 0 && null != areaList && del_index < areaList.size()) {
						areaList.remove(del_index);
						mAreaAdpater.list = areaList;
						mAreaAdpater.notifyDataSetChanged();
					}
				}
			}
			this.del_index = -1;
			this.del_area = null;
			break;
		case what_6:
			// 开启、关闭菊花
			obj = msg.obj;
			String onoffState = (String) obj;
			// A dialog that is already open keeps its text. If the state is neither "1" nor "2",
			// no dialog is built.
			if (dialog == null) {
				if ("1".equals(onoffState)) {
					dialog = getDialog(R.layout.progress, R.style.dialog, R.string.opening);
				} else if ("2".equals(onoffState)) {
					dialog = getDialog(R.layout.progress, R.style.dialog, R.string.closing);
				}
			}
			if (dialog != null) {
				dialog.show();
			}
			break;
		case what_7:
			// 区域状态转换结果
			int update_index = msg.arg1;
			int updated = msg.arg2;
			obj = msg.obj;
			Area area_result = (Area) obj;
			// arg2 is 0 only on server success. On failure the row is not replaced, only redrawn.
			if (updated == 0 && update_index != -1) {
				if (null != area_result) {
					if (null != areaList && update_index >= 0 && update_index < areaList.size()) {
						areaList.set(update_index, area_result);
					}
					mAreaAdpater.list = areaList;
					mAreaAdpater.notifyDataSetChanged();
				}
			} else {
				mAreaAdpater.notifyDataSetChanged();
			}
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 更改服务器区域开关状态并更改本地状态，更新成功异步刷新UI(1/2)
	 * 
	 */
	class ControlAreaAsyncTask extends AsyncTask<Area, Integer, Area> {

		/**
		 * Set in doInBackground and read in onPostExecute to choose arg2: 0 for success, 1 for
		 * failure.
		 */
		boolean updated = false;
		SQLAreaImpl mSQLAreaImpl = null;
		int update_index = -1;// 要更新的索引
		String onoffState = null;

		public ControlAreaAsyncTask(SQLAreaImpl mSQLAreaImpl, int index, String onoffState) {
			this.mSQLAreaImpl = mSQLAreaImpl;
			this.update_index = index;
			this.onoffState = onoffState;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == mSQLAreaImpl) {
				mSQLAreaImpl = new SQLAreaImpl(getApplicationContext());
			}
			// 开启、关闭菊花加载
			mHandler.sendMessage(mHandler.obtainMessage(what_6, onoffState));
		}

		@Override
		protected Area doInBackground(Area... params) {
			try {
				// The new state is written into the passed Area before the request, so use_state
				// carries the state being switched to, and the same object goes to the local
				// update.
				params[0].setOnoff(onoffState);
				JSONObject param = new JSONObject();
				param.put("child_id", params[0].getChild_id());
				param.put("area_id", params[0].getArea_id());
				param.put("use_state", params[0].getOnoff());
				Log.i("tag", "params= " + param);
				JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_CONTROLAREA, param);
				if (null != result) {
					int state = result.optInt("state");
					if (state == 0) {
						updated = true;
						// 更新区域开关状态
						int flag = mSQLAreaImpl.updata(params[0]);
						// A failed local update is only logged. The area is still returned as a
						// success, because the server accepted the change.
						if (flag == 0) {
							Log.e("tag", "本地区域开关状态更新失败...");
						}
						return params[0];
					}// state=0
					else {
						updated = false;
						Log.e("tag", "区域开关改变失败...msg= " + result.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Area result) {
			Log.i("tag", "result= " + result + " ----");
			if (updated) {
				// arg1 carries the row index and arg2 the outcome, and what_7 reads both.
				mHandler.sendMessage(mHandler.obtainMessage(what_7, update_index, 0, result));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(what_7, update_index, 1, result));
			}
		}
	}

}
