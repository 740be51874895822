package com.gartevan.wecare;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.StringUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UrlInterface;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password: the server texts a code to the account's mobile number (give_sms_code), and the code sets a
 * new password.
 */
public class ForgetActivity extends WeCareActivity implements View.OnClickListener {
	EditText phone_no;
	EditText sms_code;
	EditText new_pwd1;
	EditText new_pwd2;
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		phone_no = (EditText) findViewById(R.id.phone_no);
		sms_code = (EditText) findViewById(R.id.sms_code);
		new_pwd1 = (EditText) findViewById(R.id.new_pwd1);
		new_pwd2 = (EditText) findViewById(R.id.new_pwd2);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.give_sms_code).setOnClickListener(this);
		findViewById(R.id.retrieve).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = phone_no.getText().toString().trim();
		JSONObject json = new JSONObject();
		try {
			switch (v.getId()) {
			case R.id.back:
				MobclickAgent.onEvent(this, getString(R.string.ForgetActivity_back));
				finish();
				return;
			case R.id.give_sms_code:
				MobclickAgent.onEvent(this, getString(R.string.ForgetActivity_give_sms_code));
				if (!AppUtils.checkPhoneNumberValid(this, phone)) {
					return;
				}
				json.put("login_id", phone);
				break;
			case R.id.retrieve:
				MobclickAgent.onEvent(this, getString(R.string.ForgetActivity_retrieve));
				Tools.closeBoard(this);
				String code = sms_code.getText().toString().trim();
				String pwd = new_pwd1.getText().toString().trim();
				if (!AppUtils.checkPhoneNumberValid(this, phone) || !AppUtils.checkSmsCodeValid(this, code)
						|| !AppUtils.checkPwdValid(this, pwd)) {
					return;
				}
				if (!pwd.equals(new_pwd2.getText().toString().trim())) {
					Toast.makeText(this, R.string.pwd_no_equals, Toast.LENGTH_LONG).show();
					return;
				}
				json.put("login_id", phone);
				json.put("sms_code", code);
				json.put("adult_pwd", StringUtils.md5(pwd));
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
		new ForgetAsyncTask(json.has("adult_pwd")).executeOnExecutor(mWeCareApp.exec, json);
	}

	class ForgetAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private final boolean retrieve;

		ForgetAsyncTask(boolean retrieve) {
			this.retrieve = retrieve;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			return HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_FORGET, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			int state = result == null ? -1 : result.optInt("state", -1);
			if (state == 0 && retrieve) {
				Toast.makeText(ForgetActivity.this, R.string.forget_success_0, Toast.LENGTH_LONG).show();
				finish();
			} else if (state == 0) {
				Toast.makeText(ForgetActivity.this, R.string.get_code_success, Toast.LENGTH_SHORT).show();
			} else if (state == 1) {
				Toast.makeText(ForgetActivity.this, R.string.forget_fail_1, Toast.LENGTH_LONG).show();
			} else if (state == 2) {
				Toast.makeText(ForgetActivity.this, R.string.forget_fail_2, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ForgetActivity.this, R.string.network_ungelivable, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
