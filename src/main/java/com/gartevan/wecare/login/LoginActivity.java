/*
 * Signs a user in with an account name and password or through a third-party platform via
 * ShareSDK, then saves the account to the "ACCOUNT" preferences and opens MainActivity. The
 * password path builds a JSON body in login(), posts it from MyAsyncTask and branches on the
 * returned state. The platform path authorizes through ShareSDK, whose callbacks fill platForm,
 * secret_msg and aliasName and post message 0 to mHandler, which calls isBindAccount() to run
 * MyThreeAsyncTask. One dialog field is the progress indicator for every path; when it is set to
 * null after closing, the next show builds a fresh one.
 */
package com.gartevan.wecare.login;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.gartevan.wecare.ForgetActivity;
import com.gartevan.wecare.MainActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.User;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.StringUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends WeCareActivity implements View.OnClickListener, PlatformActionListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Server state values that count as a successful password login; either one leads to
	 * startMainActivity().
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int SIM_REPLACE = 4;
	EditText user_name;
	EditText password;
	TextView retrievePwdTv;
	TextView registerTv;
	Button login;
	/**
	 * Holds the state of the last password-login reply; it is written in MyAsyncTask.onPostExecute
	 * and not read elsewhere in this class.
	 */
	private int jump = -1;
	private Dialog dialog = null;
	SharedPreferences sharedPreferences = null;
	TelephonyManager mTelephonyManager;
	/**
	 * Filled by the background thread started in onCreate and read later by login() to choose
	 * sim_code.
	 */
	String mSimSerialNumber = null;
	String mLine1Number = null;
	String sim_code;
	User user = null;
	/**
	 * Filled by a ShareSDK callback or the cached Wechat branch in onClick, then sent by
	 * isBindAccount() and passed on to ChangeSIMActivity.
	 */
	private String platForm = "";
	private String secret_msg = "";
	private String aliasName="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The SDK is initialized before any click can ask it for a platform in onClick.
		ShareSDK.initSDK(this);
		inflate = LayoutInflater.from(this);
		// The same preferences are read here to prefill the name and written by loginSuccess() and
		// startMainActivity().
		sharedPreferences = getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// SIM details are read off the UI thread; if login() runs before this finishes, both
		// fields are still null and sim_code falls back to "0".
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mTelephonyManager != null) {
					mSimSerialNumber = mTelephonyManager.getSimSerialNumber();
					mLine1Number = mTelephonyManager.getLine1Number();
				}
				Log.i(TAG, "read sim info : simSerialNumber=" + mSimSerialNumber + " ~mLine1Number: " + mLine1Number);
			}
		}).start();
		user_name = (EditText) findViewById(R.id.user_name);
		if (sharedPreferences != null) {
			String name = sharedPreferences.getString("user_name", null);
			if (name != null) {
				user_name.setText(name);
				// Puts the cursor after the saved name so the user can keep typing at its end.
				if (name != null && name.length() > 0) {
					user_name.setSelection(name.length());
				}
			}
		}

		password = (EditText) findViewById(R.id.password);
		retrievePwdTv = (TextView) findViewById(R.id.findpassword);
		registerTv = (TextView) findViewById(R.id.register_account);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		retrievePwdTv.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_wx).setOnClickListener(this);
		findViewById(R.id.login_txwb).setOnClickListener(this);
		findViewById(R.id.login_xlwb).setOnClickListener(this);

		// 忘记密码和注册加下划线
		registerTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		retrievePwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	// 登录验证
	private void login() {
		// Validates both fields through AppUtils, which reports problems itself, and only then
		// builds the request and starts MyAsyncTask.
		Editable use_account = user_name.getText();
		Editable user_password = password.getText();
		if (use_account != null && use_account != null) {
			String use_account_str = use_account.toString().trim();
			String user_password_str = user_password.toString().trim();
			if (AppUtils.checkUserNameValid(this, use_account_str)) {
				if (AppUtils.checkPwdValid(this, user_password_str)) {
					JSONObject json = new JSONObject();
					try {
						json.put("login_id", use_account_str);
						// Only the MD5 hash is sent; onPostExecute hashes the field again so the
						// stored password matches what was sent.
						json.put("adult_pwd", StringUtils.md5(user_password_str));
						// The SIM serial wins over the phone number; for example a null serial and
						// an empty number give sim_code "0".
						if (mSimSerialNumber != null && !"".equals(mSimSerialNumber)) {
							sim_code = mSimSerialNumber;
						} else if ((mLine1Number != null) && (!"".equals(mLine1Number))) {
							sim_code = mLine1Number;
						} else
							sim_code = "0";
						json.put("sim_code", sim_code);
						// A type of -1 means no network, so a toast replaces the request;
						// otherwise the task runs on the app's shared executor.
						int type = HttpUtils.getConnectedType(getApplicationContext());
						if (type != -1)
							new MyAsyncTask().executeOnExecutor(mWeCareApp.exec, json);
						else
							Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login: // 登录
			MobclickAgent.onEvent(this, getString(R.string.LoginActivity_login));
			MobclickAgent.onEvent(this, "login");
			// The keyboard is closed before the progress dialog from MyAsyncTask appears.
			Tools.closeBoard(this);
			login();
			break;
		case R.id.login_qq: // qq登录
			MobclickAgent.onEvent(this, getString(R.string.LoginActivity_login_qq));
			// The dialog is created lazily and reused, so its text is whatever it was built with,
			// here the logging message.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.logging);
			}
			dialog.show();
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			qq.setPlatformActionListener(this);
			qq.showUser(null);
			break;
		case R.id.login_wx: // 微信登录
			MobclickAgent.onEvent(this, getString(R.string.LoginActivity_login_wx));
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.logging);
			}
			dialog.show();
			Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
			// When Wechat already holds a valid session with a user id, authorization is skipped
			// and message 0 goes straight to the bind check.
			if (wechat.isValid()) {
				String userID = wechat.getDb().getUserId();
				if (userID != null) {
					platForm="2";
					secret_msg = wechat.getDb().getUserId();
					aliasName=wechat.getDb().getUserName();
					mHandler.sendEmptyMessage(0);
					break;
				}
			}
			wechat.setPlatformActionListener(this);
			wechat.authorize();
			break;
		case R.id.login_xlwb: // 新浪微博登陆
			MobclickAgent.onEvent(this, getString(R.string.LoginActivity_login_xlwb));
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.logging);
			}
			dialog.show();
			Platform xlwb = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			xlwb.setPlatformActionListener(this);
			xlwb.showUser(null);

			break;
		// This button is wired in onCreate but this case does nothing.
		case R.id.login_txwb: // 腾讯微博登陆
			break;
		case R.id.register_account: // 注册
			MobclickAgent.onEvent(this, getString(R.string.LoginActivity_register_account));
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			// Request code 1 is matched in onActivityResult to fill in the newly registered name.
			startActivityForResult(intent, 1);
			break;
		case R.id.findpassword: // 忘记密码
			MobclickAgent.onEvent(this, getString(R.string.LoginActivity_findpassword));
			Intent intent2 = new Intent();
			intent2.setClass(this, ForgetActivity.class);
			startActivity(intent2);
			break;

		}
	}

	@Override
	protected void onStart() {
		Log.e("tag", "login start");
		super.onStart();
		Tools.clearNotification(getApplicationContext());
		// onStart runs each time the activity becomes visible again, such as after returning from
		// a platform's authorization screen, so a leftover progress dialog is closed here.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		Log.e("tag", "login resume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.e("tag", "login destroy");
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Only a non-null name from the registration result is copied into the field and
				// announced.
				if (data.getStringExtra("user_name") != null) {
					user_name.setText(data.getStringExtra("user_name"));
					Toast.makeText(getApplicationContext(), R.string.register_account_success, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}

	}

	/**
	 * Stores the logged-in user and opens MainActivity with the given state as the "state" extra;
	 * MyThreeAsyncTask passes 0 on success.
	 */
	private void loginSuccess(int position) {
		Editor localEditor = sharedPreferences.edit();
		localEditor.putString("user_id", user.getId());
		localEditor.putString("user_name", user.getName());
		localEditor.putString("user_password", user.getPassword());
		localEditor.putString("sim_code", user.getSim_code());
		// commit() writes synchronously and returns whether it succeeded; navigation and finish()
		// happen only on true, otherwise the screen stays open.
		boolean flag = localEditor.commit();
		if (flag) {
			Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
			mIntent.putExtra("state", position);
			startActivity(mIntent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	class MyAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress dialog on the UI thread before the request runs in
			// doInBackground.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.logging);
			}
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Returns the parsed reply or null, which onPostExecute treats as a failure.
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_LOGIN, params[0]);
			if (result != null) {
				return result;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.e("tag", "result= " + result + " ----");
			try {
				// A missing reply only closes the dialog; no message is shown.
				if (result == null || "".equals(result)) {
					if (dialog != null) {
						dialog.cancel();
						dialog = null;
					}
					return;
				}
				user = null;
				user = new User();
				// getInt throws JSONException when "state" is absent, which the catch below
				// handles by closing the dialog.
				int state = result.getInt("state");
				jump = state;
				user.setId(result.optString("adult_id"));
				// The name and password are taken from the input fields, not from the reply, while
				// the id comes from "adult_id".
				user.setName(user_name.getText().toString().trim());
				user.setPassword(StringUtils.md5(password.getText().toString().trim()));
				user.setSim_code(sim_code);
				// On success the dialog is left showing; finish() in startMainActivity ends the
				// screen and onDestroy dismisses it.
				if (state == LOGIN_SUCCESS || state == SIM_REPLACE) {
					startMainActivity();
				} else {
					if (dialog != null) {
						dialog.cancel();
						dialog = null;
					}
					// Each known failure state maps to its own string resource; any other state
					// shows no toast and is only logged.
					if (state == 1) {
						Toast.makeText(LoginActivity.this, getString(R.string.login_fail_1), Toast.LENGTH_SHORT).show();
					} else if (state == 2) {
						Toast.makeText(LoginActivity.this, getString(R.string.login_fail_2), Toast.LENGTH_SHORT).show();
					} else if (state == 3) {
						Toast.makeText(LoginActivity.this, getString(R.string.login_fail_3), Toast.LENGTH_SHORT).show();
					} else if (state == 5) {
						Toast.makeText(LoginActivity.this, getString(R.string.login_fail_5), Toast.LENGTH_SHORT).show();
					}
					Log.e("tag", "登录失败：" + result.optString("msg"));
				}
			} catch (JSONException e1) {
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Same preference writes as loginSuccess() but starts MainActivity without the "state" extra.
	 */
	private void startMainActivity() {
		Editor localEditor = sharedPreferences.edit();
		localEditor.putString("user_id", user.getId());
		localEditor.putString("user_name", user.getName());
		localEditor.putString("user_password", user.getPassword());
		localEditor.putString("sim_code", user.getSim_code());
		boolean flag = localEditor.commit();
		if (flag) {
			Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(mIntent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			finish();
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onComplete(Platform plat, int dd, HashMap<String, Object> arg2) {
		String name = plat.getName();
		if (name.equals(SinaWeibo.NAME)) // 新浪微博
		{
			Platform plat_xlwb = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			platForm = "3";
			secret_msg = plat_xlwb.getDb().getUserId();
			aliasName=plat_xlwb.getDb().getUserName();

		} else if (name.equals(QQ.NAME)) // qq第三方
		{
			Platform plat_qq = ShareSDK.getPlatform(this, QQ.NAME);
			platForm = "1";
			secret_msg = plat_qq.getDb().getUserId();
			aliasName = plat_qq.getDb().getUserName();
		} else if (name.equals(Wechat.NAME)) {
			Platform plat_wx = ShareSDK.getPlatform(this, Wechat.NAME);
			platForm = "2";
			secret_msg = plat_wx.getDb().getUserId();
			aliasName=plat_wx.getDb().getUserName();
		}
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * The handler is created with the activity, so handleMessage runs on the main thread; message
	 * 0 starts the bind check and message 1 closes the dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				// If the click handler already created the dialog, that one is reused with its
				// logging text instead of the bind-check text.
				if (dialog == null) {
					dialog = getDialog(R.layout.progress, R.style.dialog, R.string.isbinded);
				}
				dialog.show();
				isBindAccount();
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;

			}

		}

	};

	/**
	 * Sends the platform user id and platform code to the third-party login URL; without a network
	 * it shows a toast and posts message 1 to close the dialog.
	 */
	private void isBindAccount() {
		JSONObject json = new JSONObject();
		try {
			json.put("secret_msg", secret_msg);
			json.put("platform", platForm);
			int type = HttpUtils.getConnectedType(getApplicationContext());
			if (type != -1)
				new MyThreeAsyncTask().executeOnExecutor(mWeCareApp.exec, json);
			else {
				Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Runs the third-party bind check; onPreExecute does no extra work because the dialog is
	 * already shown by mHandler.
	 */
	class MyThreeAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			try {
				JSONObject result = HttpUtils
						.postUrlEncodedFormEntityJson(getApplicationContext(),
								UrlInterface.URL_THIRDLOGIN, params[0]);
				if (result != null) {
					return result;
				}
			} catch (Exception e1) {
				Log.e("LoginThreeActivity", "JSONException", e1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// the response carries the password hash, so only the state is logged
			Log.e("tag", "result state= " + (result != null ? String.valueOf(result.optInt("state")) : "null") + " ----");
			// The dialog is closed before branching, so every outcome, including a null reply,
			// leaves no progress dialog.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					// "adult_id" is read as an int and turned into a string, so a missing id
					// becomes "0".
					int userId = result.optInt("adult_id");
					user = new User();
					user.setId(userId + "");
					user.setName(result.optString("login_id"));
					// The password stored here is the value from the reply rather than anything
					// the user typed.
					user.setPassword(result.optString("adult_pwd"));
					loginSuccess(state);
				} else if (state == 3) {
					Intent mIntent = new Intent(LoginActivity.this, ChangeSIMActivity.class);
					mIntent.putExtra("secret_msg", secret_msg);
					mIntent.putExtra("platform", platForm);
					mIntent.putExtra("aliasName", aliasName);
					startActivity(mIntent);
					overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
					finish();
				} else {
					Toast.makeText(LoginActivity.this, result.optString("msg"), Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Posts to the platform URL only when it was given a user; on state 0 it opens MainActivity
	 * through startMainActivity().
	 */
	class UploadTokenAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private User mUser = null;

		public UploadTokenAsyncTask(User user) {
			super();
			mUser = user;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = null;
			if (mUser != null) {
				result = HttpUtils
						.postUrlEncodedFormEntityJson(getApplicationContext(),
								UrlInterface.URL_PLATFORM, params[0]);
			}
			// With no user, null is returned and onPostExecute shows nothing beyond closing the
			// dialog.
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("tag", "平台id token result= " + result + " ----");
			if (result != null) {
				// Any nonzero state shows and logs the server's message instead of continuing.
				if (result.optInt("state") != 0) {
					Log.e("tag", "msg= " + result.optString("msg") + " ----");
					Toast.makeText(LoginActivity.this, result.optString("msg"), Toast.LENGTH_LONG).show();
				} else {
					if (mUser != null)
						startMainActivity();
				}
			}
			// The dialog is cancelled but the field keeps its reference, so later code that checks
			// for null reuses this closed dialog.
			if (dialog != null) {
				dialog.cancel();
			}

		}
	}
}
