/*
 * Runs the remote lock and unlock screen for the currently selected terminal. A lock or unlock
 * click sends the terminal id, the stored user id and an action type to the server. "4" locks and
 * "5" unlocks. onCreate loads the user id and terminal, and onClick swaps which of the two buttons
 * is visible before sending. A lockPhoneThread disables the pressed button and shows the shared
 * progress dialog while it posts the request. When the reply arrives it either updates the icon or
 * swaps the buttons back. Only one of the two buttons is meant to be visible at a time.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LockPhoneActivity extends WeCareActivity implements View.OnClickListener {
	ImageButton back = null;
	TextView title = null;
	Button command;
	Button command_1;
	ImageView command_icon;
	private Terminal terminal = null;

	Dialog dialog = null;
	SharedPreferences sharedPreferences = null;

	/**
	 * Read from the "user_id" preference in onCreate; while it is null, the lock and unlock
	 * buttons do nothing.
	 */
	String adult_id = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_public1);
		inflate = LayoutInflater.from(this);

		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);

		// Uses the preferences object held by the application when one exists, otherwise opens the
		// "ACCOUNT" file directly; both paths read the same "user_id" key.
		if (((WeCareApp) getApplication()).account_sharedPreferences != null) {
			sharedPreferences = ((WeCareApp) getApplication()).account_sharedPreferences;
		} else {
			sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		}
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
		}

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.lock_manage);

		command = (Button) findViewById(R.id.command);
		command.setText(R.string.immediate_lock);
		command.setOnClickListener(this);
		command_1 = (Button) findViewById(R.id.command_1);
		command_1.setText(R.string.immediate_unlock);
		command_1.setOnClickListener(this);

		command_icon = (ImageView) findViewById(R.id.command_icon);
		command_icon.setBackgroundResource(R.drawable.remote_1);

		// Fetched only here, so a terminal chosen after this screen opens is not seen until the
		// activity is recreated.
		terminal = mWeCareApp.getTerminal();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.back) {
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
		} else {
			// Back still works without a terminal or user id, but the command buttons return
			// silently.
			if (terminal == null || adult_id == null) {
				return;
			}
			switch (vid) {
			case R.id.command:
				// The swap happens before the request is sent; onPostExecute swaps back if the
				// request fails, and the no-network branch below swaps back at once.
				command.setVisibility(View.GONE);
				command_1.setVisibility(View.VISIBLE);
				JSONObject json = new JSONObject();
				try {
					json.put("child_id", "" + terminal.getTerminal_id());
					json.put("adult_id", adult_id);
					json.put("action_type", "4");
					// A connection type of -1 is treated as offline; the lock request is not sent
					// and the buttons return to their earlier state.
					if (HttpUtils.getConnectedType(getApplicationContext()) == -1) {
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),
								Toast.LENGTH_SHORT).show();
						command.setVisibility(View.VISIBLE);
						command_1.setVisibility(View.GONE);
					} else {
						// On success the icon changes to remote_1_; on failure command (lock) is
						// shown again, because onPostExecute compares the passed button with
						// command.
						new lockPhoneThread(command, R.drawable.remote_1_).executeOnExecutor(mWeCareApp.exec, json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.command_1:
				command.setVisibility(View.VISIBLE);
				command_1.setVisibility(View.GONE);
				JSONObject json1 = new JSONObject();
				try {
					json1.put("child_id", "" + terminal.getTerminal_id());
					json1.put("adult_id", adult_id);
					json1.put("action_type", "5");
					// On success the icon returns to remote_1; on failure onPostExecute takes its
					// else branch and shows the unlock button again.
					new lockPhoneThread(command_1, R.drawable.remote_1).executeOnExecutor(mWeCareApp.exec, json1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Holds the button that started the request and the icon to show on success, so one task class
	 * serves both lock and unlock.
	 */
	class lockPhoneThread extends AsyncTask<JSONObject, Integer, JSONObject> {
		int command_icon_id = 0;
		Button commandButton;

		public lockPhoneThread(Button commandButton, int command_icon_id) {
			super();
			this.commandButton = commandButton;
			this.command_icon_id = command_icon_id;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (commandButton != null) {
				commandButton.setEnabled(false);
			}
			// The dialog field is shared with the activity and any other running task: it is built
			// once and reused, and whichever task finishes first cancels it and clears it.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.sending_command);
			}
			if (dialog != null) {
				dialog.show();
			}

		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Only the first parameter is posted; the result is null-checked in onPostExecute.
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_TELNETPHOTO, params[0]);
			return result;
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

			// optInt gives 0 for a missing "ret_code", so a non-null reply without that key counts
			// as success; a null reply always takes a failure branch.
			if (result != null && result.optInt("ret_code") == 0) {
				if (command_icon_id != 0) {
					command_icon.setBackgroundResource(command_icon_id);
				}
			} else if (commandButton == command) {
				command.setVisibility(View.VISIBLE);
				command_1.setVisibility(View.GONE);
			} else {
				command.setVisibility(View.GONE);
				command_1.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Uses the same exit animation as the on-screen back button.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
