package com.gartevan.wecare.about;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.Config;
import com.umeng.analytics.MobclickAgent;

/**
 * The "about us" page opened from AboutActivity: the app's name and version and the maker's contact texts.
 */
public class AboutUsActivity extends WeCareActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.textview_title)).setText(R.string.AboutActivity_about_us);
		((TextView) findViewById(R.id.about_version_code)).setText(Config.getAppName(this) + "  " + Config.getVerName(this));
		Button button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(this, getString(R.string.AboutUsActivity_button_back));
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
}
