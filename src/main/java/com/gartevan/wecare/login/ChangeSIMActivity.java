/*
 * Sends two kinds of request to URL_SIM through ForgetActivity's helpers. The first asks for a
 * code for the typed number. The second submits the number and code along with the third-party
 * details taken from the launching intent. Whether the built JSON holds "sms_code" decides how the
 * reply is handled. A successful submit stores the returned account in the ACCOUNT preferences and
 * opens MainActivity.
 */
package com.gartevan.wecare.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartevan.wecare.ForgetActivity;
import com.gartevan.wecare.MainActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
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
	/**
	 * Handed to ForgetActivity.post on each request and replaced by what it returns, so the same
	 * dialog carries over between requests.
	 */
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
		JSONObject json;
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.ChangeSIMActivity_back));
			// Back explicitly reopens LoginActivity rather than only finishing.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		case R.id.give_sms_code:
			MobclickAgent.onEvent(this, getString(R.string.ChangeSIMActivity_give_sms_code));
			json = ForgetActivity.codeRequest(this, "adult_phone", phone_no, null, null, null);
			break;
		case R.id.sub:
			MobclickAgent.onEvent(this, getString(R.string.ChangeSIMActivity_sub));
			Tools.closeBoard(this);
			json = ForgetActivity.codeRequest(this, "adult_phone", phone_no, sms_code, null, null);
			try {
				if (json != null) {
					// Android's JSONObject.put removes the key when the value is null, so an extra
					// missing from the intent is simply left out.
					json.put("secret_msg", getIntent().getStringExtra("secret_msg"));
					json.put("platform", getIntent().getStringExtra("platform"));
					json.put("alias_name", getIntent().getStringExtra("aliasName"));
				}
			} catch (JSONException e) {
				// A JSONException drops the submit without any toast.
				return;
			}
			break;
		default:
			return;
		}
		if (json != null) {
			// submit is true only when the JSON holds "sms_code", which tells a submit apart from
			// a code request. A null JSON sends nothing.
			dialog = ForgetActivity.post(this, dialog, UrlInterface.URL_SIM, json, new SimReply(json.has("sms_code")));
		}
	}

	class SimReply implements ForgetActivity.Reply {
		private final boolean submit;

		SimReply(boolean submit) {
			this.submit = submit;
		}

		@Override
		public void onReply(JSONObject result) {
			if (result == null) {
				Toast.makeText(ChangeSIMActivity.this, R.string.network_ungelivable, Toast.LENGTH_SHORT).show();
			} else if (result.optInt("state", -1) != 0) {
				// A failed submit shows the fixed code-failure text. A failed code request shows
				// the server's msg.
				Toast.makeText(ChangeSIMActivity.this, submit ? getString(R.string.sms_code_fail) : result.optString("msg"),
						Toast.LENGTH_LONG).show();
			} else if (!submit) {
				Toast.makeText(ChangeSIMActivity.this, R.string.get_code_success, Toast.LENGTH_SHORT).show();
			} else {
				// A missing field is stored as "". commit writes synchronously, so the values are
				// saved before MainActivity starts.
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
