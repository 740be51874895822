/*
 * Shows and edits the profile of one child device. onCreate requests the device's information, and
 * the reply arrives as a ChildphoneResp in onEventMainThread, which fills mChildphone and the
 * views. Alias and relationship are edited in a dialog, sex in FamilyInfoEditActivity, and height,
 * weight and phone in ModifyDeviceInfoActivity. Each accepted edit changes mChildphone, and
 * updateDevicePhoto then sends the whole record. A successful BaseResp sets RESULT_OK and requests
 * the information again, so the views refresh from the server.
 */
package com.gartevan.wecare.mydevice;

import android.app.Dialog;
import android.content.Intent;
import android.data.entity.BaseResp;
import android.data.entity.Childphone;
import android.data.entity.ChildphoneReq;
import android.data.entity.ChildphoneResp;
import android.data.entity.UpdateDeviceReq;
import android.data.remote.HttpImpl;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.FamilyInfoEditActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.utils.StrCheckTools;
import com.gartevan.wecare.utils.ToastUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;

public class SafeBabyDetailActivity extends WeCareActivity implements View.OnClickListener {
	/**************************** 界面布局开始 ******************************/
	private ImageView qr_img;
	private ImageButton back;
	private TextView titleTv;
	private TextView qr_title;
	private TextView item_head_name_value;
	private TextView item_head_phoneNumber_value;
	private TextView item_head_roleType;
	private TextView item_head_sex_value;
	private TextView item_head_height_value;
	private TextView item_head_weight_value;
	private TextView device_id;
	/**************************** 界面布局结束 ******************************/

	public static final int TYPE_HEIGHT = 6;
	public static final int TYPE_WEIGHT = 7;
	public static final int TYPE_PHONE = 8;
	public static final int TYPE_RTYPE = 9;
	private Childphone mChildphone;
	private String deviceId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safebaby_detail);

		back = (ImageButton) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(R.string.device_info);
		back.setOnClickListener(this);

		qr_title = (TextView) findViewById(R.id.qr_title);
		qr_img = (ImageView) findViewById(R.id.qr_img);
		device_id = (TextView) findViewById(R.id.device_id);
		item_head_name_value = (TextView) findViewById(R.id.item_head_name_value);
		item_head_phoneNumber_value = (TextView) findViewById(R.id.item_head_phoneNumber_value);
		item_head_roleType = (TextView) findViewById(R.id.item_head_roleType_value);
		item_head_sex_value = (TextView) findViewById(R.id.item_head_sex_value);
		item_head_height_value = (TextView) findViewById(R.id.item_head_height_value);
		item_head_weight_value = (TextView) findViewById(R.id.item_head_weight_value);

		item_head_name_value.setOnClickListener(this);
		item_head_phoneNumber_value.setOnClickListener(this);
		item_head_roleType.setOnClickListener(this);
		item_head_sex_value.setOnClickListener(this);
		item_head_height_value.setOnClickListener(this);
		item_head_weight_value.setOnClickListener(this);
		// Requires a "device_id" extra; getExtras() must be non-null here.
		deviceId = this.getIntent().getExtras().getString("device_id");
		// The reply is delivered asynchronously; until it arrives, mChildphone is null, and the
		// dialog and result handling do nothing.
		HttpImpl.getInstance().getDeviceInfo(new Gson().toJson(new ChildphoneReq(deviceId)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.item_head_name_value:
			showDialog(true);
			break;
		case R.id.item_head_sex_value:
			Intent intent = new Intent(this, FamilyInfoEditActivity.class);
			// 4 is both the editor's "type" extra and the request code handled in
			// onActivityResult's case 4.
			intent.putExtra("type", 4);
			intent.putExtra("sex", item_head_sex_value.getText().toString());
			this.startActivityForResult(intent, 4);
			break;
		case R.id.item_head_height_value:
			// The label text still carries its unit, for example "120cm"; the editor strips it
			// before pre-filling.
			startActivity(ModifyDeviceInfoActivity.class, getString(R.string.modify_height), (String) item_head_height_value.getText(),
					TYPE_HEIGHT);
			break;
		case R.id.item_head_phoneNumber_value:
			startActivity(ModifyDeviceInfoActivity.class, getString(R.string.modify_number), (String) item_head_phoneNumber_value.getText(),
					TYPE_PHONE);
			break;
		case R.id.item_head_roleType_value:
			showDialog(false);
			break;
		case R.id.item_head_weight_value:
			startActivity(ModifyDeviceInfoActivity.class, getString(R.string.modify_weight), (String) item_head_weight_value.getText(),
					TYPE_WEIGHT);
			break;
		}
	}

	/**
	 * Overload taking a title and the current value, which ModifyDeviceInfoActivity reads as the
	 * "title" and "option" extras; the result comes back under requestCode.
	 */
	public void startActivity(Class cla, String title, String option, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("option", option);
		intent.setClass(this, cla);
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * 修改昵称或关系对话框
	 */

	public void showDialog(final boolean isNickName) {
		if (mChildphone == null)
			return;
		View view = LayoutInflater.from(this).inflate(R.layout.nickname_edit, null, false);
		final EditText txtNickname = (EditText) view.findViewById(R.id.edit_nickname);
		String content = mChildphone.getDeviceAlias();
		// Alias and relationship share one layout; only the title, hint and pre-filled value
		// differ.
		if (!isNickName) {
			TextView titleTv = (TextView) view.findViewById(R.id.title);
			titleTv.setText(getString(R.string.relationship));
			txtNickname.setHint(getString(R.string.input_relationship));
			content = mChildphone.getRoleType();
		}
		txtNickname.setText(content);

		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();

		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog closes before validation, so rejected input is lost and the user must
				// reopen it.
				dialog.cancel();
				String newNickname = txtNickname.getText().toString();
				int strLength = 0;
				try {
					// The length is counted in GB2312 bytes, 2 per Chinese character and 1 per
					// ASCII letter, so at most 10 Chinese characters or 20 letters pass. If
					// encoding fails, strLength stays 0 and the length check passes.
					strLength = newNickname.getBytes("GB2312").length;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (strLength > 20) {
					String str = getString(R.string.tip_langth);
					ToastUtil.show(SafeBabyDetailActivity.this, str);
				} else {
					// The checks run in order: length, then empty or blank, then checkChinese.
					// Only the first failure is reported.
					if (newNickname == null || newNickname.equals("") || newNickname.trim().equals("")) {
						Toast.makeText(SafeBabyDetailActivity.this.getApplicationContext(), R.string.tip_no_empty, Toast.LENGTH_LONG).show();// 不允许为空字符串
					} else {
						if (!StrCheckTools.checkChinese(newNickname)) {
							Toast.makeText(SafeBabyDetailActivity.this.getApplicationContext(), R.string.tip_teshuzifu, Toast.LENGTH_LONG).show();// 不能输入特殊字符
						} else {
							// mChildphone is changed before sending, so if the server rejects the
							// update, the local copy keeps the edit until the next successful
							// reload.
							if (!isNickName)
								mChildphone.setRoleType(txtNickname.getText().toString().trim());
							else
								mChildphone.setDeviceAlias(txtNickname.getText().toString().trim());
							updateDevicePhoto();
						}
					}
				}

			}
		});

	}

	@Override
	@Subscribe
	public void onEventMainThread(Object o) {
		// The two instanceof checks are independent; each event type updates the screen on its
		// own.
		if (o instanceof ChildphoneResp) {
			ChildphoneResp r = (ChildphoneResp) o;
			mChildphone = r.getChild();
			item_head_name_value.setText(mChildphone.getDeviceAlias());
			item_head_phoneNumber_value.setText(mChildphone.getChildNumber());
			item_head_roleType.setText(mChildphone.getRoleType());
			// childSex is a numeric string: 0 shows as man and any other number as woman, matching
			// the "0"/"1" mapping in onActivityResult.
			item_head_sex_value.setText(Integer.valueOf(mChildphone.getChildSex()) == 0 ? getString(R.string.man) : getString(R.string.woman));
			// The units appended here are removed again by ModifyDeviceInfoActivity before
			// editing.
			item_head_height_value.setText(mChildphone.getChildHeight() + "cm");
			item_head_weight_value.setText(mChildphone.getChildWeight() + "kg");
			Picasso.with(this).load(mChildphone.getQrcodeUrl()).into(qr_img);
			String html = "CID : <font color='#000000'>" + mChildphone.getLoginId() + "</font>";
			device_id.setText(Html.fromHtml(html));
			html = "<font color='#30D6DC'>" + mChildphone.getDeviceAlias() + "</font>的二维码";
			qr_title.setText(Html.fromHtml(html));
		}
		if (o instanceof BaseResp) {
			BaseResp r = (BaseResp) o;
			// State "0" is success. The screen then reports RESULT_OK to its caller and fetches
			// the record again, whose ChildphoneResp repaints every field.
			if ("0".equals(r.getState())) {
				ToastUtil.show(this, getString(R.string.modify_success));
				setResult(RESULT_OK);
				HttpImpl.getInstance().getDeviceInfo(new Gson().toJson(new ChildphoneReq(deviceId)));
			} else
				ToastUtil.show(this, r.getMsg());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK result after the device info has loaded triggers a full update, including
		// one with an unrecognised request code.
		if (resultCode == RESULT_OK && mChildphone != null) {
			switch (requestCode) {
			case TYPE_HEIGHT:
				String value = data.getStringExtra("value");
				// The editor limits height to at most 3 digits, so the value parses as an int.
				mChildphone.setChildHeight(Integer.valueOf(value));
				break;
			case TYPE_WEIGHT:
				value = data.getStringExtra("value");
				// The weight field takes decimals; Childphone holds whole kilograms, so "9.5" is kept as 10.
				mChildphone.setChildWeight((int) Math.round(Double.parseDouble(value)));
				break;
			case TYPE_PHONE:
				value = data.getStringExtra("value");
				mChildphone.setChildNumber(value);
				break;
			case 4:
				value = data.getStringExtra("value");
				// The returned text is compared with the localized man label; any other value is
				// stored as "1".
				if (getString(R.string.man).equals(value))
					mChildphone.setChildSex("0");
				else
					mChildphone.setChildSex("1");
				break;
			default:
				break;
			}
			updateDevicePhoto();
		}
	}

	/**
	 * Sends every field of mChildphone, not just the edited one; numeric fields become strings
	 * through "" + concatenation, for example a height of 120 is sent as "120".
	 */
	void updateDevicePhoto() {
		UpdateDeviceReq r = new UpdateDeviceReq();
		r.setChild_id("" + mChildphone.getChildId());
		r.setChild_sex(mChildphone.getChildSex());
		r.setDevice_alias(mChildphone.getDeviceAlias());
		r.setRtype(mChildphone.getRoleType());
		r.setChild_height("" + mChildphone.getChildHeight());
		r.setChild_weight("" + mChildphone.getChildWeight());
		r.setChild_number(mChildphone.getChildNumber());
		HttpImpl.getInstance().updateDevicePhoto(new Gson().toJson(r));
	}
}
