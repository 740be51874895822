/*
 * Shows and edits one child terminal's SOS alert settings: SMS alert on/off, call alert on/off and
 * an SOS phone number. On start the activity reads the settings stored in the local SQLite table
 * for the current terminal's id. Only when no row exists does it ask the server, then save and
 * display the answer. On submit, the two switches and the number are posted to the server. A local
 * row is added or updated only after the server answers with state 0. Both network tasks run on
 * the application's shared executor and call back into this activity's views and its dialog field.
 */
package com.gartevan.wecare.alarm;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQlSOSImpl;
import com.gartevan.wecare.model.SOS;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSSettingActivity extends WeCareActivity implements
View.OnClickListener{
	
	ImageButton back;
	TextView title;
	Button submit;
	
	RelativeLayout sos_sms;
	CheckBox sos_sms_switch;
	
	RelativeLayout sos_phone;
	CheckBox sos_phone_switch;
	EditText sos_phone_num;
	
	/**
	 * Stays null when the app has no current terminal; the settings are then neither loaded nor
	 * submitted.
	 */
	String child_id = null;
	/**
	 * Shared progress dialog, set and shown by UpdateSOSAsyncTask before the request and cancelled
	 * and cleared afterwards, so each submit builds a new one.
	 */
	Dialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_settings);
		
		inflate = LayoutInflater.from(SOSSettingActivity.this);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		back = (ImageButton)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		submit = (Button)findViewById(R.id.submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		sos_sms = (RelativeLayout)findViewById(R.id.sos_sms);
		sos_sms_switch = (CheckBox)findViewById(R.id.sos_sms_switch);
		
		sos_phone = (RelativeLayout)findViewById(R.id.sos_phone);
		sos_phone_switch = (CheckBox)findViewById(R.id.sos_phone_switch);
		sos_phone_num = (EditText)findViewById(R.id.sos_phone_num);
		
		sos_sms.setOnClickListener(this);
		sos_phone.setOnClickListener(this);
		
		// The terminal id is turned into a string because the local table lookups and the request
		// bodies both use the string form.
		Terminal terminal = mWeCareApp.getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		
		initSOSSetting();
	}
	
	// Control values: "1" means enabled, "2" means disabled
	private void setViews(SOS sos) {
		// A control value other than "1" or "2" leaves its switch as it was, and a number stored
		// as the literal text "null" is not shown.
		if (sos != null) {
			if ("1".equals(sos.getSos_sms())) {
				sos_sms_switch.setChecked(true);
			} else if ("2".equals(sos.getSos_sms())) {
				sos_sms_switch.setChecked(false);
			}
			
			if ("1".equals(sos.getSos_phone())) {
				sos_phone_switch.setChecked(true);
			} else if ("2".equals(sos.getSos_phone())) {
				sos_phone_switch.setChecked(false);
			}
			String sos_num = sos.getSos_number();
			
			if (sos_num != null && !"null".equals(sos_num)) {
				sos_phone_num.setText(sos_num);
			}
		}
	}
	
	private void initSOSSetting() {
		SQlSOSImpl mSQlSOSImpl = new SQlSOSImpl(getApplicationContext());
		
		// Local data wins: the server is asked only when the table has no row for this child, so
		// later visits show the stored copy without a request.
		if(child_id != null) {
			SOS sos = mSQlSOSImpl.findSOS(child_id);
			if (sos == null) {
				JSONObject json = new JSONObject();
				try {
					json.put("child_id", child_id);
					// A connection type of -1 is treated as offline; the init request is then
					// skipped and only a toast is shown.
					if (HttpUtils.getConnectedType(getApplicationContext())!= -1) {
						new InitSOSAsyncTask(mSQlSOSImpl).executeOnExecutor(mWeCareApp.exec, new JSONObject[]{json});
					}else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				setViews(sos);
			}
		}
	}
	
	/**
	 * Each ischange flag stays true while the saved value matches the screen and turns false when
	 * it differs. Example: saved sms "1" with the switch unchecked sets ischange_sms false, so the
	 * method returns true. Saved "1", "2", "123" with an identical screen leaves all three true;
	 * the no-change toast is shown and it returns false. A saved control outside "1"/"2" never
	 * clears its flag. A null sos or an empty number field also returns false.
	 */
	private boolean isSubmit(SOS sos) {
		boolean isSubmit = false;
		boolean ischange_sms = true;
		boolean ischange_phone = true;
		boolean ischange_num = true;
		if (sos != null) {
			if ("1".equals(sos.getSos_sms()) && !sos_sms_switch.isChecked()) {
				ischange_sms = false;
			}else if ("2".equals(sos.getSos_sms())&& sos_sms_switch.isChecked()) {
				ischange_sms = false;
			}
			
			
			if ("1".equals(sos.getSos_phone()) && !sos_phone_switch.isChecked()) {
				ischange_phone = false;
			}else if ("2".equals(sos.getSos_phone()) && sos_phone_switch.isChecked()) {
				ischange_phone = false;
			}
			
			String sos_num = sos.getSos_number();
			String newnum = null;
			
			Editable editable = sos_phone_num.getText(); 
			if (editable != null) {
				newnum = editable.toString();
			}
			
			if (newnum != null && !"".equals(newnum)) {
				if (!newnum.equals(sos_num)) {
					ischange_num = false;
				}
				
				if (ischange_sms && ischange_phone && ischange_num) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.data_not_change), Toast.LENGTH_SHORT)
							.show();
				}else {
					isSubmit = true;
				}
			}else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.phone_num_hint), Toast.LENGTH_SHORT)
						.show();
			}
		}
		return isSubmit;
	}
	
	/**
	 * Controls are sent as "1" for checked and "2" for unchecked, matching the values setViews
	 * reads.
	 */
	private void submit(String c_id) {
		SQlSOSImpl mSQlSOSImpl = new SQlSOSImpl(getApplicationContext());
		SOS sos = mSQlSOSImpl.findSOS(c_id);
		
		try {
			JSONObject json = new JSONObject();
			json.put("child_id", c_id);
			if (sos_sms_switch.isChecked()) {
				json.put("sos_sms_control", "1");
			}else {
				json.put("sos_sms_control", "2");
			}
			
			if (sos_phone_switch.isChecked()) {
				json.put("sos_tel_control", "1");
			}else {
				json.put("sos_tel_control", "2");
			}
			String newnum = null;
			
			Editable editable = sos_phone_num.getText(); 
			if (editable != null) {
				newnum = editable.toString();
			}
			
			// An empty number blocks the submit before any network check, with the same hint toast
			// isSubmit uses.
			if (newnum != null && !"".equals(newnum)) {
				json.put("sos_phone", newnum);
				if (HttpUtils.getConnectedType(getApplicationContext()) !=-1) {
					// With an existing row the change check must pass first; with no row the
					// request goes out at once, so the task inserts instead of updating.
					if (sos != null) {
						if (isSubmit(sos)) {
							new UpdateSOSAsyncTask(mSQlSOSImpl,sos).executeOnExecutor(mWeCareApp.exec, new JSONObject[]{json});
						}
					}else {
						new UpdateSOSAsyncTask(mSQlSOSImpl,sos).executeOnExecutor(mWeCareApp.exec, new JSONObject[]{json});
					}
				}else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
							.show();
				}
			}else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.phone_num_hint), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			Log.e("tag", "JSONException", e);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation pair is the reverse of the one set in onCreate, so the screen slides
		// back out the way it came in; the back button in onClick does the same.
		finish();
		overridePendingTransition(R.anim.invariant_anim,
				R.anim.outdowntoup);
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
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			
			break;

		case R.id.submit:
			Tools.closeBoard(this);
			if (child_id != null) {
				submit(child_id);
			}
			
			break;
		// Tapping either whole row flips its checkbox, so the row acts as a larger touch target
		// for the switch.
		case R.id.sos_sms:
			if (sos_sms_switch.isChecked()) {
				sos_sms_switch.setChecked(false);
			}else {
				sos_sms_switch.setChecked(true);
			}
			break;
		case R.id.sos_phone:
			if (sos_phone_switch.isChecked()) {
				sos_phone_switch.setChecked(false);
			}else {
				sos_phone_switch.setChecked(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the settings and mirrors them into the local table on success. The sos field holds the
	 * previously saved row, or null when the local table had none.
	 */
	class UpdateSOSAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		SQlSOSImpl mSQlSOSImpl;
		SOS sos;
		public UpdateSOSAsyncTask(){
			
		}
		public UpdateSOSAsyncTask(SQlSOSImpl mSQlSOSImpl,SOS sos){
			this.mSQlSOSImpl = mSQlSOSImpl;
			this.sos = sos;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Submit stays disabled until onPostExecute, so one press cannot start two overlapping
			// requests.
			submit.setEnabled(false);
			if(mSQlSOSImpl == null){
				mSQlSOSImpl = new SQlSOSImpl(getApplicationContext());
			}
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog,
						R.string.saving);			
			}
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String url = UrlInterface.URL_SETSOS;
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					url, params[0]);
			if (result != null) {
				
				// If child_id is null, the result is discarded, so onPostExecute shows nothing.
				if (child_id != null) {
					// optInt yields 0 when "state" is missing or not a number, so such a response
					// is handled as a success.
					int state = result.optInt("state");
					if (state == 0) {
						SOS mSOS = new SOS();
						// The saved row is built from the request that was sent, not from the
						// response, because the server reply is only checked for its state.
						String c_id = params[0].optString("child_id");
						String sos_sms_control = params[0].optString("sos_sms_control");
						String sos_tel_control = params[0].optString("sos_tel_control");
						String sos_phone = params[0].optString("sos_phone");
						
						mSOS.setChild_id(c_id);
						mSOS.setSos_sms(sos_sms_control);
						mSOS.setSos_phone(sos_tel_control);
						mSOS.setSos_number(sos_phone);
						
						// When there was no row, sos is set to the new values so onPostExecute
						// still shows the success toast; otherwise the existing row is updated.
						if (sos == null) {
							sos = mSOS;
							long flag = mSQlSOSImpl.add(mSOS);
							Log.e("tag", "result= " + result+" ----add flag= "+flag);
						}else {
							int flag = mSQlSOSImpl.updata(mSOS);
							Log.e("tag", "result= " + result+" ----updata flag= "+flag);
						}
					}
				} else {
					result = null;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			submit.setEnabled(true);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				
				if (sos != null) {
					int state = result.optInt("state");
					if (state == 0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.updat_success), Toast.LENGTH_SHORT)
								.show();
					}else {
						// On a server rejection the switches and number are reset to the last
						// saved row, dropping the user's unsaved edits.
						setViews(sos);
						Toast.makeText(getApplicationContext(),
								getString(R.string.updat_failure), Toast.LENGTH_SHORT)
								.show();
						Log.e("tag", result.optString("msg"));
					}
				}
				
			}
		}
	}
	/**
	 * Fetches the server's settings when the local table has none, stores them, and returns the
	 * stored row for display, or null.
	 */
	class InitSOSAsyncTask extends AsyncTask<JSONObject, Integer, SOS> {
		SQlSOSImpl mSQlSOSImpl;
		public InitSOSAsyncTask(SQlSOSImpl mSQlSOSImpl){
			this.mSQlSOSImpl = mSQlSOSImpl;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mSQlSOSImpl == null){
				mSQlSOSImpl = new SQlSOSImpl(getApplicationContext());
			}
		}

		@Override
		protected SOS doInBackground(JSONObject... params) {
			String url = UrlInterface.URL_SOSINIT;
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					url, params[0]);
			if (result != null) {
				Log.e("tag", "result= " + result);
				int state = result.optInt("state");
				if (state == 0) {
					SOS sos = new SOS();
					sos.setChild_id(params[0].optString("child_id"));
					// Absent keys come back from optString as empty strings, which the checks
					// below replace with defaults.
					String sos_sms = result.optString("sos_sms_control");
					String sos_phone = result.optString("sos_tel_control");
					String sos_number = result.optString("sos_phone");
					// Any control other than "1" or "2" defaults to "2", so missing server data
					// shows as disabled.
					if ("1".equals(sos_sms) || "2".equals(sos_sms)) {
						sos.setSos_sms(sos_sms);
					}else {
						sos.setSos_sms("2");
					}
					if ("1".equals(sos_phone) || "2".equals(sos_phone)) {
						sos.setSos_phone(sos_phone);
					}else {
						sos.setSos_phone("2");
					}
					
					// An empty, absent or "null" number is stored as "" so setViews leaves the
					// field blank.
					if (sos_number != null && !"".equals(sos_number) && !"null".equals(sos_number)) {
						sos.setSos_number(sos_number);
					}else {
						sos.setSos_number("");
					}
					
					long flag = mSQlSOSImpl.add(sos);
					Log.e("tag", "mSQlSOSImpl.add(sos)  flag= " + flag);
					// An add result of -1 is treated as a failed insert; the row is then not
					// shown, and the next visit will query the server again.
					if (flag != -1) {
						return sos;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(SOS result) {
			super.onPostExecute(result);
			// Failure only logs; the screen keeps its layout defaults.
			if (result == null) {
				Log.i("tag", "初始化数据失败！！！");
			}else {
				setViews(result);
				Log.i("tag", "初始化数据成功");
			}
		}
	}
}
