/*
 * Shows, adds, edits, toggles and deletes the timed-location periods (action type 1) of the
 * current terminal. On start it fills the list from the local database through SQLTimePeriodImpl,
 * then refreshes it from the server in TimePeriodAsyncTask and hands that result back to the
 * database. Each network change runs in an AsyncTask whose onPreExecute and onPostExecute post
 * what codes to mHandler, and doMessage turns those codes into a loading view, a shared progress
 * dialog and list updates. Adding and editing happen in TimingSettingActivity, whose results come
 * back through onActivityResult. The adapter and every handler read the timePeriodList field, so
 * pointing that field at another list changes what is shown.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQLTimePeriodImpl;
import com.gartevan.wecare.lock.TimingSettingActivity;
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
 * Listens for clicks on the back and add buttons and on each row's switch and delete button, which
 * getView registers. It also listens for row clicks, which open a period for editing.
 */
public class OnTimeLocationActivity extends WeCareActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	ImageButton back = null;   //返回
	ListView timePeriodListView = null;   //显示列表
	LinearLayout loading_layout = null; //加载
	Button add = null; //添加时间段
	ArrayList<TimePeriod> timePeriodList = new ArrayList<TimePeriod>(); //数据
	JSONArray timePeriodJSONArray = null;
	/**
	 * Terminal id as text, set in onStart; while it is null, loading, toggling and deleting are
	 * all skipped.
	 */
	private String child_id = null;
	private TimePeriodAdpater mTimePeriodAdpater = null;
	SQLTimePeriodImpl mSQLTimePeriodImpl = null;
	/**
	 * Message codes that the tasks post and doMessage switches on: 2 load started, 3 server list
	 * arrived, 4 delete started, 5 delete finished, 6 toggle started, 7 toggle finished.
	 */
	private final int what_2 = 2;
	private final int what_3 = 3;
	private final int what_4 = 4;
	private final int what_5 = 5;
	private final int what_6 = 6;
	private final int what_7 = 7;
	/**
	 * Row of the pending deletion, set by the delete button's click and read later by
	 * doOperationDialog; -1 until a row is chosen.
	 */
	private int operation_index = -1;  //标志位
	private TimePeriod operation_TimePeriod = null;//保存timePeriod
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ontime_location);//载入界面
		inflate = LayoutInflater.from(this);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);  //动画
		//绑定控件
		back = (ImageButton) findViewById(R.id.back);
		timePeriodListView = (ListView) findViewById(R.id.timeperiod_listview);
		add = (Button) findViewById(R.id.add);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// Stays hidden until doMessage shows it for a server load that starts with an empty list.
		loading_layout.setVisibility(View.GONE);
		//监听
		back.setOnClickListener(this);
		timePeriodListView.setOnItemClickListener(this);
		add.setOnClickListener(this);
		
		mTimePeriodAdpater = new TimePeriodAdpater(OnTimeLocationActivity.this);
		//放置数据
		timePeriodListView.setAdapter(mTimePeriodAdpater);
		//数据库加载
		mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
	}
	@Override
	protected void onStart() {
		super.onStart();
		//获取终端
		Terminal terminal = mWeCareApp.getTerminal();
		if(terminal != null){
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		//数据处理
		if(timePeriodList != null && timePeriodList.size() <=0 ){
			if(child_id != null){
				//加载数据
				initTimePeriod(mSQLTimePeriodImpl);
			}else{
				Toast.makeText(getApplicationContext(), R.string.add_care_hint, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	* @Title: initTimePeriod
	* @Description: 按时定位初始化数据  
	* @param @param mSQLTimePeriodImpl 数据库操作类
	 */
	private void initTimePeriod(SQLTimePeriodImpl mSQLTimePeriodImpl) {
		// A non-numeric id skips both the local read and the server request.
		if(Tools.isNumeric(child_id)){
			// Cached rows of action type 1 are shown first, so the screen has data before the
			// server answers.
			ArrayList<TimePeriod> timePeriodLists = mSQLTimePeriodImpl.findTimePeriodLst(child_id, 1);
			if(timePeriodLists != null && timePeriodLists.size() > 0){
				// The adapter reads the timePeriodList field on every call, so pointing the field
				// at the new list is what changes the rows; notifyDataSetChanged then redraws
				// them.
				timePeriodList.clear();
				timePeriodList = timePeriodLists;
				mTimePeriodAdpater.notifyDataSetChanged();
			}
			try {
				JSONObject json = new JSONObject();
				json.put("child_id", child_id);
				// A connection type of -1 is treated as no network, and only the cached rows stay
				// on screen.
				if(HttpUtils.getConnectedType(getApplicationContext()) != -1){
					new TimePeriodAsyncTask().executeOnExecutor(mWeCareApp.exec, new JSONObject[]{json});
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Log.e("tag", "\u6309\u65f6\u5b9a\u4f4d\u521d\u59cb\u5316\u5c01\u88c5child_id\u7684json\u5f02\u5e38", e);
			}
		}
	}

	/**
	* @Title: getTimePeriodList
	* @Description: json转换成定位信息
	* @param @param timePeriodJSONArray  JSONArray参数
	* @return 按time_id降序排列的时间段列表
	 */
	private ArrayList<TimePeriod> getTimePeriodList(
			JSONArray timePeriodJSONArray) {
		// Called from TimePeriodAsyncTask.doInBackground, so it only builds a new list and touches
		// no view. It returns null for a null or empty array.
		ArrayList<TimePeriod> timePeriodLists = null;
		if(timePeriodJSONArray != null && timePeriodJSONArray.length() > 0){
			timePeriodLists = new ArrayList<TimePeriod>();
			for(int i =0 ;i< timePeriodJSONArray.length(); i++){
				TimePeriod timePeriod = new TimePeriod();
				JSONObject json = timePeriodJSONArray.optJSONObject(i);
				String childDay = json.optString("childDay");
				String useState = json.optString("useState");
				String startDateTime = json.optString("startDateTime");
				String endDateTime = json.optString("endDateTime");
				String  childId =json.optString("childId");
				String timeId = json.optString("timeId");
				String isRepeat = json.optString("isRepeat");
				// optString gives "" for a missing key, so a missing isRepeat becomes "2" and any
				// present value becomes "1".
				timePeriod.setIsRepeat((isRepeat == null || "".equals(isRepeat)) ? "2" : "1");
				
				timePeriod.setChild_id(childId);
				timePeriod.setAction_type(1);
				timePeriod.setRepeat(childDay);
				timePeriod.setOnoff(useState);
				// A JSON null useState comes out of optString as the text "null"; such periods
				// default to on.
				if("null".equals(useState)){
					timePeriod.setOnoff("1");//默认开
				}
				timePeriod.setStarttime(startDateTime);
				timePeriod.setEndtime(endDateTime);
				timePeriod.setTime_id(timeId);
				timePeriodLists.add(timePeriod);
			}
			if(timePeriodLists!=null &&timePeriodLists.size()>0){
				// Sorts by numeric time_id, largest first, and a non-numeric id counts as 0; for
				// example, ids "3", "12" and "x" end up in the order 12, 3, x.
				Collections.sort(timePeriodLists,new Comparator<TimePeriod>(){
					@Override
					public int compare(TimePeriod lhs, TimePeriod rhs) {
						String time_id1 = lhs.getTime_id();
						String time_id2 = rhs.getTime_id();
						Integer time_id01=0;
						Integer time_id02=0;
						if(Tools.isNumeric(time_id1)){
							time_id01=Integer.parseInt(time_id1);
						}
						if(Tools.isNumeric(time_id2)){
							time_id02=Integer.parseInt(time_id2);
						}
					
						return time_id02.compareTo(time_id01);
					}
				});
			}
		}
		return timePeriodLists;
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

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(OnTimeLocationActivity.this, getString(R.string.OnTimeLocationActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.add:
			MobclickAgent.onEvent(OnTimeLocationActivity.this, getString(R.string.OnTimeLocationActivity_add));
			intent.setClass(OnTimeLocationActivity.this, TimingSettingActivity.class);
			intent.putExtra("action_type", 1);
			intent.putExtra("operation", 1);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		// Row switch: the tag set in getView holds the row position.
		case R.id.item_switch:
			MobclickAgent.onEvent(OnTimeLocationActivity.this, getString(R.string.OnTimeLocationActivity_item_switch));
			if(timePeriodList != null && timePeriodList.size() > 0){
				if(child_id != null){
					CheckBox itemSwitch = (CheckBox) v;
					// The click has already flipped the CheckBox, so flipping it back keeps the
					// old state visible until the server confirms and what_7 redraws the row.
					itemSwitch.setChecked(!itemSwitch.isChecked());
					int currentDelPosition = Integer.parseInt(v.getTag().toString());
					TimePeriod mTimePeriod = timePeriodList.get(currentDelPosition);
					if(mTimePeriod!=null){
						// 1 means on and 2 means off, and the request carries the opposite state;
						// any other value is sent unchanged.
						String switchState = mTimePeriod.getOnoff();
						//1开，2关
						if("1".equals(switchState)){
							switchState = "2";
						}else if("2".equals(switchState)){
							switchState = "1";
						}
						if(HttpUtils.getConnectedType(getApplicationContext()) != -1){
							// The period goes to the task unchanged; its onoff is flipped only in
							// doMessage after a success.
							new ControlTimePeriodAsyncTask(currentDelPosition,switchState).executeOnExecutor(mWeCareApp.exec, new TimePeriod[]{mTimePeriod});
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();

						}
					}
				}
			}
			break;
		case R.id.delete_butt:
			MobclickAgent.onEvent(OnTimeLocationActivity.this, getString(R.string.OnTimeLocationActivity_item_switch));
			if(timePeriodList != null && timePeriodList.size() > 0){
				if(child_id != null){
					// Stores the row and its period so that doOperationDialog can send the delete
					// request for them later.
					operation_index = Integer.parseInt(v.getTag().toString());
					operation_TimePeriod = timePeriodList.get(operation_index);
					//拿到删除的position
					if(operation_index != -1 && operation_TimePeriod != null){
						showOperationRemindDialog(R.string.warm_prompt, R.string.confirm_delete_remind);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void doOperationDialog() {
		//确认删除操作
		if(operation_index != -1 && operation_TimePeriod != null){
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("child_id", child_id);
				jsonObj.put("time_id", operation_TimePeriod.getTime_id());
				if(HttpUtils.getConnectedType(getApplicationContext()) != -1){
					new DeleteTimePeriodAsyncTask(operation_index).executeOnExecutor(mWeCareApp.exec, new JSONObject[]{jsonObj});
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Log.e("tag", "delete_butt JSONException", e);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		MobclickAgent.onEvent(OnTimeLocationActivity.this, getString(R.string.OnTimeLocationActivity_edit));
		// The adapter returns the TimePeriod at this position. The period and its position go to
		// TimingSettingActivity with request code 3, and the position comes back in the result to
		// say which row to replace.
		final Object obj = arg0.getAdapter().getItem(position);
		TimePeriod mTimePeriod = (TimePeriod) obj;
		Intent intent = new Intent();
		intent.setClass(OnTimeLocationActivity.this, TimingSettingActivity.class);
		intent.putExtra("action_type", 1);
		intent.putExtra("operation", 3);
		intent.putExtra("position", position);
		intent.putExtra("TimePeriod", mTimePeriod);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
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
		// A cancelled or empty result leaves the list as it is.
		if(resultCode == RESULT_OK && data != null){
			switch (requestCode) {
			//1代表添加时间段
			case 1:
				TimePeriod timePeriod = (TimePeriod) data.getSerializableExtra("TimePeriod");
				// New periods are appended at the end, not sorted into the time_id order that the
				// server load uses.
				timePeriodList.add(timePeriod);
				mTimePeriodAdpater.notifyDataSetChanged();
				break;
			//3代表修改时间段
			case 3:
				timePeriod = (TimePeriod) data.getSerializableExtra("TimePeriod");
				int position = data.getIntExtra("position",-1);
				timePeriodList.set(position, timePeriod);
				mTimePeriodAdpater.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	* @Title: doMessage
	* @Description: 处理message
	 */
	Dialog dialog = null;
	/**
	 * Applies task messages to the views. The dialog field above is shared by delete and toggle: a
	 * start message creates it only when none exists, and a finish message cancels it and sets it
	 * to null, so the next operation builds one with its own text.
	 */
	@Override
	public void doMessage(Message msg) {
		switch (msg.what) {
		//表示正在加载
		case what_2:
			// Shows the loading view only when there are no cached rows to look at.
			if(timePeriodList != null && timePeriodList.size() <= 0){
				loading_layout.setVisibility(View.VISIBLE);
			}
			break;
		case what_3:
			loading_layout.setVisibility(View.GONE);
			ArrayList<TimePeriod> timePeriodLists = (ArrayList<TimePeriod>) msg.obj;
			// An empty or failed server result keeps the rows already shown.
			if(timePeriodLists != null && timePeriodLists.size() > 0){
				//添加数据,删除源数据
				timePeriodList.clear();
				timePeriodList = timePeriodLists;
				mTimePeriodAdpater.notifyDataSetChanged();
			}
			break;
		case what_4:
			if(dialog == null){
				dialog =getDialog(R.layout.progress, R.style.dialog, R.string.deleting);
			}
			if(dialog != null){
				dialog.show();
			}
			break;
		case what_6:
			String bindState = (String) msg.obj;
			if(dialog == null){
				// The text follows the requested state: 1 shows opening, 2 shows closing, and any
				// other value creates no dialog.
				if("1".equals(bindState)){
					dialog =getDialog(R.layout.progress, R.style.dialog, R.string.opening);
				}else if("2".equals(bindState)){
					dialog =getDialog(R.layout.progress, R.style.dialog, R.string.closing);
				}
			}
			if(dialog != null){
				dialog.show();
			}
			break;
		case what_5:
			int position = msg.arg1;
			boolean result = (Boolean) msg.obj;
			// Removes the row only when the task reports true, which means the server answered
			// state 0 and the local delete succeeded; the size check guards against a list that
			// has shrunk in the meantime.
			if(result && position !=-1 && timePeriodList.size() > position){
				timePeriodList.remove(position);
				mTimePeriodAdpater.notifyDataSetChanged();
			}
			if(dialog != null){
				dialog.cancel();
				dialog = null;
			}
			break;
		case what_7:
			position = msg.arg1;
			TimePeriod timePeriod = (TimePeriod) msg.obj;
			if(timePeriod != null && timePeriodList != null && position != -1 && timePeriodList.size() > position){
				// The task returns the period with its old onoff, so flipping it here sets the new
				// state: an old 1 sent as 2 becomes 2. A null result means failure, and the row
				// keeps its old state and reverted switch.
				timePeriod.setOnoff("2".equals(timePeriod.getOnoff()) ? "1" : "2");
				timePeriodList.set(position,timePeriod);
				mTimePeriodAdpater.notifyDataSetChanged();
			}
			if(dialog != null){
				dialog.cancel();
				dialog = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the activity's timePeriodList field directly instead of holding its own copy.
	 */
	class TimePeriodAdpater extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		public TimePeriodAdpater(Context context){
			inflater = LayoutInflater.from(context);
			this.context = context;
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
			// Returns 0 for a null or empty list.
			return timePeriodList != null && timePeriodList.size() > 0 ? timePeriodList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return timePeriodList != null && timePeriodList.size() > 0 ? timePeriodList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView = null;
			if(timePeriodList != null || timePeriodList.size() != 0){
				TimePeriod timePeriod = timePeriodList.get(position);
				// Rows are recycled, so a view is inflated and its children cached in MyView only
				// when convertView is null.
				if(convertView == null){
					convertView = inflater.inflate(R.layout.item_timeperiod, null);
					myView = new MyView();
					myView.item_title = (TextView) convertView.findViewById(R.id.item_title);
					myView.item_repeat = (TextView) convertView.findViewById(R.id.item_repeat);
					myView.item_switch = (CheckBox) convertView.findViewById(R.id.item_switch);
					myView.delete_butt = (Button) convertView.findViewById(R.id.delete_butt);
					// The delete button and the switch start hidden, and nothing in getView makes
					// them visible again.
					myView.delete_butt.setVisibility(View.GONE);
					myView.item_switch.setVisibility(View.GONE);
					convertView.setTag(myView);
				}else{
					myView = (MyView) convertView.getTag();
				}
				//赋值操作
				if(timePeriod != null){
					//赋值time
					String text = timePeriod.getStarttime()+" - "+timePeriod.getEndtime();
					String switchState = timePeriod.getOnoff();
					if(text != null){
						myView.item_title.setText(text);
					}
					String repeat = timePeriod.getRepeat();
					// repeat is a number that DaysOfWeek turns into day text. A non-numeric value
					// leaves the old text of a recycled row in place.
					if(Tools.isNumeric(repeat)){
						int repeatdays = Integer.parseInt(repeat);
						DaysOfWeek daysOfWeek = new DaysOfWeek(repeatdays);
						String str = daysOfWeek.toString(context.getApplicationContext(), true);
						//赋值repeat
						myView.item_repeat.setText(str);
					}
					
					//1开，2关
					if("1".equals(switchState)){
						myView.item_switch.setChecked(true);
					}else if("2".equals(switchState)){
						myView.item_switch.setChecked(false);
					}else if("null".equals(switchState) || switchState == null){
						myView.item_switch.setChecked(true);
					}
					// Tags are reset on every bind because a recycled view may have belonged to
					// another position; onClick parses them back into an index.
					myView.item_switch.setTag(position);
					myView.delete_butt.setTag(position);
					myView.item_switch.setOnClickListener(OnTimeLocationActivity.this);
					myView.delete_butt.setOnClickListener(OnTimeLocationActivity.this);
				}
			}
			return convertView;
		}
		class MyView{
			TextView item_title;  //开关时间字
			TextView item_repeat; //周几工作
			CheckBox item_switch; //开关
			Button delete_butt;   //删除
		}
	}
	
	/**
	 * Sends the new on/off state to the server and, on success, stores it locally. It posts what_6
	 * before the request and what_7 after it, with the row position in arg1.
	 */
	class ControlTimePeriodAsyncTask extends AsyncTask<TimePeriod, Integer, TimePeriod>{
		String bindState = null;
		int position = -1;
		public ControlTimePeriodAsyncTask(int position,String bindState){
			this.position = position;
			this.bindState = bindState; 
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Recreates the database helper if the field is null, before the background step uses
			// it.
			if(mSQLTimePeriodImpl == null){
				mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
			}
			mHandler.sendMessage(mHandler.obtainMessage(what_6,bindState));
		}

		@Override
		protected TimePeriod doInBackground(
				TimePeriod... params) {
			try {
				JSONObject param = new JSONObject();
				param.put("child_id", params[0].getChild_id());
				param.put("time_id", params[0].getTime_id());
				param.put("use_state", bindState);
				Log.i("tag", "params= "+param);
				String url = UrlInterface.URL_CONTROLTIMEFRAME;
				JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), url, param);
				if(result != null){
					//state为0代表成功
					int state = result.optInt("state"); 
					if(state == 0){
						// onoff is set to the new state only for the local update and is restored
						// afterwards, so the returned period keeps its old state for doMessage to
						// flip.
						String oldState = params[0].getOnoff();
						params[0].setOnoff(bindState);
						boolean flag = mSQLTimePeriodImpl.updata(params[0]);
						params[0].setOnoff(oldState);
						if(flag){
							return params[0];
						}
					}else{
						Log.e("tag", "\u6309\u65f6\u5b9a\u4f4d\u65f6\u95f4\u6bb5\u5f00\u5173\u6539\u53d8\u5931\u8d25...msg= "+result.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// null means that the request, the server state or the local update failed.
			return null;
		}
		@Override
		protected void onPostExecute(TimePeriod result) {
			Log.i("tag", "result= "+result+" ----");
			mHandler.sendMessage(mHandler.obtainMessage(what_7,position,-1,result));
		}
	}
	//删除时间段操作
	class DeleteTimePeriodAsyncTask extends AsyncTask<JSONObject, Integer, Boolean>{
		int position = -1;
		public DeleteTimePeriodAsyncTask(int position){
			this.position = position;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mSQLTimePeriodImpl == null){
				mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
			}
			mHandler.sendMessage(mHandler.obtainMessage(what_4));
		}

		@Override
		protected Boolean doInBackground(
				JSONObject... params) {
			Log.i("tag", "params[0]= "+params[0]);
			String url = UrlInterface.URL_DELETETIMEFRAME;
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), url, params[0]);
			if(result != null){
				//state为0代表成功
				int state = result.optInt("state"); 
				if(state == 0){
					// Deletes the local row whose time_id and child_id are read back from the
					// request JSON, with action type 1; that result becomes the task's result.
					boolean flag = mSQLTimePeriodImpl.delete(params[0].optString("time_id"), params[0].optString("child_id"),1);
					return flag;
				}else{
					Log.e("tag", "\u5220\u9664\u6309\u65f6\u5b9a\u4f4d\u65f6\u95f4\u6bb5\u5931\u8d25...msg= "+result.optString("msg"));
				}
			}
			// Returns false when there is no response or the state is nonzero.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("tag", "result= "+result+" ----");
			mHandler.sendMessage(mHandler.obtainMessage(what_5,position,-1,result));
		}
	}
	//查看 初始化定位时间，从服务器获取，再保存数据库
	class TimePeriodAsyncTask extends AsyncTask<JSONObject, Integer, ArrayList<TimePeriod>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mSQLTimePeriodImpl == null){
				mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
			}
			mHandler.sendMessage(mHandler.obtainMessage(what_2));
		}

		@Override
		protected ArrayList<TimePeriod> doInBackground(
				JSONObject... params) {
			// Stays null when the server fails or returns no periods, and what_3 then keeps the
			// current rows.
			ArrayList<TimePeriod> timePeriods = null;
			String url = UrlInterface.URL_TIMEFRAMES;
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), url, params[0]);
			if(result != null){
				int state = result.optInt("state"); 
				if(state == 0){
					JSONArray jsonArray = result.optJSONArray("times");
					timePeriods =  getTimePeriodList(jsonArray);
					if(timePeriods != null && timePeriods.size() > 0){
						//保存到数据库
						boolean flag = mSQLTimePeriodImpl.initAdds(timePeriods,child_id,1);
						if(flag){
							Log.i("tag", "\u6309\u65f6\u5b9a\u4f4d\u65f6\u95f4\u6bb5\u521d\u59cb\u5316\u4fdd\u5b58\u6570\u636e\u6210\u529f...");
						}
						return timePeriods;
					}
				}else{
					Log.e("tag", "\u6309\u65f6\u5b9a\u4f4d\u65f6\u95f4\u6bb5\u521d\u59cb\u5316\u83b7\u53d6\u6570\u636e\u5931\u8d25...msg= "+result.optString("msg"));
				}
			}
			return timePeriods;
		}
		@Override
		protected void onPostExecute(ArrayList<TimePeriod> result) {
			Log.i("tag", "result= "+result+" ----");
			// Posts the list, which may be null, as what_3 so that doMessage can swap it in.
			mHandler.sendMessage(mHandler.obtainMessage(what_3,result));
		}
	}
}
