/*
 * Shows and refreshes a device's dial numbers: one kd2 number, four hotkeys, four SOS numbers and
 * an SOS message. onCreate binds the views and sets labels and visibility by the terminal's type
 * name. Each onResume starts an InitDialHotkeyAsyncTask that posts the terminal id, maps the reply
 * with jsonToDialHotkey, saves it through SQlDialHotkeyImpl and passes it to setViews on the UI
 * thread. Tapping a section title opens EditorDialHotkeySettingsActivity with a flag, and an
 * edited record sent back in the result is drawn at once by onActivityResult.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlDialHotkeyImpl;
import com.gartevan.wecare.model.DialHotkey;
import com.gartevan.wecare.model.MyInputFilter;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class DialHotkeySettingsActivity extends WeCareActivity implements
		View.OnClickListener {
	ImageButton back;
	TextView title;
	TextView kd2_1;
	TextView hotkey_1, hotkey_2, hotkey_3, hotkey_4, hotkey_text_1,
			hotkey_text_2, hotkey_text_3, hotkey_text_4;
	TextView sos_1, sos_2, sos_3, sos_4, sos_text_1, sos_text_2, sos_text_3,
			sos_text_4;
	TextView sosSms;
	LinearLayout kd2_edi, hotkey_lay_1, hotkey_lay_2, hotkey_lay_3,
			hotkey_lay_4, sos_lay_1, sos_lay_2, sos_lay_3, sos_lay_4;
	private LinearLayout layout_kd2;
	Terminal terminal;
	/**
	 * Terminal id as text, set in onCreate only when a terminal exists; it is sent as "childId"
	 * and stored on every mapped record.
	 */
	String child_id = null;
	/**
	 * Loading dialog shared by the task and the activity: created and shown in onPreExecute,
	 * cancelled in onPostExecute, dismissed in onDestroy, and set back to null each time so the
	 * next task builds a fresh one.
	 */
	Dialog dialog = null;
	/**
	 * Holds only the most recently started task, since each onResume replaces it; onDestroy
	 * cancels the task this field holds.
	 */
	private InitDialHotkeyAsyncTask initDialHotkeyTask;

	TextView kd2_title, hotkey_title, sos_title, sos_sms_title;
	RelativeLayout sos_layout_title;
	private RelativeLayout layout_sos_sms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_hotkey_settings);
		inflate = LayoutInflater.from(this);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		back.setOnClickListener(this);

		kd2_1 = (TextView) findViewById(R.id.kd2_1);

		layout_kd2 = (LinearLayout) findViewById(R.id.layout_kd2);
		layout_sos_sms = (RelativeLayout) findViewById(R.id.sos_sms_layout);
		sos_layout_title = (RelativeLayout) findViewById(R.id.sos_layout);

		hotkey_1 = (TextView) findViewById(R.id.hotkey_1);
		hotkey_2 = (TextView) findViewById(R.id.hotkey_2);
		hotkey_3 = (TextView) findViewById(R.id.hotkey_3);
		hotkey_4 = (TextView) findViewById(R.id.hotkey_4);
		hotkey_text_1 = (TextView) findViewById(R.id.hotkey_text_1);
		hotkey_text_2 = (TextView) findViewById(R.id.hotkey_text_2);
		hotkey_text_3 = (TextView) findViewById(R.id.hotkey_text_3);
		hotkey_text_4 = (TextView) findViewById(R.id.hotkey_text_4);

		sos_1 = (TextView) findViewById(R.id.sos_1);
		sos_2 = (TextView) findViewById(R.id.sos_2);
		sos_3 = (TextView) findViewById(R.id.sos_3);
		sos_4 = (TextView) findViewById(R.id.sos_4);
		sos_text_1 = (TextView) findViewById(R.id.sos_text_1);
		sos_text_2 = (TextView) findViewById(R.id.sos_text_2);
		sos_text_3 = (TextView) findViewById(R.id.sos_text_3);
		sos_text_4 = (TextView) findViewById(R.id.sos_text_4);
		sosSms = (TextView) findViewById(R.id.input_sos_sms);
		// 初始化对SOS短信输入长度的的控制
		sosSms.setFilters(new InputFilter[] { new MyInputFilter(140) });

		kd2_edi = (LinearLayout) findViewById(R.id.kd2_edi);
		hotkey_lay_1 = (LinearLayout) findViewById(R.id.hotkey_lay_1);
		hotkey_lay_2 = (LinearLayout) findViewById(R.id.hotkey_lay_2);
		hotkey_lay_3 = (LinearLayout) findViewById(R.id.hotkey_lay_3);
		hotkey_lay_4 = (LinearLayout) findViewById(R.id.hotkey_lay_4);
		sos_lay_1 = (LinearLayout) findViewById(R.id.sos_lay_1);
		sos_lay_2 = (LinearLayout) findViewById(R.id.sos_lay_2);
		sos_lay_3 = (LinearLayout) findViewById(R.id.sos_lay_3);
		sos_lay_4 = (LinearLayout) findViewById(R.id.sos_lay_4);

		kd2_title = (TextView) findViewById(R.id.kd2);
		hotkey_title = (TextView) findViewById(R.id.hotkey);
		sos_title = (TextView) findViewById(R.id.sos);
		sos_sms_title = (TextView) findViewById(R.id.sos_sms);
		kd2_title.setOnClickListener(this);
		hotkey_title.setOnClickListener(this);
		sos_title.setOnClickListener(this);
		sos_sms_title.setOnClickListener(this);

		// With no terminal, child_id stays null and the labels and section visibility keep
		// whatever the layout declares.
		terminal = mWeCareApp.getTerminal();

		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
			// "w08" and "kd100" devices label their SOS rows num5 to num8; every other type uses
			// num1 to num4.
			if ("w08".equals(terminal.getTerminal_type_name())
					|| "kd100".equals(terminal.getTerminal_type_name())) {
				sos_text_1.setText(R.string.num5);
				sos_text_2.setText(R.string.num6);
				sos_text_3.setText(R.string.num7);
				sos_text_4.setText(R.string.num8);
			} else {
				sos_text_1.setText(R.string.num1);
				sos_text_2.setText(R.string.num2);
				sos_text_3.setText(R.string.num3);
				sos_text_4.setText(R.string.num4);
			}

			// Only "w08" shows the kd2 section, and both "w08" and "kd100" hide the SOS title and
			// SOS message areas; other types hide kd2 and show both SOS areas.
			if ("w08".equals(terminal.getTerminal_type_name())) {
				layout_kd2.setVisibility(View.VISIBLE);
				layout_sos_sms.setVisibility(View.GONE);
				sosSms.setVisibility(View.GONE);
				sos_layout_title.setVisibility(View.GONE);
			} else if ("kd100".equals(terminal.getTerminal_type_name())) {
				layout_kd2.setVisibility(View.GONE);
				layout_sos_sms.setVisibility(View.GONE);
				sosSms.setVisibility(View.GONE);
				sos_layout_title.setVisibility(View.GONE);
			} else {
				layout_kd2.setVisibility(View.GONE);
				sos_layout_title.setVisibility(View.VISIBLE);
				layout_sos_sms.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and again after every return from the editor, so the screen is
		// reloaded from the server each time it comes to the front.
		initDialHotkey(child_id);
	}

	/**
	 * Writes name-over-number text into all nine rows, then shows a row only when its number is
	 * non-empty. For example, a hotkey with name "Mom" and number "" still gets its text set, but
	 * hotkey_lay_1 is hidden. Callers must pass a non-null record.
	 */
	private void setViews(DialHotkey dialHotkey) {
		setTextView(dialHotkey.getKd2Name_1(), dialHotkey.getKd2_1(), kd2_1);
		setTextView(dialHotkey.getHotkeyName_1(), dialHotkey.getHotkey_1(),
				hotkey_1);
		setTextView(dialHotkey.getHotkeyName_2(), dialHotkey.getHotkey_2(),
				hotkey_2);
		setTextView(dialHotkey.getHotkeyName_3(), dialHotkey.getHotkey_3(),
				hotkey_3);
		setTextView(dialHotkey.getHotkeyName_4(), dialHotkey.getHotkey_4(),
				hotkey_4);
		setTextView(dialHotkey.getSosNumName_1(), dialHotkey.getSosNum_1(),
				sos_1);
		setTextView(dialHotkey.getSosNumName_2(), dialHotkey.getSosNum_2(),
				sos_2);
		setTextView(dialHotkey.getSosNumName_3(), dialHotkey.getSosNum_3(),
				sos_3);
		setTextView(dialHotkey.getSosNumName_4(), dialHotkey.getSosNum_4(),
				sos_4);
		if (dialHotkey.getKd2_1() != null && dialHotkey.getKd2_1().length() > 0) {
			kd2_edi.setVisibility(View.VISIBLE);
		} else {
			kd2_edi.setVisibility(View.GONE);
		}
		if (dialHotkey.getHotkey_1() != null
				&& dialHotkey.getHotkey_1().length() > 0) {
			hotkey_lay_1.setVisibility(View.VISIBLE);
		} else {
			hotkey_lay_1.setVisibility(View.GONE);
		}
		if (dialHotkey.getHotkey_2() != null
				&& dialHotkey.getHotkey_2().length() > 0) {
			hotkey_lay_2.setVisibility(View.VISIBLE);
		} else {
			hotkey_lay_2.setVisibility(View.GONE);
		}
		if (dialHotkey.getHotkey_3() != null
				&& dialHotkey.getHotkey_3().length() > 0) {
			hotkey_lay_3.setVisibility(View.VISIBLE);
		} else {
			hotkey_lay_3.setVisibility(View.GONE);
		}
		if (dialHotkey.getHotkey_4() != null
				&& dialHotkey.getHotkey_4().length() > 0) {
			hotkey_lay_4.setVisibility(View.VISIBLE);
		} else {
			hotkey_lay_4.setVisibility(View.GONE);
		}
		if (dialHotkey.getSosNum_1() != null
				&& dialHotkey.getSosNum_1().length() > 0) {
			sos_lay_1.setVisibility(View.VISIBLE);
		} else {
			sos_lay_1.setVisibility(View.GONE);
		}
		if (dialHotkey.getSosNum_2() != null
				&& dialHotkey.getSosNum_2().length() > 0) {
			sos_lay_2.setVisibility(View.VISIBLE);
		} else {
			sos_lay_2.setVisibility(View.GONE);
		}
		if (dialHotkey.getSosNum_3() != null
				&& dialHotkey.getSosNum_3().length() > 0) {
			sos_lay_3.setVisibility(View.VISIBLE);
		} else {
			sos_lay_3.setVisibility(View.GONE);
		}
		if (dialHotkey.getSosNum_4() != null
				&& dialHotkey.getSosNum_4().length() > 0) {
			sos_lay_4.setVisibility(View.VISIBLE);
		} else {
			sos_lay_4.setVisibility(View.GONE);
		}
		// The message view keeps its old text when the new message is empty; it is only hidden.
		if (dialHotkey.getSosSms() != null
				&& dialHotkey.getSosSms().length() > 0) {
			sosSms.setText(dialHotkey.getSosSms());
			sosSms.setVisibility(View.VISIBLE);
		} else {
			sosSms.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the request {"childId": id} and starts the fetch on the app's shared executor, or
	 * shows a toast when getConnectedType reports -1. The database helper is created here and
	 * handed to the task, which does the reads and writes off the UI thread.
	 */
	private void initDialHotkey(String c_id) {
		SQlDialHotkeyImpl mSQlDialHotkeyImpl = new SQlDialHotkeyImpl(
				getApplicationContext());

		JSONObject json = new JSONObject();
		try {
			json.put("childId", c_id);
			if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
				InitDialHotkeyAsyncTask initDialHotkey = new InitDialHotkeyAsyncTask(
						mSQlDialHotkeyImpl, child_id);
				initDialHotkey.executeOnExecutor(mWeCareApp.exec, json);
				initDialHotkeyTask = initDialHotkey;
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_unavailable),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A JSONException from put is only logged, and no task is started.
			Log.e("tag", "JSONException", e);
		}

	}

	/**
	 * The exit animation is the reverse of the one set in onCreate, matching the back button in
	 * onClick.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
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
		// cancel(true) may interrupt the background request; after cancelling, onPostExecute does
		// not run, so the dialog would stay up without the dismissal below.
		if (initDialHotkeyTask != null) {
			initDialHotkeyTask.cancel(true);
			initDialHotkeyTask = null;
		}
		// Dismissed here so the dialog is not left attached to the window of a destroyed activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The intent is built for every click, but it is only used for the four section titles.
		Intent intent = new Intent(DialHotkeySettingsActivity.this,
				EditorDialHotkeySettingsActivity.class);
		// Each title passes its own flag (kd2 = 1, hotkey = 2, sos = 3, sos_sms = 4), and all of
		// them use request code 1, which onActivityResult checks.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,
					getString(R.string.DialHotkeySettingsActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		case R.id.kd2:
			intent.putExtra("flag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.hotkey:
			intent.putExtra("flag", 2);
			startActivityForResult(intent, 1);
			break;
		case R.id.sos:
			intent.putExtra("flag", 3);
			startActivityForResult(intent, 1);
			break;
		case R.id.sos_sms:
			intent.putExtra("flag", 4);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * isNull is true both for a missing key and for JSON null, so {"a":null} and {} both give null
	 * here, while {"a":""} gives "".
	 */
	private static String optStringOrNull(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * Reads the "temps" object from the reply and copies its nineteen fields into a new
	 * DialHotkey, turning null or missing values into "". Returns null when either argument is
	 * null, when "temps" is absent or not an object (the JSONException is caught), or when "temps"
	 * is empty.
	 */
	private DialHotkey jsonToDialHotkey(JSONObject jsonObj, String c_id) {
		if (jsonObj == null || c_id == null) {
			return null;
		}

		DialHotkey dialHotkey = new DialHotkey();
		dialHotkey.setChild_id(c_id);
		try {
			// Server keys are not uniform: the guard keys end in a bare digit
			// ("childGuardNumber1"), while the SOS keys use an underscore ("childSosNumber_1").
			JSONObject json = jsonObj.getJSONObject("temps");
			if (json != null && json.length() > 0) {
				String kd2_1 = optStringOrNull(json, "careNo");
				String number_1 = optStringOrNull(json, "childGuardNumber1");
				String number_2 = optStringOrNull(json, "childGuardNumber2");
				String number_3 = optStringOrNull(json, "childGuardNumber3");
				String number_4 = optStringOrNull(json, "childGuardNumber4");
				String sos_1 = optStringOrNull(json, "childSosNumber_1");
				String sos_2 = optStringOrNull(json, "childSosNumber_2");
				String sos_3 = optStringOrNull(json, "childSosNumber_3");
				String sos_4 = optStringOrNull(json, "childSosNumber_4");
				String sos_Msg = optStringOrNull(json, "childSosMessage");
				String kd2Name_1 = optStringOrNull(json, "careName");
				String numName_1 = optStringOrNull(json, "childGuardName1");
				String numName_2 = optStringOrNull(json, "childGuardName2");
				String numName_3 = optStringOrNull(json, "childGuardName3");
				String numName_4 = optStringOrNull(json, "childGuardName4");

				String sosName_1 = optStringOrNull(json, "childSosName_1");
				String sosName_2 = optStringOrNull(json, "childSosName_2");
				String sosName_3 = optStringOrNull(json, "childSosName_3");
				String sosName_4 = optStringOrNull(json, "childSosName_4");

				// Defaulting to "" keeps setViews from passing null into setTextView, which would
				// then skip the row and leave its old text.
				if (kd2Name_1 != null) {
					dialHotkey.setKd2Name_1(kd2Name_1);
				} else {
					dialHotkey.setKd2Name_1("");
				}
				if (numName_1 != null) {
					dialHotkey.setHotkeyName_1(numName_1);
				} else {
					dialHotkey.setHotkeyName_1("");
				}

				if (numName_2 != null) {
					dialHotkey.setHotkeyName_2(numName_2);
				} else {
					dialHotkey.setHotkeyName_2("");
				}

				if (numName_3 != null) {
					dialHotkey.setHotkeyName_3(numName_3);
				} else {
					dialHotkey.setHotkeyName_3("");
				}

				if (numName_4 != null) {
					dialHotkey.setHotkeyName_4(numName_4);
				} else {
					dialHotkey.setHotkeyName_4("");
				}

				if (sosName_1 != null) {
					dialHotkey.setSosNumName_1(sosName_1);
				} else {
					dialHotkey.setSosNumName_1("");
				}

				if (sosName_2 != null) {
					dialHotkey.setSosNumName_2(sosName_2);
				} else {
					dialHotkey.setSosNumName_2("");
				}
				if (sosName_3 != null) {
					dialHotkey.setSosNumName_3(sosName_3);
				} else {
					dialHotkey.setSosNumName_3("");
				}
				if (sosName_4 != null) {
					dialHotkey.setSosNumName_4(sosName_4);
				} else {
					dialHotkey.setSosNumName_4("");
				}

				if (kd2_1 != null) {
					dialHotkey.setKd2_1(kd2_1);
				} else {
					dialHotkey.setKd2_1("");
				}
				if (number_1 != null) {
					dialHotkey.setHotkey_1(number_1);
				} else {
					dialHotkey.setHotkey_1("");
				}

				if (number_2 != null) {
					dialHotkey.setHotkey_2(number_2);
				} else {
					dialHotkey.setHotkey_2("");
				}

				if (number_3 != null) {
					dialHotkey.setHotkey_3(number_3);
				} else {
					dialHotkey.setHotkey_3("");
				}

				if (number_4 != null) {
					dialHotkey.setHotkey_4(number_4);
				} else {
					dialHotkey.setHotkey_4("");
				}

				if (sos_1 != null) {
					dialHotkey.setSosNum_1(sos_1);
				} else {
					dialHotkey.setSosNum_1("");
				}

				if (sos_2 != null) {
					dialHotkey.setSosNum_2(sos_2);
				} else {
					dialHotkey.setSosNum_2("");
				}

				if (sos_3 != null) {
					dialHotkey.setSosNum_3(sos_3);
				} else {
					dialHotkey.setSosNum_3("");
				}

				if (sos_4 != null) {
					dialHotkey.setSosNum_4(sos_4);
				} else {
					dialHotkey.setSosNum_4("");
				}

				if (sos_Msg != null) {
					dialHotkey.setSosSms(sos_Msg);
				} else {
					dialHotkey.setSosSms("");
				}
				
				dialHotkey.setChild_id(c_id);
				return dialHotkey;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Inner class, so it reads and writes the activity's dialog field and calls its
	 * getApplicationContext, getDialog, jsonToDialHotkey, mHandler and setViews directly.
	 */
	class InitDialHotkeyAsyncTask extends
			AsyncTask<JSONObject, Integer, DialHotkey> {
		SQlDialHotkeyImpl mSQlDialHotkeyImpl;
		String child_id;

		public InitDialHotkeyAsyncTask() {
			super();
		}

		/**
		 * Its child_id shadows the activity field and is the id written onto the mapped record.
		 */
		public InitDialHotkeyAsyncTask(SQlDialHotkeyImpl mSQlDialHotkeyImpl,
				String child_id) {
			super();
			this.mSQlDialHotkeyImpl = mSQlDialHotkeyImpl;
			this.child_id = child_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Covers the no-argument constructor, which leaves the helper unset.
			if (mSQlDialHotkeyImpl == null) {
				mSQlDialHotkeyImpl = new SQlDialHotkeyImpl(
						getApplicationContext());
			}
			// Reuses a dialog that is still open and only calls show when getDialog returned one.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog,
						R.string.loading);
			}
			if (dialog != null) {
				dialog.show();
			}
		}

		/**
		 * Runs off the UI thread: a form POST to URL_SOS_GET, mapping, then a database write. A
		 * null reply or a failed mapping returns null without touching the database.
		 */
		@Override
		protected DialHotkey doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(),
					UrlInterface.URL_SOS_GET,
					params[0]);
			DialHotkey hotkey = null;
			if (result != null) {
				Log.i("tag", "result= " + result + " ----");
				hotkey = jsonToDialHotkey(result, child_id);
				// add a new record only when no existing record was updated
				if (hotkey != null) {
					if (mSQlDialHotkeyImpl.updata(hotkey) != 1L) {
						mSQlDialHotkeyImpl.add(hotkey);
					}
				}
			}
			return hotkey;
		}

		@Override
		protected void onPostExecute(final DialHotkey result) {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (result == null) {
				Log.i("tag", "初始化数据失败！！！");
			} else {
				Log.i("tag","初始化数据成功");
				// setViews is run through mHandler as a later message instead of inside this
				// callback.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setViews(result);
					}
				});
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Runs instead of onPostExecute after a cancel, so the dialog is not cleared here.
		 */
		@Override
		protected void onCancelled(DialHotkey result) {
			System.out.println("http://cancel");
			super.onCancelled(result);
		}

		@Override
		protected void onCancelled() {
			System.out.println("http://canceledddd");
			super.onCancelled();
		}
	}

	/**
	 * 因为跳转到其他界面返回后继续某事
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepted only for request code 1 with result code 2 and a DialHotkey under "data"; the
		// views are drawn right away, and the onResume fetch that follows redraws them when it
		// completes.
		if (1 == requestCode && 2 == resultCode) {
			if (data != null) {
				DialHotkey dialHotkey = (DialHotkey) data
						.getSerializableExtra("data");
				setViews(dialHotkey);
			}
		}
	}

	/**
	 * Makes two lines in one TextView: str1 (the name) in textstyle, then str2 (the number) in
	 * textstyle1. Nothing changes when either string is null.
	 */
	private void setTextView(String str1, String str2, TextView text) {
		ColorStateList csl = ColorStateList.valueOf(R.color.blue);
		if (str1 != null && str2 != null) {
			SpannableStringBuilder hotkeyBuilder1 = new SpannableStringBuilder(
					str1);
			SpannableStringBuilder hotkeyBuilder2 = new SpannableStringBuilder(
					str2);
			TextAppearanceSpan hotkeyBuilder1_2 = new TextAppearanceSpan(this,
					R.style.textstyle);
			TextAppearanceSpan hotkeyBuilder2_2 = new TextAppearanceSpan(this,
					R.style.textstyle1);
			// SPAN_EXCLUSIVE_INCLUSIVE makes the first span grow over text appended at its end.
			// For "Mom" and "123", the span on 0..3 widens over "\n123" after the appends below,
			// while the number keeps its own textstyle1 span at positions 4..7.
			hotkeyBuilder1.setSpan(hotkeyBuilder1_2, 0, str1.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			hotkeyBuilder2.setSpan(hotkeyBuilder2_2, 0, str2.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			// The newline puts the number on a line below the name; the span already on
			// hotkeyBuilder2 is carried along by append.
			hotkeyBuilder1.append("\n");
			hotkeyBuilder1.append(hotkeyBuilder2);
			text.setText(hotkeyBuilder1);
		}
	}
}
