/*
 * Drives two requests to URL_REGISTER through ForgetActivity: asking for a code for the typed
 * number, and registering with the number, the code and both password fields. The sent JSON
 * holding "adult_pwd" marks a registration, and that flag decides how the reply is read. A
 * successful registration hands the trimmed number back with RESULT_OK and closes.
 */
package com.gartevan.wecare.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartevan.wecare.ForgetActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UrlInterface;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Registers an account under a mobile number: the server texts a code to the number (give_sms_code), and the code
 * with the password registers it. Returns the number as "user_name".
 */
public class RegisterActivity extends WeCareActivity implements View.OnClickListener {
	/**
	 * Toast texts for server states 1 to 4, in order: state n uses index n-1.
	 */
	private static final int[] REGISTER_FAILS = { R.string.register_fail_1, R.string.register_fail_2,
			R.string.register_fail_3, R.string.register_fail_4 };
	EditText user_name;
	EditText sms_code;
	EditText password;
	EditText password_;
	/**
	 * Passed to ForgetActivity.post and replaced by its return value, so one dialog is reused
	 * across requests.
	 */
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
		JSONObject json;
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.RegisterActivity_back));
			finish();
			return;
		case R.id.give_sms_code:
			MobclickAgent.onEvent(this, getString(R.string.RegisterActivity_give_sms_code));
			json = ForgetActivity.codeRequest(this, "login_id", user_name, null, null, null);
			break;
		case R.id.register:
			MobclickAgent.onEvent(this, getString(R.string.RegisterActivity_register));
			Tools.closeBoard(this);
			json = ForgetActivity.codeRequest(this, "login_id", user_name, sms_code, password, password_);
			break;
		default:
			return;
		}
		if (json != null) {
			// register is true only when codeRequest put "adult_pwd" in the JSON. A null JSON
			// sends nothing.
			dialog = ForgetActivity.post(this, dialog, UrlInterface.URL_REGISTER, json,
					new RegisterReply(json.has("adult_pwd")));
		}
	}

	class RegisterReply implements ForgetActivity.Reply {
		private final boolean register;

		RegisterReply(boolean register) {
			this.register = register;
		}

		@Override
		public void onReply(JSONObject result) {
			if (result == null) {
				Toast.makeText(RegisterActivity.this, R.string.network_ungelivable, Toast.LENGTH_SHORT).show();
				return;
			}
			// A missing or non-numeric state reads as -1.
			int state = result.optInt("state", -1);
			if (state == 0 && register) {
				Intent data = new Intent();
				// The number is read from the field when the reply arrives, so an edit made while
				// the request ran is what gets returned.
				data.putExtra("user_name", user_name.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			} else if (state == 0) {
				Toast.makeText(RegisterActivity.this, R.string.get_code_success, Toast.LENGTH_SHORT).show();
			} else if (state >= 1 && state <= REGISTER_FAILS.length) {
				Toast.makeText(RegisterActivity.this, REGISTER_FAILS[state - 1], Toast.LENGTH_LONG).show();
			} else {
				// Any other state, such as -1 or 7, shows register_fail_4 for a registration and
				// get_code_fail for a code request.
				Toast.makeText(RegisterActivity.this, register ? R.string.register_fail_4 : R.string.get_code_fail,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
