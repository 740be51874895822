/*
 * Manages the remote lock of the currently selected child terminal and its list of timed lock
 * periods. onCreate wires the views, reads the adult id from the "ACCOUNT" preferences and the
 * child id from the app's Terminal, then init shows the cached lock state and asks the server for
 * the current one, while onStart loads the period list from the local database and then from the
 * server. Every background task reports back through mHandler messages (what_2 to what_10), which
 * doMessage handles to update views, timePeriodList and the one shared progress dialog. A delete
 * tap stores its row in operation_index and operation_TimePeriod, which doOperationDialog later
 * reads to send the delete.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQLTimePeriodImpl;
import com.gartevan.wecare.database.SQlChildFootprintSettingImpl;
import com.gartevan.wecare.model.ChildFootprintSetting;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.TimePeriod;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.DaysOfWeek;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁管家
 *
 */
@SuppressLint("HandlerLeak")
public class LockManagerActivity extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Checked means the terminal is locked; the click handler undoes the CheckBox's own toggle so
	 * the box only changes after the server confirms.
	 */
	private CheckBox lock_switch = null;
	private TextView lock_summary = null;
	private ImageButton backImgButton = null;

	private RelativeLayout footer_layout = null;
	private ListView timings_listView = null;//定时锁定时间段列表
	private LinearLayout loading_layout = null;
	
	private LayoutInflater mInflater = null;

	private TimePeriodLockListAdapter mAdapter = null;
	/**
	 * The adapter reads this field on every call, so assigning a new list here
	 * (TimePeriodAsyncTask.onPreExecute, what_3) changes what the ListView shows once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<TimePeriod> timePeriodList = new ArrayList<TimePeriod>();
	private SQLTimePeriodImpl mSQLTimePeriodImpl = null;
	/**
	 * One progress dialog shared by all operations: what_4, what_6 and what_9 create and show it,
	 * and what_5, what_7 and what_10 cancel it and set it to null; if it is still held, it is
	 * shown again with its earlier text.
	 */
	private Dialog dialog = null;
	
	/**
	 * Terminal id as text, null when the app has no terminal; requests are only sent when it is
	 * numeric.
	 */
	String child_id = null;
	SharedPreferences sharedPreferences = null;
	String adult_id = null;
	private SQlChildFootprintSettingImpl mSQlChildFootprintSetting = null;
	
	/**
	 * Row chosen by the last delete tap, -1 until then; doOperationDialog sends nothing while it
	 * is -1 or operation_TimePeriod is null.
	 */
	private int operation_index = -1;
	private TimePeriod operation_TimePeriod = null;

	final private int what_2 = 2;// 定时锁定时间段初始化
	final private int what_3 = 3;// 定时锁定时间段初始化，根据从服务器端的数据 显示
	final private int what_4 = 4;// 删除时间段，发送服务器命令前
	final private int what_5 = 5;// 提示用户后的操作，删除时间段
	final private int what_6 = 6;// 开/关 前
	final private int what_7 = 7;// 提示用户后的操作，开/关
	final private int what_8 = 8;// 初始化默认状态
	final private int what_9 = 9;// 通知服务器操作状态
	final private int what_10 = 10;// 通知服务器操作状态，反馈信息
	
	private final String Lock = "4";//锁定
	private final String UNLock = "5";//解锁

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_manager);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		
		mInflater = LayoutInflater.from(this);
		((TextView)findViewById(R.id.title)).setText(R.string.lock_manage);
		backImgButton = (ImageButton)findViewById(R.id.back);
		Button addBtn = (Button)findViewById(R.id.right_btn);
		addBtn.setOnClickListener(this);
		
		backImgButton.setOnClickListener(this);
		lock_switch = (CheckBox)findViewById(R.id.lock_switch);
		lock_summary = (TextView)findViewById(R.id.lock_summary);
		
		lock_switch.setOnClickListener(this);

		loading_layout = (LinearLayout)findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.GONE);
		
		timings_listView = (ListView)findViewById(R.id.timings_listView);
		
		footer_layout = (RelativeLayout)mInflater.inflate(R.layout.item_footer,null,false).findViewById(R.id.footer_layout);
		footer_layout.setOnClickListener(this);
		
		mAdapter = new TimePeriodLockListAdapter();
		timings_listView.setAdapter(mAdapter);

		timings_listView.setOnItemClickListener(this);

		// adult_id stays null if no "user_id" was saved, and lockUnlock then sends nothing.
		sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		if(sharedPreferences != null){
			adult_id = sharedPreferences.getString("user_id", null);
		}

		Terminal terminal = ((WeCareApp) getApplication()).getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		if (mSQlChildFootprintSetting == null) {
			mSQlChildFootprintSetting = new SQlChildFootprintSettingImpl(getApplicationContext());
		}
		
		init();
	}

	
	/**
	 * 初始化，获取是否锁定的默认状态
	 */
	private void init() {
		// An empty or missing child id only shows a hint, and the switch keeps its layout default.
		if (child_id == null || "".equals(child_id)) {
			Toast.makeText(this, R.string.add_care_hint, Toast.LENGTH_LONG).show();
		}
		else if (child_id != null && Tools.isNumeric(child_id)) {
			// The cached attribute_7 value gives an immediate state ("1" checked, anything else or
			// no row unchecked) until InitAsyncTask's answer arrives via what_8.
			ChildFootprintSetting childSetting = mSQlChildFootprintSetting.findChildFootprintSetting(child_id, ChildFootprintSetting.Table.attribute_7);
			if (childSetting != null && "1".equals(childSetting.getAttribute_value())) {
				lock_switch.setChecked(true);
			} else {
				lock_switch.setChecked(false);
			}

			try {
				JSONObject json = new JSONObject();
				json.put("child_id", child_id);
				
				// getConnectedType returns -1 when there is no usable network; the request is then
				// skipped and only a toast is shown.
				int state = HttpUtils.getConnectedType(getApplicationContext());//检查网络是否可用
				if(state != -1) {
					InitAsyncTask p = new InitAsyncTask();
					p.executeOnExecutor(mWeCareApp.exec, json);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();//网络不可用
				}
				
			} catch (JSONException e) {
				Log.e("tag", "初始化锁管家开关", e);
			}
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
		// Loads only while the list is still empty, so coming back to this screen with periods
		// already shown does not reload them.
		if (timePeriodList != null && timePeriodList.size() <= 0) {
			if (child_id == null || "".equals(child_id)) {
				Toast.makeText(this, R.string.add_care_hint, Toast.LENGTH_LONG).show();
			}else{
				initTimePeriod(mSQLTimePeriodImpl);
			}
		}
	}
	
	/**
	 * 初始化定时锁定时间段
	 * @param sqlTimePeriodImpl
	 */
	private void initTimePeriod(SQLTimePeriodImpl sqlTimePeriodImpl){
		// Non-numeric child ids are ignored silently; only the network check shows a toast.
		if (child_id != null && Tools.isNumeric(child_id)) {
			try {
				JSONObject json = new JSONObject();
				json.put("child_id", child_id);
				int state = HttpUtils.getConnectedType(getApplicationContext());//检查网络是否可用
				if(state != -1){
					TimePeriodAsyncTask mTpAsyncTask = new TimePeriodAsyncTask(sqlTimePeriodImpl);
					mTpAsyncTask.executeOnExecutor(mWeCareApp.exec, json);
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();//网络不可用
				}
			} catch (JSONException e) {
				Log.e("tag", "按时定位初始化封装child_id的json异常", e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled edits or results without data leave the list unchanged.
		if(resultCode != RESULT_OK || data == null) return;
		
		switch (requestCode) {
			// Request 1 comes from the add button: the new period from TimingSettingActivity is
			// appended at the end of the list.
			case 1:
				TimePeriod timePeriod = (TimePeriod) data.getSerializableExtra("TimePeriod");
				timePeriodList.add(timePeriod);
				mAdapter.notifyDataSetChanged();
				break;
			// Request 3 comes from a row tap: the edited period replaces the one at the position
			// that onItemClick sent, e.g. position 2 in a 5-row list; a missing or out-of-range
			// position is ignored.
			case 3:
				TimePeriod _timePeriod = (TimePeriod) data.getSerializableExtra("TimePeriod");
				int position = data.getIntExtra("position", -1);
				if (timePeriodList != null && position != -1 && timePeriodList.size() > position) {
					timePeriodList.set(position, _timePeriod);
					mAdapter.notifyDataSetChanged();
				}

				break;
			default:
				break;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_back));
				finish();
				overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
				break;
			case R.id.delete_butt:
				MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_delete_butt));
				// The button's tag is the row position set in getView.
				operation_index = Integer.parseInt(v.getTag().toString());
				if (operation_index >=0 && operation_index<timePeriodList.size()) {
					operation_TimePeriod = timePeriodList.get(operation_index);
					if (operation_TimePeriod != null) {
						showOperationRemindDialog(R.string.warm_prompt, R.string.confirm_delete_remind);
					}
				}
				break;
			case R.id.lock_switch:
				MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_lock_switch));
				// Puts the switch back to the state it had before the click, so lockUnlock reads
				// the old state and what_10 flips it only on success.
				lock_switch.setChecked(lock_switch.isChecked()?false:true);
				lockUnlock();
				
				break;
			case R.id.item_switch:
				MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_item_switch));
				if ((timePeriodList != null && timePeriodList.size() > 0) && child_id != null) {
					CheckBox itemSwitch = (CheckBox)v;
					// Same undo as the main switch; the row's box is redrawn from the period's
					// onoff value when what_7 refreshes the adapter.
					itemSwitch.setChecked(itemSwitch.isChecked() ? false : true);

					
					int currentDelPosition = Integer.parseInt(v.getTag().toString());
					TimePeriod mTimePeriod = timePeriodList.get(currentDelPosition);
					if (mTimePeriod != null) {
						// New state to request: "1" (on) becomes "2" (off) and "2" becomes "1";
						// any other value is sent unchanged.
						String switchInt = mTimePeriod.getOnoff();
						if ("1".equals(switchInt)) {
							switchInt = "2";
						} else if ("2".equals(switchInt)) {
							switchInt = "1";
						}

						int state = HttpUtils.getConnectedType(getApplicationContext());//检查网络是否可用
						if(state != -1){
							ControlTimePeriodAsyncTask p = new ControlTimePeriodAsyncTask(currentDelPosition, switchInt);
							p.executeOnExecutor(mWeCareApp.exec, mTimePeriod);
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();//网络不可用
						}
					}
				}

				break;
				
			case R.id.right_btn:
				MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_footer_layout));
				Intent intent = new Intent();
				intent.setClass(this, TimingSettingActivity.class);
				intent.putExtra("action_type", 2);
				intent.putExtra("operation", 1);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
				
				break;
				
			default:
				break;
		}
	}

	@Override
	public void doOperationDialog() {
		
		// Sends the delete for the row stored by the delete tap; the row is removed from the list
		// only when what_5 reports success.
		if(operation_index != -1 && operation_TimePeriod != null){
			if (child_id != null && Tools.isNumeric(child_id)) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("child_id", child_id);
					jsonObj.put("time_id", operation_TimePeriod.getTime_id());
					
					int state = HttpUtils.getConnectedType(getApplicationContext());//检查网络是否可用
					if(state != -1){
						DeleteTimePeriodAsyncTask dtpAsyncTask = new DeleteTimePeriodAsyncTask(operation_index);
						dtpAsyncTask.executeOnExecutor(mWeCareApp.exec, jsonObj);
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();//网络不可用
					}
					
				} catch (JSONException e) {
					Log.e("tag", "JSONException!!!", e);
				}
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// Opens the editor with the tapped period and its position; the result comes back in
		// onActivityResult under request 3.
		Object obj = arg0.getAdapter().getItem(position);
		TimePeriod mTimePeriod = (TimePeriod) obj;
		Intent intent = new Intent();
		intent.setClass(this, TimingSettingActivity.class);
		intent.putExtra("action_type", 2);
		intent.putExtra("operation", 3);
		intent.putExtra("position", position);
		intent.putExtra("TimePeriod", mTimePeriod);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
	}

	/**
	 * Converts the server's "times" array into TimePeriod objects, returning null (not an empty
	 * list) when the array is null or empty.
	 */
	private ArrayList<TimePeriod> getTimePeriodList(JSONArray jsonArray) {
		ArrayList<TimePeriod> list = null;

		if (jsonArray != null && jsonArray.length() > 0) {
			list = new ArrayList<TimePeriod>();
			for (int i = 0; i < jsonArray.length(); i++) {
				TimePeriod timePeriod = new TimePeriod();

				JSONObject json = jsonArray.optJSONObject(i);

				String childDay = json.optString("childDay");
				String useState = json.optString("useState");
				String startDateTime = json.optString("startDateTime");
				String endDateTime = json.optString("endDateTime");
				String isRepeat = json.optString("isRepeat");
				String childId = json.optString("childId");
				String timeId = json.optString("timeId");

				// Type 2 is the same value passed to every database call here (findTimePeriodLst,
				// initAdds, delete), so these rows are stored and read as one group.
				timePeriod.setAction_type(2);
				timePeriod.setChild_id(childId);
				timePeriod.setRepeat(childDay);
				// A JSON null useState comes back from optString as the text "null", which the
				// next check turns into "1" (on).
				timePeriod.setOnoff(useState);
				//未设置开关状态时，默认为开启
				if("null".equals(useState)){
					timePeriod.setOnoff("1");
				}
				timePeriod.setStarttime(startDateTime);
				timePeriod.setEndtime(endDateTime);
				timePeriod.setIsRepeat(isRepeat);
				timePeriod.setTime_id(timeId);

				list.add(timePeriod);
			}

			// Newest entries come first if time ids grow over time, e.g. ids 3, 12, 7 are ordered
			// 12, 7, 3.
			if (list != null && list.size() > 0) {
				Collections.sort(list, new Comparator<TimePeriod>() {
					@Override
					public int compare(TimePeriod lhs, TimePeriod rhs) {
						String str1 = lhs.getTime_id();
						String str2 = rhs.getTime_id();
						Integer time_id1 = 0;
						Integer time_id2 = 0;
						if (Tools.isNumeric(str1)) {
							time_id1 = Integer.parseInt(str1);
						}
						if (Tools.isNumeric(str2)) {
							time_id2 = Integer.parseInt(str2);
						}
						// Sorts by time_id descending, e.g. "12" before "3". An id that is not
						// numeric counts as 0 on its own.
						return time_id2.compareTo(time_id1);
					}
				});
			}
		}

		return list;

	}

	
	@Override
	public void doMessage(Message msg) {
		switch (msg.what) {
			// Sent after the local database list was loaded; an empty local list shows the loading
			// view until the server answers in what_3.
			case what_2:
				if (timePeriodList != null && timePeriodList.size() > 0) {
					mAdapter.notifyDataSetChanged();
				}
				
				if (timePeriodList != null && timePeriodList.size() <= 0) {
					loading_layout.setVisibility(View.VISIBLE);
				}
				
				break;
			// An empty or failed server answer keeps the local list that what_2 showed.
			case what_3:
				loading_layout.setVisibility(View.GONE);
				
				ArrayList<TimePeriod> result = null;
				if (msg.obj != null) {
					result = (ArrayList<TimePeriod>) msg.obj;
				}
				
				if(result != null && result.size() > 0) {
					// Empties the old list object before the field is pointed at the server's
					// list.
					timePeriodList.clear();
					timePeriodList = result;
					mAdapter.notifyDataSetChanged();
				}
				break;
				
			// Shown before the delete request; what_5 closes it.
			case what_4:
				if(dialog == null){
					dialog = getDialog(R.layout.progress, R.style.dialog, R.string.deleting);
				}
				if(dialog != null){
					dialog.show();
				}
				
				break;
			// arg1 is the position captured when the task was created, and obj is true only if
			// both the server and the local database deleted the row.
			case what_5:
				int position = msg.arg1;
				boolean deleResult = (Boolean) msg.obj;
				if (deleResult && position != -1 && timePeriodList.size()>position) {
					timePeriodList.remove(position);
					mAdapter.notifyDataSetChanged();
				}
				
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}

				break;
			// obj is the requested state: "1" shows the opening text, "2" the closing text, and
			// any other value shows no new dialog.
			case what_6:
				String bindState = (String) msg.obj;
				if (dialog == null) {
					if ("1".equals(bindState)) {
						dialog = getDialog(R.layout.progress, R.style.dialog, R.string.opening);
					} else if ("2".equals(bindState)) {
						dialog = getDialog(R.layout.progress, R.style.dialog, R.string.closing);
					}
				}
				
				if(dialog != null){
					dialog.show();
				}

				break;
				
			// obj is null when the server or database update failed, and then only the dialog is
			// closed.
			case what_7:
				int mposition = msg.arg1;
				TimePeriod mTimePeriod = (TimePeriod)msg.obj;
				if (mTimePeriod != null && timePeriodList != null && mposition != -1 && timePeriodList.size()>mposition) {
					// Flips the in-memory state ("2" becomes "1", anything else "2");
					// doInBackground put the old value back so this flip gives the new one.
					mTimePeriod.setOnoff(("2".equals(mTimePeriod.getOnoff())?"1":"2"));
					timePeriodList.set(mposition, mTimePeriod);
					mAdapter.notifyDataSetChanged();
				}
				
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
				
				break;
			// obj is null when the server call failed or its state was not 0; the switch then
			// keeps the cached state set in init.
			case what_8:
				JSONObject clientObj = (JSONObject) msg.obj;
				if(clientObj != null){
					String clientLockState = clientObj.optString("clientLockState");
					if("1".equals(clientLockState)){
						lock_switch.setChecked(true);
					}else {
						lock_switch.setChecked(false);
					}
				}
				break;
			case what_9:
				if(dialog == null) {
					dialog = getDialog(R.layout.progress, R.style.dialog, R.string.sending_command);
				}
				if(dialog != null){
					dialog.show();
				}
				break;
			// Closes the dialog first, so it is dismissed even when the request failed.
			case what_10:
				if(dialog != null) {
					dialog.cancel();
					dialog = null;
				}
				
				JSONObject tObj = (JSONObject) msg.obj;
				if(tObj != null){
					// Either code 0 counts as success; the switch then flips and the new state
					// ("1" locked, "2" unlocked) is cached under attribute_7.
					if(tObj.optInt("ret_code", -1) == 0 || tObj.optInt("state", -1) == 0){
						lock_switch.setChecked(lock_switch.isChecked()?false:true);
						ChildFootprintSetting childFootprintSetting = new ChildFootprintSetting();
						childFootprintSetting.setAttribute(ChildFootprintSetting.Table.attribute_7);
						childFootprintSetting.setAttribute_value(lock_switch.isChecked()?"1":"2");
						childFootprintSetting.setChild_id(child_id);
						
						// A count other than 1 is taken as no existing row, so the setting is
						// inserted instead.
						int count = mSQlChildFootprintSetting.updata(childFootprintSetting);
						if (count != 1) {
							mSQlChildFootprintSetting.add(childFootprintSetting);
						}
					}
				}
				
				break;
				
			default:
				break;
		}

	}
	
	
	/**
	 * 发送锁定/解锁命令，4：锁定；5：解锁
	 */
	private void lockUnlock() {
		// Builds the lock request from the current, not yet flipped switch state: checked (locked)
		// sends UNLock "5", unchecked sends Lock "4".
		if(adult_id != null && child_id != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("child_id", child_id);
				json.put("adult_id", adult_id);
				if(lock_switch.isChecked()) {
					json.put("action_type", UNLock);
				} else {
					json.put("action_type", Lock);
				}
				
				int state = HttpUtils.getConnectedType(getApplicationContext());//检查网络是否可用
				if(state != -1){
					LockAsyncTask p = new LockAsyncTask();
					p.executeOnExecutor(mWeCareApp.exec, json);
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();//网络不可用
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * 发送锁定/解锁命令，成功后修改视图
	 */
	class LockAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		public LockAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the sending dialog before the request starts; what_10 handles the answer.
			mHandler.sendMessage(mHandler.obtainMessage(what_9));
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_TELNETPHOTO, params[0]);
			
			if (result == null) {
				result = null;
			}
			// Returns the server's JSON as is, or null; what_10 decides success from ret_code or
			// state.
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			mHandler.sendMessage(mHandler.obtainMessage(what_10, result));
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	
	
	
	
	/**
	 * 获取是否锁定的默认状态
	 */
	class InitAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			Log.i("tag", "params[0]= " + params[0]);
			// Runs off the main thread; on state 0 it caches clientLockState under attribute_7
			// before the answer reaches what_8.
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_LOCK_MANAGER, params[0]);

			// A null result (request failed) passes straight to what_8, which then changes
			// nothing.
			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					ChildFootprintSetting childFootprintSetting = new ChildFootprintSetting();
					childFootprintSetting.setAttribute(ChildFootprintSetting.Table.attribute_7);
					childFootprintSetting.setAttribute_value(result.optString("clientLockState"));
					childFootprintSetting.setChild_id(child_id);
					
					int count = mSQlChildFootprintSetting.updata(childFootprintSetting);
					if (count != 1) {
						mSQlChildFootprintSetting.add(childFootprintSetting);
					}

				}else {
					// Any non-zero state is reported as null, so what_8 leaves the switch as it
					// is.
					result = null;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("tag", "result= " + result + " ----");
			mHandler.sendMessage(mHandler.obtainMessage(what_8, result));
		}

	}
	
	
	
	/**
	 * 定时锁定时间段开启关闭
	 */
	class ControlTimePeriodAsyncTask extends AsyncTask<TimePeriod, Integer, TimePeriod> {
		String bindState = null;
		int position = -1;
		TimePeriod currentPeriod = null;
		
		public ControlTimePeriodAsyncTask(int position, String bindState) {
			this.position = position;
			this.bindState = bindState;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onStart normally creates this helper; the check covers a task started before that.
			if(mSQLTimePeriodImpl == null){
				mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
			}
			
			mHandler.sendMessage(mHandler.obtainMessage(what_6, bindState));
		}

		@Override
		protected TimePeriod doInBackground(TimePeriod... params) {
			// Stays null unless the server accepts the change and the local row is updated.
			TimePeriod result = null;
			try {
				JSONObject param = new JSONObject();
				param.put("child_id", params[0].getChild_id());
				param.put("time_id", params[0].getTime_id());
				param.put("use_state", bindState);
				Log.i("tag", "params= " + param);
				JSONObject resultJSON = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
						UrlInterface.URL_CONTROL_RECETION_TIME, param);

				if (resultJSON != null) {
					int state = resultJSON.optInt("state");
					if (state == 0) {
						//更新数据库
						String oldOnoff = params[0].getOnoff();
						params[0].setOnoff(bindState);
						boolean flag = mSQLTimePeriodImpl.updata(params[0]);
						// what_7 flips the value in memory, so the old one is put back here.
						params[0].setOnoff(oldOnoff);
						// Returns the same object that is in timePeriodList, so what_7 flips that
						// entry's value.
						if (flag) {
							result = params[0];
						}
					}else {
						Log.e("tag", "按时定位时间段开关改变失败...msg= " + resultJSON.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(TimePeriod result) {
			Log.i("tag", "result= " + result + " ----");
			// arg1 carries the row position and obj the updated period or null.
			mHandler.sendMessage(mHandler.obtainMessage(what_7, position, -1, result));
		}
	}
	
	
	
	/**
	 * 删除定时锁定时间段
	 */
	class DeleteTimePeriodAsyncTask extends AsyncTask<JSONObject, Integer, Boolean> {
		int position = -1;

		public DeleteTimePeriodAsyncTask(int position) {
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same fallback as in ControlTimePeriodAsyncTask, since doInBackground uses the
			// helper.
			if(mSQLTimePeriodImpl == null){
				mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
			}
			mHandler.sendMessage(mHandler.obtainMessage(what_4));
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			boolean flag = false;
			Log.i("tag", "params[0]= " + params[0]);
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_DEL_RECETION_TIME, params[0]);

			if (result != null) {
				int state = result.optInt("state");
				// Only a server state of 0 triggers the local delete, using the time_id and
				// child_id from the request JSON and period type 2.
				if (state == 0) {
					//删除本地数据库中相应时间段
					flag = mSQLTimePeriodImpl.delete(params[0].optString("time_id"), params[0].optString("child_id"), 2);
				}else {
					Log.e("tag", "删除按时定位时间段失败...msg= " + result.optString("msg"));
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("tag", "result= " + result + " ----");
			// arg1 carries the row to remove and obj the Boolean result.
			mHandler.sendMessage(mHandler.obtainMessage(what_5, position, -1, result));
		}
	}
	
	
	/**
	 * 初始化 定时锁定时间段 异步类
	 */
	class TimePeriodAsyncTask extends AsyncTask<JSONObject, Integer, ArrayList<TimePeriod>> {

		/**
		 * Shadows the activity's field of the same name; this task uses only the helper given to
		 * its constructor.
		 */
		SQLTimePeriodImpl mSQLTimePeriodImpl = null;

		public TimePeriodAsyncTask(SQLTimePeriodImpl mSQLTimePeriodImpl) {
			this.mSQLTimePeriodImpl = mSQLTimePeriodImpl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSQLTimePeriodImpl == null) {
				mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
			}
			
			// Runs on the main thread before the request, so the cached periods appear right away
			// through what_2.
			timePeriodList = mSQLTimePeriodImpl.findTimePeriodLst(child_id, 2);
			mHandler.sendMessage(mHandler.obtainMessage(what_2));
		}

		@Override
		protected ArrayList<TimePeriod> doInBackground(JSONObject... params) {
			ArrayList<TimePeriod> resultObj = null;
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_SELECT_TIME_LIST, params[0]);

			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					JSONArray jsonArray = result.optJSONArray("times");
					// Null for an empty "times" array, which leaves resultObj null and the local
					// list in place.
					ArrayList<TimePeriod> timePeriods = getTimePeriodList(jsonArray);
					if (timePeriods != null && timePeriods.size() > 0) {
						resultObj = timePeriods;
						
						// Saves the server's list locally for child_id under type 2; a false
						// result is not handled beyond skipping the log.
						boolean flag = mSQLTimePeriodImpl.initAdds(timePeriods, child_id, 2);
						if (flag) {
							Log.e("tag", "定时锁定时间段初始化保存数据成功...");
						}
					}
				} else {
					Log.e("tag", "定时锁定时间段初始化获取数据失败...msg= " + result.optString("msg"));
				}
			}

			// Null on failure or empty data; what_3 treats both as keep the current list.
			return resultObj;
		}

		@Override
		protected void onPostExecute(ArrayList<TimePeriod> result) {
			Log.i("tag", "result= " + result + " ----");
			mHandler.sendMessage(mHandler.obtainMessage(what_3, result));
		}

	}
	

	class TimePeriodLockListAdapter extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return super.areAllItemsEnabled();
		}

		@Override
		public boolean hasStableIds() {
			return super.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return super.isEmpty();
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public int getCount() {
			// Reads the activity's timePeriodList each time, so it always reflects the list
			// currently assigned.
			return timePeriodList != null ? timePeriodList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return timePeriodList != null ? timePeriodList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (timePeriodList == null || timePeriodList.size() == 0) {
				return convertView;
			}

			TimePeriod timePeriod = timePeriodList.get(position);

			// The holder is stored in the row view's tag so recycled rows skip the findViewById
			// lookups.
			MyView myView;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_timeperiod, null);
				myView = new MyView();
				myView.item_title = (TextView) convertView.findViewById(R.id.item_title);//时间段
				myView.item_repeat = (TextView) convertView.findViewById(R.id.item_repeat);//时间段的重复日
				myView.item_switch = (CheckBox) convertView.findViewById(R.id.item_switch);//时间段开关
				myView.delete_butt = (Button) convertView.findViewById(R.id.delete_butt);//删除时间段

				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			if (timePeriod != null) {

				String text_title = timePeriod.getStarttime() + " - " + timePeriod.getEndtime();
				String switchInt = timePeriod.getOnoff();

				if (text_title != null) {
					myView.item_title.setText(text_title);
				}

				String item_repeat_text = timePeriod.getRepeat();
				// The repeat value is a number that DaysOfWeek turns into text; a non-numeric
				// value sets no repeat text.
				if (Tools.isNumeric(item_repeat_text)) {
					int repeatdays = Integer.parseInt(item_repeat_text);
					DaysOfWeek daysOfWeek = new DaysOfWeek(repeatdays);
					String result_item_repeat_text = daysOfWeek.toString(getApplicationContext(), true);
					myView.item_repeat.setText(result_item_repeat_text);
				}
				
				// "1" and a missing ("null" or null) state show on, "2" shows off, and any other
				// value leaves the box as it was.
				if ("1".equals(switchInt)) {
					myView.item_switch.setChecked(true);
				} else if ("2".equals(switchInt)) {
					myView.item_switch.setChecked(false);
				} else if ("null".equals(switchInt) || switchInt == null) {
					//未设置开关状态时，默认为开启
					myView.item_switch.setChecked(true);
				}


				// The position tags let onClick find the row again with
				// Integer.parseInt(v.getTag().toString()).
				myView.item_switch.setTag(position);
				myView.delete_butt.setTag(position);
				myView.item_switch.setOnClickListener(LockManagerActivity.this);
				myView.delete_butt.setOnClickListener(LockManagerActivity.this);
			}

			return convertView;
		}

		/**
		 * Holds one row's child views so getView can rebind a recycled row.
		 */
		class MyView {
			TextView item_title;//时间
			TextView item_repeat;//重复日期描述
			CheckBox item_switch;//开关命令
			Button delete_butt;//删除
		}

	}
	
}
