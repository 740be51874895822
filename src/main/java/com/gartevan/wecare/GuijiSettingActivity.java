/*
 * Shows and edits footprint settings for the current terminal's child: an on/off upload switch and
 * a time interval picked from a wheel dialog. On start it draws rows cached in a local database,
 * then posts the child id to the server in InitChildFootprintSetting, which rewrites the cached
 * rows and has doMessage reload and redraw them through message what_2. Tapping the switch or
 * confirming an interval posts the change in UpdateChildFootprintSetting; only a state of 0
 * updates the cached row and the in-memory list, and message what_3 then redraws from that list.
 * After setup, apart from the CheckBox's own toggle, the views take new values only when initViews
 * redraws them from those rows.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlChildFootprintSettingImpl;
import com.gartevan.wecare.model.ChildFootprintSetting;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.numberpicker.OnWheelChangedListener;
import com.gartevan.wecare.view.numberpicker.TimeLagWheelAdapter;
import com.gartevan.wecare.view.numberpicker.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuijiSettingActivity extends WeCareActivity implements View.OnClickListener{
	
	SharedPreferences sharedPreferences = null;
	private Button backBtn = null;
	private RelativeLayout guiji_layout = null;
	private CheckBox  guiji_switch = null;
	private TextView guiji_summary = null;
	private RelativeLayout time_lag_layout = null;
	private TextView time_lag_summary = null;
	
	/**
	 * Message codes handled in doMessage: what_2 follows the initial server sync and what_3
	 * follows each update attempt.
	 */
	private final int what_2 = 2, what_3 = 3;
	private SQlChildFootprintSettingImpl mSQlChildFootprintSetting;  
	/**
	 * In-memory copy of the cached rows for child_id; initViews draws it, and
	 * UpdateChildFootprintSetting swaps in an edited row after a successful save so what_3 can
	 * redraw without a database read.
	 */
	List<ChildFootprintSetting> childFootprintSettings = null;
	/**
	 * Stays null when the application has no terminal, and every load and server call below is
	 * then skipped.
	 */
	String child_id = null; 
	/**
	 * Value sent as interval_miniute; it starts at index 1 of time_lag_values, matching the label
	 * shown at startup.
	 */
	String current_time_lag_value;
	/**
	 * time_lags holds the labels the wheel shows and time_lag_values holds the values at the same
	 * indexes; the confirm handler relies on this pairing and checks the index against both
	 * lengths.
	 */
	String[] time_lag_values = null;
	String[] time_lags = null;
	/**
	 * Wheel position the dialog opens at; it defaults to 1 to agree with the default summary, and
	 * initViews moves it to the stored interval's index.
	 */
	int currentItem = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guiji_settings);
		Terminal terminal = ((WeCareApp)getApplication()).getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		
		backBtn = (Button) findViewById(R.id.back);
		guiji_layout = (RelativeLayout) findViewById(R.id.guiji_layout);
		guiji_switch = (CheckBox) findViewById(R.id.guiji_switch);
		guiji_summary = (TextView) findViewById(R.id.guiji_summary);
		time_lag_layout = (RelativeLayout) findViewById(R.id.time_lag_layout);
		time_lag_summary = (TextView) findViewById(R.id.time_lag_summary);
		
		backBtn.setOnClickListener(this);
		guiji_layout.setOnClickListener(this);
		time_lag_layout.setOnClickListener(this);
		guiji_switch.setOnClickListener(this);
		
		time_lags = getResources().getStringArray(R.array.time_lag);
		time_lag_values = getResources().getStringArray(R.array.time_lag_value);
		// These defaults stay on screen until a cached or server row for attribute_2 replaces them
		// through initViews.
		current_time_lag_value = time_lag_values[1];
		
		time_lag_summary.setText(time_lags[1]);
		
		initChildFootprintSetting();
	}
	
	/**
	 * Cached rows are drawn first so the screen is not blank while the request runs. The server
	 * sync then runs on the application's executor even when the cache was empty, and offline it
	 * only shows a toast and keeps the cached view.
	 */
	public void initChildFootprintSetting(){
		if(child_id != null){
			if(mSQlChildFootprintSetting == null){
				mSQlChildFootprintSetting = new SQlChildFootprintSettingImpl(getApplicationContext());
			}
			childFootprintSettings = mSQlChildFootprintSetting.findChildFootprintSettings(child_id);
			if(childFootprintSettings != null && childFootprintSettings.size() > 0){
				initViews(childFootprintSettings);
			}
			// The request body carries only child_id; the response fields named by the six
			// attribute keys are read in InitChildFootprintSetting.
			JSONObject json = new JSONObject();
			try {
				json.put("child_id", child_id);
				if(HttpUtils.getConnectedType(getApplicationContext()) != -1){
					new InitChildFootprintSetting().executeOnExecutor(mWeCareApp.exec, json);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps rows to views by attribute name; attribute_3 to attribute_6 are stored but not drawn.
	 * For attribute_1, "1" means on and "2" off, and any other value leaves the switch and its
	 * summary untouched.
	 */
	private void initViews(List<ChildFootprintSetting> childFootprintSettings2) {
		if(childFootprintSettings2 != null && childFootprintSettings2.size() > 0){
			for (ChildFootprintSetting childFootprintSetting : childFootprintSettings2) {
				String attribute = childFootprintSetting.getAttribute();
				String value = childFootprintSetting.getAttribute_value();
				Log.e("tag", "attribute= " + attribute + "  value= " + value);
				
				if(ChildFootprintSetting.Table.attribute_1.equals(attribute)){
					if("1".equals(value)){
						guiji_switch.setChecked(true);
						guiji_summary.setText(R.string.guiji_summaryOn);
						guiji_summary.setTextColor(getResources().getColor(R.color.black_50));
					} else if("2".equals(value)){
						guiji_switch.setChecked(false);
						guiji_summary.setText(R.string.guiji_summaryOff);
						guiji_summary.setTextColor(getResources().getColor(R.color.tips));
					}
				} else if(ChildFootprintSetting.Table.attribute_2.equals(attribute)){
					// The interval text is built from the raw stored value plus the minute suffix,
					// not from time_lags. A value missing from time_lag_values therefore still
					// shows here, while currentItem keeps its earlier index.
					time_lag_summary.setText((value + "  "  + getString(R.string.min)));
					// The loop does not break, so if a value appeared twice the last index would
					// win.
					for (int i=0;i<time_lag_values.length;i++) {
						if(time_lag_values[i].equals(String.valueOf(value))){
							currentItem = i;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only logs moves; the chosen index is read from the wheel when confirm is pressed.
	 */
	private OnWheelChangedListener numberpickerListener = new OnWheelChangedListener() {
		public void onChanged(WheelView numberpicker, int oldValue, int newValue) {
			Log.i("tag", "oldValue= " + oldValue + "   newValue= " + newValue);
		}
	};
	
	WheelView numberpicker = null;
	/**
	 * Builds a full-width dialog anchored at the bottom with 0.6 window alpha, then sets up the
	 * wheel after show(). Cancel just closes it, and confirm sends the picked interval.
	 */
	private void showDateDialog(){
		final View view = LayoutInflater.from(this).inflate(R.layout.guiji_timelag_dialog, null, false);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimationLRSliding);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = mScreenWidth;
		wl.alpha = 0.6f;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		dialog.show();
		
		numberpicker = (WheelView) view.findViewById(R.id.numberpicker);
		numberpicker.setVisibleItems(3);
		numberpicker.setCyclic(true);
		numberpicker.setAdapter(new TimeLagWheelAdapter(time_lags, 20));
		numberpicker.addChangingListener(numberpickerListener);
		// Opens on the stored interval when initViews found one, and otherwise on index 1.
		numberpicker.setCurrentItem(currentItem);
		
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button confirm_btn = (Button)view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Saved before the request, so reopening the dialog starts here even if the server
				// rejects the change. For example, picking index 2 sends time_lag_values[2] as
				// interval_miniute, but time_lag_summary changes only after what_3 redraws.
				currentItem = numberpicker.getCurrentItem();
				// An out-of-range index sends nothing but still closes the dialog below.
				if(currentItem < time_lag_values.length && currentItem < time_lags.length){
					current_time_lag_value = time_lag_values[currentItem];
					Log.i("tag", "currentItemValue= " + current_time_lag_value);
					//更新轨迹时间间隔设置 
					if(child_id != null){
						JSONObject json = new JSONObject();
						try {
							json.put("child_id", child_id);
							json.put("operate_type", "1");
							json.put("interval_miniute", String.valueOf(current_time_lag_value));
							if(HttpUtils.getConnectedType(getApplicationContext()) != -1){
								// attribute_2 names the local row to update, and
								// "interval_miniute" is the request key whose value is copied into
								// that row after success.
								new UpdateChildFootprintSetting(ChildFootprintSetting.Table.attribute_2, "interval_miniute").executeOnExecutor(mWeCareApp.exec, json);
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("tag", "JSONException", e);
						}
					}
				}
				// Runs on every confirm path, including offline and an invalid index.
				dialog.cancel();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.GuijiSettingActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup); 
			break;
		// A row tap does not toggle the CheckBox, so isChecked is still the old state and the
		// request asks for the opposite: checked sends "2" (off), unchecked sends "1" (on). The
		// switch changes only when what_3 redraws after a successful save.
		case R.id.guiji_layout:
			MobclickAgent.onEvent(this, getString(R.string.GuijiSettingActivity_guiji_layout));
			//更新轨迹开关设置
			if(child_id != null){
				JSONObject json = new JSONObject();
				try {
					json.put("child_id", child_id);
					json.put("upload_type", "1");
					if(guiji_switch.isChecked()){
						json.put("change_state", "2");
					} else {
						json.put("change_state", "1");
					}
					if(HttpUtils.getConnectedType(getApplicationContext()) != -1){
						new UpdateChildFootprintSetting(ChildFootprintSetting.Table.attribute_1, "change_state").executeOnExecutor(mWeCareApp.exec, json);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Log.e("tag", "JSONException", e);
				}
			}
			break;
		// A CheckBox has already toggled itself when its click listener runs, so isChecked is the
		// new state and maps directly. Example: an unchecked switch is tapped and becomes checked,
		// so change_state is "1"; on state 0 the row becomes "1" and initViews shows the on
		// summary.
		case R.id.guiji_switch:
			MobclickAgent.onEvent(this, getString(R.string.GuijiSettingActivity_guiji_layout));
			//更新轨迹开关设置
			if(child_id != null){
				JSONObject json = new JSONObject();
				try {
					json.put("child_id", child_id);
					json.put("upload_type", "1");
					if(guiji_switch.isChecked()){
						json.put("change_state", "1");
					} else {
						json.put("change_state", "2");
					}
					if(HttpUtils.getConnectedType(getApplicationContext()) != -1){
						new UpdateChildFootprintSetting(ChildFootprintSetting.Table.attribute_1, "change_state").executeOnExecutor(mWeCareApp.exec, json);
					} else {
						// Offline, no request is sent, so the self-toggle is undone to keep the
						// switch matching the stored value.
						guiji_switch.setChecked(!guiji_switch.isChecked());
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Log.e("tag", "JSONException", e);
				}
			}
			break;
		case R.id.time_lag_layout:
			MobclickAgent.onEvent(this, getString(R.string.GuijiSettingActivity_time_lag_layout));
			showDateDialog();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Uses the same exit animation as the back button in onClick.
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup); 
	}

	@Override
	public void doMessage(Message msg) {
		switch (msg.what) {
		// After the initial sync the rows are read again from the database because doInBackground
		// may have rewritten them. A non-zero state is only logged, and the reread then draws
		// whatever the cache holds.
		case what_2:
			JSONObject result = (JSONObject) msg.obj;
			if(result != null){
				Log.i("tag", "state = " + result.optInt("state"));
				if(result.optInt("state") != 0){
					Log.e("tag", result.optString("msg"));
				} 
			}
			if(child_id != null){
				// mSQlChildFootprintSetting exists here because initChildFootprintSetting creates
				// it before starting the task.
				childFootprintSettings = mSQlChildFootprintSetting.findChildFootprintSettings(child_id);
				if(childFootprintSettings != null && childFootprintSettings.size() > 0){
					initViews(childFootprintSettings);
				}
			}
			break;
		// Redraws from the in-memory list, which holds the new row only if the save succeeded. On
		// failure the old values are drawn again, which also puts a self-toggled switch back to
		// its stored state.
		case what_3:
			if(childFootprintSettings != null && childFootprintSettings.size() > 0){
				initViews(childFootprintSettings);
			}
			break;
		}
	}

	/**
	 * Fetches the server's settings and writes six cached rows; the raw response is passed on to
	 * what_2.
	 */
	class InitChildFootprintSetting extends AsyncTask<JSONObject, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Makes sure the database helper exists before doInBackground uses it.
			if(mSQlChildFootprintSetting == null){
				mSQlChildFootprintSetting = new SQlChildFootprintSettingImpl(getApplicationContext());
			}
		}
		
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_INITCHILDFOOTPRINTSETTING, params[0]);
			
			// Fallbacks for a missing or non-numeric field. The switch defaults to "2",
			// which initViews shows as off, and the interval defaults to "60".
			String value_1 = "2";
			String value_2 = "60";
			String value_3 = "2";
			String value_4 = "5";
			String value_5 = "2";
			String value_6 = "5";
			if(result != null){
				String value_11 = result.optString(ChildFootprintSetting.Table.attribute_1);
				if(Tools.isNumeric(value_11)){
					value_1 = value_11;
				}
				String value_22 = result.optString(ChildFootprintSetting.Table.attribute_2);
				if(Tools.isNumeric(value_22)){
					value_2 = value_22;
				}
				String value_33 = result.optString(ChildFootprintSetting.Table.attribute_3);
				
				if(Tools.isNumeric(value_33)){
					value_3 = value_33;
				}

				String value_44 = result.optString(ChildFootprintSetting.Table.attribute_4);

				if(Tools.isNumeric(value_44)){
					value_4 = value_44;
				}
				
				String value_55 = result.optString(ChildFootprintSetting.Table.attribute_5);

				if(Tools.isNumeric(value_55)){
					value_5 = value_55;
				}
				
				String value_66 = result.optString(ChildFootprintSetting.Table.attribute_6);
				
				if(Tools.isNumeric(value_66)){
					value_6 = value_66;
				}
			}
			// optInt returns 0 when "state" is absent, so a response without a state field counts
			// as success and overwrites the cache. When the request yields null, rows are written
			// only if nothing was cached.
			if(child_id != null && ((result != null && result.optInt("state") == 0)
					|| childFootprintSettings == null || childFootprintSettings.isEmpty())){
				ArrayList<ChildFootprintSetting> list = new ArrayList<ChildFootprintSetting>();
				// Builds exactly one row per attribute, attribute_1 to attribute_6. A failed
				// response writes rows only when nothing is cached, and all six carry the fallback values.
				for (int i=0;i<6;i++) {
					ChildFootprintSetting childFootprint = new ChildFootprintSetting();
					childFootprint.setChild_id(child_id);
					switch (i) {
					case 0:
						childFootprint.setAttribute(ChildFootprintSetting.Table.attribute_1);
						childFootprint.setAttribute_value(value_1);
						break;
					case 1:
						childFootprint.setAttribute(ChildFootprintSetting.Table.attribute_2);
						childFootprint.setAttribute_value(value_2);
						break;
					case 2:
						childFootprint.setAttribute(ChildFootprintSetting.Table.attribute_3);
						childFootprint.setAttribute_value(value_3);
						break;
					case 3:
						childFootprint.setAttribute(ChildFootprintSetting.Table.attribute_4);
						childFootprint.setAttribute_value(value_4);
						break;
					case 4:
						childFootprint.setAttribute(ChildFootprintSetting.Table.attribute_5);
						childFootprint.setAttribute_value(value_5);
						break;
					case 5:
						childFootprint.setAttribute(ChildFootprintSetting.Table.attribute_6);
						childFootprint.setAttribute_value(value_6);
						break;
					}
					list.add(childFootprint);
				}
				mSQlChildFootprintSetting.initAdds(list);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("tag", "result= " + result + " ----");
			// Runs on the main thread and is handled by case what_2 in doMessage.
			mHandler.sendMessage(mHandler.obtainMessage(what_2, result));
		}
		
	}
	
	/**
	 * Posts one setting change and, on state 0, writes the new value into both the cached row and
	 * the in-memory list.
	 */
	class UpdateChildFootprintSetting extends AsyncTask<JSONObject, Integer, JSONObject>{
		/**
		 * attribute is the cached row's key, and value_key is the request field whose value is
		 * stored into that row.
		 */
		private String attribute;
		private String value_key;
		
		public UpdateChildFootprintSetting(String attribute,String value_key){
			this.attribute = attribute;
			this.value_key = value_key;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mSQlChildFootprintSetting == null){
				mSQlChildFootprintSetting = new SQlChildFootprintSettingImpl(getApplicationContext());
			}
		}
		
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = null;
			// The URL is chosen by which key appears in the serialized request: change_state goes
			// to the upload endpoint and interval_miniute to the interval endpoint. A body with
			// neither key sends nothing and returns null.
			if(params[0].toString().contains("change_state")){
				result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_CHILDDATAUPLOAD, params[0]);
			} else if(params[0].toString().contains("interval_miniute")){
				result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_UPLOADINTERVALTIME, params[0]);
			}
			if(result != null){
				if(child_id != null){
					// A non-zero state, a missing row or updata returning 0 each return null,
					// which leaves the list untouched.
					if(result.optInt("state") == 0){
						ChildFootprintSetting childFootprintSetting = mSQlChildFootprintSetting.findChildFootprintSetting(child_id, attribute);
						if(childFootprintSetting != null){
							childFootprintSetting.setAttribute_value(params[0].optString(value_key));
						}
						if(childFootprintSetting != null && mSQlChildFootprintSetting.updata(childFootprintSetting) != 0){
							if(childFootprintSettings != null && childFootprintSettings.size() > 0){
								// Replaces the first list entry with the same attribute. If none
								// matches, the database holds the new value but the list does not
								// until the next reload.
								for (int i = 0; i < childFootprintSettings.size(); i++) {
									ChildFootprintSetting childFootprint = childFootprintSettings.get(i);
									String oldAttribute = childFootprint.getAttribute();
									if(attribute.equals(oldAttribute)){
										childFootprintSettings.set(i, childFootprintSetting);
										break;
									}
								}
							}
						} else {
							return null;
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// what_3 is sent whether or not the update succeeded, since the result is ignored;
			// doMessage simply redraws the list.
			mHandler.sendMessage(mHandler.obtainMessage(what_3));
		}
	}

}
