/*
 * Shows a child terminal's heart-rate history as a bar graph above a list. onCreate reads the
 * adult id from the "ACCOUNT" preferences and the child id from the app's current terminal, then
 * sizes the graph and binds the list to the graph's initial readings. When a child id exists and a
 * network is connected, it starts HeartRateThread on the app's shared executor. The thread posts
 * the query, parses the "list_bean" reply into HeartRate objects, and hands the same list to both
 * the graph and the adapter. Both views use the same thresholds: below 60 is low, above 90 is
 * high, and anything else is normal.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.model.HeartRate;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.DensityUtil;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.view.BarGraph;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心率记录
 * 
 * */
public class HeartRateActivity extends WeCareActivity implements View.OnClickListener{
	ImageButton back = null;
	TextView title = null;
	RelativeLayout head_layout = null;
	BarGraph bargraph = null;
	/**
	 * Shared by the graph and the adapter; replaced wholesale by onPostExecute when a non-empty
	 * reply arrives.
	 */
	List<HeartRate> mHeartRateList = null;
	ListView bargraph_listView = null;
	HeartRateAdpater mHeartRateAdpater = null;
	
	private Terminal terminal = null;
	SharedPreferences sharedPreferences = null;//帐号密码存储等
	String adult_id = null;//成人ID
	String child_id = null;//孩子ID
	ViewGroup.LayoutParams mLayoutParams;
	Dialog dialog = null;

	/**
	 * Bar colours chosen in getHeartRateList by index: 0 for low (<60), 1 for normal, and 2 for
	 * high (>90).
	 */
	public final int[] platterTable = { Color.rgb(234, 102, 155),//粉红
			 Color.rgb(0, 186, 255),//浅蓝
			Color.rgb(255,6,0)//红
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heartrate);
		
		inflate = LayoutInflater.from(this);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		// The user id stays null when the preferences have no "user_id" entry.
		sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		if(sharedPreferences != null){
			adult_id = sharedPreferences.getString("user_id", null);
		}
		// Without a terminal, child_id stays null and no heart-rate request is sent below.
		terminal = mWeCareApp.getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		
		head_layout = (RelativeLayout)findViewById(R.id.head_layout);
		back = (ImageButton)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.heartrate);
		back.setOnClickListener(this);
		
		bargraph = (BarGraph)findViewById(R.id.bargraph);//心率柱状图
		// The graph takes two fifths of the screen height left after a 68 dp header offset. For
		// example, with a 1280 px screen and a 136 px offset, (1280-136)*2/5 = 2288/5 = 457 px in
		// integer arithmetic. The multiply comes before the divide, so no precision is lost early.
		int offset=  DensityUtil.dip2px(density, 68);
		int height = (mScreenHeight-offset) * 2/5;
		mLayoutParams = bargraph.getLayoutParams();
		mLayoutParams.height = height;
		bargraph.setLayoutParams(mLayoutParams);
		bargraph_listView = (ListView)findViewById(R.id.bargraph_listView);
		// Until the server answers, the list shows whatever readings the graph already holds, so
		// the adapter never starts without its list reference.
		if(mHeartRateList == null){
			mHeartRateList = bargraph.getHeartRates();
		}
		mHeartRateAdpater = new HeartRateAdpater(this, mHeartRateList);
		bargraph_listView.setAdapter(mHeartRateAdpater);
		
		//获取心率时间
		if(child_id != null){
			try {
				JSONObject json = new JSONObject();
				json.put("under_control_id", child_id);
				// The query covers a fixed start time up to the current moment. The end time is
				// formatted with Locale.US so its digits and separators match the pattern whatever
				// the device locale.
				json.put("start_time", "2014-10-23 14:25:26");
				json.put("end_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
				// A result of -1 means no connected network; in that case only a toast is shown
				// and nothing is fetched.
				int networkType1 = HttpUtils.getConnectedType(getApplicationContext());
				if (networkType1 != -1) {
					// executeOnExecutor runs on the app's own executor, so this request does not
					// wait behind other AsyncTasks in the default serial queue.
					new HeartRateThread().executeOnExecutor(mWeCareApp.exec,json);//直接执行多线程并发
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			MobclickAgent.onEvent(HeartRateActivity.this, getString(R.string.HeartRateActivity_back));
			finish();
			// Called after finish() so the exit slide replaces the default closing animation;
			// onBackPressed repeats the same pair.
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		}
	
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Binds one row per HeartRate using the view-holder pattern. The list field is public so
	 * onPostExecute can swap in new data before calling notifyDataSetChanged.
	 */
	class HeartRateAdpater extends BaseAdapter {
		  public LayoutInflater inflate;
		  public List<HeartRate> list;
		  public HeartRateAdpater(Context context, List<HeartRate> list)
		  {
			this.list = list;
		    this.inflate = LayoutInflater.from(context);
		  }
			public boolean areAllItemsEnabled() {
				return super.areAllItemsEnabled();
			}
			public boolean hasStableIds() {
				return super.hasStableIds();
			}
			public boolean isEmpty() {
				return super.isEmpty();
			}
			public boolean isEnabled(int position) {
				return super.isEnabled(position);
			}
		  
			public int getCount()
			{
				int count = 0;
				if(list != null){
					count = list.size();
				}
				return count;
			}

			public Object getItem(int position)
			{
				// A null list yields null here, matching getCount's 0 for the same case.
				return list != null ? list.get(position) : null;
			}

			public long getItemId(int position)
			{
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				 // With no data the recycled view is returned untouched.
				 if(list == null || list.size()==0){
					 return convertView;
				 }
				HeartRate mHeartRate = list.get(position);
				MyView myView;
				// Only a freshly inflated row looks up its child views; recycled rows reuse the
				// MyView stored in their tag.
				if (convertView == null)
				{
					convertView = inflate.inflate(R.layout.item_heartrate, null);
					myView = new MyView();
					myView.heartrate_color = (ImageView)convertView.findViewById(R.id.heartrate_color);
					myView.item_text = (TextView)convertView.findViewById(R.id.item_text);
					myView.item_time = (TextView)convertView.findViewById(R.id.item_time);
					convertView.setTag(myView);
				}else {
					myView = (MyView)convertView.getTag();
				}
				
				if(mHeartRate != null){
					String itemTime = mHeartRate.getItemTime();
					float item_value = mHeartRate.getValue();
					// Same thresholds as getHeartRateList: 59.5 shows the low icon, 60 and 90 show
					// normal, and 90.5 shows high.
					if(item_value < 60){
						myView.heartrate_color.setBackgroundResource(R.drawable.heartrate_low_icon);
					}else if(item_value > 90){
						myView.heartrate_color.setBackgroundResource(R.drawable.heartrate_high_icon);
					}else {
						myView.heartrate_color.setBackgroundResource(R.drawable.heartrate_normal_icon);
					}
					// The value prints as a float, so a rate of "72" appears as "72.0".
					myView.item_text.setText(""+item_value);
					myView.item_time.setText(""+itemTime);
				}
				return convertView;
			}

			class MyView {
				ImageView heartrate_color;
				TextView item_text;
				TextView item_time;
			}
	}
	
	//获取心率时间
	class HeartRateThread extends AsyncTask<JSONObject, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = null;
			try {
				//获取心率数据
				result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
						UrlInterface.URL_HEARTRATELIST, params[0]);
			} catch (Exception e) {
				Log.e("tag", "JSONException", e);
			}
			return result;
		}
		/**
		 * 解析数据
		 */
		private List<HeartRate> getHeartRateList(JSONArray jsonArray) {
			List<HeartRate> list = null;
			if(jsonArray != null && jsonArray.length()>0){
				list = new ArrayList<HeartRate>();
				for (int i = 0; i < jsonArray.length(); i++) {
					HeartRate heartRate = new HeartRate();
					JSONObject json = jsonArray.optJSONObject(i);
					heartRate.setId(json.optString("id"));
					float value = Float.parseFloat(json.optString("rate"));
					heartRate.setValue(value);
					if(value < 60){
						heartRate.setColor(platterTable[0]);
					}else if(value >90){
						heartRate.setColor(platterTable[2]);
					}else {
						heartRate.setColor(platterTable[1]);
					}
					heartRate.setItemTime(json.optString("createTime"));
					list.add(heartRate);
				}
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result or a non-zero "state" leaves the graph and list showing their earlier
			// data.
			if (result != null) {
				int state = result.optInt("state");
				if (state==0) {
					JSONArray jsonArray = result.optJSONArray("list_bean");
					// mHeartRateList is reassigned even when parsing yields null; the graph and
					// adapter are only updated for a non-empty list, so they keep their previous
					// readings otherwise.
					mHeartRateList = getHeartRateList(jsonArray);
					if (mHeartRateList != null && mHeartRateList.size()>0) {
						bargraph.setHeartRates(mHeartRateList);
						mHeartRateAdpater.list = mHeartRateList;
						mHeartRateAdpater.notifyDataSetChanged();
					}
				}else {
					Log.e("tag", "获取服务器数据失败...");
				}
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
