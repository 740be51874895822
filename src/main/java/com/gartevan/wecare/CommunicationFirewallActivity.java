/*
 * Shows three communication-firewall switches for the app's current terminal and sends each change
 * to a server. onCreate takes child_id from the terminal and loads the settings from the local
 * SQLite store. If the store has none, InitChildInitSettingAsyncTask fetches the defaults, saves
 * all ten attributes and then sets the switches. Tapping a row makes UpdateChildSettingAsyncTask
 * post the opposite value; the switch changes only after the server replies with state 0 and the
 * local row is updated. A stored "1" shows as unchecked and "2" as checked, and taps do nothing
 * until the childInitSettings field holds at least one entry.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlChildInitSettingImpl;
import com.gartevan.wecare.model.ChildInitSetting;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationFirewallActivity extends WeCareActivity implements View.OnClickListener{
	ImageButton back;
	TextView title;
	RelativeLayout refused_stranger_calls,filter_stranger_sms,no_dial;
	CheckBox refused_stranger_calls_switch,	filter_stranger_sms_switch,no_dial_switch;
	
	/**
	 * Stays null when the app has no terminal, which turns off both loading and every tap handler.
	 */
	String child_id = null;
	/**
	 * Set from the local store in onCreate or after the init task finishes;
	 * setCommunicationFirewall ignores taps while it is null or empty.
	 */
	List<ChildInitSetting> childInitSettings = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communication_firewall);
		
		back = (ImageButton)findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		back.setOnClickListener(this);

		refused_stranger_calls = (RelativeLayout)findViewById(R.id.refused_stranger_calls);
		refused_stranger_calls_switch = (CheckBox)findViewById(R.id.refused_stranger_calls_switch);
		filter_stranger_sms = (RelativeLayout) findViewById(R.id.filter_stranger_sms);
		filter_stranger_sms_switch = (CheckBox)findViewById(R.id.filter_stranger_sms_switch);
		no_dial = (RelativeLayout) findViewById(R.id.no_dial);
		no_dial_switch = (CheckBox)findViewById(R.id.no_dial_switch);
		
		refused_stranger_calls.setOnClickListener(this);
		filter_stranger_sms.setOnClickListener(this);
		no_dial.setOnClickListener(this);
		
		
		// With no terminal, child_id stays null and initChildSettingFirewall returns without doing
		// anything, so the switches keep their layout defaults.
		Terminal terminal = mWeCareApp.getTerminal();
		if(terminal != null){
			child_id = String.valueOf(terminal.getTerminal_id());
		}
			
			initChildSettingFirewall();
		
		
	}
	
	/**
	 * Maps stored values onto the three switches: "1" unchecks and "2" checks. Any other value, or
	 * any attribute beyond the first three, leaves the switch unchanged.
	 */
	private void setViews(List<ChildInitSetting> childInitSettings) {

		for (ChildInitSetting childInitSetting : childInitSettings) {
			String attribute = childInitSetting.getAttribute();
			String attribute_value = childInitSetting.getAttribute_value();
			if (ChildInitSetting.Table.attribute_1.equals(attribute)) {
				
				if ("1".equals(attribute_value)) {
					refused_stranger_calls_switch.setChecked(false);
				} else if ("2".equals(attribute_value)) {
					refused_stranger_calls_switch.setChecked(true);
				}

			} else if (ChildInitSetting.Table.attribute_2.equals(attribute)) {
				if ("1".equals(attribute_value)) {
					filter_stranger_sms_switch.setChecked(false);
				} else if ("2".equals(attribute_value)) {
					filter_stranger_sms_switch.setChecked(true);
				}
			} else if (ChildInitSetting.Table.attribute_3.equals(attribute)) {
				if ("1".equals(attribute_value)) {
					no_dial_switch.setChecked(false);
				} else if ("2".equals(attribute_value)) {
					no_dial_switch.setChecked(true);
				}
			} 
		}
	}
	
	/**
	 * Reads from the local store first and only asks the server when nothing is stored for this
	 * child, so the network is used only on the first visit.
	 */
	private void initChildSettingFirewall() {
		
		SQlChildInitSettingImpl mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(getApplicationContext());
		if (child_id != null) {
			childInitSettings = mSQlChildInitSettingImpl.findCommunicationFirewall(child_id);
			// A stored list is used as is. The server is not asked again, so later server-side
			// changes are not picked up here.
			if (childInitSettings != null && childInitSettings.size() > 0) {
				setViews(childInitSettings);
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("child_id", child_id);
					// A connected type of -1 is treated as no network. The user gets a toast and
					// the switches stay unset until the screen is opened again.
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						new InitChildInitSettingAsyncTask(mSQlChildInitSettingImpl)
						.executeOnExecutor(mWeCareApp.exec, json);
					}else{
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Sends the inverse of the switch's current state. Example: the switch is checked (stored
	 * "2"), so the request carries "1"; after success the store holds "1" and setViews-style
	 * mapping unchecks it. The CheckBox itself is not toggled here, only in onPostExecute.
	 */
	private void setCommunicationFirewall(CheckBox checkBox,List<ChildInitSetting> childInitSettings) {
		
		SQlChildInitSettingImpl mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(getApplicationContext());
		String attribute_name = null;
		// Taps that arrive before the settings have loaded are dropped silently, with no request
		// and no message.
		if (childInitSettings != null && childInitSettings.size() > 0) {
			JSONObject json = new JSONObject();
			try {
				if (child_id != null) {
					json.put("child_id", child_id);
					switch (checkBox.getId()) {
					case R.id.refused_stranger_calls_switch:
						json.put("attribute_name", ChildInitSetting.Table.attribute_1);
						attribute_name = ChildInitSetting.Table.attribute_1;
						if (checkBox.isChecked()) {
							json.put("attribute_value", "1");
						}else {
							json.put("attribute_value", "2");
						}
						break;
					case R.id.filter_stranger_sms_switch:
						json.put("attribute_name", ChildInitSetting.Table.attribute_2);
						attribute_name = ChildInitSetting.Table.attribute_2;
						if (checkBox.isChecked()) {
							json.put("attribute_value", "1");
						}else {
							json.put("attribute_value", "2");
						}
						break;
					case R.id.no_dial_switch:
						json.put("attribute_name", ChildInitSetting.Table.attribute_3);
						attribute_name = ChildInitSetting.Table.attribute_3;
						if (checkBox.isChecked()) {
							json.put("attribute_value", "1");
						}else {
							json.put("attribute_value", "2");
						}
						break;
					
					}
					
					// attribute_name stays null for a switch id not listed above, so no request is
					// made for it.
					if (checkBox != null && attribute_name != null) {
						if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
							// The task keeps the switch and attribute name so that it can update
							// that switch from the stored value once the post returns.
							new UpdateChildSettingAsyncTask(mSQlChildInitSettingImpl,
									checkBox,attribute_name).executeOnExecutor(mWeCareApp.exec, json);
						}else{
							Toast.makeText(getApplicationContext(),
									getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
									.show();		
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each branch logs an analytics event before acting. The row layouts, not the CheckBoxes,
	 * receive the clicks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.CommunicationFirewallActivity_back));
			finish();
			break;
		case R.id.refused_stranger_calls:
			MobclickAgent.onEvent(this, getString(R.string.CommunicationFirewallActivity_refused_stranger_calls));
			setCommunicationFirewall(refused_stranger_calls_switch,
					childInitSettings);
			break;
		case R.id.filter_stranger_sms:
			MobclickAgent.onEvent(this, getString(R.string.CommunicationFirewallActivity_filter_stranger_sms));
			setCommunicationFirewall(filter_stranger_sms_switch,childInitSettings);
			break;
		case R.id.no_dial:
			MobclickAgent.onEvent(this, getString(R.string.CommunicationFirewallActivity_no_dial));
			setCommunicationFirewall(no_dial_switch,childInitSettings);
			break;
		}
	}
	
	/**
	 * 生成一条默认配置信息
	 */
	private ChildInitSetting newChildInitSetting(String child_id,String attribute,String attribute_value){
		ChildInitSetting childInitSetting = new ChildInitSetting();
		childInitSetting.setChild_id(child_id);
		childInitSetting.setAttribute(attribute);
		childInitSetting.setAttribute_value(attribute_value);
		return childInitSetting;
	}
	/**
	 * 将opts_json解析
	 * 
	 * @param opts_json
	 * @return 解析得到的配置列表，opts_json 或 child_id 为空时返回 null
	 */
	private List<ChildInitSetting> childInitSettingJSON(JSONObject opts_json) {
		List<ChildInitSetting> childInitSettings = null;
		if (opts_json != null && child_id != null) {
			childInitSettings = new ArrayList<ChildInitSetting>();
			
			// All ten attributes from the init response are stored, even though this screen reads
			// only the first three.
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_1, opts_json.optString(ChildInitSetting.Table.attribute_1)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_2, opts_json.optString(ChildInitSetting.Table.attribute_2)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_3, opts_json.optString(ChildInitSetting.Table.attribute_3)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_4, opts_json.optString(ChildInitSetting.Table.attribute_4)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_5, opts_json.optString(ChildInitSetting.Table.attribute_5)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_6, opts_json.optString(ChildInitSetting.Table.attribute_6)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_7, opts_json.optString(ChildInitSetting.Table.attribute_7)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_8, opts_json.optString(ChildInitSetting.Table.attribute_8)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_9, opts_json.optString(ChildInitSetting.Table.attribute_9)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_10, opts_json.optString(ChildInitSetting.Table.attribute_10)));

		}
		return childInitSettings;

	}
	
	/**
	 * Posts one firewall change and, on success, writes it to the local row and then updates the
	 * matching switch on the UI thread.
	 */
	class UpdateChildSettingAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		SQlChildInitSettingImpl mSQlChildInitSettingImpl ;
		CheckBox checkBox ;
		String attribute_name;
		public UpdateChildSettingAsyncTask(SQlChildInitSettingImpl mSQlChildInitSettingImpl,CheckBox checkBox,String attribute_name) {
			this.mSQlChildInitSettingImpl = mSQlChildInitSettingImpl;
			this.checkBox = checkBox;
			this.attribute_name = attribute_name;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Falls back to a new store instance when none was passed in, so doInBackground always
			// has one.
			if(mSQlChildInitSettingImpl == null){
				mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(getApplicationContext());
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// params[0] is the JSON built in setCommunicationFirewall: child_id, attribute_name
			// and attribute_value.
			JSONObject json = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_COMMUNICATIONFIREWALL, params[0]);
			int result = 0;
			if (json != null && child_id != null ) {
				int state = json.optInt("state");
				// Only an existing local row is updated. If the row is missing, result stays 0 and
				// the task returns null even though the server accepted the change.
				if (state == 0) {// 0为成功
					ChildInitSetting childInitSetting = mSQlChildInitSettingImpl.findChildInitSetting(child_id, params[0].optString("attribute_name"));
					if (childInitSetting != null) {
						childInitSetting.setAttribute_value(params[0].optString("attribute_value"));
						result = mSQlChildInitSettingImpl.updata(childInitSetting);
					}
				}
				// A nonzero result from updata counts as success. Otherwise null reaches
				// onPostExecute and the switch is left as it was.
				if (result != 0) {
					return json;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			Log.i("tag", "result= "+json+" ----");
			if (json != null && child_id != null) {
					int state = json.optInt("state");
					if (state == 0) {
						// 修改成功 根据id从本地数据库找到数据生成响应的 数据修改bottom
						if (checkBox != null && attribute_name != null) {
							// Reads the value back from the store instead of trusting the tap, so
							// the switch shows what was actually saved.
							ChildInitSetting childInitSetting = mSQlChildInitSettingImpl.findChildInitSetting(
									child_id, attribute_name);
							if (childInitSetting != null) {
								String attribute_value = childInitSetting.getAttribute_value();
								if ("1".equals(attribute_value)) {
									checkBox.setChecked(false);
								} else if ("2".equals(attribute_value)) {
									checkBox.setChecked(true);
								}
							}
						}

					} else {
						String msg = json.optString("msg");
						Log.i("tag", msg);
					}
			}
		}
	}
	
	/**
	 * Fetches the default settings for the child, stores them locally and then fills the switches
	 * from the store.
	 */
	class InitChildInitSettingAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		SQlChildInitSettingImpl mSQlChildInitSettingImpl ;
		
		public InitChildInitSettingAsyncTask(SQlChildInitSettingImpl mSQlChildInitSettingImpl) {
			this.mSQlChildInitSettingImpl = mSQlChildInitSettingImpl;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mSQlChildInitSettingImpl == null){
				mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(getApplicationContext());
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject json = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_INITCHILDINITSETTING, params[0]);
			// A reply is used only when its state is 0. Each parsed setting is added as a new
			// local row.
			if (json != null && json.optInt("state") == 0) {
				List<ChildInitSetting> childInitSettings = childInitSettingJSON(json);
				for (ChildInitSetting childInitSetting : childInitSettings) {
					mSQlChildInitSettingImpl.add(childInitSetting);
				}
				return json;
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			Log.i("tag", "result= "+json+" ----");
			if (json != null) {
				Log.i("tag", "初始化数据成功");
				// Reloads from the store rather than using the parsed list, so the shared field
				// holds exactly what was saved and later taps are enabled.
				childInitSettings = mSQlChildInitSettingImpl.findCommunicationFirewall(child_id);
				if (childInitSettings != null && childInitSettings.size() > 0 ) {
					setViews(childInitSettings);
				}
			}else {
				// On failure the field stays null and every switch tap is ignored until the screen
				// is recreated.
				Log.i("tag", "初始化数据失败！！！");
			}
		}
	}

}
