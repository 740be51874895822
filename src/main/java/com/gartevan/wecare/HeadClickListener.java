package com.gartevan.wecare;

import android.app.Activity;
import android.view.View;

/**
 * The back button of a preference screen's title bar (view.PreferenceHead): goes back from the screen.
 */
public class HeadClickListener implements View.OnClickListener {
	private final Activity activity;

	public HeadClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
