package com.gartevan.wecare;

import android.app.Dialog;
import android.content.Context;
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
 * new password. The static helpers serve the other texted-code screens too (RegisterActivity, ChangeSIMActivity).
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
		JSONObject json;
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.ForgetActivity_back));
			finish();
			return;
		case R.id.give_sms_code:
			MobclickAgent.onEvent(this, getString(R.string.ForgetActivity_give_sms_code));
			json = codeRequest(this, "login_id", phone_no, null, null, null);
			break;
		case R.id.retrieve:
			MobclickAgent.onEvent(this, getString(R.string.ForgetActivity_retrieve));
			Tools.closeBoard(this);
			json = codeRequest(this, "login_id", phone_no, sms_code, new_pwd1, new_pwd2);
			break;
		default:
			return;
		}
		if (json != null) {
			dialog = post(this, dialog, UrlInterface.URL_FORGET, json, new ForgetReply(json.has("adult_pwd")));
		}
	}

	class ForgetReply implements Reply {
		private final boolean retrieve;

		ForgetReply(boolean retrieve) {
			this.retrieve = retrieve;
		}

		@Override
		public void onReply(JSONObject result) {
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

	/**
	 * The request of a texted-code screen, read off its fields: the number (under the given key) alone asks for a
	 * code; with sms_code it submits the code, and with pwd1 also the password, which pwd2 must repeat. Null, after a
	 * toast that says why, when a field is refused.
	 */
	public static JSONObject codeRequest(Context context, String key, EditText phone_no, EditText sms_code,
			EditText pwd1, EditText pwd2) {
		String phone = phone_no.getText().toString().trim();
		JSONObject json = new JSONObject();
		try {
			if (!AppUtils.checkPhoneNumberValid(context, phone)) {
				return null;
			}
			json.put(key, phone);
			if (sms_code == null) {
				return json;
			}
			String code = sms_code.getText().toString().trim();
			if (!AppUtils.checkSmsCodeValid(context, code)) {
				return null;
			}
			json.put("sms_code", code);
			if (pwd1 == null) {
				return json;
			}
			String pwd = pwd1.getText().toString().trim();
			if (!AppUtils.checkPwdValid(context, pwd)) {
				return null;
			}
			if (!pwd.equals(pwd2.getText().toString().trim())) {
				Toast.makeText(context, R.string.pwd_no_equals, Toast.LENGTH_LONG).show();
				return null;
			}
			json.put("adult_pwd", StringUtils.md5(pwd));
		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	/** What a texted-code screen does with the server's answer: null when none came. */
	public interface Reply {
		void onReply(JSONObject result);
	}

	/**
	 * Posts a texted-code screen's request to url behind the loading dialog, then hands the server's answer to reply;
	 * without a network it only says so. Returns the dialog, made on the first call, for the screen to keep.
	 */
	public static Dialog post(final WeCareActivity screen, Dialog dialog, final String url, JSONObject json,
			final Reply reply) {
		if (HttpUtils.getConnectedType(screen.getApplicationContext()) == -1) {
			Toast.makeText(screen, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			return dialog;
		}
		if (dialog == null) {
			dialog = screen.getDialog(R.layout.progress, R.style.dialog, R.string.loading);
		}
		final Dialog loading = dialog;
		loading.show();
		new AsyncTask<JSONObject, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(JSONObject... params) {
				return HttpUtils.postUrlEncodedFormEntityJson(screen.getApplicationContext(), url, params[0]);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				loading.dismiss();
				reply.onReply(result);
			}
		}.executeOnExecutor(screen.mWeCareApp.exec, json);
		return loading;
	}
}
