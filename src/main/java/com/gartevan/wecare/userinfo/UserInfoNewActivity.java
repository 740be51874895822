/*
 * Shows and edits the signed-in user's profile: number, nickname, phone, email, sex, birthday,
 * height, weight, avatar and links to QQ, WeChat and Sina Weibo accounts. Profile rows are read
 * from the local user-info table; when the table has none for the user, they are fetched from the
 * server, stored, and then shown. Sex and birthday edits return through onActivityResult and are
 * saved by MyAsyncTask. Avatar changes go from picker or camera, to ClipPictureActivity, to an
 * upload task. Account linking goes from a row click through a ShareSDK authorisation or an unbind
 * request on a worker thread, back to the UI through mHandler. The shared progress dialog and the
 * platForm/aliasName fields carry state between these steps.
 */
package com.gartevan.wecare.userinfo;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.gartevan.wecare.FamilyInfoEditActivity;
import com.gartevan.wecare.ModifyPasswordActivity;
import com.gartevan.wecare.ModifyUserInfoActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQlUserInfoImpl;
import com.gartevan.wecare.headportrait.FormFile;
import com.gartevan.wecare.headportrait.SocketHttpRequester;
import com.gartevan.wecare.model.UserInfo;
import com.gartevan.wecare.utils.BitmapUtil;
import com.gartevan.wecare.utils.HttpFileUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every profile row and as the ShareSDK listener for
 * authorisation callbacks, so onComplete, onError and onCancel all arrive here.
 */
public class UserInfoNewActivity extends WeCareActivity implements View.OnClickListener, PlatformActionListener {

	Context context;
	ImageButton back = null;// 返回按钮

	ImageView head_portrait_imageView;
	RelativeLayout item_head_number;
	TextView item_head_number_value;

	RelativeLayout item_head_name;// 用户昵称
	TextView item_head_name_value;
	RelativeLayout item_head_phoneNumber;
	TextView item_head_phoneNumber_value;
	RelativeLayout item_head_email;
	TextView item_head_email_value;

	RelativeLayout item_head_qq;
	TextView qq_name;
	RelativeLayout item_head_wx;
	TextView wx_name;
	RelativeLayout item_head_txwb;
	TextView txwb_name;
	RelativeLayout item_head_xlwb;
	TextView xlwb_name;

	RelativeLayout item_head_pwd;
	TextView item_head_pwd_value;

	RelativeLayout item_head_sex;
	TextView item_head_sex_value;

	RelativeLayout item_head_birthday;
	TextView item_head_birthday_value;
	RelativeLayout item_head_height;
	TextView item_head_height_value;

	RelativeLayout item_head_weight;
	TextView item_head_weight_value;

	/**
	 * Single progress dialog shared by the save, bind and unbind flows; getDialog is only called
	 * when this is null, so the text shown is the one chosen when it was created. Every finishing
	 * path dismisses it and sets it back to null.
	 */
	private Dialog dialog = null;

	/**
	 * Camera output file under ALBUM_PATH; onActivityResult looks for it by this name to start
	 * clipping.
	 */
	private static final String PICTURE_FILE_NAME = "picture.jpg";// 图片存储的文件名
	/**
	 * Fixed name of the cached avatar under ALBUM_PATH. Downloads are saved here, uploads must
	 * come from here, and setHeadPortraitView reads from here, whatever the avatar URL is.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";// 图片存储的文件名

	SharedPreferences sharedPreferences = null;
	/**
	 * Id of the signed-in user from the "ACCOUNT" preferences. When null, no profile is loaded and
	 * the text-edit screens are not opened.
	 */
	String adult_id = null;
	String adult_name = null;

	/**
	 * Platform code of the bind or unbind in progress ("1" QQ, "2" WeChat, "3" Sina Weibo, "4" for
	 * the txwb row). It is set by onComplete or bindAndCancelBind and read later by the result
	 * parsers on the main thread.
	 */
	private String platForm = "";
	private String secret_msg = "";
	private String aliasName = "";

	/**
	 * Values stored under the tag_bind_state view tag: STATE_BIND marks an unlinked row, so a
	 * click starts linking. STATE_CANCEL_BIND marks a linked row, so a click asks to unlink. The
	 * same two values are the Message.what codes sent to mHandler.
	 */
	private final int STATE_BIND = 1;
	private final int STATE_CANCEL_BIND = 2;

	String[] mItems = null;
	int mSingleChoiceID = 0;

	private Calendar c = null;

	/**
	 * 当前操作平台
	 * <p>
	 * 1=QQ,2=微信,3=新浪微博
	 * </p>
	 */
	private String currentPlat = "";

	/**
	 * Only wires views and listeners and reads the account here; the profile itself is loaded in
	 * onStart, so it is refreshed on every return to this screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_new);
		back = (ImageButton) findViewById(R.id.back);
		ShareSDK.initSDK(this);
		mItems = new String[] { getString(R.string.man), getString(R.string.woman) };

		head_portrait_imageView = (ImageView) findViewById(R.id.head_portrait_imageView);

		item_head_number_value = (TextView) findViewById(R.id.item_head_number_value);
		item_head_name_value = (TextView) findViewById(R.id.item_head_name_value);
		item_head_phoneNumber_value = (TextView) findViewById(R.id.item_head_phoneNumber_value);
		item_head_email_value = (TextView) findViewById(R.id.item_head_email_value);
		item_head_sex_value = (TextView) findViewById(R.id.item_head_sex_value);

		item_head_birthday_value = (TextView) findViewById(R.id.item_head_birthday_value);
		item_head_height_value = (TextView) findViewById(R.id.item_head_height_value);
		item_head_weight_value = (TextView) findViewById(R.id.item_head_weight_value);

		qq_name = (TextView) findViewById(R.id.qq_name);
		wx_name = (TextView) findViewById(R.id.wx_name);
		txwb_name = (TextView) findViewById(R.id.txwb_name);
		xlwb_name = (TextView) findViewById(R.id.xlwb_name);
		item_head_pwd_value = (TextView) findViewById(R.id.item_head_pwd_value);

		item_head_qq = (RelativeLayout) findViewById(R.id.item_head_qq);
		item_head_wx = (RelativeLayout) findViewById(R.id.item_head_wx);
		item_head_txwb = (RelativeLayout) findViewById(R.id.item_head_txwb);
		item_head_xlwb = (RelativeLayout) findViewById(R.id.item_head_xlwb);

		item_head_number = (RelativeLayout) findViewById(R.id.item_head_number);
		item_head_name = (RelativeLayout) findViewById(R.id.item_head_name);
		item_head_phoneNumber = (RelativeLayout) findViewById(R.id.item_head_phoneNumber);
		item_head_email = (RelativeLayout) findViewById(R.id.item_head_email);
		item_head_sex = (RelativeLayout) findViewById(R.id.item_head_sex);
		item_head_birthday = (RelativeLayout) findViewById(R.id.item_head_birthday);

		item_head_height = (RelativeLayout) findViewById(R.id.item_head_height);
		item_head_weight = (RelativeLayout) findViewById(R.id.item_head_weight);
		item_head_pwd = (RelativeLayout) findViewById(R.id.item_head_pwd);

		back.setOnClickListener(this);

		item_head_number.setOnClickListener(this);
		item_head_name.setOnClickListener(this);
		item_head_email.setOnClickListener(this);

		item_head_qq.setOnClickListener(this);
		item_head_wx.setOnClickListener(this);
		item_head_txwb.setOnClickListener(this);
		item_head_xlwb.setOnClickListener(this);

		item_head_sex.setOnClickListener(this);
		item_head_birthday.setOnClickListener(this);

		item_head_height.setOnClickListener(this);
		item_head_weight.setOnClickListener(this);

		item_head_pwd.setOnClickListener(this);

		// Missing keys give null ids, which turns off profile loading and the edit screens further
		// on.
		sharedPreferences = getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
			adult_name = sharedPreferences.getString("user_name", null);
		}

		// ALBUM_PATH stays null when external storage is not mounted; the camera option and
		// setHeadPortraitView then do nothing.
		if (existSDCard()) {
			ALBUM_PATH = Environment.getExternalStorageDirectory() + "/wecare/head/";
			File tmp = new File(ALBUM_PATH);
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
		}
	}

	/**
	 * Runs every time the screen becomes visible, so values written to the local table while it
	 * was hidden appear on return.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.e("tag", "onStart--------------");
		if (adult_id != null) {
			initUserInfo(this.getApplicationContext());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("tag", "onResume--------------");
	}

	/**
	 * Dismissing and dropping the shared dialog here stops it outliving the window; a later step
	 * creates a fresh one when needed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		Log.e("tag", "onPause--------------");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("tag", "onStop--------------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("tag", "onDestroy--------------");
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	/**
	 * Last clicked view, kept so doOperationDialog can pass the same row to bindAndCancelBind
	 * after the confirmation dialog.
	 */
	View v = null;

	/**
	 * Every branch first logs a MobclickAgent event. Then it either opens an edit screen with the
	 * row's current text, or starts a link or unlink flow based on the row's bind-state tag.
	 */
	@Override
	public void onClick(View v) {
		this.v = v;
		String title = "";
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.item_head_name:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_name));
			title = getString(R.string.modify_name);
			startActivity(ModifyUserInfoActivity.class, title, (String) item_head_name_value.getText());
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_head_sex:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_sex));
			Intent sexIntent = new Intent(this, FamilyInfoEditActivity.class);
			// Request code 4 matches the sex branch of onActivityResult; the birthday branch below
			// uses 7 the same way.
			sexIntent.putExtra("type", 4);
			sexIntent.putExtra("sex", item_head_sex_value.getText().toString());
			startActivityForResult(sexIntent, 4);

			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_head_height:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_height));
			title = getString(R.string.modify_height);
			startActivity(ModifyUserInfoActivity.class, title, (String) item_head_height_value.getText());
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_head_headPortrait:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_headPortrait));
			ShowPickDialog();
			break;

		case R.id.item_head_phoneNumber:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_phoneNumber));
			title = getString(R.string.modify_number);
			startActivity(ModifyUserInfoActivity.class, title, (String) item_head_phoneNumber_value.getText());
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_head_email:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_email));
			title = getString(R.string.modify_email);
			startActivity(ModifyUserInfoActivity.class, title, (String) item_head_email_value.getText());
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_head_pwd:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_pwd));
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_head_birthday:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_birthday));
			Intent birthdayIntent = new Intent(this, FamilyInfoEditActivity.class);
			birthdayIntent.putExtra("type", 7);
			birthdayIntent.putExtra("birthday", item_head_birthday_value.getText().toString());
			startActivityForResult(birthdayIntent, 7);

			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_head_weight:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_weight));
			title = getString(R.string.modify_weight);
			startActivity(ModifyUserInfoActivity.class, title, (String) item_head_weight_value.getText());
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_head_qq:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_qq));
			// Before setViews has run, the tag is null and String.valueOf yields "null", which is
			// only acted on if Tools.isNumeric accepts it. Unlinking goes through a confirmation
			// dialog first; currentPlat records which platform doOperationDialog must unlink.
			String tag14 = String.valueOf(v.getTag(R.string.tag_bind_state));
			if (Tools.isNumeric(tag14)) {
				int STATE = Integer.parseInt(tag14);

				if (STATE == STATE_CANCEL_BIND) {
					currentPlat = "1";
					showOperationRemindDialog(R.string.hint, R.string.cancel_bind_txt);
				} else {
					bindAndCancelBind(v, QQ.NAME, "1");
				}
			}
			break;
		case R.id.item_head_wx:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_wx));
			String tag13 = String.valueOf(v.getTag(R.string.tag_bind_state));
			if (Tools.isNumeric(tag13)) {
				int STATE = Integer.parseInt(tag13);
				if (STATE == STATE_CANCEL_BIND) {
					currentPlat = "2";
					showOperationRemindDialog(R.string.hint, R.string.cancel_bind_txt);
				} else {
					// Linking WeChat needs the app on the device, so the ShareSDK flow only starts
					// when the package lookup succeeds.
					if (!isWXAppInstalledAndSupported(UserInfoNewActivity.this)) {
						Toast.makeText(UserInfoNewActivity.this, R.string.weixin_not, Toast.LENGTH_SHORT).show();
					} else {
						bindAndCancelBind(v, Wechat.NAME, "2");
					}
				}
			}
			break;
		case R.id.item_head_txwb:
			break;
		case R.id.item_head_xlwb:
			MobclickAgent.onEvent(UserInfoNewActivity.this, getString(R.string.UserInfoNewActivity_item_head_xlwb));
			String tag12 = String.valueOf(v.getTag(R.string.tag_bind_state));
			if (Tools.isNumeric(tag12)) {
				int STATE = Integer.parseInt(tag12);

				if (STATE == STATE_CANCEL_BIND) {
					currentPlat = "3";
					showOperationRemindDialog(R.string.hint, R.string.cancel_bind_txt);
				} else {
					bindAndCancelBind(v, SinaWeibo.NAME, "3");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs the unlink for the platform saved in currentPlat, using the row saved in v; the row's
	 * tag is still STATE_CANCEL_BIND, so bindAndCancelBind takes its unbind branch.
	 */
	@Override
	public void doOperationDialog() {
		if (currentPlat.equals("1")) {
			bindAndCancelBind(v, QQ.NAME, "1");
		} else if (currentPlat.equals("2")) {
			bindAndCancelBind(v, Wechat.NAME, "2");
		} else if (currentPlat.equals("3")) {
			bindAndCancelBind(v, SinaWeibo.NAME, "3");
		}
		super.doOperationDialog();
	}

	/**
	 * The row's tag picks the direction: STATE_CANCEL_BIND starts the unbind request at once, and
	 * any other number starts ShareSDK authorisation, whose result comes back through onComplete,
	 * onError or onCancel.
	 */
	private void bindAndCancelBind(View v, String sdkPlat, String platForm) {
		// Linking and unlinking both need a phone number on screen; with an empty number only a
		// toast is shown.
		if (!"".equals(item_head_phoneNumber_value.getText().toString().trim())) {
			String tag = v.getTag(R.string.tag_bind_state).toString();
			if (Tools.isNumeric(tag)) {
				int STATE = Integer.parseInt(tag);
				if (STATE == STATE_CANCEL_BIND) {
					// Stored in the field because cancelBindResultParse later reads platForm to
					// know which row and attribute to clear.
					this.platForm = platForm;
					if (dialog == null) {
						dialog = getDialog(R.layout.progress, R.style.dialog, R.string.unbinding);
					}
					dialog.show();
					cancelBindAccount(platForm);
				} else {
					if (dialog == null) {
						dialog = getDialog(R.layout.progress, R.style.dialog, R.string.binding);
					}
					dialog.show();

					// showUser(null) asks ShareSDK to authorise and fetch the current user on this
					// platform; this activity receives the result as listener.
					Platform plat = ShareSDK.getPlatform(this, sdkPlat);
					plat.setPlatformActionListener(this);
					plat.showUser(null);
				}

			}
		} else {
			Toast.makeText(this, R.string.set_phone_num, Toast.LENGTH_LONG).show();
		}
	}

	public void startActivity(Class cla) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		startActivity(intent);
	}

	public void startActivity(Class cla, String title) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.setClass(this, cla);
		startActivity(intent);
	}

	/**
	 * Opens a text edit screen with the title, the user id and the current value as "option";
	 * nothing opens when adult_id is null.
	 */
	public void startActivity(Class cla, String title, String option) {
		if (adult_id != null) {
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("adult_id", adult_id);
			intent.putExtra("option", option);
			intent.setClass(this, cla);
			startActivity(intent);
		}
	}

	// 初始化用户信息
	private void initUserInfo(Context context) {
		// Local rows win: the server is only asked when the table holds no rows for this user, for
		// example the first time after login.
		SQlUserInfoImpl mSQlUserInfoImpl = new SQlUserInfoImpl(context.getApplicationContext());
		if (adult_id != null) {
			List<UserInfo> userInfos = mSQlUserInfoImpl.findUserInfos(adult_id);
			if (userInfos != null && userInfos.size() > 0) {
				setViews(userInfos);
			} else {
				// The avatar cache file has a fixed name, so it is cleared before a fresh server
				// load to avoid showing a previous user's picture.
				deleteFile();
				JSONObject json = new JSONObject();
				try {
					json.put("adult_id", adult_id);
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						// InitUserInfoAsyncTask stores the server rows and then calls setViews;
						// without a network only a toast is shown and the screen stays empty.
						new InitUserInfoAsyncTask(mSQlUserInfoImpl, context).executeOnExecutor(mWeCareApp.exec, json);

					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}
	}

	/**
	 * 遍历用户信息集合
	 * 
	 * @param userInfos
	 */
	private void setViews(List<UserInfo> userInfos) {
		// Each row is one attribute/value pair, and the attribute constant picks the view to fill;
		// attributes with no branch are ignored, and row order does not matter.
		if (userInfos != null && userInfos.size() > 0) {
			for (UserInfo userInfo : userInfos) {
				String attribute = userInfo.getAttribute();
				String attribute_value = userInfo.getAttribute_value();
				if (UserInfo.Table.attribute_2.equals(attribute)) {
					item_head_number_value.setText(attribute_value);
				} else if (UserInfo.Table.attribute_3.equals(attribute)) {
					item_head_phoneNumber_value.setText(attribute_value);
				} else if (UserInfo.Table.attribute_4.equals(attribute)) {
					// 身份不在此页面显示
				} else if (UserInfo.Table.attribute_5.equals(attribute)) {
					item_head_name_value.setText(attribute_value);
				} else if (UserInfo.Table.attribute_6.equals(attribute)) {
					// Only values ending in ".jpg" are treated as avatar URLs; an empty value
					// keeps the layout's default image.
					if (attribute_value != null && attribute_value.endsWith(".jpg")) {
						setFaceImage(head_portrait_imageView, attribute_value);
					}
				} else if (UserInfo.Table.attribute_7.equals(attribute)) {
					item_head_email_value.setText(attribute_value);
				} else if (UserInfo.Table.attribute_8.equals(attribute)) {
					qq_name.setText(attribute_value);
					setTextBindState(item_head_qq, qq_name, attribute_value);
				} else if (UserInfo.Table.attribute_9.equals(attribute)) {
					wx_name.setText(attribute_value);
					setTextBindState(item_head_wx, wx_name, attribute_value);
				} else if (UserInfo.Table.attribute_10.equals(attribute)) {
					txwb_name.setText(attribute_value);
					setTextBindState(item_head_txwb, txwb_name, attribute_value);
				} else if (UserInfo.Table.attribute_11.equals(attribute)) {
					xlwb_name.setText(attribute_value);
					setTextBindState(item_head_xlwb, xlwb_name, attribute_value);
				} else if (UserInfo.Table.attribute_12.equals(attribute)) {
					// "1" shows man; any other value, including "", shows woman.
					item_head_sex_value.setText("1".equals(attribute_value) ? R.string.man : R.string.woman);
				} else if (UserInfo.Table.attribute_13.equals(attribute)) {
					item_head_birthday_value.setText(attribute_value);

				} else if (UserInfo.Table.attribute_14.equals(attribute)) {
					// The value is parsed to drop leading zeros: "0170" gives "170cm", while "" or
					// "0" give the unset text. A non-numeric value throws NumberFormatException.
					// The weight branch below works the same way with "kg".
					String value = "0";
					if(!attribute_value.equals(""))
						value = "" + Integer.parseInt(attribute_value);
					if ("0".equals(value)) {
						item_head_height_value.setText(R.string.unset);
					} else {
						item_head_height_value.setText(value + "cm");
					}
				} else if (UserInfo.Table.attribute_15.equals(attribute)) {
					String value = "0";
					if(!attribute_value.equals(""))
						value = "" + Integer.parseInt(attribute_value);
					if ("0".equals(value)) {
						item_head_weight_value.setText(R.string.unset);
					} else {
						item_head_weight_value.setText(value + "kg");
					}
				}

			}

		}
	}

	/**
	 * An empty, null or literal "null" alias marks the row unlinked and shows the unbind text;
	 * anything else marks it linked and shows the alias. The tag written here is what onClick and
	 * bindAndCancelBind read.
	 */
	private void setTextBindState(RelativeLayout lyt, TextView tv, String aliasName) {
		if (aliasName == null || "".equals(aliasName) || "null".equals(aliasName)) {
			lyt.setTag(R.string.tag_bind_state, STATE_BIND);
			tv.setText(R.string.unbind);
		} else {
			lyt.setTag(R.string.tag_bind_state, STATE_CANCEL_BIND);
			tv.setText(aliasName);
		}

	}

	/**
	 * 新建用户信息对象
	 * 
	 * @param adult_id
	 * @param attribute
	 * @param attribute_value
	 * @return
	 */
	private UserInfo newUserInfo(String adult_id, String attribute, String attribute_value) {
		UserInfo userInfo = new UserInfo();
		userInfo.setAdult_id(adult_id);
		userInfo.setAttribute(attribute);
		userInfo.setAttribute_value(attribute_value);

		return userInfo;
	}

	/**
	 * json转集合
	 * 
	 * @param json
	 * @return
	 */
	private List<UserInfo> jsonToUserInfo(JSONObject json) {
		// Turns the server's profile object into one UserInfo per attribute for the current user.
		// It returns null when json or adult_id is null.
		List<UserInfo> list = null;

		if (json != null && adult_id != null) {
			String[] role_list = getResources().getStringArray(R.array.role_list);
			// optString gives "" for a missing key; both "" and the text "null" are stored as ""
			// below, so the table never holds the word null.
			String attribute_2 = json.optString(UserInfo.Table.attribute_2);
			String attribute_3 = json.optString(UserInfo.Table.attribute_3);
			String attribute_4 = json.optString(UserInfo.Table.attribute_4);
			String attribute_5 = json.optString(UserInfo.Table.attribute_5);
			String attribute_6 = json.optString(UserInfo.Table.attribute_6);
			String attribute_7 = json.optString(UserInfo.Table.attribute_7);
			String attribute_8 = json.optString(UserInfo.Table.attribute_8);
			String attribute_9 = json.optString(UserInfo.Table.attribute_9);
			String attribute_10 = json.optString(UserInfo.Table.attribute_10);
			String attribute_11 = json.optString(UserInfo.Table.attribute_11);
			String attribute_12 = json.optString(UserInfo.Table.attribute_12);
			String attribute_13 = json.optString(UserInfo.Table.attribute_13);
			String attribute_14 = json.optString(UserInfo.Table.attribute_14);
			String attribute_15 = json.optString(UserInfo.Table.attribute_15);

			list = new ArrayList<UserInfo>();
			if (attribute_2 != null) {
				if ("".equals(attribute_2) || "null".equals(attribute_2)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_2, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_2, attribute_2));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_2, ""));
			}
			if (attribute_3 != null) {
				if ("".equals(attribute_3) || "null".equals(attribute_3)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_3, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_3, attribute_3));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_3, ""));
			}
			if (attribute_4 != null) {
				if ("".equals(attribute_4) || "null".equals(attribute_4)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_4, ""));
				} else {
					// The server sends the role as a 1-based index into role_list: "2" becomes
					// role_list[1]. If no index matches, no attribute_4 row is added at all.
					for (int i = 0; i < role_list.length; i++) {
						String index = String.valueOf(i + 1);
						if (index.equals(attribute_4.trim())) {
							list.add(newUserInfo(adult_id, UserInfo.Table.attribute_4, role_list[i]));
							break;
						}
					}
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_4, ""));
			}
			if (attribute_5 != null) {
				if ("".equals(attribute_5) || "null".equals(attribute_5)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_5, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_5, attribute_5));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_5, ""));
			}
			if (attribute_6 != null) {
				if ("".equals(attribute_6) || "null".equals(attribute_6)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_6, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_6, attribute_6));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_6, ""));
			}
			if (attribute_7 != null) {
				if ("".equals(attribute_7) || "null".equals(attribute_7)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_7, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_7, attribute_7));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_7, ""));
			}
			if (attribute_8 != null) {
				if ("".equals(attribute_8) || "null".equals(attribute_8)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_8, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_8, attribute_8));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_8, ""));
			}
			if (attribute_9 != null) {
				if ("".equals(attribute_9) || "null".equals(attribute_9)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_9, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_9, attribute_9));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_9, ""));
			}
			if (attribute_10 != null) {
				if ("".equals(attribute_10) || "null".equals(attribute_10)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_10, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_10, attribute_10));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_10, ""));
			}
			if (attribute_11 != null) {
				if ("".equals(attribute_11) || "null".equals(attribute_11)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_11, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_11, attribute_11));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_11, ""));
			}
			if (attribute_12 != null) {
				if ("".equals(attribute_12) || "null".equals(attribute_12)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_12, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_12, attribute_12));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_12, ""));
			}
			if (attribute_13 != null) {
				if ("".equals(attribute_13) || "null".equals(attribute_13)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_13, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_13, attribute_13));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_13, ""));
			}
			if (attribute_14 != null) {
				if ("".equals(attribute_14) || "null".equals(attribute_14)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_14, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_14, attribute_14));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_14, ""));
			}
			if (attribute_15 != null) {
				if ("".equals(attribute_15) || "null".equals(attribute_15)) {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_15, ""));
				} else {
					list.add(newUserInfo(adult_id, UserInfo.Table.attribute_15, attribute_15));
				}
			} else {
				list.add(newUserInfo(adult_id, UserInfo.Table.attribute_15, ""));
			}
		}
		return list;
	}

	/**
	 * 显示选择对话框
	 */
	public void ShowPickDialog() {
		// The negative button opens the gallery with request 1; the positive button opens the
		// camera with request 2. Both results then go to ClipPictureActivity.
		new AlertDialog.Builder(this).setTitle(getString(R.string.head_setting))
				.setNegativeButton(getString(R.string.photo_album), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 1);
					}
				}).setPositiveButton(getString(R.string.takePictures), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("return-data", true);
						// Without a storage folder the camera has nowhere to write picture.jpg, so
						// nothing is started.
						if (ALBUM_PATH == null) {
							return;
						}
						File tmp = new File(ALBUM_PATH);
						if (!tmp.exists()) {
							tmp.mkdirs();
						}
						// The camera writes the full image to this file rather than returning it
						// in the Intent; the request 2 branch reads it back by the same path.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmp, PICTURE_FILE_NAME)));
						startActivityForResult(intent, 2);
					}
				}).show();
	}

	/**
	 * Cancelled results are ignored. Codes 1 and 2 lead to clipping, code 3 uploads the clipped
	 * file, and codes 4 and 7 save sex and birthday. Codes 4 and 7 read data without a null check,
	 * so they expect the edit screen to return an Intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The gallery returns a content Uri in data; type 1 tells ClipPictureActivity it came
			// from the album.
			case 1:
				if (data != null) {
					startClipPicture(data.getData(), 1);
				}
				break;
			case 2:
				// The camera result Intent is not used; the picture is found at the file passed as
				// EXTRA_OUTPUT.
				File temp = new File(ALBUM_PATH + PICTURE_FILE_NAME);
				if (temp.exists()) {
					startClipPicture(Uri.fromFile(temp), 2);
				}
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// ClipPictureActivity returns the saved file path under "btmFile"; an
						// empty or missing path means nothing to upload.
						String btmFile = data.getStringExtra("btmFile");
						if (btmFile != null && !"".equals(btmFile)) {
							if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
								new SetHeadPortraitAsyncTask().executeOnExecutor(mWeCareApp.exec, btmFile);
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				break;
			case 4:
				// The edit screen returns the chosen label; it is compared with the man string and
				// stored as "1", and anything else is stored as "2".
				String value = data.getStringExtra("value");
				UserInfo userInfo = new UserInfo();
				userInfo.setAdult_id(adult_id);
				userInfo.setAttribute(UserInfo.Table.attribute_12);
				if (getString(R.string.man).equals(value)) {
					userInfo.setAttribute_value("1");
					updateInfo(userInfo, "adult_sex", "1");
				} else {
					userInfo.setAttribute_value("2");
					updateInfo(userInfo, "adult_sex", "2");
				}
				break;
			case 7:
				// The birthday text is sent and stored as returned, without parsing.
				value = data.getStringExtra("value");
				userInfo = new UserInfo();
				userInfo.setAdult_id(adult_id);
				userInfo.setAttribute(UserInfo.Table.attribute_13);
				userInfo.setAttribute_value(value);
				updateInfo(userInfo, "adult_birthday", value);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Folder for picture.jpg and faceImage.jpg, set in onCreate when storage is mounted and by
	 * saveFile otherwise; paths here are built by joining strings, so it must end with a slash.
	 */
	private String ALBUM_PATH = null;

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Starts a square 150x150 crop of the image and asks for the bitmap back in the result,
		// using request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	public void startClipPicture(Uri uri, int type) {
		// Hands the picked or captured image to ClipPictureActivity under request 3. The type
		// extra tells it the source: 1 for album, 2 for camera.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ClipPictureActivity.class);
		intent.putExtra("type", type);
		intent.setData(uri);
		startActivityForResult(intent, 3);
	}

	private ImageView faceImage;
	private String imgUrl;

	public void setFaceImage(ImageView faceImage, String imgUrl) {
		// Stores the view and URL in fields before loading, so later steps such as
		// SetHeadPortraitAsyncTask can reuse imgUrl.
		this.faceImage = faceImage;
		this.imgUrl = imgUrl;
		Log.e("tag", "imgUrl=" + imgUrl);
		setHeadPortraitView(faceImage, imgUrl);
	}

	/**
	 * 取出裁剪之后的图片数据
	 * 
	 * @param picdata
	 * @return
	 */
	private Bitmap getPicToBitmap(Intent picdata) {
		// Reads the bitmap a crop activity returns under "data"; it returns null when there are no
		// extras or no bitmap.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap parcelable = extras.getParcelable("data");
			if (parcelable != null) {
				return parcelable;
			}
		}
		return null;
	}

	// 判断是否有SDCard.
	private boolean existSDCard() {
		// MEDIA_MOUNTED means external storage is present and writable, which every avatar file
		// step needs.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 * @return
	 */
	public String saveFile(Bitmap bm) {
		// Writes the bitmap as JPEG at quality 80 to the fixed cache file and returns its full
		// path. It returns null when storage is not mounted or writing fails.
		if (existSDCard()) {
			if (ALBUM_PATH == null) {
				ALBUM_PATH = Environment.getExternalStorageDirectory() + "/wecare/head/";
			}
			File dirFile = new File(ALBUM_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File myCaptureFile = new File(ALBUM_PATH, IMAGE_FILE_NAME);

			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				// The stream is flushed before the path is returned; the finally block still
				// closes it on both paths.
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				return ALBUM_PATH + IMAGE_FILE_NAME;
			} catch (IOException e) {
				Log.e("tag", "IOException", e);
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						Log.e("tag", "IOException", e);
					}
				}
			}
		}
		return null;
	}

	public boolean deleteFile() {
		// Returns true when there is no storage or no file to delete, and false only when an
		// existing file could not be removed.
		if (existSDCard()) {
			File file = new File(ALBUM_PATH + IMAGE_FILE_NAME);
			if (file != null && file.exists()) {
				return file.delete();
			}
		}
		return true;
	}

	/**
	 * 上传文件到服务器
	 * 
	 * @param imageFile
	 *            文件
	 * @param adult_id
	 *            成人端ID
	 * @return
	 */
	public boolean uploadFile(File imageFile, String adult_id) {
		// Posts a multipart form to the avatar endpoint with adult_id and the file under field
		// "image". Any exception is logged and gives false, so callers only see success or
		// failure.
		boolean flag = false;
		try {
			String requestUrl = UrlInterface.URL_MODIFYHEADPORTRAITS;
			Map<String, String> params = new HashMap<String, String>();
			params.put("adult_id", adult_id);
			FormFile formfile = new FormFile(imageFile.getName(), imageFile, "image", "application/octet-stream");
			flag = SocketHttpRequester.post(requestUrl, params, formfile);
		} catch (Exception e) {
			Log.e("tag", "上传图片到服务器Exception", e);
		}
		return flag;
	}

	/**
	 * 设置头像
	 * 
	 * @param imgUrl
	 */
	public void setHeadPortraitView(ImageView faceImage, String imgUrl) {
		// Loads the avatar from the local cache file when it exists. Otherwise it downloads
		// imgUrl, which also fills the cache. A null view, a URL not ending in ".jpg" or a missing
		// folder does nothing.
		if (faceImage != null && imgUrl != null && imgUrl.endsWith(".jpg") && ALBUM_PATH != null) {
			File dir = new File(ALBUM_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file2 = new File(dir, IMAGE_FILE_NAME);
			Log.e("tag", "1dir=" + dir);
			if (file2 != null && file2.exists()) {
				Log.e("tag", file2.getAbsolutePath());
				// The sample scale is worked out from the screen size first, so a large cached
				// photo is decoded at reduced size.
				int scale = BitmapUtil.getImageScale(ALBUM_PATH + IMAGE_FILE_NAME, mScreenWidth, mScreenHeight);
				Bitmap bitmap = BitmapUtil.ReadBitMap(ALBUM_PATH + IMAGE_FILE_NAME, scale);
				Log.e("tag", "bitmap=" + bitmap);
				if (bitmap != null) {
					Bitmap mBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 2.0F);
					if (mBitmap != null) {
						faceImage.setImageBitmap(mBitmap);
						// The square source bitmap is recycled only after the rounded copy is set,
						// because the view shows the copy.
						bitmap.recycle();
						System.gc();
					}
				}
			} else {
				// With no network the old image stays and a toast is shown.
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					new DownloadHeadPortraitAsyncTask(faceImage).executeOnExecutor(mWeCareApp.exec, imgUrl);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	}

	/**
	 * Authorisation cancelled by the user: only the dialog is closed, and the row's bind state is
	 * unchanged.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// 授权成功开始获取数据
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// The user id and display name are read from the platform's stored account rather than
		// from res. The platform code is set here so bindResultParse later updates the right row.
		String platName = plat.getName();

		System.out.println("第三方登录成功");

		if (platName.equals(SinaWeibo.NAME)) {
			Platform xlwbPlat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			platForm = "3";
			// The platform user id becomes secret_msg, the key the server stores for the link; the
			// user name becomes the alias shown in the row.
			secret_msg = xlwbPlat.getDb().getUserId();
			aliasName = xlwbPlat.getDb().getUserName();

		} else if (platName.equals(QQ.NAME)) {
			Platform qqPlat = ShareSDK.getPlatform(this, QQ.NAME);
			platForm = "1";
			secret_msg = qqPlat.getDb().getUserId();
			aliasName = qqPlat.getDb().getUserName();
		} else if (platName.equals(Wechat.NAME)) {
			Platform wxPlat = ShareSDK.getPlatform(this, Wechat.NAME);
			platForm = "2";
			secret_msg = wxPlat.getDb().getUserId();
			aliasName = wxPlat.getDb().getUserName();
		}

		// Passes the field value; aliasName and platForm are read by the worker thread from the
		// fields at run time.
		bindAccount(secret_msg);

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {

		// On failure the dialog closes and the row keeps its old state; no toast is shown.
		System.out.println("第三方登录失败");

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 绑定帐户
	 * 
	 * @param secret_msg
	 */
	private void bindAccount(String secret_msg) {
		// Sends platform, platform user id, phone number and alias to the bind endpoint on a new
		// thread; the reply reaches bindResultParse through mHandler.
		if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
			new Thread() {
				public void run() {
					super.run();
					JSONObject json = new JSONObject();
					JSONObject result = null;
					try {
						json.put("platform", platForm);
						json.put("secret_msg", secret_msg);
						json.put("adult_phone", item_head_phoneNumber_value.getText().toString().trim());
						json.put("alias_name", aliasName);
						result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
								UrlInterface.URL_THIRDBIND, json);
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The message is sent in finally, so the dialog is also closed when
						// building the JSON fails; a null result then skips parsing.
						Message msg = new Message();
						msg.what = STATE_BIND;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			}.start();

		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		}
	}

	private void cancelBindAccount(String platForm) {
		// Unlinks the account identified by the platform code and the user number shown on screen.
		// The reply reaches cancelBindResultParse through mHandler as STATE_CANCEL_BIND.
		if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
			new Thread() {
				public void run() {
					super.run();
					JSONObject json = new JSONObject();
					JSONObject result = null;
					try {
						json.put("platform", platForm);
						// The login id is taken from the number row, so it is empty if the profile
						// has not loaded.
						json.put("login_id", item_head_number_value.getText().toString().trim());
						result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
								UrlInterface.URL_CANCEL_THIRDBIND, json);
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						Message msg = new Message();
						msg.what = STATE_CANCEL_BIND;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			}.start();

		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Server state 0 means the link was saved. The row then shows the alias, its tag becomes
	 * STATE_CANCEL_BIND, and the alias is written to the local table so the next load shows it.
	 * Any other state shows the server's msg in the failure toast.
	 */
	private void bindResultParse(JSONObject result) {
		if (result != null) {
			int state = result.optInt("state");
			if (state == 0) {
				UserInfo userInfo = new UserInfo();
				// "4" maps to the txwb row and attribute_10; onComplete never sets "4", so this
				// branch only runs if platForm is set to it elsewhere.
				if (platForm.equals("4")) {
					txwb_name.setText(aliasName);
					userInfo.setAttribute(UserInfo.Table.attribute_10);
					setTextBindState(item_head_txwb, txwb_name, aliasName);
				} else if (platForm.equals("3")) {
					xlwb_name.setText(aliasName);
					userInfo.setAttribute(UserInfo.Table.attribute_11);
					setTextBindState(item_head_xlwb, xlwb_name, aliasName);
				} else if (platForm.equals("1")) {
					qq_name.setText(aliasName);
					userInfo.setAttribute(UserInfo.Table.attribute_8);
					setTextBindState(item_head_qq, qq_name, aliasName);
				} else if (platForm.equals("2")) {
					wx_name.setText(aliasName);
					userInfo.setAttribute(UserInfo.Table.attribute_9);
					setTextBindState(item_head_wx, wx_name, aliasName);
				}
				// If platForm matched no branch, the attribute stays unset on the UserInfo written
				// below.
				userInfo.setAttribute_value(aliasName);
				userInfo.setAdult_id(adult_id);
				updataUserInfo(userInfo);
				Toast.makeText(this, getString(R.string.bind_success), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.bind_fail, result.optString("msg")), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Called only with a non-null result, as mHandler skips null replies. On state 0 it clears the
	 * alias on screen and in the table, resets the row to unlinked, then drops the local ShareSDK
	 * login.
	 */
	private void cancelBindResultParse(JSONObject result) {
		int state = result.optInt("state");
		if (state == 0) {

			UserInfo userInfo = new UserInfo();
			if (platForm.equals("3")) {
				// The returned platform is not used; the ShareSDK account is removed later in
				// platAuthor.
				ShareSDK.getPlatform(this, SinaWeibo.NAME);
				xlwb_name.setText("");
				userInfo.setAttribute(UserInfo.Table.attribute_11);
				setTextBindState(item_head_xlwb, xlwb_name, "");
			} else if (platForm.equals("1")) {
				ShareSDK.getPlatform(this, QQ.NAME);
				qq_name.setText("");
				userInfo.setAttribute(UserInfo.Table.attribute_8);
				setTextBindState(item_head_qq, qq_name, "");

			} else if (platForm.equals("2")) {
				ShareSDK.getPlatform(this, Wechat.NAME);
				wx_name.setText("");
				userInfo.setAttribute(UserInfo.Table.attribute_9);
				setTextBindState(item_head_wx, wx_name, "");
			}
			userInfo.setAttribute_value("");
			userInfo.setAdult_id(adult_id);
			updataUserInfo(userInfo);
			// Removing the ShareSDK account makes the next link attempt ask for authorisation
			// again instead of reusing the old login.
			platAuthor(platForm);
		} else {
			Toast.makeText(UserInfoNewActivity.this, getString(R.string.cancel_bind_fail), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 取消第三方授权
	 * 
	 * @param platForm
	 */
	private void platAuthor(String platForm) {

		// Maps the platform code to its ShareSDK platform; any code other than "1", "2" or "3"
		// leaves plat null and does nothing.
		Platform plat = null;
		if (platForm.equals("3")) {
			plat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		} else if (platForm.equals("1")) {
			plat = ShareSDK.getPlatform(this, QQ.NAME);
		} else if (platForm.equals("2")) {
			plat = ShareSDK.getPlatform(this, Wechat.NAME);
		}

		if (plat != null) {
			// Only an authorised platform has a stored account to remove.
			if (plat.isValid()) {
				plat.removeAccount();
			}
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * the parse methods can touch views. The bind and unbind threads post their replies here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog closes for every reply, even a failed request, before the result is
			// parsed.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// A null obj means the request failed or the JSON could not be built; nothing else
			// happens in that case.
			if (msg.obj != null) {
				int what = msg.what;
				JSONObject result = (JSONObject) msg.obj;
				switch (what) {
				case STATE_BIND:
					bindResultParse(result);
					break;
				case STATE_CANCEL_BIND:
					cancelBindResultParse(result);
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * 修改（保存）用户信息请求网络
	 * 
	 * @param userInfo
	 * @param attribute_name
	 * @param attribute_value
	 */
	private void updateInfo(UserInfo userInfo, String attribute_name, String attribute_value) {

		// Sends one attribute change to the server; the same change is written to the local table
		// only after the server accepts it.
		JSONObject json = new JSONObject();
		try {
			json.put("adult_id", adult_id);
			json.put("attribute_name", attribute_name);
			json.put("attribute_value", attribute_value);

			if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
				new MyAsyncTask(userInfo).executeOnExecutor(mWeCareApp.exec, json);

			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 更新用户信息的数据
	 * 
	 * @param userInfo
	 * @return
	 */
	private int updataUserInfo(UserInfo userInfo) {
		// Opens a new table helper each call; the returned count is used by callers as the success
		// flag, with 0 meaning failure.
		SQlUserInfoImpl mSQlUserInfoImpl = new SQlUserInfoImpl(this.getApplicationContext());
		return mSQlUserInfoImpl.updata(userInfo);
	}

	/**
	 * Saves one profile attribute: the server request and the local table write run in the
	 * background, and on success the matching row on screen is updated.
	 */
	class MyAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		public MyAsyncTask() {

		}

		UserInfo userInfo;

		public MyAsyncTask(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses an open dialog if there is one, so its text may be from an earlier flow
			// rather than the saving text.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			}
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// The response is returned only when the server state is 0 and the local update
			// changed a nonzero number of rows; every other case returns null.
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_SETUSERINFO, params[0]);

			int flag = 0;
			if (result != null) {
				if (result.optInt("state") == 0) {
					flag = updataUserInfo(userInfo);
				}
				if (flag != 0) {
					return result;
				}
			}
			return null;
		}

		/**
		 * A null result closes the dialog without a toast. On success only the sex and birthday
		 * rows are redrawn, as those are the attributes updateInfo is called with here.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.e("tag", "result= " + result + " ----");
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					if (userInfo != null) {
						// Sex is stored as "1" or "2" and redrawn the same way setViews does it.
						if (userInfo.getAttribute().equals(UserInfo.Table.attribute_12)) {
							if (userInfo.getAttribute_value().equals("1")) {
								item_head_sex_value.setText(R.string.man);
							} else {
								item_head_sex_value.setText(R.string.woman);
							}
						} else if (userInfo.getAttribute().equals(UserInfo.Table.attribute_13)) {
							String birthday = userInfo.getAttribute_value();
							item_head_birthday_value.setText(birthday);
						}
					}
					Toast.makeText(UserInfoNewActivity.this, getString(R.string.modify_success), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UserInfoNewActivity.this, getString(R.string.modify_failure), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * First load of the profile: fetches it from the server, stores each attribute row in the
	 * background, then reloads the rows from the table to draw them.
	 */
	class InitUserInfoAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		SQlUserInfoImpl mSQlUserInfoImpl;
		Context context;

		public InitUserInfoAsyncTask() {

		}

		public InitUserInfoAsyncTask(SQlUserInfoImpl mSQlUserInfoImpl, Context context) {
			this.mSQlUserInfoImpl = mSQlUserInfoImpl;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// The context passed in is the application context, so the task does not keep the
			// activity alive through it.
			if (context != null) {
				JSONObject object = HttpUtils.postUrlEncodedFormEntityJson(context,
						UrlInterface.URL_INITUSERINFO, params[0]);

				if (object != null) {
					if (mSQlUserInfoImpl != null) {
						// jsonToUserInfo returns null only when adult_id is null, which
						// initUserInfo has already ruled out before starting this task.
						List<UserInfo> list = jsonToUserInfo(object);
						for (UserInfo userInfo : list) {
							mSQlUserInfoImpl.add(userInfo);
						}
						return object;
					}

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("tag", "result= " + result + " ----");
			if (result == null) {
				Log.i("tag", "初始化数据失败！！！");
			} else {
				Log.i("tag", "初始化数据成功");

				// The screen is drawn from the table, not from the response, so what is shown
				// matches what the next onStart will read.
				if (mSQlUserInfoImpl != null && adult_id != null) {
					List<UserInfo> userInfos = mSQlUserInfoImpl.findUserInfos(adult_id);
					if (userInfos != null && userInfos.size() > 0) {
						setViews(userInfos);
					}
				}
			}
		}

	}

	/**
	 * Uploads the clipped avatar. On success it points the local avatar attribute at the server's
	 * per-user URL, then redraws from the cached file.
	 */
	class SetHeadPortraitAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			if (params[0] != null && adult_id != null) {
				File file = new File(params[0]);
				// Only the fixed cache file is uploaded; a path anywhere else returns false and
				// shows the failure toast.
				if (file.exists() && params[0].equals(ALBUM_PATH + IMAGE_FILE_NAME)) {
					boolean flag = uploadFile(file, adult_id);
					// On upload failure the cached file is deleted, so a later load downloads the
					// server's avatar instead of keeping the unsent one.
					if (!flag) {
						if (file.exists()) {
							file.delete();
						}
					} else {

						UserInfo userInfo = new UserInfo();
						userInfo.setAdult_id(adult_id);
						userInfo.setAttribute(UserInfo.Table.attribute_6);
						// The stored URL is built from URL_HEAD_DEFAULT plus the user id and
						// ".jpg". That suffix is what setViews and setHeadPortraitView check for.
						userInfo.setAttribute_value(UrlInterface.URL_HEAD_DEFAULT + adult_id + ".jpg");
						SQlUserInfoImpl mSQlUserInfoImpl = new SQlUserInfoImpl(getApplicationContext());

						int fg = mSQlUserInfoImpl.updata(userInfo);
						if (fg != 0) {
							imgUrl = UrlInterface.URL_HEAD_DEFAULT + adult_id + ".jpg";
							return true;
						}

					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				if (imgUrl != null) {
					setHeadPortraitView(head_portrait_imageView, imgUrl);
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.network_ungelivable), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Downloads the avatar, saves it to the cache file, and shows it with rounded corners; a
	 * failed download or save leaves the view unchanged.
	 */
	class DownloadHeadPortraitAsyncTask extends AsyncTask<String, Integer, Bitmap> {

		ImageView faceImage;

		public DownloadHeadPortraitAsyncTask(ImageView faceImage) {
			this.faceImage = faceImage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = HttpFileUtils.getHttpBitmap(params[0], 0, 0);
			if (bitmap != null) {
				// The bitmap is returned only if it was also saved, so a download whose save
				// failed is not shown and will be tried again next time.
				String fileP = saveFile(bitmap);
				if (fileP != null) {
					return bitmap;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null && faceImage != null) {
				Bitmap mBitmap = BitmapUtil.getRoundedCornerBitmap(result, 2.0F);
				if (mBitmap != null) {
					faceImage.setImageBitmap(mBitmap);
					result.recycle();
					System.gc();
				}
			}
		}

	}

	/**
	 * 检查微信是否已安装
	 */
	private static boolean isWXAppInstalledAndSupported(Context context) {
		// Returns true when the package manager finds the named package, and false when the lookup
		// throws NameNotFoundException.
		PackageInfo packageInfo = null;
		// 检查是否成功安装微信
		try {
			// 指定包名得到报名对象
			packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);// 0基本信息类
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			System.out.println("没有安装");
			return false;
		} else {
			System.out.println("已经安装");
			return true;
		}
	}
}
