package com.gartevan.wecare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

/**
 * Asks how many minutes a timed reminder is delayed and hands the number back to
 * RemindModifyActivity as the String extra "time".
 */
public class RemindDelayedActivity extends WeCareActivity implements OnClickListener {
	EditText delayedEdt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_delayed_activity);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		delayedEdt = (EditText) findViewById(R.id.delayed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.RemindDelayedActivity_back));
			finish();
			break;
		case R.id.ok_btn:
			MobclickAgent.onEvent(this, getString(R.string.RemindDelayedActivity_ok_btn));
			Intent intent = new Intent();
			intent.putExtra("time", delayedEdt.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
}
