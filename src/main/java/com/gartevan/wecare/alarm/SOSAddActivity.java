/*
 * Screen for entering an SOS contact's name, phone number and message text, either blank for a new
 * entry (operation 1) or filled from a passed SOS_1 for an edit (operation 3). onCreate reads the
 * child id from the current terminal and the user id from the ACCOUNT preferences. The save button
 * checks the three fields and calls submit, which builds a JSON body and starts one of two inner
 * AsyncTasks on the app executor. Each task posts to the server and, on state 0, writes the record
 * into the SQlSOS_1Impl store from the background thread. Back on the UI thread it broadcasts the
 * SOS action with the operation code and closes the screen; both tasks share the dialog field and
 * disable the save button while they run.
 */
package com.gartevan.wecare.alarm;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQlSOS_1Impl;
import com.gartevan.wecare.model.SOS_1;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSAddActivity extends WeCareActivity implements View.OnClickListener
{
	TextView												title				= null;
	ImageButton												back				= null;
	Button													save				= null;

	EditText												input_sos_name		= null;
	EditText												input_sos_num		= null;
	EditText												input_sos_sms		= null;

	/**
	 * Set only in edit mode from the intent's SOS_1 extra; a non-null value is what makes submit
	 * take the update path.
	 */
	SOS_1												oldSOS				= null;

	SharedPreferences										sharedPreferences	= null;

	SQlSOS_1Impl												mSQlSOSImpl			= null;

	int														operation			= 0;							// 添加：1，更新：3
	/**
	 * Defaults to -1 when the edit intent carries no index extra.
	 */
	int														index				= 0;							// 更新某个SOS的index

	/**
	 * Read from "user_id" in the ACCOUNT preferences; when it is absent it stays null and submit
	 * sends nothing.
	 */
	String											adult_id			= null;
	/**
	 * String form of the current terminal's id; while it is null a save click does nothing.
	 */
	String											child_id			= null;
	/**
	 * Progress dialog shared by both tasks; it is built lazily in onPreExecute and reset to null
	 * in onPostExecute, so each run creates a fresh one.
	 */
	Dialog dialog=null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sos_add_settings);

		inflate = LayoutInflater.from(this);

		// Slide-in animation, paired with the outdowntoup animation used whenever the screen
		// closes.
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);

		back = (ImageButton) this.findViewById(R.id.back);
		title = (TextView) this.findViewById(R.id.title);
		save = (Button) this.findViewById(R.id.save);

		back.setOnClickListener(this);
		save.setOnClickListener(this);

		input_sos_name = (EditText) findViewById(R.id.input_sos_name);
		input_sos_num = (EditText) findViewById(R.id.input_sos_num);
		input_sos_sms = (EditText) findViewById(R.id.input_sos_sms);

		Terminal terminal = mWeCareApp.getTerminal();
		if (terminal != null)
		{
			child_id = String.valueOf(terminal.getTerminal_id());
		}

		mSQlSOSImpl = new SQlSOS_1Impl(getApplicationContext());

		sharedPreferences = getSharedPreferences("ACCOUNT",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			adult_id = sharedPreferences.getString("user_id", null);
		}

		Intent intent = getIntent();
		if (intent != null)
		{
			String action = intent.getAction();
			// The operation extra is read for any action, but the form and title change only when
			// the action is the SOS action.
			operation = intent.getIntExtra("operation", 0);
			if ("com.gartevan.wecare.action.SOS".equals(action))
			{
				// 更新申请
				if (operation == 3)
				{
					index = intent.getIntExtra("index", -1);
					// In update mode the extra must carry an SOS_1, since its getters are called
					// right away.
					oldSOS = (SOS_1) intent.getSerializableExtra("SOS_1");

					input_sos_name.setText(oldSOS.getSos_name());
					input_sos_num.setText(oldSOS.getSos_number());
					input_sos_sms.setText(oldSOS.getSos_sms());

					title.setText(R.string.child_sos_update);
				} else if (operation == 1)
				{
					// 添加申请
					title.setText(R.string.child_sos_add);
				}
			}
		}
	}

	/**
	 * Returns true when a field is empty, checking name, then number, then message, and shows the
	 * hint for only the first empty field; for example, an empty name and message give only the
	 * name toast. Text made only of spaces counts as filled.
	 */
	private boolean isEmpty()
	{
		boolean isFlag = false;

		Editable name_editable = input_sos_name.getText();

		Editable num_editable = input_sos_num.getText();

		Editable sms_editable = input_sos_sms.getText();

		String newname = null;

		String newnum = null;

		String newsms = null;

		if (name_editable != null)
		{
			newname = name_editable.toString();
		}

		if (num_editable != null)
		{
			newnum = num_editable.toString();
		}

		if (sms_editable != null)
		{
			newsms = sms_editable.toString();
		}

		if (newname == null || "".equals(newname))
		{
			isFlag = true;

			Toast.makeText(getApplicationContext(),
					getString(R.string.sos_name_hint), Toast.LENGTH_SHORT).show();
		} else if (newnum == null || "".equals(newnum))
		{
			isFlag = true;

			Toast.makeText(getApplicationContext(),
					getString(R.string.phone_num_hint), Toast.LENGTH_SHORT).show();
		} else if (newsms == null || "".equals(newsms))
		{
			isFlag = true;

			Toast.makeText(getApplicationContext(),
					getString(R.string.sos_sms_hint), Toast.LENGTH_SHORT).show();
		}

		return isFlag;
	}

	/**
	 * Returns true when any input differs from sos by String.equals. When all three match it shows
	 * a not-changed toast and returns false; a null sos also gives false.
	 */
	private boolean isChange(SOS_1 sos)
	{
		boolean isFlag = false;

		if (sos != null)
		{
			String sos_name = sos.getSos_name();

			String sos_num = sos.getSos_number();

			String sos_sms = sos.getSos_sms();

			String newname = input_sos_name.getText().toString();

			String newnum = input_sos_num.getText().toString();

			String newsms = input_sos_sms.getText().toString();

			if (newname.equals(sos_name) && newnum.equals(sos_num)
					&& newsms.equals(sos_sms))
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.data_not_change), Toast.LENGTH_SHORT).show();
			} else
			{
				isFlag = true;
			}
		}

		return isFlag;
	}

	/**
	 * Does nothing unless both child_id and adult_id are known. The fields common to both requests
	 * are put first, then the update path is taken when oldSOS is set and the fields are filled;
	 * otherwise the add path is taken.
	 */
	private void submit()
	{
		JSONObject object = null;
		try
		{
			if (child_id != null && adult_id != null)
			{
				object = new JSONObject();

				object.put("child_id", child_id);

				object.put("adult_id", adult_id);

				String sos_name = input_sos_name.getText().toString();

				String sos_number = input_sos_num.getText().toString();

				String sos_sms = input_sos_sms.getText().toString();

				object.put("sos_name", sos_name);

				object.put("sos_phone", sos_number);

				object.put("sms_content", sos_sms);

				if (oldSOS != null && !isEmpty())
				{
					// 更新SOS
					if (isChange(oldSOS))
					{
						// The new values go into oldSOS before the request, so the task can write
						// this same object to the local store once the server replies with state
						// 0.
						oldSOS.setSos_name(sos_name);
						oldSOS.setSos_number(sos_number);
						oldSOS.setSos_sms(sos_sms);
						object.put("use_state", oldSOS.getSos_onoff());
						object.put("sos_id", oldSOS.getSos_id());
						// getConnectedType returning -1 means no connection, so a toast is shown
						// instead of starting a task.
						if (HttpUtils.getConnectedType(getApplicationContext()) != -1)
						{
							new UpdateSOSAsyncTask(mSQlSOSImpl, oldSOS).executeOnExecutor(
									mWeCareApp.exec, object);
						} else
						{
							Toast.makeText(getApplicationContext(),
									getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						}
					}
				} else
				{
					// 添加SOS
					object.put("use_state", "1");
					// New entries are always sent with use_state "1"; the same connectivity check
					// guards the task.
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1)
					{
						new AddSOSAsyncTask(mSQlSOSImpl).executeOnExecutor(
								mWeCareApp.exec, object);
					} else
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e)
		{
			// A failed put is only logged, and no task is started.
			Log.e("tag", "JSONException", e);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Closes the screen and plays the reverse of the opening animation.
		this.finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.back:
				MobclickAgent.onEvent(this, getString(R.string.SOSAddActivity_back));
				this.finish();
				overridePendingTransition(R.anim.invariant_anim,
						R.anim.outdowntoup);
				break;
			// Hides the keyboard before anything else; a save with an unknown child or an empty
			// field stops here.
			case R.id.save:
				MobclickAgent.onEvent(this, getString(R.string.SOSAddActivity_save));
				Tools.closeBoard(this);
				if (child_id != null)
				{
					if (!isEmpty())
					{
						submit();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Posts the edited record to the update URL and, on state 0, stores oldSOS locally through
	 * updata. With the no-arg constructor both fields are null: onPreExecute creates a store, but
	 * the local write is skipped.
	 */
	class UpdateSOSAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject>
	{
		SQlSOS_1Impl mSQlSOSImpl;
		SOS_1 oldSOS;

		public UpdateSOSAsyncTask()
		{
			super();
		}

		public UpdateSOSAsyncTask(SQlSOS_1Impl mSQlSOSImpl, SOS_1 oldSOS)
		{
			super();
			this.mSQlSOSImpl = mSQlSOSImpl;
			this.oldSOS = oldSOS;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			save.setEnabled(false); // 不允许第2次点击
			// Fallback store for tasks built without one.
			if (mSQlSOSImpl == null)
			{
				mSQlSOSImpl = new SQlSOS_1Impl(getApplicationContext());
			}
			if (dialog == null)
			{
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			}
			// Guarded because show is called on whatever getDialog returned.
			if (dialog != null)
			{
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params)
		{
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(),
					UrlInterface.URL_UPDATESOSSETTING, params[0]);
			// A missing child id turns even a server reply into null, so onPostExecute closes the
			// dialog with no toast.
			if (result == null || child_id == null)
			{
				result = null;
			} else
			{
				int flag;
				// optInt returns 0 when "state" is absent, so a reply without that key counts as
				// success here and in onPostExecute.
				if (result.optInt("state") == 0 && oldSOS != null)
				{
					flag = mSQlSOSImpl.updata(oldSOS);
					Log.e("tag", "result= " + result + " ----updata flag= " + flag);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			save.setEnabled(true); // 允许
			if (dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
			// A null result, from a failed post or a missing child id, only re-enables save and
			// closes the dialog; the screen stays open.
			if (result != null)
			{
				if (result.optInt("state") == 0)
				{
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.updat_success),
							Toast.LENGTH_SHORT).show();

					// The broadcast with operation 3 tells receivers of the SOS action that an
					// entry was updated.
					Intent intent = new Intent();
					intent.setAction("com.gartevan.wecare.action.SOS");
					intent.putExtra("operation", 3);
					sendBroadcast(intent);

					finish();
					overridePendingTransition(R.anim.invariant_anim,
							R.anim.outdowntoup);
				} else
				{
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.updat_failure),
							Toast.LENGTH_SHORT).show();
					Log.e("tag", result.optString("msg"));
				}
			}
		}

	}

	/**
	 * Posts a new record to the add URL and, on state 0, adds it to the local store with the id
	 * the server returned.
	 */
	class AddSOSAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject>
	{
		SQlSOS_1Impl mSQlSOSImpl;

		public AddSOSAsyncTask()
		{
			super();
		}

		public AddSOSAsyncTask(SQlSOS_1Impl mSQlSOSImpl)
		{
			super();
			this.mSQlSOSImpl = mSQlSOSImpl;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			save.setEnabled(false); // 不允许第2次点击
			if (mSQlSOSImpl == null)
			{
				mSQlSOSImpl = new SQlSOS_1Impl(getApplicationContext());
			}
			if (dialog == null)
			{
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			}
			if (dialog != null)
			{
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params)
		{
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(),
					UrlInterface.URL_ADDSOSSETTING, params[0]);
			if (result == null)
			{
				result = null;
			} else
			{
				long flag;
				if (result.optInt("state") == 0)
				{
					SOS_1 mSOS = new SOS_1();
					// The local record is built from the posted JSON, so it holds exactly the
					// values the server received.
					String c_id = params[0].optString("child_id");
					String sos_name = params[0].optString("sos_name");
					String sos_phone = params[0].optString("sos_phone");
					String sms_content = params[0].optString("sms_content");
					String use_state = params[0].optString("use_state");
					mSOS.setChild_id(c_id);
					mSOS.setSos_name(sos_name);
					mSOS.setSos_number(sos_phone);
					mSOS.setSos_sms(sms_content);
					mSOS.setSos_onoff(use_state);
					String sos_id = result.optString("sos_id");
					// A non-numeric id in the reply falls back to "1".
					if (Tools.isNumeric(sos_id))
					{
						mSOS.setSos_id(sos_id);
					} else
					{
						mSOS.setSos_id("1");
					}
					flag = mSQlSOSImpl.add(mSOS);
					Log.e("tag", "result= " + result + " ----add flag= " + flag);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			save.setEnabled(true); // 允许
			if (dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
			if (result != null)
			{
				if (result.optInt("state") == 0)
				{
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.add_success),
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setAction("com.gartevan.wecare.action.SOS");
					// Operation 1 in the broadcast marks an added entry, as 3 marks an update.
					intent.putExtra("operation", 1);
					sendBroadcast(intent);

					finish();
					overridePendingTransition(R.anim.invariant_anim,
							R.anim.outdowntoup);
				} else
				{
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.add_failure),
							Toast.LENGTH_SHORT).show();
					Log.e("tag", result.optString("msg"));
				}
			}
		}

	}

}
