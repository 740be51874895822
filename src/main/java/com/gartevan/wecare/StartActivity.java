package com.gartevan.wecare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gartevan.wecare.login.LoginActivity;

/**
 * The launcher: shows the start screen, then goes to the login screen when no account is stored (logout clears the
 * stored password), else to the home screen.
 */
public class StartActivity extends WeCareActivity {
	private static final long DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences account = getSharedPreferences(WeCareApp.ACCOUNT, Context.MODE_PRIVATE);
				boolean stored = account.getString("user_id", null) != null
						&& account.getString("user_password", null) != null;
				startActivity(new Intent(StartActivity.this, stored ? MainActivity.class : LoginActivity.class));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		}, DELAY);
	}
}
