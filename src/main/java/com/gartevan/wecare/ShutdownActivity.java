/*
 * Sends a remote shutdown command for the currently selected terminal on behalf of the signed-in
 * account. The account id is read once in onCreate. A click builds a JSON request with action type
 * 3 and, when a network connection exists, passes it to an AsyncTask that posts it on the app's
 * executor. While the request is in flight the task disables the button and shows a progress
 * dialog, then reports the reply with a toast.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShutdownActivity extends WeCareActivity implements
		OnClickListener {
	Button command;
	ImageView command_icon;

	private Terminal terminal = null;

	SharedPreferences sharedPreferences = null;
	String adult_id = null;

	Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_public);
		inflate = LayoutInflater.from(this);

		// Uses the preferences object already held by the application if there is one, and falls
		// back to the "ACCOUNT" file; adult_id stays null when no "user_id" is stored.
		if (((WeCareApp) this.getApplication()).account_sharedPreferences != null) {
			sharedPreferences = ((WeCareApp) this.getApplication()).account_sharedPreferences;
		} else {
			sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		}
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
		}
		command = (Button) findViewById(R.id.command);
		command.setText(R.string.immediate_shutdown);
		command.setOnClickListener(this);
		command_icon = (ImageView) findViewById(R.id.command_icon);
		command_icon.setBackgroundResource(R.drawable.remote_6);

		terminal = mWeCareApp.getTerminal();
	}

	@Override
	public void onClick(View v) {

		// With no selected terminal or no stored user id, the click is ignored silently before any
		// request is built.
		if (terminal == null || adult_id == null) {
			return;
		}
		JSONObject json = null;
		switch (v.getId()) {
		case R.id.command:
			json = new JSONObject();
			try {
				json.put("child_id", "" + terminal.getTerminal_id());
				json.put("adult_id", adult_id);
				json.put("action_type", "3");
				// 判断网络是否可用
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					new shutdownThread().executeOnExecutor(mWeCareApp.exec,
							json);
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_unavailable),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	class shutdownThread extends AsyncTask<JSONObject, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			command.setEnabled(false);
			// The dialog is created on first use and kept in the field; onPostExecute cancels it
			// and clears the field, so the next command builds a fresh one.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog,
						R.string.sending_command);
			}
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject json = null;
			try {
				json = HttpUtils
						.postUrlEncodedFormEntityJson(
								getApplicationContext(),
								UrlInterface.URL_TELNETPHOTO,
								params[0]);
			} catch (Exception e) {
				// Any failure during the post is logged and becomes a null result, which
				// onPostExecute reports as network unavailable.
				Log.e("LockPhoneActivity", "JSONException", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			command.setEnabled(true);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				// optInt returns 0 for a missing or non-numeric ret_code as well, so such a reply
				// also counts as success; any non-zero code ends with no message at all.
				if (result.optInt("ret_code") == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.shutdown_command_sent, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_unavailable),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}

}
