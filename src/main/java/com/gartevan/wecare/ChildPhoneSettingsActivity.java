/*
 * Lets the user view and save the phone number of the current terminal's child. onCreate reads the
 * terminal id, then initChildPhone loads any stored setting under attribute_11 and fills the field
 * only when the value is numeric. Submit checks that the field is not blank and that a network is
 * connected, then MyAsyncTask posts child_id and child_phone to the server. When the reply's state
 * is 0 it writes the setting locally, and the activity shows a toast and closes.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlChildInitSettingImpl;
import com.gartevan.wecare.model.ChildInitSetting;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildPhoneSettingsActivity extends WeCareActivity implements
		View.OnClickListener {

	ImageButton back;
	TextView title;
	Button submit;
	EditText child_phone_num;
	String child_id = null;
	ChildInitSetting childInitSetting = null;
	Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_phone_setting);
		inflate = LayoutInflater.from(this);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		submit = (Button) findViewById(R.id.submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		child_phone_num = (EditText) findViewById(R.id.child_phone_num);
		Terminal terminal = mWeCareApp.getTerminal();
		// With no terminal, child_id stays null, so the field stays empty and submit sends
		// nothing.
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
			initChildPhone(child_id);
		}
	}

	public void initChildPhone(String child_id) {
		if (child_id != null) {
			SQlChildInitSettingImpl mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(
					getApplicationContext());
			// The result is kept in the field, because MyAsyncTask later uses it to choose between
			// adding a row and updating one.
			childInitSetting = mSQlChildInitSettingImpl.findChildInitSetting(child_id,ChildInitSetting.Table.attribute_11);
			if (childInitSetting != null) {
				String phone = childInitSetting.getAttribute_value();
				if (Tools.isNumeric(phone)) {
					child_phone_num.setText(phone);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(ChildPhoneSettingsActivity.this,
					getString(R.string.ChildPhoneSettingsActivity_back));
			finish();// 结束此activity
			break;
		case R.id.submit:
			MobclickAgent.onEvent(ChildPhoneSettingsActivity.this,
					getString(R.string.ChildPhoneSettingsActivity_submit));
			Tools.closeBoard(this);
			submit();
			break;
		}
	}

	private boolean checkEdit() {
		boolean flag = false;
		// Input of only spaces trims to "" and counts as empty.
		if (child_phone_num.getText().toString().trim().equals("")) {
			Toast.makeText(ChildPhoneSettingsActivity.this,
					getString(R.string.phone_num_empty), Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}

	public void submit() {
		if (checkEdit()) {
			JSONObject jmyObj = new JSONObject();
			try {
				// A null child_id ends the submit silently, without a toast.
				if (child_id != null) {
					jmyObj.put("child_id", child_id);
					jmyObj.put("child_phone", child_phone_num.getText()
							.toString().trim());

					int networkState = HttpUtils
							.getConnectedType(getApplicationContext());
					// A connected type of -1 is treated as no connection, so no request is made.
					if (networkState != -1) {
						new MyAsyncTask().executeOnExecutor(
								mWeCareApp.exec, jmyObj);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_unavailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				Log.e("tag", "JSON格式不正确", e);
			}
		}

	}

	/**
	 * Runs the save request on the app's shared executor, so the network call and database write
	 * stay off the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the button keeps a second tap from starting another request while this one
			// runs.
			submit.setEnabled(false);
			// The dialog is reused if one exists, and onPostExecute clears it so the next run
			// builds a new one.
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

			JSONObject jmyObj = null;

			jmyObj = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(),
					UrlInterface.URL_SETCHILDPHONE,
					params[0]);
			// optInt returns 0 when "state" is missing, so a reply without that key counts as
			// success here too.
			if (jmyObj != null) {
				int state = jmyObj.optInt("state");
				if (state == 0) {
					ChildInitSetting childInitSetting = new ChildInitSetting();
					childInitSetting.setChild_id(params[0]
							.optString("child_id"));
					childInitSetting.setAttribute_value(params[0]
							.optString("child_phone"));
					childInitSetting.setAttribute(ChildInitSetting.Table.attribute_11);
					SQlChildInitSettingImpl mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(
							getApplicationContext());
					// This checks the row loaded in onCreate: none means add, otherwise update. A
					// second save in the same session without a loaded row would call add again.
					if (ChildPhoneSettingsActivity.this.childInitSetting == null) {
						mSQlChildInitSettingImpl.add(childInitSetting);
					} else {
						mSQlChildInitSettingImpl.updata(childInitSetting);
					}
				}

			}
			// Null here means the request gave no reply, and onPostExecute then shows no toast.
			return jmyObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.e("tag", "result= " + result + " ----");
			// The button is enabled and the dialog closed before the result is checked, so both
			// happen on success, failure or no reply.
			submit.setEnabled(true);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.save_success, Toast.LENGTH_SHORT).show();
					ChildPhoneSettingsActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.save_failure, Toast.LENGTH_SHORT).show();
					// On failure the server's "msg" text is only logged, and the user sees the
					// generic failure toast.
					String msg = result.optString("msg");
					Log.e("tag", msg);
				}

			}
		}
	}

}
