/*
 * Edits a single Remind and hands it back to the caller as an activity result. The remind is
 * either passed in through the launching intent or created fresh. As the user edits, widget
 * listeners write straight into the shared remind field: the time picker sets the time, the
 * checkbox sets the delayed switch, the name dialog sets the item name, and the result of the
 * delay screen sets the delayed time. The weekday selection is read back only when OK is pressed,
 * just before the remind and its list position go into the result intent. Leaving through back
 * gives the caller none of this data.
 */
package com.gartevan.wecare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.model.Remind;
import com.gartevan.wecare.view.DaysOfWeek;
import com.gartevan.wecare.view.WeekOptions;
import com.gartevan.wecare.view.numberpicker.TimePicker;
import com.gartevan.wecare.view.numberpicker.TimePicker.OnChangeListener;
import com.umeng.analytics.MobclickAgent;

public class RemindModifyActivity extends WeCareActivity implements
		OnClickListener {
	TimePicker timePicker = null;
	WeekOptions weekOption = null;
	RelativeLayout remindTitleLyt = null;
	TextView remindName = null;
	CheckBox remindSwitch = null;
	RelativeLayout delayedLyt = null;
	TextView delayedTimeTv = null;
	int currentAction = -1;
	/**
	 * Index of the edited item in the caller's list, sent back unchanged in the result so the
	 * caller can tell which entry was edited; stays 0 for a new remind.
	 */
	int position = 0;
	/**
	 * The single object every listener changes in place; it is sent back whole when OK is pressed.
	 */
	Remind remind = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_modify_activity);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		// action 1 creates a new remind, action 2 edits an existing one
		currentAction = getIntent().getIntExtra("action", 1);
		// The caller must put a serializable Remind under "remind" when action is 2; any other
		// value, including the default 1, gets a fresh Remind instead.
		if (currentAction == 2) {
			remind = (Remind) getIntent().getSerializableExtra("remind");
			position = getIntent().getIntExtra("position", 0);
		}else{
			remind = new Remind();
		}
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		timePicker = (TimePicker) findViewById(R.id.times);
		weekOption = (WeekOptions) findViewById(R.id.weeks);
		// Seeds the weekday widget from the remind's stored code; the widget keeps the edits until
		// OK copies them back into the remind.
		weekOption.setDaysOfWeek(new DaysOfWeek(remind.getWeeks()));
		remindTitleLyt = (RelativeLayout) findViewById(R.id.remind_title_lyt);
		remindName = (TextView) findViewById(R.id.remind_name);
		remindSwitch = (CheckBox) findViewById(R.id.remind_switch);
		delayedLyt = (RelativeLayout) findViewById(R.id.delayed_lyt);
		delayedTimeTv = (TextView) findViewById(R.id.delayed_time);
		
		remindTitleLyt.setOnClickListener(this);
		delayedLyt.setOnClickListener(this);

		timePicker.setMinsTextLength(5);

		timePicker.setOnChangeListener(new OnChangeListener() {

			@Override
			public void onChange(int hour, int munite) {
				// The time is stored as the plain concatenation of the two numbers with no
				// padding, so hour 9 and minute 5 give "9:5".
				remind.setTimes(hour + ":" + munite);
			}
		});
		
		remindSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stored as an int flag: 1 when checked, 0 when not.
				if(isChecked){
					remind.setDelayedSwitch(1);
				}else{
					remind.setDelayedSwitch(0);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim,
				R.anim.outdowntoup);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,getString(R.string.RemindModifyActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		case R.id.ok_btn:
			MobclickAgent.onEvent(this,getString(R.string.RemindModifyActivity_ok_btn));
			// Weeks are the only field copied from a widget here; every other field was already
			// written into remind by the listeners as it changed.
			remind.setWeeks(weekOption.getDaysOfWeek().getCoded());
			Intent intent = new Intent();
			intent.putExtra("remind", remind);
			intent.putExtra("position",position);
			// The edited remind and its position reach the caller only through this RESULT_OK
			// path.
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		case R.id.remind_title_lyt:
			MobclickAgent.onEvent(this,getString(R.string.RemindModifyActivity_remind_title_lyt));
			showPlanDialog();
			break;
		case R.id.delayed_lyt:
			MobclickAgent.onEvent(this,getString(R.string.RemindModifyActivity_delayed_lyt));
			Intent intent2 = new Intent(this, RemindDelayedActivity.class);
			// Request code 0 is the value onActivityResult matches to pick up the chosen delay.
			startActivityForResult(intent2, 0);
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			if (data != null) {
				switch (requestCode) {
				case 0:
					String time = data.getStringExtra("time");
					// A missing or empty time leaves both the label and the remind unchanged;
					// otherwise the label shows the time followed by the minutes suffix string.
					if (time != null && !"".equals(time)) {
						delayedTimeTv.setText(time+getString(R.string.min));
						remind.setDelayedTime(time);
					}
					break;
				}
			}
		}
	}

	private void showPlanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.plan_dialog, null, false);
		((TextView)view.findViewById(R.id.title)).setText(R.string.we_remind);
		((TextView)view.findViewById(R.id.summary)).setText(R.string.remind_hint);
		builder.setView(view);

		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();

		final EditText plan_editText = (EditText) view
				.findViewById(R.id.editText);
		// Prefills the editor with the currently shown name, so confirming without typing keeps
		// that name.
		plan_editText.setText(remindName.getText());
		plan_editText.setInputType(InputType.TYPE_CLASS_TEXT);

		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = plan_editText.getText().toString();
				// The confirmed text goes to both the label and the remind so the two stay in
				// step; an empty entry is accepted as it is.
				remindName.setText(name);
				remind.setItemName(name);
				dialog.cancel();
			}
		});
	}

}
