/*
 * Lets the user edit one of four kinds of dial entries for the current terminal, chosen by the
 * "flag" extra: a single device number, up to eight family rows, up to four SOS numbers, or an SOS
 * text. onCreate loads the stored DialHotkey for the terminal id, and setViews copies the fields
 * for the chosen kind into the numbered name and number rows. On submit, check validates each
 * filled row and scrolls to a failing one, and newDialHotkey writes the rows back into that same
 * record. UpdateDialHotkeyAsyncTask then posts the whole record as JSON. When the server answers
 * with state 0, the local database row is updated or inserted and the record is returned to the
 * caller with result code 2.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlDialHotkeyImpl;
import com.gartevan.wecare.model.DialHotkey;
import com.gartevan.wecare.model.MyInputFilter;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.StrCheckTools;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.EditTextView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorDialHotkeySettingsActivity extends WeCareActivity implements
		android.view.View.OnClickListener {

	ImageButton back;
	TextView title;
	/**
	 * Row number boxes; each has a right-side image whose listener opens the contact picker with
	 * that row's number as the request code.
	 */
	EditTextView num_1, num_2, num_3, num_4, num_5, num_6, num_7, num_8;
	EditText name_1, name_2, name_3, name_4, name_5, name_6, name_7, name_8;
	/**
	 * Hint labels under each name field, shown by setTextView when the name is empty or fails the
	 * StrCheckTools.chinese test, and hidden by viewGone.
	 */
	TextView name_tishi_1, name_tishi_2, name_tishi_3, name_tishi_4,
			name_tishi_5, name_tishi_6, name_tishi_7, name_tishi_8;
	/**
	 * Hint labels under each number field, shown by setTextView when the number is empty or fails
	 * checkPhoneNumberValid1.
	 */
	TextView num_tishi_1, num_tishi_2, num_tishi_3, num_tishi_4, num_tishi_5,
			num_tishi_6, num_tishi_7, num_tishi_8;
	Button submit;
	SQlDialHotkeyImpl mSQlDialHotkeyImpl;
	/**
	 * String form of the terminal id; stays null when no terminal is set, and onClick then never
	 * calls submit.
	 */
	String child_id = null;
	/**
	 * Progress dialog shared with the upload task: created in onPreExecute if absent and set back
	 * to null in onPostExecute, so each upload builds a fresh one.
	 */
	Dialog dialog = null;
	/**
	 * Created in onCreate on the main thread, so the RunThead scroll jobs posted to it run on the
	 * UI thread.
	 */
	Handler handler;

	RelativeLayout head_layout;
	int requestCode;

	/**
	 * Read from the intent in onCreate; it selects the title, the visible rows, the validation
	 * rules and which model fields are read and written.
	 */
	private int flag;// 设备号码为1，亲情号码为2，sos号码为3,sos短信为4

	/**
	 * Row containers; RunThead scrolls to one of these when its row fails validation.
	 */
	LinearLayout layout_1, layout_2, layout_3, layout_4, layout_5, layout_6,
			layout_7, layout_8;
	ScrollView mRootScrollView;

	/**
	 * Extra area shown only in family mode for w08 and kd100 terminals, and hidden in every other
	 * mode.
	 */
	LinearLayout layout_bottom;

	/**
	 * Record loaded in onCreate; newDialHotkey edits this same object in place, so fields
	 * belonging to other modes keep their stored values when it is posted.
	 */
	DialHotkey dialHotkey;

	EditText sosSms; // sos短信

	Terminal terminal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_dial_hotkey_settings);
		inflate = LayoutInflater.from(this);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		submit = (Button) findViewById(R.id.submit);

		// A missing extra defaults to device-number mode. A value outside 1 to 4 matches no case,
		// so the title and text_1 keep their layout state.
		flag = getIntent().getIntExtra("flag", 1);
		TextView text_1 = (TextView) findViewById(R.id.text_1);
		switch (flag) {
		case 1:
			title.setText("设备号码");
			text_1.setVisibility(View.GONE);
			break;
		case 2:
			title.setText("亲情号码");
			text_1.setVisibility(View.VISIBLE);
			break;
		case 3:
			text_1.setVisibility(View.VISIBLE);
			title.setText("sos号码");
			break;
		case 4:
			text_1.setVisibility(View.VISIBLE);
			title.setText("sos短信");
			break;
		}

		back.setOnClickListener(this);
		submit.setOnClickListener(this);

		head_layout = (RelativeLayout) findViewById(R.id.head_layout);

		num_1 = (EditTextView) findViewById(R.id.num_1);
		num_2 = (EditTextView) findViewById(R.id.num_2);
		num_3 = (EditTextView) findViewById(R.id.num_3);
		num_4 = (EditTextView) findViewById(R.id.num_4);
		num_5 = (EditTextView) findViewById(R.id.num_5);
		num_6 = (EditTextView) findViewById(R.id.num_6);
		num_7 = (EditTextView) findViewById(R.id.num_7);
		num_8 = (EditTextView) findViewById(R.id.num_8);

		name_1 = (EditText) findViewById(R.id.name_1);
		name_2 = (EditText) findViewById(R.id.name_2);
		name_3 = (EditText) findViewById(R.id.name_3);
		name_4 = (EditText) findViewById(R.id.name_4);
		name_5 = (EditText) findViewById(R.id.name_5);
		name_6 = (EditText) findViewById(R.id.name_6);
		name_7 = (EditText) findViewById(R.id.name_7);
		name_8 = (EditText) findViewById(R.id.name_8);

		name_tishi_1 = (TextView) findViewById(R.id.name_tishi_1);
		name_tishi_2 = (TextView) findViewById(R.id.name_tishi_2);
		name_tishi_3 = (TextView) findViewById(R.id.name_tishi_3);
		name_tishi_4 = (TextView) findViewById(R.id.name_tishi_4);
		name_tishi_5 = (TextView) findViewById(R.id.name_tishi_5);
		name_tishi_6 = (TextView) findViewById(R.id.name_tishi_6);
		name_tishi_7 = (TextView) findViewById(R.id.name_tishi_7);
		name_tishi_8 = (TextView) findViewById(R.id.name_tishi_8);

		num_tishi_1 = (TextView) findViewById(R.id.num_tishi_1);
		num_tishi_2 = (TextView) findViewById(R.id.num_tishi_2);
		num_tishi_3 = (TextView) findViewById(R.id.num_tishi_3);
		num_tishi_4 = (TextView) findViewById(R.id.num_tishi_4);
		num_tishi_5 = (TextView) findViewById(R.id.num_tishi_5);
		num_tishi_6 = (TextView) findViewById(R.id.num_tishi_6);
		num_tishi_7 = (TextView) findViewById(R.id.num_tishi_7);
		num_tishi_8 = (TextView) findViewById(R.id.num_tishi_8);

		sosSms = (EditText) findViewById(R.id.input_sos_sms);
		// Limits the SOS text through MyInputFilter built with 140.
		sosSms.setFilters(new InputFilter[] { new MyInputFilter(140) });

		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		layout_6 = (LinearLayout) findViewById(R.id.layout_6);
		layout_7 = (LinearLayout) findViewById(R.id.layout_7);
		layout_8 = (LinearLayout) findViewById(R.id.layout_8);
		layout_bottom = (LinearLayout) findViewById(R.id.bottm_lay);

		// The request code equals the row number, and onActivityResult uses it to choose the row
		// to fill.
		num_1.setListener(new EditTextAddListener(1));
		num_2.setListener(new EditTextAddListener(2));
		num_3.setListener(new EditTextAddListener(3));
		num_4.setListener(new EditTextAddListener(4));
		num_5.setListener(new EditTextAddListener(5));
		num_6.setListener(new EditTextAddListener(6));
		num_7.setListener(new EditTextAddListener(7));
		num_8.setListener(new EditTextAddListener(8));

		terminal = mWeCareApp.getTerminal();
		// Without a terminal no record is loaded and child_id stays null, so a tap on submit does
		// nothing.
		if (terminal != null) {
			child_id = terminal.getTerminal_id() + "";
			mSQlDialHotkeyImpl = new SQlDialHotkeyImpl(getApplicationContext());
			dialHotkey = mSQlDialHotkeyImpl.findDialHotkey(child_id);
			// setViews runs only when a record exists for this terminal; with no stored record the
			// rows keep their layout defaults.
			if (dialHotkey != null) {
				setViews(dialHotkey);
			}
		}
		handler = new Handler();
		mRootScrollView = (ScrollView) findViewById(R.id.scrollView);

	}

	/**
	 * Shows the rows used by the current mode and fills them from the record. The same row number
	 * maps to different model fields per mode: for example, row 5 holds SOS number 1 in family
	 * mode, while SOS mode shows that field in row 1.
	 */
	private void setViews(DialHotkey dialHotkey) {

		switch (flag) {
		case 1:
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.GONE);
			layout_3.setVisibility(View.GONE);
			layout_4.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);
			sosSms.setVisibility(View.GONE);
			// Device mode shows only row 1, bound to the Kd2 fields.
			name_1.setText(dialHotkey.getKd2Name_1());
			num_1.setText(dialHotkey.getKd2_1());
			break;
		case 2:
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.VISIBLE);
			layout_3.setVisibility(View.VISIBLE);
			layout_3.setVisibility(View.VISIBLE);
			// The bottom area appears only for the w08 and kd100 terminal types.
			if ("w08".equals(terminal.getTerminal_type_name())
					|| "kd100".equals(terminal.getTerminal_type_name())) {
				layout_bottom.setVisibility(View.VISIBLE);
			} else {
				layout_bottom.setVisibility(View.GONE);
			}

			sosSms.setVisibility(View.GONE);
			name_1.setText(dialHotkey.getHotkeyName_1());
			num_1.setText(dialHotkey.getHotkey_1());
			name_2.setText(dialHotkey.getHotkeyName_2());
			num_2.setText(dialHotkey.getHotkey_2());
			name_3.setText(dialHotkey.getHotkeyName_3());
			num_3.setText(dialHotkey.getHotkey_3());
			name_4.setText(dialHotkey.getHotkeyName_4());
			num_4.setText(dialHotkey.getHotkey_4());
			// In family mode rows 5 to 8 carry the SOS number fields, so saving in this mode also
			// rewrites SOS numbers 1 to 4.
			name_5.setText(dialHotkey.getSosNumName_1());
			num_5.setText(dialHotkey.getSosNum_1());
			name_6.setText(dialHotkey.getSosNumName_2());
			num_6.setText(dialHotkey.getSosNum_2());
			name_7.setText(dialHotkey.getSosNumName_3());
			num_7.setText(dialHotkey.getSosNum_3());
			name_8.setText(dialHotkey.getSosNumName_4());
			num_8.setText(dialHotkey.getSosNum_4());

			break;
		case 3:
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.VISIBLE);
			layout_3.setVisibility(View.VISIBLE);
			layout_4.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.GONE);
			sosSms.setVisibility(View.GONE);

			// SOS mode reuses rows 1 to 4 for the same SOS fields that family mode shows in rows 5
			// to 8.
			name_1.setText(dialHotkey.getSosNumName_1());
			num_1.setText(dialHotkey.getSosNum_1());
			name_2.setText(dialHotkey.getSosNumName_2());
			num_2.setText(dialHotkey.getSosNum_2());
			name_3.setText(dialHotkey.getSosNumName_3());
			num_3.setText(dialHotkey.getSosNum_3());
			name_4.setText(dialHotkey.getSosNumName_4());
			num_4.setText(dialHotkey.getSosNum_4());
			break;
		case 4:
			layout_1.setVisibility(View.GONE);
			layout_2.setVisibility(View.GONE);
			layout_3.setVisibility(View.GONE);
			layout_4.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);
			// SMS mode hides all rows and shows only the text box.
			sosSms.setVisibility(View.VISIBLE);
			sosSms.setText(dialHotkey.getSosSms());
			break;

		}

	}

	/**
	 * 获取文本编辑器的文本，
	 */
	private String getText(EditText editText) {

		Editable editable = editText.getText();

		// A null Editable becomes an empty string, so callers can compare with equals without a
		// null check.
		return editable != null ? editable.toString() : "";

	}

	/**
	 * 前端检测数据是否合理
	 */
	private boolean check() {
		// A row passes when both its name and number are empty, or when the number passes
		// checkPhoneNumberValid1 and the name passes StrCheckTools.chinese. The name and number
		// flags of a row are always set together from that single result.
		boolean nameCheck1, numCheck1, nameCheck2, numCheck2, nameCheck3, numCheck3, nameCheck4, numCheck4, nameCheck5, numCheck5, nameCheck6, numCheck6, nameCheck7, numCheck7, nameCheck8, numCheck8;
		boolean allCheck;

		allCheck = false;

		switch (flag) {
		case 4:// sos duanxin
			// SOS text mode has no check here; any text, including an empty one, is accepted.
			allCheck = true;
			break;
		case 1:// sheibei
			nameCheck1 = false;
			numCheck1 = false;

			// An empty pair is allowed in device mode, and it is then saved and sent as empty
			// strings.
			if (getText(name_1).equals("") && getText(num_1).equals(""))
				nameCheck1 = numCheck1 = true;
			else
				nameCheck1 = numCheck1 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_1))
						&& StrCheckTools.chinese(getText(name_1));

			if (nameCheck1) {
				allCheck = true;
				viewGone(name_tishi_1, num_tishi_1);
			} else {
				// On failure, the scroll to row 1 is posted with a 200 ms delay and both hints are
				// refreshed.
				handler.postDelayed(new RunThead(layout_1, 1), 200);
				setTextView(name_tishi_1, num_tishi_1, name_1, num_1);
			}

			break;
		case 2:// qinqing

			// For a row that is not fully empty, setTextView first shows the hint for whichever
			// field is empty or invalid; the pass result is then computed from both fields.
			if (getText(name_1).equals("") && getText(num_1).equals("")) {
				nameCheck1 = numCheck1 = true;
				viewGone(name_tishi_1, num_tishi_1);
			} else {
				setTextView(name_tishi_1, num_tishi_1, name_1, num_1);
				nameCheck1 = numCheck1 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_1))
						&& StrCheckTools.chinese(getText(name_1));
			}

			if (getText(name_2).equals("") && getText(num_2).equals("")) {
				nameCheck2 = numCheck2 = true;
				viewGone(name_tishi_2, num_tishi_2);
			} else {
				setTextView(name_tishi_2, num_tishi_2, name_2, num_2);
				nameCheck2 = numCheck2 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_2))
						&& StrCheckTools.chinese(getText(name_2));
			}

			if (getText(name_3).equals("") && getText(num_3).equals("")) {
				nameCheck3 = numCheck3 = true;
				viewGone(name_tishi_3, num_tishi_3);
			} else {
				setTextView(name_tishi_3, num_tishi_3, name_3, num_3);
				nameCheck3 = numCheck3 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_3))
						&& StrCheckTools.chinese(getText(name_3));
			}

			if (getText(name_4).equals("") && getText(num_4).equals("")) {
				nameCheck4 = numCheck4 = true;
				viewGone(name_tishi_4, num_tishi_4);
			} else {
				setTextView(name_tishi_4, num_tishi_4, name_4, num_4);
				nameCheck4 = numCheck4 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_4))
						&& StrCheckTools.chinese(getText(name_4));
			}

			// z06 and z12 terminals validate only rows 1 to 4; rows 5 to 8 are not checked for
			// them, even when filled.
			if ("z06".equals(terminal.getTerminal_type_name())
					|| "z12".equals(terminal.getTerminal_type_name())) {
				if (nameCheck1 && numCheck1 && nameCheck2 && numCheck2
						&& nameCheck3 && numCheck3 && nameCheck4 && numCheck4) {
					allCheck = true;
				}
			} else {
				if (getText(name_5).equals("") && getText(num_5).equals("")) {
					nameCheck5 = numCheck5 = true;
					viewGone(name_tishi_5, num_tishi_5);
				} else {
					setTextView(name_tishi_5, num_tishi_5, name_5, num_5);
					nameCheck5 = numCheck5 = AppUtils.checkPhoneNumberValid1(
							this, getText(num_5))
							&& StrCheckTools.chinese(getText(name_5));
				}

				if (getText(name_6).equals("") && getText(num_6).equals("")) {
					nameCheck6 = numCheck6 = true;
					viewGone(name_tishi_6, num_tishi_6);
				} else {
					setTextView(name_tishi_6, num_tishi_6, name_6, num_6);
					nameCheck6 = numCheck6 = AppUtils.checkPhoneNumberValid1(
							this, getText(num_6))
							&& StrCheckTools.chinese(getText(name_6));
				}

				if (getText(name_7).equals("") && getText(num_7).equals("")) {
					nameCheck7 = numCheck7 = true;
					viewGone(name_tishi_7, num_tishi_7);
				} else {
					setTextView(name_tishi_7, num_tishi_7, name_7, num_7);
					nameCheck7 = numCheck7 = AppUtils.checkPhoneNumberValid1(
							this, getText(num_7))
							&& StrCheckTools.chinese(getText(name_7));
				}

				if (getText(name_8).equals("") && getText(num_8).equals("")) {
					nameCheck8 = numCheck8 = true;
					viewGone(name_tishi_8, num_tishi_8);
				} else {
					setTextView(name_tishi_8, num_tishi_8, name_8, num_8);
					nameCheck8 = numCheck8 = AppUtils.checkPhoneNumberValid1(
							this, getText(num_8))
							&& StrCheckTools.chinese(getText(name_8));
				}

				// All eight rows must pass before the save can go ahead.
				if (nameCheck1 && numCheck1 && nameCheck2 && numCheck2
						&& nameCheck3 && numCheck3 && nameCheck4 && numCheck4
						&& nameCheck5 && numCheck5 && nameCheck6 && numCheck6
						&& nameCheck7 && numCheck7 && nameCheck8 && numCheck8) {
					allCheck = true;
				}
				// Rows 5 to 8 are tested for the scroll target before rows 1 to 4, and the first
				// failure ends the case. So when rows 2 and 6 both fail, the view scrolls to row
				// 6, while both rows still show their hints.
				if (!nameCheck5 || !numCheck5) {
					handler.postDelayed(new RunThead(layout_5, 5), 200);
					break;
				}
				if (!nameCheck6 || !numCheck6) {
					handler.postDelayed(new RunThead(layout_6, 6), 200);
					break;
				}
				if (!nameCheck7 || !numCheck7) {
					handler.postDelayed(new RunThead(layout_7, 7), 200);
					break;
				}
				if (!nameCheck8 || !numCheck8) {
					handler.postDelayed(new RunThead(layout_8, 8), 200);
					break;
				}
			}

			// Reached for z06 and z12, or when rows 5 to 8 all passed; the view scrolls to the
			// first failing row among 1 to 4.
			if (!nameCheck1 || !numCheck1) {
				handler.postDelayed(new RunThead(layout_1, 1), 200);
				break;
			}
			if (!nameCheck2 || !numCheck2) {
				handler.postDelayed(new RunThead(layout_2, 2), 200);
				break;
			}
			if (!nameCheck3 || !numCheck3) {
				handler.postDelayed(new RunThead(layout_3, 3), 200);
				break;
			}
			if (!nameCheck4 || !numCheck4) {
				handler.postDelayed(new RunThead(layout_4, 4), 200);
				break;
			}

			break;
		case 3:// sos
			nameCheck1 = false;
			numCheck1 = false;

			if (getText(name_1).equals("") && getText(num_1).equals("")) {
				nameCheck1 = numCheck1 = true;
				viewGone(name_tishi_1, num_tishi_1);
			} else {
				setTextView(name_tishi_1, num_tishi_1, name_1, num_1);
				nameCheck1 = numCheck1 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_1))
						&& StrCheckTools.chinese(getText(name_1));
			}

			if (getText(name_2).equals("") && getText(num_2).equals("")) {
				nameCheck2 = numCheck2 = true;
				viewGone(name_tishi_2, num_tishi_2);
			} else {
				setTextView(name_tishi_2, num_tishi_2, name_2, num_2);
				nameCheck2 = numCheck2 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_2))
						&& StrCheckTools.chinese(getText(name_2));
			}

			if (getText(name_3).equals("") && getText(num_3).equals("")) {
				nameCheck3 = numCheck3 = true;
				viewGone(name_tishi_3, num_tishi_3);
			} else {
				setTextView(name_tishi_3, num_tishi_3, name_3, num_3);
				nameCheck3 = numCheck3 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_3))
						&& StrCheckTools.chinese(getText(name_3));
			}

			if (getText(name_4).equals("") && getText(num_4).equals("")) {
				nameCheck4 = numCheck4 = true;
				viewGone(name_tishi_4, num_tishi_4);
			} else {
				setTextView(name_tishi_4, num_tishi_4, name_4, num_4);
				nameCheck4 = numCheck4 = AppUtils.checkPhoneNumberValid1(this,
						getText(num_4))
						&& StrCheckTools.chinese(getText(name_4));
			}

			// SOS mode passes only when all four rows pass; the lowest-numbered failing row gets
			// the scroll.
			if (nameCheck1 && numCheck1 && nameCheck2 && numCheck2
					&& nameCheck3 && numCheck3 && nameCheck4 && numCheck4)
				allCheck = true;

			if (!nameCheck1 || !numCheck1) {
				handler.postDelayed(new RunThead(layout_1, 1), 200);
				break;
			}
			if (!nameCheck2 || !numCheck2) {
				handler.postDelayed(new RunThead(layout_2, 2), 200);
				break;
			}
			if (!nameCheck3 || !numCheck3) {
				handler.postDelayed(new RunThead(layout_3, 3), 200);
				break;
			}
			if (!nameCheck4 || !numCheck4) {
				handler.postDelayed(new RunThead(layout_4, 4), 200);
				break;
			}

			break;

		}

		return allCheck;
	}

	/**
	 * Copies the rows of the current mode into the loaded record and returns that same object;
	 * fields of the other modes are left as stored.
	 */
	private DialHotkey newDialHotkey(String c_id) {
		if (1 == flag) {
			dialHotkey.setKd2_1(getText(num_1));
			dialHotkey.setKd2Name_1(getText(name_1));
		}

		if (2 == flag) {
			dialHotkey.setHotkeyName_1(getText(name_1));
			dialHotkey.setHotkey_1(getText(num_1));
			dialHotkey.setHotkeyName_2(getText(name_2));
			dialHotkey.setHotkey_2(getText(num_2));
			dialHotkey.setHotkeyName_3(getText(name_3));
			dialHotkey.setHotkey_3(getText(num_3));
			dialHotkey.setHotkeyName_4(getText(name_4));
			dialHotkey.setHotkey_4(getText(num_4));
			dialHotkey.setSosNumName_1(getText(name_5));
			dialHotkey.setSosNum_1(getText(num_5));
			dialHotkey.setSosNumName_2(getText(name_6));
			dialHotkey.setSosNum_2(getText(num_6));
			dialHotkey.setSosNumName_3(getText(name_7));
			dialHotkey.setSosNum_3(getText(num_7));
			dialHotkey.setSosNumName_4(getText(name_8));
			dialHotkey.setSosNum_4(getText(num_8));
		}
		if (3 == flag) {
			dialHotkey.setSosNumName_1(getText(name_1));
			dialHotkey.setSosNum_1(getText(num_1));
			dialHotkey.setSosNumName_2(getText(name_2));
			dialHotkey.setSosNum_2(getText(num_2));
			dialHotkey.setSosNumName_3(getText(name_3));
			dialHotkey.setSosNum_3(getText(num_3));
			dialHotkey.setSosNumName_4(getText(name_4));
			dialHotkey.setSosNum_4(getText(num_4));
		}

		if (4 == flag) {
			dialHotkey.setSosSms(getText(sosSms));
		}

		return dialHotkey;
	}

	private void submit(String c_id) {
		// Nothing is sent when any row fails; by this point check has already shown the hints and
		// scheduled the scroll.
		if (check()) {
			DialHotkey dialHotkey = newDialHotkey(c_id);
			if (dialHotkey != null) {

				// The JSON always carries every field of the record, not only those of the current
				// mode, so the server receives the full set each time.
				JSONObject json = new JSONObject();
				try {
					json.put("childId", c_id);
					json.put("careNo", dialHotkey.getKd2_1());
					json.put("careName", dialHotkey.getKd2Name_1());
					json.put("childGuardNumber1", dialHotkey.getHotkey_1());
					json.put("childGuardNumber2", dialHotkey.getHotkey_2());
					json.put("childGuardNumber3", dialHotkey.getHotkey_3());
					json.put("childGuardNumber4", dialHotkey.getHotkey_4());
					json.put("childGuardName1", dialHotkey.getHotkeyName_1());
					json.put("childGuardName2", dialHotkey.getHotkeyName_2());
					json.put("childGuardName3", dialHotkey.getHotkeyName_3());
					json.put("childGuardName4", dialHotkey.getHotkeyName_4());
					json.put("childSosNumber_1", dialHotkey.getSosNum_1());
					json.put("childSosNumber_2", dialHotkey.getSosNum_2());
					json.put("childSosNumber_3", dialHotkey.getSosNum_3());
					json.put("childSosNumber_4", dialHotkey.getSosNum_4());
					json.put("childSosName_1", dialHotkey.getSosNumName_1());
					json.put("childSosName_2", dialHotkey.getSosNumName_2());
					json.put("childSosName_3", dialHotkey.getSosNumName_3());
					json.put("childSosName_4", dialHotkey.getSosNumName_4());
					json.put("childSosMessage", dialHotkey.getSosSms());
					// A connection type of -1 is treated as offline; then only a toast is shown
					// and nothing is saved.
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						// The task runs on the executor held by the application object.
						new UpdateDialHotkeyAsyncTask(mSQlDialHotkeyImpl,
								dialHotkey).executeOnExecutor(mWeCareApp.exec,
								json);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_unavailable),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes with the same exit animation that the back button uses in onClick.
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
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,
					getString(R.string.DialHotkeySettingsActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;

		case R.id.submit:
			MobclickAgent.onEvent(this,
					getString(R.string.DialHotkeySettingsActivity_submit));
			Tools.closeBoard(this);
			// submit runs only when onCreate found a terminal and set child_id.
			if (child_id != null) {
				submit(child_id);
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled; the request code from EditTextAddListener selects the
		// row to fill.
		if (resultCode == RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			// managedQuery ties the cursor to the activity; it is closed by hand only below API
			// level 14.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			String username = "", usernumber = "";
			if (cursor.moveToFirst()) {
				username = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				username = username.trim();
				String contactId = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
				// Phone rows are selected by joining the contact id into the selection string.
				Cursor phone = reContentResolverol
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
				// Every phone number of the contact is written in turn, so the row ends up holding
				// the last one returned by the query.
				while (phone.moveToNext()) {
					usernumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Spaces and dashes are removed before the number is shown, so "138 1234-5678"
					// becomes "13812345678".
					usernumber = usernumber.replace(" ", "");
					usernumber = usernumber.replace("-", "");
					switch (requestCode) {
					case 1:
						num_1.setText(usernumber);
						name_1.setText(username);
						break;
					case 2:
						num_2.setText(usernumber);
						name_2.setText(username);
						break;
					case 3:
						num_3.setText(usernumber);
						name_3.setText(username);
						break;
					case 4:
						num_4.setText(usernumber);
						name_4.setText(username);
						break;
					case 5:
						num_5.setText(usernumber);
						name_5.setText(username);
						break;
					case 6:
						num_6.setText(usernumber);
						name_6.setText(username);
						break;
					case 7:
						num_7.setText(usernumber);
						name_7.setText(username);
						break;
					case 8:
						num_8.setText(usernumber);
						name_8.setText(username);
						break;
					}
				}
				phone.close();
			}
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}
	}

	/**
	 * Sets the two hints independently. The name hint reports an empty name or a failed chinese
	 * test, and the number hint reports an empty or invalid number. A field that passes has its
	 * hint hidden.
	 */
	private void setTextView(TextView view1, TextView view2, EditText edit1,
			EditText edit2) {
		if (getText(edit1).equals("")) {
			view1.setVisibility(View.VISIBLE);
			view1.setText(R.string.name_empty);
		} else if (!StrCheckTools.chinese(getText(edit1))) {
			view1.setVisibility(View.VISIBLE);
			view1.setText(R.string.nick_name_tishi);
		} else
			view1.setVisibility(View.GONE);

		if (getText(edit2).equals("")) {
			view2.setVisibility(View.VISIBLE);
			view2.setText(R.string.phone_num_empty);
		} else if (!AppUtils.checkPhoneNumberValid1(this, getText(edit2))) {
			view2.setVisibility(View.VISIBLE);
			view2.setText(R.string.phone_num_valid);
		} else
			view2.setVisibility(View.GONE);
	}

	private void viewGone(TextView view1, TextView view2) {
		// Used for a row left fully empty, which counts as valid, so neither hint applies.
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
	}

	// 跳转到联系人界面，在onActivityResult获取数据
	class EditTextAddListener implements EditTextView.RightImageListener {
		/**
		 * Row number, passed as the request code so the picked contact comes back to this row.
		 */
		int requestCode;

		EditTextAddListener(int requestCode) {
			this.requestCode = requestCode;
		}

		@Override
		public void imageListener() {
			// Asks for a single contact item via ACTION_GET_CONTENT; the chosen contact URI
			// arrives in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("vnd.android.cursor.item/contact");
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Although it extends Thread, it is only ever posted to the Handler, so run executes on the UI
	 * thread and no new thread is started.
	 */
	class RunThead extends Thread {
		View view;
		int postion;

		private RunThead(View view, int postion) {
			this.view = view;
			this.postion = postion;
		}

		@Override
		public void run() {
			super.run();
			int[] location = new int[2];
			int[] location2 = new int[2];
			view.getLocationInWindow(location);
			head_layout.getLocationInWindow(location2);
			// Distance from the row's top to the bottom of the header, both in window coordinates.
			// For example, a row at 900 with a header at 50 that is 120 high gives 730, and
			// scrolling by 730 places the row just under the header.
			int y = location[1] - head_layout.getMeasuredHeight()
					- location2[1];
			Log.i("--------------", y + "");
			postion--;
			mRootScrollView.scrollBy(0, y);
		}
	}

	/**
	 * Posts the record, and on server state 0 writes it to the local database on the worker thread
	 * before the UI reports success.
	 */
	class UpdateDialHotkeyAsyncTask extends
			AsyncTask<JSONObject, Integer, JSONObject> {

		SQlDialHotkeyImpl mSQlDialHotkeyImpl;
		DialHotkey newDialHotkey;

		/**
		 * With this constructor both fields stay null; onPreExecute supplies a database helper,
		 * but the record to save stays null.
		 */
		public UpdateDialHotkeyAsyncTask() {
		}

		public UpdateDialHotkeyAsyncTask(
				SQlDialHotkeyImpl mSQlDialHotkeyImpl, DialHotkey newDialHotkey) {
			this.mSQlDialHotkeyImpl = mSQlDialHotkeyImpl;
			this.newDialHotkey = newDialHotkey;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Submit stays disabled while the upload runs, so a second tap cannot start another
			// upload.
			submit.setEnabled(false);
			if (mSQlDialHotkeyImpl == null) {
				mSQlDialHotkeyImpl = new SQlDialHotkeyImpl(
						getApplicationContext());
			}
			// An existing dialog is reused; otherwise a progress dialog with the updating text is
			// built.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog,
						R.string.updating);
			}
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {

			JSONObject jResult = null;

			jResult = HttpUtils
					.postUrlEncodedFormEntityJson(
							getApplicationContext(),
							UrlInterface.URL_SOS_SAVE,
							params[0]);

			if (jResult != null) {
				// optInt returns 0 when state is missing or not a number, so such a reply also
				// counts as success.
				int resultState = jResult.optInt("state");
				if (resultState == 0) {
					// A result other than 1 from updata is taken to mean no row was changed, and
					// the record is then inserted instead.
					long result = mSQlDialHotkeyImpl.updata(newDialHotkey);
					if (result != 1) {
						mSQlDialHotkeyImpl.add(newDialHotkey);
					}
				}
			}

			return jResult;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("tag", "result= " + result + " ----");
			// Runs whether or not the request succeeded, so the button and the dialog are restored
			// in every case.
			submit.setEnabled(true);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// A null reply gives no toast and leaves the screen open, so the user can tap submit
			// again.
			if (result != null && child_id != null) {
				int resultState = result.optInt("state");
				if (resultState == 0) {
					Toast.makeText(getApplicationContext(), R.string.save_success,
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", newDialHotkey);
					intent.putExtras(bundle);
					// Result code 2 with the record under "data" hands the saved values back to
					// the calling activity.
					setResult(2, intent);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.save_failure,
							Toast.LENGTH_SHORT).show();
				}
			}

			super.onPostExecute(result);
		}
	}

}
