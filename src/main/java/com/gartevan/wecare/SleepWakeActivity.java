/*
 * Sends sleep or wake commands to the selected terminal and switches the screen between the two
 * states. Each button builds a JSON request, with action type 6 for sleep and 7 for wake. It then
 * starts a SleepWakeThread tied to that button and to the icon to show. The task posts the
 * request, and on a zero ret_code it swaps the icon, hides the button that was pressed and shows
 * the other one. All tasks share the progress dialog field, which is created on first use and
 * cleared when a task ends.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepWakeActivity extends WeCareActivity implements
		OnClickListener {

	ImageButton back = null;
	TextView title = null;
	Button command;
	Button command_1;
	ImageView command_icon;

	private Terminal terminal = null;

	SharedPreferences sharedPreferences = null;
	String adult_id = null;

	Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_public1);
		inflate = LayoutInflater.from(this);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);

		// Uses the application's preferences object if there is one, otherwise the "ACCOUNT" file;
		// adult_id stays null when no "user_id" is stored.
		if (((WeCareApp) this.getApplication()).account_sharedPreferences != null) {
			sharedPreferences = ((WeCareApp) this.getApplication()).account_sharedPreferences;
		} else {
			sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		}
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
		}
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.sleep_wake);
		command = (Button) findViewById(R.id.command);
		command.setText(R.string.immediate_sleep);
		command.setOnClickListener(this);
		command_1 = (Button) findViewById(R.id.command_1);
		command_1.setText(R.string.immediate_wake);
		command_1.setOnClickListener(this);
		command_icon = (ImageView) findViewById(R.id.command_icon);
		command_icon.setBackgroundResource(R.drawable.wake);

		terminal = mWeCareApp.getTerminal();
	}

	@Override
	public void onClick(View v) {
		// Back is handled in its own switch ahead of the guard, so it closes the screen even when
		// there is no terminal or user id; control then carries on into the guard and the second
		// switch, which has no case for back.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		default:
			break;
		}
		// Command clicks with no selected terminal or no stored user id do nothing.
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
				json.put("action_type", "6");
				// 判断网络是否可用
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					// The sleep task gets the sleep button and the sleep icon, so success shows
					// that icon and brings up the wake button.
					new SleepWakeThread(command, R.drawable.sleep)
							.executeOnExecutor(mWeCareApp.exec, json);
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_unavailable),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.command_1:
			JSONObject json1 = new JSONObject();
			try {
				json1.put("child_id", "" + terminal.getTerminal_id());
				json1.put("adult_id", adult_id);
				json1.put("action_type", "7");
				// 判断网络是否可用
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					new SleepWakeThread(command_1, R.drawable.wake)
							.executeOnExecutor(mWeCareApp.exec, json1);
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


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim,
				R.anim.outdowntoup);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class SleepWakeThread extends AsyncTask<JSONObject, Integer, JSONObject> {

		Button commandButton;
		/**
		 * Drawable to show on success; 0 means the current icon is kept.
		 */
		int command_icon_id = 0;

		public SleepWakeThread(Button commandButton, int command_icon_id) {
			this.commandButton = commandButton;
			this.command_icon_id = command_icon_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (commandButton != null) {
				commandButton.setEnabled(false);
			}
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
			// Runs off the UI thread on the app executor; the parsed reply, or null, is passed to
			// onPostExecute.
			JSONObject json = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(),
					UrlInterface.URL_TELNETPHOTO, params[0]);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (commandButton != null) {
				commandButton.setEnabled(true);
			}
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// A null reply re-enables the button and closes the dialog but shows no message and
			// leaves the icon and buttons as they were.
			if (result != null) {
				// optInt treats a missing ret_code as 0, so such a reply is handled as success
				// here as well.
				if (result.optInt("ret_code") == 0 && command_icon_id != 0) {
					command_icon.setBackgroundResource(command_icon_id);
				}
				// Example: after a successful sleep, command is hidden and command_1 is shown, so
				// the next press sends wake and swaps the two back.
				if (result.optInt("ret_code") == 0 && commandButton != null) {
					commandButton.setVisibility(View.GONE);
					(commandButton == command ? command_1 : command)
							.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}

}
