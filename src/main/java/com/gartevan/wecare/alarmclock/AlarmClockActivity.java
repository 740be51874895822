/*
 * Shows the alarm clocks of the current terminal and keeps them in step with a server through
 * Volley POST requests. Long-pressing a row asks to delete it, tapping a row opens
 * AlarmClockAddActivity to edit it, and the add button opens it empty while the list holds fewer
 * than six alarms. Rows tell the activity through the handler to save a row or to reload the list.
 * One field, type, records the last request sent, and onResponse and onErrorResponse use it to
 * choose the parser. Edited or new alarms come back through onActivityResult and are merged into
 * the list by id.
 */
package com.gartevan.wecare.alarmclock;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClockActivity extends WeCareActivity implements
		View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

	private ImageButton back;
	private TextView title;
	private RequestQueue mRequestQueue;
	private JsonPostRequest jsonPostRequest;
	private Dialog dialog;
	private RelativeLayout head_layout;
	private TextView addBtt;
	private ListView listView;
	/**
	 * Shared with the adapter and changed in place, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<AlarmClockBean> list = new ArrayList<AlarmClockBean>();
	private AlarmClockAdpater alarmClockAdpater;
	/**
	 * Set by a long-press or by a GETLIST handler message; parseUpdata and parseDetele act on
	 * whichever bean was set last.
	 */
	private AlarmClockBean currClockBean;
	private Terminal terminal;

	private String imei = null;
	private String personId = null;

	/**
	 * These codes serve both as request types and as handler message codes; a GETLIST message from
	 * the adapter saves a row rather than fetching the list.
	 */
	private final int GETLIST = 1;
	private final int UPDATA = 2;
	private final int DELETE = 3;

	/**
	 * Written by initData, deleteData and insertData just before requestData, so a later request
	 * changes how an earlier response is parsed.
	 */
	private int type;
	/**
	 * Static, so the two-second guard on the add button holds across instances of this activity.
	 */
	private static long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmclock);

		terminal = mWeCareApp.getTerminal();

		// With no terminal, imei and personId stay null and the list request goes out with an
		// empty map.
		if (terminal != null) {
			imei = terminal.getTerminal_imei();
			personId = terminal.getUser_id();
		}

		mRequestQueue = Volley.newRequestQueue(this);
		initTitle();

		// The list request is sent before the adapter exists; Volley delivers responses on the
		// main thread, so parseList cannot run until onCreate has returned and the adapter is set.
		initData();
		listView = (ListView) this.findViewById(R.id.alarmclock_list);

		// The adapter gets the handler so its rows can post save and reload messages.
		alarmClockAdpater = new AlarmClockAdpater(this, list, handler);

		listView.setAdapter(alarmClockAdpater);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				currClockBean = list.get(position);
				showDialog(currClockBean);
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AlarmClockActivity.this,
						AlarmClockAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", list.get(position));
				intent.putExtras(bundle);
				// Uses the same request code as adding; onActivityResult tells an edit from an add
				// only by the bean's id.
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 获取服务器列表
	 * */
	private void initData() {
		type = GETLIST;
		Map<String, String> map = new HashMap<String, String>();
		if (imei != null) {
			map.put("imei", imei);
		}
		requestData(UrlInterface.URL_ALARMCLOCK_LIST,
				map);
	}

	private void parseList(JSONObject result) {
		Log.i("闹钟数据列表", result.toString());
		JSONArray jsonArray;
		try {
			// If "alarms" is missing, getJSONArray throws before clear, so the old rows stay on
			// screen.
			jsonArray = result.getJSONArray("alarms");
			list.clear();
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobject = jsonArray.getJSONObject(i);
					AlarmClockBean alarmClockBean = new AlarmClockBean();
					// A key that is absent or null leaves that bean field unset.
					if (!jobject.isNull("id")) {
						alarmClockBean.setId(jobject.getString("id"));
					}

					if (!jobject.isNull("ringTime")) {
						alarmClockBean.setTime(jobject.getString("ringTime"));
					}

					if (!jobject.isNull("week")) {
						String week = jobject.getString("week");
						alarmClockBean.setBellWay(week);
					}

					if (!jobject.isNull("state")) {
						alarmClockBean.setOnOrOff(jobject.getString("state"));
					}
					list.add(alarmClockBean);
				}
			}
			alarmClockAdpater.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据请求
	 * */
	private void deleteData(String alarmId) {
		type = DELETE;
		Map<String, String> map = new HashMap<String, String>();
		if (alarmId != null) {
			map.put("id", alarmId);
		}

		requestData(UrlInterface.URL_ALARMCLOCK_DELETE,
				map);
	}

	/**
	 * On state "0", a value of "2" is kept and any other value is set to "1"; any other state only
	 * shows a failure toast.
	 */
	private void parseUpdata(JSONObject result) {
		try {
			if ("0".equals(result.getString("state"))) {
				if (null != currClockBean) {
					if ("2".equals(currClockBean.getOnOrOff())) {
						currClockBean.setOnOrOff("2");
					} else {
						currClockBean.setOnOrOff("1");
					}
					alarmClockAdpater.notifyDataSetChanged();
				}
			} else {
				ToastUtil.show(this,
						getResources().getString(R.string.alarmclock_fail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseDetele(JSONObject result) {
		try {
			if ("0".equals(result.getString("state"))) {
				// The bean is removed only if it is still in the list, so a list reloaded in the
				// meantime is left unchanged.
				if (null != list && list.size() > 0
						&& list.contains(currClockBean)) {
					list.remove(currClockBean);
					alarmClockAdpater.notifyDataSetChanged();
				}
			} else {
				ToastUtil.show(this,
						getResources().getString(R.string.alarmclock_fail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initTitle() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		addBtt = (TextView) findViewById(R.id.add);

		back.setOnClickListener(this);
		addBtt.setOnClickListener(this);
		// The progress dialog is built once and reused by every request.
		if (dialog == null) {
			dialog = getDialog(R.layout.progress, R.style.dialog,
					R.string.sending_command);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 for request 1 is handled. A bean whose id matches a row replaces it
		// at the same index; otherwise it is appended, and a bean with a null id is ignored.
		if (1 == requestCode && 2 == resultCode) {
			if (null != data) {
				AlarmClockBean alarmClockBean = (AlarmClockBean) data
						.getSerializableExtra("data");
				if (null != alarmClockBean.getId()) {
					for (int i = 0; i < list.size(); i++) {
						if (alarmClockBean.getId().equals(list.get(i).getId())) {
							list.remove(i);
							list.add(i, alarmClockBean);
							alarmClockAdpater.notifyDataSetChanged();
							return;
						}
					}
					list.add(alarmClockBean);
					alarmClockAdpater.notifyDataSetChanged();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * GETLIST saves the row at index msg.arg1 and makes it the current bean; UPDATA reloads the
	 * list from the server.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GETLIST:
				currClockBean = list.get(msg.arg1);
				insertData(list.get(msg.arg1));
				break;
			case UPDATA:
				initData();
				break;

			default:
				break;
			}

		};
	};

	private void showDialog(final AlarmClockBean alarmClockBean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.alarmclock_del));
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (list != null && list.size() > 0) {
							deleteData(alarmClockBean.getId());
						}
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		builder.show();
	}

	private void insertData(AlarmClockBean alarmClockBean) {
		type = UPDATA;
		Map<String, String> map = new HashMap<String, String>();
		if (alarmClockBean.getId() != null) {
			map.put("id", alarmClockBean.getId());
		}
		if (alarmClockBean.getBellWay() != null) {
			map.put("week", alarmClockBean.getBellWay());
		}

		// Every save sends ring "1" and an empty remark, whatever the bean holds.
		map.put("ring", "1");
		map.put("remark", "");

		if (alarmClockBean.getTime() != null) {
			// The time is held as a millisecond string and sent formatted; a non-numeric value
			// makes Long.parseLong throw NumberFormatException before any request is sent.
			map.put("ringTime",
					Tools.dateToStr(
							Long.parseLong(alarmClockBean.getTime()),
							"yyyy-MM-dd HH:mm:ss"));
		}
		if (alarmClockBean.getOnOrOff() != null) {
			map.put("state", alarmClockBean.getOnOrOff());
		}

		// These are put in even when null, because no terminal was present.
		map.put("imei", imei);
		map.put("personId", personId);

		Log.i("personId", "=======" + "personId" + "======" + personId);
		requestData(UrlInterface.URL_ALARMCLOCK_UPDATA,
				map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		case R.id.add:
			// Clicks at t and at t+1500 ms: the second is ignored and does not reset
			// lastClickTime, so a click at t+2000 ms goes through.
			if (System.currentTimeMillis() - lastClickTime >= 2000) {
				// At most six alarms: with six rows a toast is shown instead of opening the add
				// screen.
				if (list != null && list.size() < 6) {
					Intent intent = new Intent(this, AlarmClockAddActivity.class);
					startActivityForResult(intent, 1);
				} else {
					ToastUtil.show(this,
							getResources().getString(R.string.alarmclock_add_max));
				}
				lastClickTime = System.currentTimeMillis();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog and queues the POST, with this activity taking both the success
	 * and the error callback.
	 */
	private void requestData(String url, Map<String, String> map) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		jsonPostRequest = new JsonPostRequest(url, this, this, map);
		mRequestQueue.add(jsonPostRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			// Cancels queued requests whose tag is this activity, then stops the queue so no
			// callback reaches the destroyed activity through it.
			mRequestQueue.cancelAll(this);
			mRequestQueue.stop();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		ToastUtil.show(this,
				getResources().getString(R.string.alarmclock_fail));
		// A failed save reloads the list, so rows the user changed go back to the server's state.
		if (type == UPDATA) {
			initData();
		}
	}

	@Override
	public void onResponse(JSONObject result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		Log.i("闹钟接口返回数据", result.toString());
		// Routes by type, the kind of request sent last, not by anything in the response body.
		switch (type) {
		case GETLIST:
			parseList(result);
			break;
		case UPDATA:
			parseUpdata(result);
			break;
		case DELETE:
			parseDetele(result);
			break;
		default:

			break;
		}
	}
}
