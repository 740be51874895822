/*
 * Screen for creating a new alarm or editing one passed in as the "data" extra: it picks the
 * repeat days and time, posts them to the server, and returns the saved bean. onCreate chooses the
 * mode and endpoint, initData renders the repeat days, and initTimeView seeds the picker. The day
 * dialogs feed choices back through handler into alarmClockBean, the shared state that every
 * method reads and writes. Tapping the add button builds the ring time, insertData sends it
 * through Volley, and onResponse converts the time back to milliseconds and hands the bean back
 * with result code 2 before finishing.
 */
package com.gartevan.wecare.alarmclock;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.numberpicker.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AlarmClockAddActivity extends WeCareActivity implements
		View.OnClickListener,Response.Listener<JSONObject>,Response.ErrorListener {
	private RelativeLayout lay1;
	private TextView bellWay,ring,remark;
    /**
     * Static, so the 3000 ms guard in onClick is shared by every instance of this screen in the
     * process; it is updated only after a send attempt.
     */
    private static long lastClickTime=0;
    private int type;//1 修改闹钟  2添加闹钟
	
	private List<AlarmClockBean> list;
	private AlarmClockAdpater alarmClockAdpater;
	private ListView listView;
	/**
	 * Alarm being edited or built; its time holds a millisecond string when received and when
	 * returned, but a formatted date string while the screen is open.
	 */
	private AlarmClockBean alarmClockBean=null;
	private AlarmClockLinearLayout layout;
	
	private String imei=null;
	private String personId=null;

	private TimePicker tp_picker;//时间选择器
	private Dialog dialog;
	private Terminal terminal;
	private RequestQueue mRequestQueue;
	private final int UPDATA = 1;
	private final int ADD = 2;
	/**
	 * Endpoint chosen in onCreate: the update URL when editing, the add URL when creating.
	 */
	private String addUrl;
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmeclock_add);
		terminal=mWeCareApp.getTerminal();
		if (null!=terminal) {
			imei=terminal.getTerminal_imei();
			personId=terminal.getUser_id();
		}
		mRequestQueue=Volley.newRequestQueue(this);
		initTitle();
		initView();
		// A "data" extra means edit mode; otherwise a fresh alarm starts with all seven day codes
		// ("1234567") and switched on.
		if (getIntent().hasExtra("data")) {
			type=UPDATA;
			alarmClockBean=(AlarmClockBean) getIntent().getSerializableExtra("data");
			addUrl=UrlInterface.URL_ALARMCLOCK_UPDATA;
		} else{
			type=ADD;
			alarmClockBean=new AlarmClockBean();
			alarmClockBean.setBellWay("1234567");
			alarmClockBean.setOnOrOff("1");
			addUrl=UrlInterface.URL_ALARMCLOCK_ADD;
		}
		// initData and initTimeView read alarmClockBean, so they run only after the mode branch
		// has set it.
		initData();
		initTimeView();
	}
	
	private void initView() {
		lay1= (RelativeLayout) findViewById(R.id.rel_lay_1);
		bellWay=(TextView) findViewById(R.id.bellWay);
		ring=(TextView) findViewById(R.id.ring);
		remark=(TextView) findViewById(R.id.remark);
		lay1.setOnClickListener(this);
	}
	
	/**
	 * Renders bellWay, a string of digits 1 to 7, as week_list entries: each digit d picks entry
	 * d-1 and the entries are joined with commas, so "135" shows entries 0, 2 and 4. Seven or more
	 * digits show the single every-day text instead.
	 */
	private void initData(){
		String[] string =getResources().getStringArray(R.array.week_list);
		String data=alarmClockBean.getBellWay();
		if (data.length()<7) {
			StringBuffer stringBuffer=new StringBuffer();
			for (int j = 0; j < data.length(); j++) {
				stringBuffer.append(string[Integer.parseInt(data.charAt(j)+"")-1]);
				if (j<data.length()-1) {
					stringBuffer.append(",");
				}
			}
			bellWay.setText(stringBuffer.toString());
		} else {
			bellWay.setText(R.string.alarmclock_add_bellWay_type1);
		}
	}
	
	/** 时间选择器 */
	private void initTimeView() {
		tp_picker = (TimePicker) findViewById(R.id.tp_picker);
		String time=alarmClockBean.getTime();
		// An existing alarm's time arrives as epoch milliseconds; it is rewritten as "yyyy-MM-dd
		// HH:mm", and the part after the space, e.g. "08:30", gives hour 8 and minute 30. A new
		// alarm starts at the current time.
		if (null!=time) {
			String str=Tools.dateToStr(Long.valueOf(Long.parseLong(alarmClockBean.getTime())), "yyyy-MM-dd HH:mm");
			alarmClockBean.setTime(str);
			String[] c=str.split(" ");
			String [] c1=c[1].split(":");
			tp_picker.setHourOfDay(Integer.valueOf(c1[0]));
			tp_picker.setMinute(Integer.valueOf(c1[1]));
		}else {
			Calendar c = Calendar.getInstance();
			tp_picker.setHourOfDay(c.get(Calendar.HOUR_OF_DAY));
			tp_picker.setMinute(c.get(Calendar.MINUTE));
		}
		tp_picker.setOnChangeListener(tp_onchanghelistener);
		tp_picker.setHoursMargins();
		tp_picker.setMinsMargins();
	}

	TimePicker.OnChangeListener tp_onchanghelistener=new TimePicker.OnChangeListener(){
		@Override
		public void onChange(int h, int m) {
			Log.i("tag", "onTimeChanged====    "+h+"-"+m);
		}
	};
	
	private void initTitle(){
		TextView back=(TextView)findViewById(R.id.back);
		TextView title=(TextView)findViewById(R.id.title);
		
		TextView addBtt=(TextView)findViewById(R.id.add_alarm);
		back.setOnClickListener(this);
		addBtt.setOnClickListener(this);
		   if(null==dialog)
	    	dialog= getDialog(R.layout.progress,R.style.dialog,R.string.sending_command);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		case R.id.add_alarm:
			// Taps within 3000 ms of the previous send are ignored, so repeated taps cannot queue
			// duplicate requests.
			if (System.currentTimeMillis()-lastClickTime<3000) {
				return;
			}
			//当前系统日期
			StringBuffer datetimesb= new StringBuffer();
			// Ring time is today's date plus the picked time, zero-padded to "yyyy-MM-dd
			// HH:mm:ss"; hour 7 and minute 5 give "... 07:05:00". onResponse parses this exact
			// pattern, so the two must stay in step.
			datetimesb.append(Tools.dateToStr(System.currentTimeMillis(), "yyyy-MM-dd")+" ");
			if (tp_picker.getHourOfDay()<10) {
				datetimesb.append("0"+tp_picker.getHourOfDay()+":");
			}else {
				datetimesb.append(tp_picker.getHourOfDay()+":");
			}
			if (tp_picker.getMinute()<10) {
				datetimesb.append("0"+tp_picker.getMinute());
			} else {
				datetimesb.append(tp_picker.getMinute());
			}
			datetimesb.append(":00");
			alarmClockBean.setTime(datetimesb.toString());
			// Saving always switches the alarm on, even when editing one that was off.
			alarmClockBean.setOnOrOff("1");
			insertData();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			
			lastClickTime=System.currentTimeMillis();
			break;
		case R.id.rel_lay_1:
			initDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the POST fields from alarmClockBean: id only when the bean has one (edit mode), week
	 * from bellWay, ring fixed to "1", remark empty, ringTime and state from the bean, plus the
	 * device imei and personId taken from the terminal in onCreate.
	 */
	private void insertData() {
		Map<String, String> map = new HashMap<String, String>();
		if (null!=alarmClockBean.getId()) {
			map.put("id", alarmClockBean.getId());
		}
		if (null!=alarmClockBean.getBellWay()) {
			map.put("week", alarmClockBean.getBellWay());
		}
		map.put("ring", "1");
		map.put("remark", "");		
		if (null!=alarmClockBean.getTime()) {
			map.put("ringTime", alarmClockBean.getTime());
		}
		
		if (null!=alarmClockBean.getOnOrOff()) {
			map.put("state", alarmClockBean.getOnOrOff());
		}
		
		map.put("imei", imei);//手表设备号
		map.put("personId", personId);
		if(HttpUtils.getConnectedType(getApplicationContext())!= -1){//网络连接有效
			// The progress dialog shown here is dismissed again by onResponse or onErrorResponse.
			if (dialog !=null && !dialog.isShowing())
				dialog.show();
			JsonPostRequest jsonPostRequest=new JsonPostRequest(addUrl, this, this, map);
			mRequestQueue.add(jsonPostRequest);
		}else {//无网络连接时，申请闹钟失败
			Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Repeat-mode chooser: the first radio is pre-checked when bellWay has seven or more digits,
	 * otherwise the custom one.
	 */
	private void initDialog(){
     	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int width = getResources().getDisplayMetrics().widthPixels;
		params.width = width ;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		View view = LayoutInflater.from(this).inflate(R.layout.alarmclock_add_top, null);
		view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
		RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.radioGroup);
		RadioButton rb_everyDay=(RadioButton) view.findViewById(R.id.radio1);
		RadioButton rb_custom =(RadioButton) view.findViewById(R.id.radio2);
		if (alarmClockBean.getBellWay().length()>6) {
			rb_everyDay.setChecked(true);
		}else {
			rb_custom.setChecked(true);
		}
		LinearLayout layout_custom=(LinearLayout) view.findViewById(R.id.layout_custom);
		// Tapping the custom row opens the per-day dialog and closes this one.
		layout_custom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initCustomDialog();
				dlg.dismiss();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the every-day choice is applied here; checking the custom radio alone
				// changes nothing until the custom row is tapped.
				if (checkedId==R.id.radio1) {
					alarmClockBean.setBellWay("1234567");
					initData();
					dlg.dismiss();
				} 
			}
		});
		
		
		// Content is set after show(), since AlertDialog installs its own layout the first time it
		// is shown and would replace a view set earlier.
		Window window = dlg.getWindow();
		window.setContentView(view, params);
	}
	
	/**
	 * Receives what=2 from AlarmClockLinearLayout with the sorted list of checked day numbers and
	 * concatenates them, e.g. [1, 3, 5] becomes "135", then refreshes the day label.
	 */
	private Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 2:
				@SuppressWarnings("unchecked")
				List<Integer> integers=(List<Integer>) msg.obj;
				//将选中的星期写入alarmClockBean
				StringBuffer stringBuffer=new StringBuffer();
				for (int i=0;i<integers.size();i++) {
					stringBuffer.append(integers.get(i));
					alarmClockBean.setBellWay(stringBuffer.toString());
				}
				initData();
				break;
			default:
				break;
			}
		}
	}; 
	

	
	/**
	 * Per-day dialog that can be closed only by its buttons. Each checkbox change is already
	 * written to alarmClockBean through handler, so button2 keeps the edits just by dismissing,
	 * while button1 resets to all seven day codes.
	 */
	private void initCustomDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.alarmclock_custom, null);
		AlarmClockLinearLayout linearLayout=(AlarmClockLinearLayout) view.findViewById(R.id.week_lay);
		
     	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int width = getResources().getDisplayMetrics().widthPixels;
		params.width = width ;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		
		Window window = dlg.getWindow();
		window.setContentView(view, params);
		linearLayout.setChild(handler,alarmClockBean.getBellWay());
		Button button1=(Button) view.findViewById(R.id.button1);
		Button button2=(Button) view.findViewById(R.id.button2);
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				alarmClockBean.setBellWay("1234567");
				initData();
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("keyCode", "=============3333333333333333333keyCode=============");
				dlg.dismiss();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests whose tag is this activity, stops the queue and hides the progress
		// dialog if it is still visible.
		if (null!=mRequestQueue) { 
			mRequestQueue.cancelAll(this);
			mRequestQueue.stop();
		}
		if (null!=dialog&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * A network error only hides the progress dialog; the screen stays open for another attempt.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		if (null!=dialog&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.i("添加修改闹钟数据", response.toString());
		if (null!=dialog&&dialog.isShowing()) {
			dialog.dismiss();
		}
		
		try {
			
			// State "0" is the success case. A new alarm takes its server id from alarmId, and the
			// time is parsed back from "yyyy-MM-dd HH:mm:ss" into a millisecond string before the
			// bean is returned with result code 2. Any other state shows a failure toast; both
			// paths finish the screen.
			if ("0".equals(response.getString("state"))) {
				if (type==ADD) {
					String alarmId = response.getString("alarmId");
					alarmClockBean.setId(alarmId);
				} 
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String time=String.valueOf(format.parse(alarmClockBean.getTime()).getTime());
					alarmClockBean.setTime(time);
				
				Intent intent=new Intent();
		    	Bundle bundle=new Bundle();
		    	bundle.putSerializable("data",alarmClockBean);
		    	intent.putExtras(bundle);
		    	setResult(2,intent);
			}else {
				ToastUtil.show(this, ""+getString(R.string.alarmclock_fail));
			}
			
			finish();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i("keyCode", "=============666666666666666666keyCode============="+keyCode);
		return super.onKeyUp(keyCode, event);
	}
	
	
	
}
