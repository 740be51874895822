package com.gartevan.wecare;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlUserInfoImpl;
import com.gartevan.wecare.model.UserInfo;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UrlInterface;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one field of the user's profile: the extra "title" (one of the modify_* strings) names the field, "option"
 * is its current text, "adult_id" the account. Saving sends it to the server and, once accepted, to the local
 * userinfo table that the profile screen shows.
 */
public class ModifyUserInfoActivity extends WeCareActivity implements View.OnClickListener {
	private static final int[] TITLES = { R.string.modify_name, R.string.modify_number, R.string.modify_email,
			R.string.modify_height, R.string.modify_weight };
	private static final int[] LABELS = { R.string.user_name, R.string.user_number, R.string.user_email,
			R.string.user_height, R.string.user_weight };
	private static final int[] HINTS = { R.string.input_name_, R.string.input_mobile_number, R.string.input_email,
			R.string.input_mobile_height, R.string.input_mobile_weight };
	/** The field's name for the server (adultInfoModify.html). */
	private static final String[] NAMES = { "adult_user_name", "adult_number", "email", "adult_height", "adult_weight" };
	EditText editText;
	String adult_id;
	int field = -1;
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_info);
		editText = (EditText) findViewById(R.id.editText);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		adult_id = getIntent().getStringExtra("adult_id");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.title)).setText(title);
		for (int i = 0; i < TITLES.length; i++) {
			if (getString(TITLES[i]).equals(title)) {
				field = i;
				((TextView) findViewById(R.id.edit_title)).setText(LABELS[i]);
				editText.setHint(HINTS[i]);
			}
		}
		if (field >= 3) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		String option = getIntent().getStringExtra("option");
		if (option != null && !getString(R.string.unset).equals(option)) {
			editText.setText(field >= 3 ? option.replaceAll("\\D", "") : option);
		}
	}

	private String attribute() {
		String[] attributes = { UserInfo.Table.attribute_5, UserInfo.Table.attribute_3, UserInfo.Table.attribute_7,
				UserInfo.Table.attribute_14, UserInfo.Table.attribute_15 };
		return attributes[field];
	}

	private boolean checkValue(String value) {
		switch (field) {
		case 0:
			return AppUtils.checkNameValid(this, value);
		case 1:
			return AppUtils.checkPhoneNumberValid(this, value);
		case 2:
			return AppUtils.checkEmailValid(this, value);
		default:
			return AppUtils.checkIsNumValid(this, value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.ModifyUserInfoActivity_back));
			finish();
			break;
		case R.id.save:
			MobclickAgent.onEvent(this, getString(R.string.ModifyUserInfoActivity_save));
			Tools.closeBoard(this);
			String value = editText.getText().toString().trim();
			if (field < 0 || adult_id == null || !checkValue(value)) {
				break;
			}
			if (HttpUtils.getConnectedType(getApplicationContext()) == -1) {
				Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				break;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("adult_id", adult_id);
				json.put("attribute_name", NAMES[field]);
				json.put("attribute_value", value);
			} catch (JSONException e) {
				break;
			}
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			}
			dialog.show();
			new SaveAsyncTask(value).executeOnExecutor(mWeCareApp.exec, json);
			break;
		}
	}

	class SaveAsyncTask extends AsyncTask<JSONObject, Integer, Boolean> {
		private final String value;

		SaveAsyncTask(String value) {
			this.value = value;
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_SETUSERINFO, params[0]);
			if (result == null || result.optInt("state", -1) != 0) {
				return false;
			}
			UserInfo userInfo = new UserInfo();
			userInfo.setAdult_id(adult_id);
			userInfo.setAttribute(attribute());
			userInfo.setAttribute_value(value);
			new SQlUserInfoImpl(getApplicationContext()).updata(userInfo);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(ModifyUserInfoActivity.this, saved ? R.string.modify_success : R.string.modify_failure,
					Toast.LENGTH_SHORT).show();
			if (saved) {
				finish();
			}
		}
	}
}
