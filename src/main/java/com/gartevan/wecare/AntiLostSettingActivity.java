/*
 * Lets the user view and change a child device's anti-theft switch and warning message. onCreate
 * binds the views, takes the child id from the application's current terminal and fills the form
 * from the local settings table. When that table has no rows, it posts the id to the server in the
 * background, stores the ten returned settings and fills the form from them. On submit, the form
 * is compared with the stored rows, and only a change posts the new values; a successful reply
 * writes them back to the local rows and refills the form. Both background tasks run on the
 * application's shared executor.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlChildInitSettingImpl;
import com.gartevan.wecare.model.ChildInitSetting;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防盗和失联预警界面
 */
public class AntiLostSettingActivity extends WeCareActivity implements View.OnClickListener {
	
    ImageButton back;
    TextView title;
    Button submit;
    RelativeLayout anti_lost;
    CheckBox anti_lost_switch;
    EditText warning_msg;
    TextView resultText;
    /**
     * Stays null when the application has no terminal, and then both loading and submitting are
     * skipped.
     */
    String child_id = null;
    /**
     * Progress dialog, built lazily by the update task and dropped after each run, so each submit
     * shows a new one.
     */
    Dialog dialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anti_lost_settings);
		inflate = LayoutInflater.from(this);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		submit = (Button) findViewById(R.id.submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		anti_lost = (RelativeLayout) findViewById(R.id.anti_lost);
		anti_lost_switch = (CheckBox) findViewById(R.id.anti_lost_switch);
		warning_msg = (EditText) findViewById(R.id.warning_msg);
		resultText = (TextView) findViewById(R.id.resultText);
		anti_lost.setOnClickListener(this);
		
		Terminal mTerminal = mWeCareApp.getTerminal();
		if (mTerminal != null) {
			// The numeric terminal id is kept as a string, which is the form that both
			// findAntiLost and the request JSON take.
			child_id = String.valueOf(mTerminal.getTerminal_id());
		}
		initChildAntiLostSetting();
	}
	
	/**
	 * 根据设置数据填写相应的控件
	 */
	private void setViews(List<ChildInitSetting> mChildInitSettings) {
		for (ChildInitSetting mChildInitSetting : mChildInitSettings) {
			String attribute = mChildInitSetting.getAttribute();
			String attribute_value = mChildInitSetting.getAttribute_value();
			// Only the switch and message rows affect the form. A switch value other than "1" or
			// "2" leaves the checkbox as it was.
			if (ChildInitSetting.Table.attribute_4.equals(attribute)) {
				if ("1".equals(attribute_value)) {
					anti_lost_switch.setChecked(true);
				} else if ("2".equals(attribute_value)) {
					anti_lost_switch.setChecked(false);
				}
			} else if (ChildInitSetting.Table.attribute_5.equals(attribute)) {
				// An empty or null stored message leaves the field's current text untouched.
				if (!"".equals(attribute_value) && attribute_value != null) {
					warning_msg.setText(attribute_value);
				}
			}
		}
	}

	/**
	 * 初始化child站点设置
	 * 并获取相应的数据
	 */
	private void initChildAntiLostSetting() {
		SQlChildInitSettingImpl mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(getApplicationContext());
		if (child_id != null) {
			List<ChildInitSetting> mChildInitSettings = mSQlChildInitSettingImpl
					.findAntiLost(child_id);
			// Local rows take priority; the server is asked only when none exist for this child.
			if (mChildInitSettings != null && mChildInitSettings.size() > 0) {
				setViews(mChildInitSettings);
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("child_id", child_id);
					// A connection type of -1 is treated as no network, and the user gets a toast
					// instead of a request.
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						new InitChildInitSettingAsyncTask(mSQlChildInitSettingImpl).executeOnExecutor(mWeCareApp.exec, json);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断是否可以提交
	 */
	private boolean isSubmit(List<ChildInitSetting> childInitSettings) {
		// Both flags start as changed and are cleared only when a stored row matches the form, so
		// a missing row or an empty list counts as a change. Example: stored switch "1" with the
		// box checked, and stored message "hi" with "hi" typed, clears both flags and returns
		// false.
		boolean ischange_steal = true, ischange_msg = true;
		if (childInitSettings != null && childInitSettings.size() > 0) {
			for (ChildInitSetting mChildInitSetting : childInitSettings) {
				String att_name = mChildInitSetting.getAttribute();
				String att_value = mChildInitSetting.getAttribute_value();// 其对应的字段
				if (ChildInitSetting.Table.attribute_4.equals(att_name)) {
					if ("1".equals(att_value) && anti_lost_switch.isChecked()) {
						ischange_steal = false;
					} else if ("2".equals(att_value) && !anti_lost_switch.isChecked()) {
						ischange_steal = false;
					}
				} else if (ChildInitSetting.Table.attribute_5.equals(att_name)) {
					Editable editable = warning_msg.getText();
					String newmsg = null;
					if (editable != null) {
						newmsg = editable.toString();
					}
					if (newmsg == null && att_value == null) {
						ischange_msg = false;
					} else if (newmsg != null && att_value != null) {
						if (newmsg.equals(att_value)) {
							ischange_msg = false;
						}
					} else {
						ischange_msg = false;
					}
				}
			}
		}
		return ischange_steal || ischange_msg;
	}
	
	/**
	 * 提交数据
	 * @param c_id 是child_id
	 */
	private void submit(String c_id) {
		SQlChildInitSettingImpl mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(getApplicationContext());
		List<ChildInitSetting> childInitSettings = mSQlChildInitSettingImpl
				.findAntiLost(c_id);
		if (isSubmit(childInitSettings)) {
			JSONObject json = new JSONObject();
			try {
				json.put("child_id", c_id);
				// 防盗开关
				if (anti_lost_switch.isChecked()) {
					json.put("avoid_steal", "1");
				} else {
					json.put("avoid_steal", "2");
				}
				Editable editable = warning_msg.getText();
				String msg = null;
				if (editable != null) {
					msg = editable.toString();
				}
				// Null text is sent as an empty string, so the request carries a message key in
				// both cases.
				if (msg == null) {
					json.put("avoid_msg", "");
				} else {
					json.put("avoid_msg", msg);
				}
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					// The rows just read are handed to the task so it can update them in place
					// after a successful reply.
					new UpdateChildSettingAsyncTask(mSQlChildInitSettingImpl, childInitSettings).executeOnExecutor(mWeCareApp.exec, json);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Log.e("tag", "JSONException", e);
			}
		} else {
			// Reached when isSubmit finds the form matches the stored rows.
			Toast.makeText(getApplicationContext(), getString(R.string.data_not_change), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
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
			MobclickAgent.onEvent(this, getString(R.string.AntiLostSettingActivity_back));
			finish();
			break;
		case R.id.submit:
			MobclickAgent.onEvent(this, getString(R.string.AntiLostSettingActivity_submit));
			// The keyboard is closed before submitting; without a child id, the tap does nothing
			// further.
			Tools.closeBoard(AntiLostSettingActivity.this);
			if (child_id != null) {
				submit(child_id);
			}
			break;
		case R.id.anti_lost:
			MobclickAgent.onEvent(this, getString(R.string.AntiLostSettingActivity_anti_lost));
			// Tapping anywhere on the row flips the checkbox, not just tapping the box itself.
			if (anti_lost_switch.isChecked()) {
				anti_lost_switch.setChecked(false);
			} else {
				anti_lost_switch.setChecked(true);
			}
			break;
		default:
			break;
		}
	}
	
	private ChildInitSetting newChildInitSetting(String child_id,String attribute,String attribute_value) {
		ChildInitSetting mChildInitSetting = new ChildInitSetting();
		mChildInitSetting.setChild_id(child_id);
		mChildInitSetting.setAttribute(attribute);
		mChildInitSetting.setAttribute_value(attribute_value);
		return mChildInitSetting;
	}
	
	private List<ChildInitSetting> childInitSettingJSON(JSONObject data) {
		// Returns null if there is no reply or no child id. Otherwise, the list holds ten rows,
		// one per attribute, and optString gives an empty value for any key the reply lacks.
		List<ChildInitSetting> childInitSettings = null;
		if (data != null && child_id != null) {
			childInitSettings = new ArrayList<ChildInitSetting>();
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_1, data.optString(ChildInitSetting.Table.attribute_1)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_2, data.optString(ChildInitSetting.Table.attribute_2)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_3, data.optString(ChildInitSetting.Table.attribute_3)));
			// 防盗开关
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_4, data.optString(ChildInitSetting.Table.attribute_4)));
			// 防盗短信内容
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_5, data.optString(ChildInitSetting.Table.attribute_5)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_6, data.optString(ChildInitSetting.Table.attribute_6)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_7, data.optString(ChildInitSetting.Table.attribute_7)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_8, data.optString(ChildInitSetting.Table.attribute_8)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_9, data.optString(ChildInitSetting.Table.attribute_9)));
			childInitSettings.add(newChildInitSetting(child_id, ChildInitSetting.Table.attribute_10, data.optString(ChildInitSetting.Table.attribute_10)));
		}
		return childInitSettings;
	}
	
	class InitChildInitSettingAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		SQlChildInitSettingImpl mSQlChildInitSettingImpl;

		public InitChildInitSettingAsyncTask(SQlChildInitSettingImpl mSQlChildInitSettingImpl) {
			this.mSQlChildInitSettingImpl = mSQlChildInitSettingImpl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The helper is created here on the UI thread if none was passed, so doInBackground
			// can use it.
			if (mSQlChildInitSettingImpl == null) {
				mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(getApplicationContext());
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... data) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_INITCHILDINITSETTING, data[0]);
			// Only a reply with state 0 is stored, and a reply without a state field also reads as
			// 0 through optInt. Any other reply, or none, becomes null, so onPostExecute logs
			// failure.
			if (result != null && result.optInt("state") == 0) {
				List<ChildInitSetting> childInitSettings = childInitSettingJSON(result);
				for (ChildInitSetting mChildInitSetting : childInitSettings) {
					mSQlChildInitSettingImpl.add(mChildInitSetting);
				}
			} else {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("tag", "result= " + result + " ----");
			if (result == null) {
				Log.i("tag", "初始化数据失败！！！");
			} else {
				Log.i("tag", "初始化数据成功");
				// The form is filled from the table rather than from the reply, so it shows what
				// was stored.
				List<ChildInitSetting> mChildInitSettings = mSQlChildInitSettingImpl.findAntiLost(child_id);
				if (mChildInitSettings != null && mChildInitSettings.size() > 0) {// 给控件设置数据
					setViews(mChildInitSettings);
				}
			}
		}
	}
	
	class UpdateChildSettingAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		SQlChildInitSettingImpl mSQlChildInitSettingImpl;
		List<ChildInitSetting> childInitSettings;

		/**
		 * Leaves both fields null. onPreExecute then creates a helper, but with no rows, the local
		 * update in doInBackground is skipped.
		 */
		public UpdateChildSettingAsyncTask() {
			super();
		}

		public UpdateChildSettingAsyncTask(SQlChildInitSettingImpl mSQlChildInitSettingImpl, List<ChildInitSetting> childInitSettings) {
			super();
			this.mSQlChildInitSettingImpl = mSQlChildInitSettingImpl;
			this.childInitSettings = childInitSettings;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Submit stays disabled until onPostExecute, so the button cannot start a second
			// request while this one runs.
			submit.setEnabled(false);
			if (mSQlChildInitSettingImpl == null) {
				mSQlChildInitSettingImpl = new SQlChildInitSettingImpl(getApplicationContext());
			}
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.updating);
			}
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... data) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_ANTILOST, data[0]);
			// A missing reply or child id yields null, so onPostExecute only re-enables the button
			// and closes the dialog. A reply with a non-zero state is still returned so its
			// message can be shown.
			if (result != null && child_id != null) {
				if (result.optInt("state") == 0 && childInitSettings != null && childInitSettings.size() > 0) {
					for (ChildInitSetting mChildInitSetting : childInitSettings) {
						if (mChildInitSetting != null) {
							String att_name = mChildInitSetting.getAttribute();
							if (ChildInitSetting.Table.attribute_4.equals(att_name)) {
								// The new value comes from the request that was sent, looked up
								// under the row's attribute key, not from the reply.
								mChildInitSetting.setAttribute_value(data[0].optString(ChildInitSetting.Table.attribute_4));
								mSQlChildInitSettingImpl.updata(mChildInitSetting);
							} else if (ChildInitSetting.Table.attribute_5.equals(att_name)) {
								mChildInitSetting.setAttribute_value(data[0].optString(ChildInitSetting.Table.attribute_5));
								mSQlChildInitSettingImpl.updata(mChildInitSetting);
							}
						}
					}
				}
			} else {
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("tag", "result= " + result + " ----");
			submit.setEnabled(true);
			if (dialog != null) {
				dialog.cancel();
				// Clearing the reference makes the next submit build a new dialog.
				dialog = null;
			}
			if (result != null && child_id != null) {
				// On success, the form is refilled from the updated rows. Otherwise, the server's
				// msg text is shown in resultText, and no local row was changed.
				if (result.optInt("state") == 0) {
					List<ChildInitSetting> mChildInitSettings = mSQlChildInitSettingImpl
							.findAntiLost(child_id);
					if (mChildInitSettings != null && mChildInitSettings.size() > 0) {// 给控件设置数据
						setViews(mChildInitSettings);
					}
					Toast.makeText(getApplicationContext(), getString(R.string.updat_success), Toast.LENGTH_SHORT).show();
				} else {
					resultText.setText(result.optString("msg"));
					Log.i("tag", result.optString("msg"));
				}
			}
		}
	}
}
