package com.gartevan.wecare.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.StringUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UrlInterface;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account under a mobile number: the server texts a code to the number (give_sms_code), and the code
 * with the password registers it. Returns the number as "user_name".
 */
public class RegisterActivity extends WeCareActivity implements View.OnClickListener {
	private static final int[] REGISTER_FAILS = { R.string.register_fail_1, R.string.register_fail_2,
			R.string.register_fail_3, R.string.register_fail_4 };
	EditText user_name;
	EditText sms_code;
	EditText password;
	EditText password_;
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		user_name = (EditText) findViewById(R.id.user_name);
		sms_code = (EditText) findViewById(R.id.sms_code);
		password = (EditText) findViewById(R.id.password);
		password_ = (EditText) findViewById(R.id.password_);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.give_sms_code).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = user_name.getText().toString().trim();
		JSONObject json = new JSONObject();
		try {
			switch (v.getId()) {
			case R.id.back:
				MobclickAgent.onEvent(this, getString(R.string.RegisterActivity_back));
				finish();
				return;
			case R.id.give_sms_code:
				MobclickAgent.onEvent(this, getString(R.string.RegisterActivity_give_sms_code));
				if (!AppUtils.checkPhoneNumberValid(this, phone)) {
					return;
				}
				json.put("login_id", phone);
				break;
			case R.id.register:
				MobclickAgent.onEvent(this, getString(R.string.RegisterActivity_register));
				Tools.closeBoard(this);
				String code = sms_code.getText().toString().trim();
				String pwd = password.getText().toString().trim();
				if (!AppUtils.checkPhoneNumberValid(this, phone) || !AppUtils.checkSmsCodeValid(this, code)
						|| !AppUtils.checkPwdValid(this, pwd)) {
					return;
				}
				if (!pwd.equals(password_.getText().toString().trim())) {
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
		new RegisterAsyncTask(json.has("adult_pwd")).executeOnExecutor(mWeCareApp.exec, json);
	}

	class RegisterAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private final boolean register;

		RegisterAsyncTask(boolean register) {
			this.register = register;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			return HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_REGISTER, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(RegisterActivity.this, R.string.network_ungelivable, Toast.LENGTH_SHORT).show();
				return;
			}
			int state = result.optInt("state", -1);
			if (state == 0 && register) {
				Intent data = new Intent();
				data.putExtra("user_name", user_name.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			} else if (state == 0) {
				Toast.makeText(RegisterActivity.this, R.string.get_code_success, Toast.LENGTH_SHORT).show();
			} else if (state >= 1 && state <= REGISTER_FAILS.length) {
				Toast.makeText(RegisterActivity.this, REGISTER_FAILS[state - 1], Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(RegisterActivity.this, register ? R.string.register_fail_4 : R.string.get_code_fail,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
