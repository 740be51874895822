/*
 * Shows the app name and installed version, checks a server for a newer version, and opens the
 * product description, feedback and about-us screens. The version check runs once in onCreate and
 * again whenever the update row is tapped. Each run fetches JSON from app.jsp, or from app_en.jsp
 * when Tools.isZh is false, on mWeCareApp.exec behind a progress dialog. A higher versionCode is
 * handed to UpdateManager and saved under "version_code" in SetupData, and hasNewVersion compares
 * that saved code with the installed one to show or hide the new-version badge.
 */
package com.gartevan.wecare.about;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.Feedback.FeedbackActivity;
import com.gartevan.wecare.ProductDescritptionActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.Config;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.SetupData;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * @ClassName: AboutActivity
 * @Description: 提供关于页面（版本信息，版本升级）
 */
public class AboutActivity extends WeCareActivity implements View.OnClickListener {
	private Button button_back;
	private TextView version_text, latest_version_text, textview_title;
	private RelativeLayout version_update_layout, product_description_layout, feedback_layout, about_us_layout;

	private UpdateManager mUpdateManager;
	private SetupData mSetupData;

	private ImageView iv_verison;
	/**
	 * Filled from Config in initView and used for the version label.
	 */
	int verCode;
	String verName = null;
	String appName = null;

	Dialog dialog_1 = null;// 取得最新版本信息的进度条
	Dialog dialog_2 = null;// 取得最新版本信息失败显示
	Dialog dialog_3 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		// The locale decides which endpoint is queried; onClick repeats the same choice for a
		// manual check.
		if (Tools.isZh(getApplicationContext())) {
			new VersionUpdatingAsyncTask().executeOnExecutor(mWeCareApp.exec,
					new String[] { UrlInterface.serverDomain + "childphone/app.jsp" });
		} else {
			new VersionUpdatingAsyncTask().executeOnExecutor(mWeCareApp.exec,
					new String[] { UrlInterface.serverDomain + "childphone/app_en.jsp" });
		}
	}

	private void initView() {
		button_back = (Button) findViewById(R.id.button_back);
		textview_title = (TextView) findViewById(R.id.textview_title);
		textview_title.setText(R.string.app_about);
		version_text = (TextView) findViewById(R.id.version_text);
		version_update_layout = (RelativeLayout) findViewById(R.id.version_update_layout);
		latest_version_text = (TextView) findViewById(R.id.latest_version_text);
		product_description_layout = (RelativeLayout) findViewById(R.id.product_description_layout);
		feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		about_us_layout = (RelativeLayout) findViewById(R.id.about_us_layout);

		iv_verison = (ImageView) findViewById(R.id.imageView_newVersion);

		button_back.setOnClickListener(this);
		version_update_layout.setOnClickListener(this);
		product_description_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		about_us_layout.setOnClickListener(this);

		mUpdateManager = new UpdateManager(this);

		verCode = Config.getVerCode(getApplicationContext());
		verName = Config.getVerName(getApplicationContext());
		appName = Config.getAppName(getApplicationContext());
		version_text.setText(appName + "  " + verName);
		// Runs before any fetch, so the badge first reflects a code saved by an earlier check. It
		// also creates mSetupData, which onPostExecute later needs for saveInt.
		hasNewVersion();
	}

	/**
	 * Shows the badge only when the saved code exceeds the installed one, for example saved 12
	 * against installed 10. The -1 default means that with nothing saved the badge stays hidden
	 * for any non-negative installed code.
	 */
	private void hasNewVersion() {
		if (mSetupData == null) {
			mSetupData = SetupData.getSetupData(this);
		}
		int nowVersion = Config.getVerCode(this);
		int newVersion = mSetupData.readInt("version_code", -1);
		if (newVersion > nowVersion) {
			iv_verison.setVisibility(View.VISIBLE);
		} else {
			iv_verison.setVisibility(View.GONE);
		}
	}

	/**
	 * Each branch first records an analytics event through MobclickAgent, then acts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_update_layout:
			MobclickAgent.onEvent(this,
					getString(R.string.AboutActivity_version_update));
			if (Tools.isZh(getApplicationContext())) {
				new VersionUpdatingAsyncTask().executeOnExecutor(
						mWeCareApp.exec,
						new String[] { UrlInterface.serverDomain + "childphone/app.jsp" });
			} else {
				new VersionUpdatingAsyncTask().executeOnExecutor(
						mWeCareApp.exec,
						new String[] { UrlInterface.serverDomain + "childphone/app_en.jsp" });
			}
			break;
		case R.id.product_description_layout:
			MobclickAgent.onEvent(this,
					getString(R.string.AboutActivity_product_description));
			Intent intent = new Intent();
			intent.setClass(this, ProductDescritptionActivity.class);
			startActivity(intent);
			// Called right after startActivity so the new screen slides in from the top over a
			// static background.
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.feedback_layout:
			MobclickAgent.onEvent(this,
					getString(R.string.AboutActivity_feedback));
			Intent feebbackIntent = new Intent();
			feebbackIntent.setClass(this, FeedbackActivity.class);
			startActivity(feebbackIntent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.about_us_layout:
			MobclickAgent.onEvent(this,
					getString(R.string.AboutActivity_about_us));
			Intent aboutus = new Intent();
			aboutus.setClass(this, AboutUsActivity.class);
			startActivity(aboutus);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.button_back:
			MobclickAgent.onEvent(this, getString(R.string.AboutActivity_back));
			finish();
			// Applied after finish so this screen leaves with the down-to-up animation.
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Gives the system back key the same exit animation as the on-screen back button.
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	/**
	 * Runs one version check. The result is read back on the UI thread and drives the dialogs, the
	 * update prompt and the badge.
	 */
	class VersionUpdatingAsyncTask extends
			AsyncTask<String, Integer, JSONObject> {
		int newVerCode = -1;
		String newVerName = null;
		String newUrl = null;

		@Override
		protected void onPreExecute() {
			// Created once and reused, so repeated checks show the same progress dialog.
			if (dialog_1 == null) {
				dialog_1 = getDialog(R.layout.progress, R.style.dialog,
						R.string.geting_latest_version);
			}
			dialog_1.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject verjson = HttpUtils.getData(getApplicationContext(),
					params[0]);
			return verjson;
		}

		@Override
		protected void onPostExecute(JSONObject verjson) {
			super.onPostExecute(verjson);
			Log.e("tag", "verjson= " + verjson);
			if (dialog_1 != null) {
				dialog_1.cancel();
			}
			// A null result is treated as a failed request and shows the failure dialog instead of
			// a version message.
			if (verjson != null) {
				// With optInt defaulting to -1, a missing versionCode never counts as newer. If
				// the server sends 15 and 14 is installed, the update path runs. Any value up to
				// 14 shows the already-latest text.
				newVerCode = verjson.optInt("versionCode", -1);
				newVerName = verjson.optString("versionName");
				newUrl = verjson.optString("url");
				int vercode = Config.getVerCode(getApplicationContext());
				if (newVerCode > vercode && newUrl != null) {
					mUpdateManager.checkUpdateInfo(newUrl);
					// Saving the code is what later makes hasNewVersion show the badge, both here
					// and on future visits.
					mSetupData.saveInt("version_code", newVerCode);
				} else {
					
					latest_version_text.setText(R.string.version_is_latest);
				}
			} else {
				if (dialog_2 == null) {
					dialog_2 = getDialog(R.layout.version_get_failed_alert,
							R.style.dialog);
				}
				// Skips showing the dialog once the activity is finishing and its window may be
				// gone.
				if (!isFinishing()) {
					dialog_2.show();
				}
			}
			// Re-evaluates the badge so a code saved just above shows at once.
			hasNewVersion();
		}

	}

	/**
	 * Builds a dialog from the given layout, inflated with the inherited inflate field. A touch
	 * outside the dialog dismisses it.
	 */
	protected Dialog getDialog(int progress, int style) {
		View v = inflate.inflate(progress, null);
		Dialog dialog = new Dialog(this, style);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

}
