package com.gartevan.wecare;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.Constant;
import com.gartevan.wecare.utils.UrlInterface;

/**
 * Call-back: asks the watch to call this phone (monitorDevice, monitor_type 2). ListenActivity is the
 * same screen for listening in (monitor_type 1): the call that comes is then kept silent on this
 * side (Constant.quite_listen, see receive.PhoneBroadcastReceiver).
 */
public class TyphonActivity extends WeCareActivity implements View.OnClickListener {
	/** True on the listening-in screen. */
	protected boolean quiet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_public1);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(quiet ? R.string.remote_listen : R.string.phone_callback);
		Button command = (Button) findViewById(R.id.command);
		command.setText(quiet ? R.string.immediate_listen : R.string.immediate_callback);
		command.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		Terminal terminal = mWeCareApp.getTerminal();
		if (terminal == null) {
			Toast.makeText(this, R.string.select_device, Toast.LENGTH_SHORT).show();
			return;
		}
		PhotographWatchActivity.send(this, mWeCareApp.exec, UrlInterface.URL_MONITORdEVICE, R.string.phone_callback_command_send,
				new Runnable() {
					@Override
					public void run() {
						Constant.quite_listen = quiet;
					}
				}, String.valueOf(terminal.getTerminal_id()), getSharedPreferences("ACCOUNT", MODE_PRIVATE).getString("user_id", null),
				"monitor_type", quiet ? "1" : "2");
	}
}
