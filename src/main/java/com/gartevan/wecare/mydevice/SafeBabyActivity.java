/*
 * Shows the logged-in adult's bound child terminals in a list. The user can pick one as the
 * app-wide current terminal, rename or unbind it, or open screens to add one by form or by scan.
 * The list lives in terminalList, which the inner TerminalAdapter reads directly, so each change
 * to that field is followed by notifyDataSetChanged. Data comes from the server through the inner
 * AsyncTasks, is mirrored into the local SQLTerminalImpl store, and is read back from that store
 * when there is no connection. The tasks report progress and results by posting the what_* codes
 * to mHandler, and doMessage updates the views for each code.
 */
package com.gartevan.wecare.mydevice;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.database.SQLTerminalImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.StrCheckTools;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.zxing.MipcaActivityCapture;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeBabyActivity extends WeCareActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	ImageButton back;

	TextView title;

	Button addBtt;

	TextView baby_prompt;

	ListView terminalListView;

	TerminalAdapter terminalAdapter;

	LinearLayout loading_layout = null;

	RelativeLayout head_layout;

	PopupWindow popupwindow;

	ArrayList<Terminal> terminalList = null;

	SharedPreferences sharedPreferences = null;

	SQLTerminalImpl mSQLTerminalImpl = null;

	String adult_id = null;

	/**
	 * Row position and terminal recorded by the last delete or nickname button press;
	 * doOperationDialog and showNicknameDialog act on these, with -1 or null meaning nothing is
	 * chosen.
	 */
	private int operation_index = -1;
	private Terminal operation_Terminal = null;

	/**
	 * Set in onActivityResult for any RESULT_OK so that the next onStart skips its reload once;
	 * onStart clears it again.
	 */
	private boolean isActivityResult = false;

	/**
	 * Message codes handled in doMessage: 2 and 3 bracket the list fetch, 6 and 7 bracket an
	 * unbind, and 8 carries a toast text.
	 */
	private final int what_2 = 2;
	private final int what_3 = 3;
	private final int what_4 = 4;
	private final int what_5 = 5;
	private final int what_6 = 6;
	private final int what_7 = 7;
	private final int what_tip = 8;

	/**
	 * Progress dialog for an unbind: created lazily on what_6 and cancelled and dropped on what_7,
	 * so each unbind builds a fresh one.
	 */
	Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safebaby);
		mSQLTerminalImpl = new SQLTerminalImpl(getApplicationContext());
		// adult_id stays null when no user_id is stored, and then neither the list fetch nor the
		// unbind can identify the adult; the list fetch is not sent at all.
		sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
		}
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.user_care);
		addBtt = (Button) findViewById(R.id.add);
		baby_prompt = (TextView) findViewById(R.id.baby_prompt);
		// The empty prompt and the loading view start hidden; doMessage decides when to show them.
		baby_prompt.setVisibility(View.GONE);
		terminalListView = (ListView) findViewById(R.id.listView);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.GONE);
		terminalListView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		addBtt.setOnClickListener(this);
		// The adapter reads this field rather than holding its own copy, so a reload can swap in a
		// new list object and only needs notifyDataSetChanged.
		terminalList = new ArrayList<Terminal>();
		terminalAdapter = new TerminalAdapter(this);
		terminalListView.setAdapter(terminalAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The reload is skipped when returning from a successful add, since onActivityResult
		// already refreshed the list, and also when rows are already shown. An empty list is
		// fetched from the server when a connection exists, otherwise from the local store.
		if (isActivityResult || terminalList == null
				|| terminalList.size() > 0) {
			isActivityResult = false;
			baby_prompt.setVisibility(View.GONE);
		} else if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
			try {
				if (adult_id != null) {
					JSONObject json = new JSONObject();
					json.put("adult_id", adult_id);
					if (HttpUtils
							.getConnectedType(SafeBabyActivity.this
									.getApplicationContext()) != -1) {
						new TerminalsAsyncTask().executeOnExecutor(
								mWeCareApp.exec, json);
					} else {
						Toast.makeText(SafeBabyActivity.this
								.getApplicationContext(), getString(
								R.string.network_unavailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 从本地数据库取数据设置适配器
			ArrayList<Terminal> list = mSQLTerminalImpl.findTerminalList();
			// An empty or null local result leaves the list as it is.
			if (list != null && list.size() > 0) {
				terminalList = list;
				terminalAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same closing animation as the back button.
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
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
	}

	// 更新宝贝终端列表
	private void requestTerminalList() {
		// Shows the local copy first so the list changes at once, then asks the server for a fresh
		// list whose result arrives as what_3; the rename task calls this after a successful alias
		// update.
		if (terminalList != null) {
			// 从本地数据库取数据设置适配器
			ArrayList<Terminal> list = mSQLTerminalImpl.findTerminalList();
			if (list != null && list.size() > 0) {
				terminalList = list;
				terminalAdapter.notifyDataSetChanged();
			}
			try {
				if (adult_id != null) {
					JSONObject json = new JSONObject();
					json.put("adult_id", adult_id);
					if (HttpUtils
							.getConnectedType(SafeBabyActivity.this
									.getApplicationContext()) != -1) {
						new TerminalsAsyncTask().executeOnExecutor(mWeCareApp.exec ,json);
					} else {
						Toast.makeText(SafeBabyActivity.this
								.getApplicationContext(), getString(
								R.string.network_unavailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,getString(R.string.SafeBabyActivity_back));	
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.add:
			MobclickAgent.onEvent(this,getString(R.string.SafeBabyActivity_add));	
			// The add button toggles the drop-down. A second press dismisses and discards it;
			// otherwise a new popup is built each time and shown under the header, shifted right
			// by half the screen width to match its half-screen width.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(head_layout, mScreenWidth / 2, 0);
			}
			break;
		case R.id.delete_butt:
			// 如果列表为空，直接返回
			if (terminalList == null || terminalList.size() <= 0)
				break;
			// 记录要删除的Item的位置
			View delete_butt = v;
			// Row buttons carry their list position as a tag, set in TerminalAdapter.getView, so
			// for example tag 2 selects terminalList.get(2).
			operation_index = Integer.parseInt(delete_butt.getTag().toString());
			operation_Terminal = terminalList.get(operation_index);
			if (operation_index == -1 || operation_Terminal == null)
				break;
			// 删除提示窗口
			showOperationRemindDialog(R.string.warm_prompt,
					R.string.confirm_delete_remind);
			break;
		case R.id.nickname_butt:
			// 如果列表为空，直接返回
			if (terminalList == null || terminalList.size() <= 0)
				break;
			// 记录要修改昵称的Item的位置
			View nickname_butt = v;
			operation_index = Integer
					.parseInt(nickname_butt.getTag().toString());
			operation_Terminal = terminalList.get(operation_index);
			if (operation_index == -1 || operation_Terminal == null)
				break;
			// 昵称编辑窗口
			showNicknameDialog();
			break;
		case R.id.add_terminal: // 添加宝贝
			MobclickAgent.onEvent(this,getString(R.string.SafeBabyActivity_add_terminal));	
			intent.setClass(SafeBabyActivity.this, AddSafeBabyActivity.class);
			// Both add paths use request code 1, so onActivityResult handles a form add and a
			// scanned add the same way.
			startActivityForResult(intent, 1);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;

		case R.id.richscan: // 扫码添加宝贝
			MobclickAgent.onEvent(this,getString(R.string.SafeBabyActivity_richscan));	
			intent.setClass(SafeBabyActivity.this, MipcaActivityCapture.class);
			startActivityForResult(intent, 1);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		default:
			break;
		}
	}

	// 删除终端dialog 确定点击
	@Override
	public void doOperationDialog() {
		// Does nothing unless a delete button press has recorded a row.
		if (operation_index == -1 || operation_Terminal == null)
			return;
		if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
			// Marks the terminal with bind state "2", the same value the task sends as use_state,
			// before the object goes to the task and later to the local update.
			operation_Terminal.setBindState("2");
			// The row index travels with the task and comes back as arg1 of what_7, where that
			// position is removed from the list.
			new DelTerminalAsyncTask(operation_index).executeOnExecutor(mWeCareApp.exec ,operation_Terminal);
		} else {
			Toast.makeText(SafeBabyActivity.this.getApplicationContext(),
					getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 昵称编辑对话框
	public void showNicknameDialog() {
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		View layout = inflaterDl.inflate(R.layout.nickname_edit, null, false);

		final EditText txtNickname = (EditText) layout
				.findViewById(R.id.edit_nickname);
		if (operation_Terminal != null
				&& operation_Terminal.getTerminal_alias() != null) {
			// Prefills the current alias and places the cursor at its end.
			String texts = operation_Terminal.getTerminal_alias();
			txtNickname.setText(texts);
			txtNickname.setSelection(texts.length());
		}

		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(layout);
		dialog.show();

		Button cancel_btn = (Button) layout.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// 确定
		Button confirm_btn = (Button) layout.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				String nicknameStr = txtNickname.getText().toString();
				int length = 0;
				try {
					// Length is counted in GB2312 bytes, where a Chinese character takes two
					// bytes, so the limit of 20 allows for example 10 Chinese characters or 20
					// Latin letters; if encoding throws, length stays 0 and this check passes.
					length = nicknameStr.getBytes("GB2312").length;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (length > 20) {
					String tipStr = getString(R.string.tip_langth);
					// The too-long tip is posted as what_tip and shown as a toast by doMessage.
					Message.obtain(mHandler, what_tip, tipStr).sendToTarget();
					return;
				}
				// Checks run in order: byte length, then empty or blank text, then
				// StrCheckTools.checkChinese; only text that passes all three is sent to the
				// server.
				if (nicknameStr == null || nicknameStr.equals("")
						|| nicknameStr.trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.tip_no_empty, Toast.LENGTH_LONG).show();
				} else {
					if (!StrCheckTools.checkChinese(nicknameStr)) {
						Toast.makeText(getApplicationContext(),
								R.string.tip_teshuzifu, Toast.LENGTH_LONG)
								.show();
					} else {
						// 网络请求
						try {
							JSONObject jsonObj = new JSONObject();
							// child_id is sent as a string; UpdateAliasAsyncTask reads it back
							// with getInt, which org.json parses from the string form.
							jsonObj.put("child_id", String
									.valueOf(operation_Terminal
											.getTerminal_id()));
							jsonObj.put("device_alias", nicknameStr);
							Log.d("json", jsonObj.toString());
							new UpdateAliasAsyncTask(getApplicationContext())
									.executeOnExecutor(mWeCareApp.exec, jsonObj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	// 初始化下拉菜单
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(
				R.layout.popview_add_terminal, null, false);
		LinearLayout popview = (LinearLayout) customView
				.findViewById(R.id.popview);
		popview.setPadding(0, 0, 0, 91);
		// 创建PopupWindow实例,宽度为屏幕的一半,高度自适应
		popupwindow = new PopupWindow(customView, mScreenWidth / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationRLSliding);
		popupwindow.setOutsideTouchable(false);
		// A focusable popup receives touches and the back key, so it can be closed without
		// touching outside.
		popupwindow.setFocusable(true);
		popupwindow.update();
		// 监听PopupWindow消失事件
		popupwindow.setOnDismissListener(new MyOnDismissListener());
		// 自定义view添加触摸事件
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content dismisses it and clears the field. Returning
				// false lets the touch continue to the row views, whose click listener is this
				// activity.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		// 下拉布局内一级菜单的点击响应处理
		RelativeLayout add_terminal = (RelativeLayout) customView
				.findViewById(R.id.add_terminal);
		RelativeLayout richscan = (RelativeLayout) customView
				.findViewById(R.id.richscan);
		// Both menu rows go to this activity's onClick, to the add_terminal and richscan cases.
		add_terminal.setOnClickListener(this);
		richscan.setOnClickListener(this);
	}

	// PopupWindow消失时的处理
	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
			}
		}
	}

	// 列表点击事件（更改终端宝贝）
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped terminal becomes the app-wide current one and the screen closes with the back
		// animation; a null item is ignored.
		Object obj = parent.getAdapter().getItem(position);
		Terminal mTerminal = (Terminal) obj;
		if (mTerminal != null) {
			mWeCareApp.setTerminal(mTerminal);
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with a "state" extra of 0 reloads the list; isActivityResult is
		// still set for any RESULT_OK, even when no reload follows.
		if (resultCode == RESULT_OK) {
			isActivityResult = true;
			switch (requestCode) {
			case 1:// 绑定宝贝返回
				int resultsa = data.getIntExtra("state", -1);
				if (resultsa == 0) {
					// After a successful add, the list is re-read from the local store and its
					// first entry becomes the current terminal; an empty store changes nothing.
					ArrayList<Terminal> list = mSQLTerminalImpl
							.findTerminalList();
					if (list != null && list.size() > 0) {
						mWeCareApp.setTerminal(list.get(0));
						if (terminalAdapter == null) {
							terminalList = list;
							terminalAdapter = new TerminalAdapter(this);
							terminalListView.setAdapter(terminalAdapter);
						} else {
							terminalList = list;
							terminalAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
			}
		}
	}

	class DelTerminalAsyncTask extends AsyncTask<Terminal, Integer, Boolean> {
		/**
		 * Position of the row being removed, handed back to doMessage through arg1 of what_7.
		 */
		int update_index = -1;

		public DelTerminalAsyncTask(int index) {
			update_index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSQLTerminalImpl == null) {
				mSQLTerminalImpl = new SQLTerminalImpl(getApplicationContext());
			}
			// what_6 brings up the deleting progress dialog before the network call starts.
			mHandler.sendMessage(mHandler.obtainMessage(what_6));
		}

		@Override
		protected Boolean doInBackground(Terminal... params) {
			try {
				JSONObject param = new JSONObject();
				// The unbind request sends use_state "2" for this child and the logged-in adult to
				// URL_BINDSTATE.
				param.put("child_id", String.valueOf(params[0].getTerminal_id()));
				param.put("adult_id", adult_id);
				param.put("use_state", "2");
				Log.v("tag", "SafeBabyActivity    params= " + param);
				JSONObject result = HttpUtils
						.postUrlEncodedFormEntityJson(
								SafeBabyActivity.this.getApplicationContext(),
								UrlInterface.URL_BINDSTATE, param);
				if (result != null) {

					int state = result.optInt("state");

					// The task succeeds only when the server returns state 0 and the local update
					// touches at least one row. A server error, a failed update, a null reply or a
					// JSON error all yield false.
					if (state == 0) {

						// 更新本地数据
						int flag = mSQLTerminalImpl.updata(params[0]);
						if (flag > 0) {
							return true;
						} else {
							Log.e("tag", "Terminal 更新数据库失败 ");
						}
					} else {
						Log.e("tag", "删除失败...msg= " + result.optString("msg"));
					}
				}
			} catch (JSONException e) {
				Log.e("tag", "JSONException", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.v("tag", "result= " + result + " ----");
			// arg1 carries the row index and obj the Boolean outcome; what_7 removes the row only
			// when the outcome is true and the index is not -1.
			mHandler.sendMessage(mHandler.obtainMessage(what_7, update_index,
					-1, result));
		}
	}

	class TerminalsAsyncTask extends
			AsyncTask<JSONObject, Integer, ArrayList<Terminal>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSQLTerminalImpl == null) {
				mSQLTerminalImpl = new SQLTerminalImpl(getApplicationContext());
			}
			// what_2 shows the loading view only while the list is empty, so a refresh over
			// existing rows runs without it.
			mHandler.sendMessage(mHandler.obtainMessage(what_2));
		}

		@Override
		protected ArrayList<Terminal> doInBackground(JSONObject... params) {
			Log.i("tag", "params[0]= " + params[0]);
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(), UrlInterface.URL_CHILDLIST,
					params[0]);
			// Returns null on any failure (no reply, non-zero state, failed local write) and an
			// empty list when the server reports no children, so doMessage can tell "keep what is
			// shown" apart from "clear it".
			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					// 获取宝贝集合
					JSONArray jsonArray = result.optJSONArray("childs");
					// 初始化数据集合
					ArrayList<Terminal> terminals = getTerminalList(jsonArray);
					if (terminals != null && terminals.size() > 0) {
						// initAdds writes the fetched terminals into the local store; the list is
						// returned only when that write succeeds.
						boolean flag = mSQLTerminalImpl.initAdds(terminals);
						if (flag) {
							Log.i("tag", "获取服务器数据到本地数据库成功...");
							return terminals;
						} else {
							Log.i("tag", "获取服务器数据到本地数据库失败...");
						}
					} else {
						// With no usable children from the server, this adult's local terminals
						// are deleted; any count from 0 up counts as success.
						int flag = mSQLTerminalImpl.deleteTerminal(adult_id);
						if (flag >= 0) {
							Log.i("tag", "获取服务器数据到本地数据库成功...");
							return new ArrayList<Terminal>();
						} else {
							Log.i("tag", "获取服务器数据到本地数据库失败...");
						}
					}
				} else {
					Log.e("tag", "msg= " + result.optString("msg"));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Terminal> result) {
			// Hands the result, possibly null, to the what_3 case of doMessage.
			mHandler.sendMessage(mHandler.obtainMessage(what_3, result));
		}
	}

	/**
	 * 将JSONArray数据集转为Terminal集合
	 */
	private ArrayList<Terminal> getTerminalList(JSONArray jsonArray) {
		// Stays null for a missing or empty array, which TerminalsAsyncTask treats the same as a
		// server report of no children.
		ArrayList<Terminal> list = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			list = new ArrayList<Terminal>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Terminal terminal = new Terminal();
				JSONObject json = jsonArray.optJSONObject(i);
				// optString yields "" for missing keys, which the date and id checks below treat
				// as absent.
				String login_id = json.optString("login_id");
				String use_state = json.optString("use_state");
				String create_time = json.optString("create_time");
				String lastModifyDate = json.optString("lastModifyDate");
				String child_number = json.optString("child_number");
				String child_user = json.optString("child_user");
				String provider_code = json.optString("provider_code");
				String terminal_imei = json.optString("child_code");
				String terminal_type_name = json.optString("device_name");
				String terminal_type = json.optString("device_type");
				String version_type = json.optString("version_type");
				String main_adult_id = json.optString("main_adult_id");
				String child_id = json.optString("child_id");
				String device_alias = json.optString("device_alias");
				String alias_changed = json.optString("alias_changed");
				String need_correct = json.optString("need_correct");
				terminal.setNeed_correct(need_correct);
				terminal.setAlias_changed(alias_changed);
				// 设置value
				terminal.setTerminal_name(login_id);

				terminal.setTerminal_type(terminal_type);
				terminal.setTerminal_type_name(terminal_type_name);
				terminal.setBindState(use_state);
				// An empty or literal "null" modification date falls back to create_time.
				if (lastModifyDate == null || "".equals(lastModifyDate)
						|| "null".equals(lastModifyDate)) {
					lastModifyDate = create_time;
				}

				// A dashed value is parsed as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss into epoch
				// milliseconds, and an all-digit value is kept as is. A date still empty after the
				// fallback becomes the current time. A dashed value matching neither format, or
				// other text, leaves the time unset.
				if (lastModifyDate != null && !"".equals(lastModifyDate)
						&& !"null".equals(lastModifyDate)) {
					if (lastModifyDate.contains("-")) {
						Date date = null;
						if (Tools.isYMDFormat(lastModifyDate)) {
							date = Tools.strToDate(lastModifyDate, "yyyy-MM-dd");
						} else if (Tools.isTimeFormat(lastModifyDate)) {
							date = Tools.strToDate(lastModifyDate,
									"yyyy-MM-dd HH:mm:ss");
						}
						if (date != null) {
							terminal.setTime(String.valueOf(date.getTime()));
						}
					} else if (Tools.isNumeric(lastModifyDate)) {
						terminal.setTime(lastModifyDate);
					}
				} else {
					Date date = new Date();
					terminal.setTime(String.valueOf(date.getTime()));
				}
				terminal.setTerminal_number(child_number);
				terminal.setTerminal_user(child_user);
				terminal.setProvider_code(provider_code);
				terminal.setTerminal_imei(terminal_imei);
				terminal.setVersion_type(version_type);
				terminal.setMain_adult_id(adult_id);
				terminal.setTerminal_alias(device_alias);
				// Only entries with a numeric child_id and use_state "1" are kept; for example, an
				// entry with use_state "2" after an unbind is left out of the list.
				if (Tools.isNumeric(child_id) && "1".equals(use_state)) {
					terminal.setTerminal_id(Integer.parseInt(child_id));
					list.add(terminal);
				}
				// Runs for every parsed entry, kept or not, so the current terminal can pick up
				// fresh fields.
				updateNowTerminal(terminal);// 更新到全局变量中

			}
		}
		// 根据时间排序
		if (list != null && list.size() > 0) {
			// Sorts newest first by numeric time. For times 1000 and 2000, compare returns
			// Long(2000).compareTo(1000) > 0, so 2000 comes first. If either time is not numeric,
			// both count as 0 and the pair compares equal.
			Collections.sort(list, new Comparator<Terminal>() {
				@Override
				public int compare(Terminal lhs, Terminal rhs) {
					String time0 = lhs.getTime();
					String time1 = rhs.getTime();
					Long milliscond0 = 0l;
					Long milliscond1 = 0l;
					if (Tools.isNumeric(time0) && Tools.isNumeric(time1)) {
						milliscond0 = Long.parseLong(time0);
						milliscond1 = Long.parseLong(time1);
					}
					return milliscond1.compareTo(milliscond0);
				}
			});
		}
		return list;
	}

	@Override
	public void doMessage(Message msg) {
		switch (msg.what) {
		case what_2:
			baby_prompt.setVisibility(View.GONE);
			if (terminalList != null && terminalList.size() <= 0)
				loading_layout.setVisibility(View.VISIBLE);
			break;
		case what_3:
			ArrayList<Terminal> result = (ArrayList<Terminal>) msg.obj;
			// A non-empty result keeps the current terminal if one is set and otherwise selects
			// the first entry. An empty list clears the current terminal. A null result leaves
			// both the list and the selection unchanged.
			if (result != null && result != null && result.size() > 0) {
				Terminal mTerminal = mWeCareApp.getTerminal();
				if (mTerminal == null) {
					mWeCareApp.setTerminal(result.get(0));
				}
				terminalList = result;
				terminalAdapter.notifyDataSetChanged();
			} else if (result != null) {
				mWeCareApp.setTerminal(null);
				terminalList = result;
				terminalAdapter.notifyDataSetChanged();
			}
			loading_layout.setVisibility(View.GONE);
			// The empty prompt reflects the list after this update, including a list that was kept
			// because the fetch returned null.
			if (terminalList == null || terminalList.size() <= 0) {
				baby_prompt.setVisibility(View.VISIBLE);
			} else {
				baby_prompt.setVisibility(View.GONE);
			}
			break;
		case what_6:
			// Reuses an existing dialog; otherwise one is built through getDialog with the
			// progress layout, dialog style and deleting text.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog,
						R.string.deleting);
			}
			if (dialog != null) {
				dialog.show();
			}
			break;
		case what_7:
			int update_index = msg.arg1;
			boolean result0 = (Boolean) msg.obj;
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// On success, the row at the index recorded when the button was pressed is removed.
			// The first remaining terminal then becomes current, or none when the list is now
			// empty.
			if (result0 && update_index != -1) {
				if (terminalList != null && terminalList.size() > 0) {
					// 更新内存数据
					terminalList.remove(update_index);
					// 刷新列表
					terminalAdapter.notifyDataSetChanged();
					if (terminalList.size() > 0) {
						baby_prompt.setVisibility(View.GONE);
						mWeCareApp.setTerminal(terminalList.get(0));
					} else {
						baby_prompt.setVisibility(View.VISIBLE);
						mWeCareApp.setTerminal(null);
					}
				}
			}
			break;
		case what_tip:
			String str = (String) msg.obj;
			Toast.makeText(SafeBabyActivity.this, str, Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新全局的宝贝
	 */
	private void updateNowTerminal(Terminal terminal) {
		Terminal tt = mWeCareApp.getTerminal();
		// Replaces the app-wide terminal with the freshly parsed copy only when the ids match, so
		// the current selection takes on new fields without a different terminal being selected.
		if (tt != null && tt.getTerminal_id() == terminal.getTerminal_id()) {
			mWeCareApp.setTerminal(terminal);
		}
	}

	class TerminalAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TerminalAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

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
			// Reads the outer terminalList on each call, so the count follows whatever list the
			// activity last assigned.
			return terminalList == null ? 0 : terminalList.size();
		}

		@Override
		public Object getItem(int position) {
			return terminalList == null ? null : terminalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (terminalList != null) {
				Terminal mSafeBaby = terminalList.get(position);
				MyView myView = null;
				// Inflated rows keep their looked-up child views in a MyView stored as the view
				// tag, and recycled rows reuse it instead of searching again.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_terminal, null);
					myView = new MyView();
					myView.textView = (TextView) convertView
							.findViewById(R.id.item_text);
					myView.selectItem = (TextView) convertView
							.findViewById(R.id.item_selected);
					myView.summary = (TextView) convertView
							.findViewById(R.id.summary);
					myView.delete_butt = (Button) convertView
							.findViewById(R.id.delete_butt);
					myView.nickname_butt = (Button) convertView
							.findViewById(R.id.nickname_butt);
					convertView.setTag(myView);
				} else {
					myView = (MyView) convertView.getTag();
				}
				if (mSafeBaby != null) {
					// 账户名称
					String text = mSafeBaby.getTerminal_name();
					// 昵称
					String alias = mSafeBaby.getTerminal_alias();
					mSafeBaby.getBindState();

					// 昵称
					if (alias != null && alias.length() > 0) {
						myView.textView.setText(alias);
					} else {
						myView.textView.setText("null");
					}
					if (text != null) {
						myView.summary.setText(text);
					} else {
						myView.summary.setText("null");
					}
					// Tags are reset on every bind because a recycled view may have shown another
					// position before.
					myView.delete_butt.setTag(position);
					myView.delete_butt.setOnClickListener(SafeBabyActivity.this);
					myView.nickname_butt.setTag(position);
					myView.nickname_butt
							.setOnClickListener(SafeBabyActivity.this);
					Terminal terminal = ((WeCareApp) getApplication())
							.getTerminal();
					// The check mark goes on the row whose account name equals the current
					// terminal's name; the match is by name, not by id.
					if (terminal != null
							&& terminal.getTerminal_name().equals(text)) {
						myView.selectItem.setVisibility(View.VISIBLE);
					} else {
						myView.selectItem.setVisibility(View.INVISIBLE);
					}
				}
			}

			return convertView;
		}

		class MyView {
			TextView textView;
			TextView summary;
			TextView selectItem;
			Button delete_butt;
			Button nickname_butt;
		}
	}

	class UpdateAliasAsyncTask extends
			AsyncTask<JSONObject, Integer, JSONObject> {
		/**
		 * Context used for the HTTP call in doInBackground.
		 */
		private Context mContext;

		public UpdateAliasAsyncTask(Context mContent) {
			mContext = mContent;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					mContext, UrlInterface.URL_UPDATE_ALIAS, params[0]);
			try {
				if (result != null) {
					int state = result.getInt("state");
					// On state 0, the current terminal's alias is updated in place if it is the
					// renamed one, and publishProgress then triggers a full reload. Other states
					// and exceptions end the task with no visible change.
					if (state == 0) {
						// 更新全局数据
						Terminal tt = mWeCareApp.getTerminal();
						try {
							if (tt != null && tt.getTerminal_id() == params[0]
									.getInt("child_id")) {
								tt.setTerminal_alias(params[0]
										.getString("device_alias"));
								mWeCareApp.setTerminal(tt);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						publishProgress();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// onProgressUpdate runs on the UI thread, so requestTerminalList can update the
			// adapter and start a new fetch from here.
			super.onProgressUpdate(values);
			// 从服务器中重新取得数据
			requestTerminalList();
		}
	}

}
