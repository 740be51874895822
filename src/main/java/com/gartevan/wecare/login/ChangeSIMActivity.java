package com.gartevan.wecare.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartevan.wecare.MainActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UrlInterface;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A third-party sign-in that no account knows yet (thirdLogin state 3): the user proves the account's mobile number
 * with a texted code, the server ties the third-party account (extras secret_msg, platform, aliasName) to it, and
 * the user is logged in.
 */
public class ChangeSIMActivity extends WeCareActivity implements View.OnClickListener {
	EditText phone_no;
	EditText sms_code;
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_sim);
		phone_no = (EditText) findViewById(R.id.phone_no);
		sms_code = (EditText) findViewById(R.id.sms_code);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.give_sms_code).setOnClickListener(this);
		findViewById(R.id.sub).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = phone_no.getText().toString().trim();
		JSONObject json = new JSONObject();
		try {
			switch (v.getId()) {
			case R.id.back:
				MobclickAgent.onEvent(this, getString(R.string.ChangeSIMActivity_back));
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				return;
			case R.id.give_sms_code:
				MobclickAgent.onEvent(this, getString(R.string.ChangeSIMActivity_give_sms_code));
				if (!AppUtils.checkPhoneNumberValid(this, phone)) {
					return;
				}
				json.put("adult_phone", phone);
				break;
			case R.id.sub:
				MobclickAgent.onEvent(this, getString(R.string.ChangeSIMActivity_sub));
				Tools.closeBoard(this);
				String code = sms_code.getText().toString().trim();
				if (!AppUtils.checkPhoneNumberValid(this, phone) || !AppUtils.checkSmsCodeValid(this, code)) {
					return;
				}
				json.put("adult_phone", phone);
				json.put("sms_code", code);
				json.put("secret_msg", getIntent().getStringExtra("secret_msg"));
				json.put("platform", getIntent().getStringExtra("platform"));
				json.put("alias_name", getIntent().getStringExtra("aliasName"));
				break;
			default:
				return;
			}
		} catch (JSONException e) {
			return;
		}
		if (HttpUtils.getConnectedType(getApplicationContext()) == -1) {
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}
		if (dialog == null) {
			dialog = getDialog(R.layout.progress, R.style.dialog, R.string.loading);
		}
		dialog.show();
		new SimAsyncTask(json.has("sms_code")).executeOnExecutor(mWeCareApp.exec, json);
	}

	class SimAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private final boolean submit;

		SimAsyncTask(boolean submit) {
			this.submit = submit;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			return HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_SIM, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(ChangeSIMActivity.this, R.string.network_ungelivable, Toast.LENGTH_SHORT).show();
			} else if (result.optInt("state", -1) != 0) {
				Toast.makeText(ChangeSIMActivity.this, submit ? getString(R.string.sms_code_fail) : result.optString("msg"),
						Toast.LENGTH_LONG).show();
			} else if (!submit) {
				Toast.makeText(ChangeSIMActivity.this, R.string.get_code_success, Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor editor = getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE).edit();
				editor.putString("user_id", result.optString("adult_id"));
				editor.putString("user_name", result.optString("login_id"));
				editor.putString("user_password", result.optString("adult_pwd"));
				editor.commit();
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				finish();
			}
		}
	}
}
