/*
 * Single-field editor launched for a result. The "title" extra is compared with localized modify_*
 * strings to pick the label, hint, length limit and input type. The "option" extra pre-fills the
 * current value after its unit is removed. Save returns the trimmed text as extra "value" with
 * RESULT_OK; empty input shows a toast and keeps the screen open.
 */
package com.gartevan.wecare.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

public class ModifyDeviceInfoActivity extends WeCareActivity implements View.OnClickListener {
	LinearLayout smsLyt = null;
	EditText smsCode = null;
	Button giveSmsCode = null;
	Button time = null;
	ImageButton back;
	TextView title;
	TextView edit_title;
	EditText editText;
	Button save;
	/**
	 * These localized labels are the keys matched against the "title" extra, so a caller must pass
	 * exactly the same resource string for a field to be set up.
	 */
	String modify_name = null;
	String modify_email = null;
	String modify_number = null;
	String modify_height = null;
	String modify_weight = null;
	String modify_age = null;
	String title_name = null;
	String option_name = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_info);
		inflate = LayoutInflater.from(this);

		modify_name = getString(R.string.modify_name);
		modify_email = getString(R.string.modify_email);
		modify_number = getString(R.string.modify_number);
		modify_height = getString(R.string.modify_height);
		modify_weight = getString(R.string.modify_weight);
		modify_age = getString(R.string.modify_age);

		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		save = (Button) findViewById(R.id.save);

		back.setOnClickListener(this);
		save.setOnClickListener(this);

		edit_title = (TextView) findViewById(R.id.edit_title);
		editText = (EditText) findViewById(R.id.editText);
		smsLyt = (LinearLayout) findViewById(R.id.sms_lyt);

		Intent intent = this.getIntent();
		if (intent != null) {// 初始化标题，内容
			title_name = intent.getStringExtra("title");
			option_name = intent.getStringExtra("option");
			if (title_name != null) {
				title.setText(title_name);
				// Only the first matching label applies. Name is capped at 20 characters, while
				// email and number get a hint and label but no length filter. A title matching
				// none of these leaves the field unconfigured.
				if (modify_name.equals(title_name)) {
					InputFilter[] filters = { new InputFilter.LengthFilter(20) };
					editText.setFilters(filters);
					editText.setHint(R.string.input_name_);
					edit_title.setText(R.string.user_name);
				} else if (modify_email.equals(title_name)) {
					editText.setHint(R.string.input_email);
					edit_title.setText(R.string.user_email);
				} else if (modify_number.equals(title_name)) {
					editText.setHint(R.string.input_mobile_number);
					edit_title.setText(R.string.user_number);
				} else if (modify_height.equals(title_name)) {
					// Digits only, at most 3, so heights up to 999 can be typed.
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					InputFilter[] filters = { new InputFilter.LengthFilter(3) };
					editText.setFilters(filters);
					edit_title.setText(R.string.user_height);
					editText.setHint(R.string.input_mobile_height);
				} else if (modify_weight.equals(title_name)) {
					InputFilter[] filters = { new InputFilter.LengthFilter(5) };
					editText.setFilters(filters);
					// Decimal weights are allowed, and the 5-character limit counts the point too.
					// For example "65.5" and "120.5" both fit.
					editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					editText.setHint(R.string.input_mobile_weight);
					edit_title.setText(R.string.user_weight);
				} else if (modify_age.equals(title_name)) {
					// Age limits only the length to 3 characters; the input type is left
					// unchanged.
					InputFilter[] filters = { new InputFilter.LengthFilter(3) };
					editText.setFilters(filters);
					editText.setHint(R.string.input_mobile_age);
					edit_title.setText(R.string.user_age);
				}
			}
			// The unit is removed only for height and weight, so "120cm" pre-fills as "120" and
			// "35kg" as "35".
			if (option_name != null) {
				if (modify_height.equals(title_name))
					option_name = option_name.replace("cm", "");
				else if (modify_weight.equals(title_name))
					option_name = option_name.replace("kg", "");
				// Placeholder values such as "", "null" and the localized "unset" text are not
				// pre-filled, so the hint shows instead.
				if (!"".equals(option_name) && !"null".equals(option_name) && !getString(R.string.unset).equals(option_name))
					editText.setText(option_name);
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.ModifyUserInfoActivity_back));
			// The toolbar back finishes without calling setResult, so the caller gets the default
			// RESULT_CANCELED.
			finish();
			break;
		case R.id.save: {
			MobclickAgent.onEvent(this, getString(R.string.ModifyUserInfoActivity_save));
			// The soft keyboard is closed before the screen may finish.
			Tools.closeBoard(this);
			// Trimming makes whitespace-only input count as empty and rejects it.
			String value = editText.getText().toString().trim();
			if (!TextUtils.isEmpty(value)) {
				Intent data = new Intent();
				data.putExtra("value", value);
				setResult(RESULT_OK, data);
				finish();
			} else
				ToastUtil.show(this, "请填写输入框内容！");
			break;
		}
		default:
			break;
		}
	}
}
