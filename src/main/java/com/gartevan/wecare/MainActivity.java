/*
 * Shows the app's main tabbed screen. Four child activities run inside this activity group, and
 * their windows are shown as pages of a ViewPager; a row of tab labels stays in step with the
 * pager in both directions. On create it checks the stored account and registers three broadcast
 * receivers (forced update, unread alarm count, push token registration), which it unregisters on
 * destroy. It also syncs the user's terminals from the server into the local database and the
 * shared app object, creates file folders and checks for a newer version. On each start it
 * refreshes the unread badge, clears notifications and, when push is registered, compares the
 * server's stored token with the local registration id.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.gartevan.wecare.about.AboutActivity;
import com.gartevan.wecare.activity.thermometer.UserListManager;
import com.gartevan.wecare.alarm.AlarmInfoActivity;
import com.gartevan.wecare.database.SQLTerminalImpl;
import com.gartevan.wecare.database.SQlUserInfoImpl;
import com.gartevan.wecare.model.Config;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.UserInfo;
import com.gartevan.wecare.mydevice.SafeBabyActivity;
import com.gartevan.wecare.userinfo.UserFamilyActivity;
import com.gartevan.wecare.userinfo.UserInfoNewActivity;
import com.gartevan.wecare.utils.AppConstants;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.SetupData;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ActivityGroup so the page activities run as children under its local activity manager.
 */
@TargetApi(16)
public class MainActivity extends ActivityGroup implements View.OnClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Static so other code can read it; it is reset on each create from whether the installed
	 * package is debuggable, and passed to the push agent's debug mode on each start.
	 */
	public static boolean APP_DBG = false;

	RelativeLayout head_layout;
	ImageButton meBtn;
	PopupWindow popupwindow;
	Button message_Button;
	TextView unread_message;
	TextView title;

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ArrayList<TextView> textViews;
	private LinearLayout linearLayout;

	private SetupData mSetupData;
	private ImageView iv_version;

	private UpdateManager mUpdateManager;
	/**
	 * Installed on the update manager just before a forced-update check; when that check calls
	 * exitApp, app data is cleared with the force variant and this screen closes.
	 */
	UpdateManager.ForceUpdateListener mForceUpdateListener = new UpdateManager.ForceUpdateListener() {

		@Override
		public void exitApp() {
			((WeCareApp) getApplication())
					.exitForceCleanApplicationData(MainActivity.this);
			finish();
		}
	};
	private Context mContext;

	private PushAgent mPushAgent;

	/**
	 * Acts only on the force-update action and only when a newUrl extra is present; the listener
	 * is set before the check so it is already in place if the check ends in an exit.
	 */
	private BroadcastReceiver forceUpdateReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				String newUrl = intent.getStringExtra("newUrl");
				if ("com.gartevan.wecare.service.messageservice.forceupdate".equals(action)) {
					if (newUrl != null) {
						mUpdateManager
								.setForceUpdateListener(mForceUpdateListener);
						mUpdateManager.checkForceUpdateInfo(newUrl);
					}
				}
			}

		}
	};
	/**
	 * The intent carries no count; the badge is recomputed from the stored counts.
	 */
	private BroadcastReceiver unreadMessageReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.gartevan.wecare.service.messageservice.unreadmessage".equals(action)) {
					setUnreadMessage();
				}
			}

		}
	};

	/**
	 * UMeng 广播接收者
	 */
	private BroadcastReceiver umengMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {

				String action = intent.getAction();
				if ("com.gartevan.wecare.um.register".equals(action)) {
					String token = intent.getStringExtra("token");
					// sendToken drops the token when it or the user id is null.
					sendToken(token);
				} else if ("com.gartevan.wecare.um.unregister".equals(action)) {

				}
			}

		}
	};

	WeCareApp mWeCareApp = null;

	/**
	 * Tab labels from the modules string array. Their count sets the tab width and the loop bounds
	 * in initTextView and select. Each index also reads module_drawables and module_drawables_, so
	 * the array can have no more than four entries.
	 */
	private String[] modules = null;

	/**
	 * Normal tab icons; module_drawables_ at the same index holds the icon for the selected tab.
	 */
	int[] module_drawables = { R.drawable.location, R.drawable.care,
			R.drawable.health, R.drawable.more };
	int[] module_drawables_ = { R.drawable.location_, R.drawable.care_,
			R.drawable.health_, R.drawable.more_ };
	private TextView view_user_name = null;
	SharedPreferences sharedPreferences = null;
	SQLTerminalImpl mSQLTerminalImpl = null;

	/**
	 * Filled from the default display in onCreate before the tabs are built; used for the tab
	 * width and the popup width.
	 */
	int mScreenWidth = 0;
	int mScreenHeight = 0;

	/**
	 * Read from the ACCOUNT preferences; adult_id null means no logged-in user and is checked
	 * before each server request.
	 */
	String userName = null;
	String adult_id = null;
	String careName = null;
	/**
	 * Set when initmPopupWindowView builds a popup and cleared when the header button or a touch
	 * closes it; while set, onStart refreshes the care name in place.
	 */
	TextView view_care_name = null;

	/**
	 * Starts each page activity inside this group under a fixed id and keeps its decor view as a
	 * page, in tab order. The pager adapter serves these same views, so they are built once and
	 * reused. It also finds the version badge that checkVersion needs, so it must run before that
	 * call.
	 */
	void inItView() {
		pageViews = new ArrayList<View>();
		View view1 = getLocalActivityManager()
				.startActivity("viewpaper_0",
						new Intent(MainActivity.this, MainLocationActivity.class))
				.getDecorView();
		View view2 = getLocalActivityManager().startActivity("viewpaper_1",
				new Intent(MainActivity.this, MainCareActivity.class))
				.getDecorView();
		View view3 = getLocalActivityManager().startActivity("viewpaper_2",
				new Intent(MainActivity.this, MainHealthActivity.class))
				.getDecorView();
		View view4 = getLocalActivityManager().startActivity("viewpaper_3",
				new Intent(MainActivity.this, MainMoreActivity.class))
				.getDecorView();
		pageViews.add(view1);
		pageViews.add(view2);
		pageViews.add(view3);
		pageViews.add(view4);
		iv_version = (ImageView) findViewById(R.id.imageView_newVersion);
	}

	/**
	 * Builds one label per module, each an equal share of the screen width: 1080 px over four
	 * modules gives 270 px each.
	 */
	void initTextView() {
		textViews = new ArrayList<TextView>();
		int width = mScreenWidth / modules.length;
		for (int i = 0; i < modules.length; i++) {
			TextView textView = new TextView(this);
			textView.setText(modules[i]);
			textView.setTextSize(13);
			textView.setWidth(width);
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					module_drawables[i], 0, 0);
			textView.setBackgroundColor(Color.rgb(234, 102, 155));
			textView.setGravity(Gravity.CENTER);
			// Ids 0 to n-1 are the tab indexes and match no R.id case in onClick, so tab clicks
			// fall to its default branch.
			textView.setId(i);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding(0, 3, 0, 0);
			textView.setOnClickListener(this);
			textViews.add(textView);
			linearLayout.addView(textView);
		}
	}

	@SuppressLint("ResourceAsColor")
	public void select(int id) {
		for (int i = 0; i < modules.length; i++) {
			if (id == textViews.get(i).getId()) {
				textViews.get(id).setBackgroundResource(R.drawable.tab_checked);
				textViews.get(id).setTextColor(Color.rgb(233, 101, 154));
				textViews.get(id).setCompoundDrawablesWithIntrinsicBounds(0,
						module_drawables_[i], 0, 0);
				viewPager.setCurrentItem(i);
			} else {
				textViews.get(i).setTextColor(Color.WHITE);
				textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0,
						module_drawables[i], 0, 0);
				textViews.get(i).setBackgroundColor(Color.rgb(234, 102, 155));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Each receiver registered here is unregistered in onDestroy.
		IntentFilter forceUpdateIntentFilter = new IntentFilter(
				"com.gartevan.wecare.service.messageservice.forceupdate");
		registerReceiver(forceUpdateReciever, forceUpdateIntentFilter);
		IntentFilter unreadMessageIntentFilter = new IntentFilter(
				"com.gartevan.wecare.service.messageservice.unreadmessage");
		registerReceiver(unreadMessageReciever, unreadMessageIntentFilter);
		mContext = getApplicationContext();
		IntentFilter regeditMessageIntentFilter = new IntentFilter(
				"com.gartevan.wecare.um.register");
		registerReceiver(umengMessageReceiver, regeditMessageIntentFilter);

		mWeCareApp = (WeCareApp) getApplication();
		APP_DBG = AppUtils.isApkDebugable(mContext);

		mUpdateManager = new UpdateManager(this);

		AppUtils.getAppUtilInstance(this).getScreenWidth();
		AppUtils.getAppUtilInstance(this).getScreenHeight();
		mSQLTerminalImpl = new SQLTerminalImpl(getApplicationContext());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		meBtn = (ImageButton) findViewById(R.id.meBtn);
		message_Button = (Button) findViewById(R.id.message_Button);
		unread_message = (TextView) findViewById(R.id.unread_message);
		meBtn.setOnClickListener(this);
		message_Button.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_name);
		// The labels, container and pager must be fetched before initTextView and select use them.
		modules = getResources().getStringArray(R.array.modules);
		linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
		viewPager = (ViewPager) findViewById(R.id.viewpaper);

		// Tabs are built and the first is selected before the pages exist; inItView creates the
		// pages right after.
		initTextView();
		select(0);
		inItView();

		// Serves the prebuilt page views. instantiateItem adds the view for a position to the
		// pager and returns that view as the key, which is why isViewFromObject compares by
		// identity. destroyItem only detaches the view, so a page keeps its state when it is
		// scrolled away.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});

		// Swiping moves the tab highlight through select; a tab click goes the other way through
		// setCurrentItem.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				select(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		sharedPreferences = getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
			userName = sharedPreferences.getString("user_name", null);
		}

		// Without a stored user id, app data is cleared and the screen finishes. The push agent is
		// only obtained when a user id is present.
		if (adult_id == null) {
			((WeCareApp) getApplication()).exitCleanApplicationData(this);
			finish();
		} else {
			mPushAgent = PushAgent.getInstance(this);
			mPushAgent.onAppStart();
		}
		// 获取终端
		Terminal mTerminal = mWeCareApp.getTerminal();
		// When no terminal is held, the sync runs only while a network is connected. Otherwise the
		// held terminal is cleared first and the sync runs without a network check, relying on the
		// database fallback in TerminalsAsyncTask.
		if (mTerminal == null) {
			// 获取不到终端，要先同步到本地
			try {
				if (adult_id != null) {
					JSONObject json = new JSONObject();
					json.put("adult_id", adult_id);
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						new TerminalsAsyncTask().executeOnExecutor(
								mWeCareApp.exec, json);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "MainActivity 同步终端到本地请求json异常", e);
			}
		} else {
			mWeCareApp.setTerminal(null);
			try {
				if (adult_id != null) {
					JSONObject json = new JSONObject();
					json.put("adult_id", adult_id);
					new TerminalsAsyncTask().executeOnExecutor(mWeCareApp.exec,
							json);
				}
			} catch (JSONException e) {
				Log.e(TAG, "MainActivity 同步终端到本地请求json异常", e);
			}
		}

		// 初始化文件路径

		File mPhotoDir = new File(AppConstants.FILE_PHOTO_PATH);
		// mkdirs also creates any missing parent folders.
		if (!mPhotoDir.exists()) {
			mPhotoDir.mkdirs();
		}
		File mApkDir = new File(AppConstants.FILE_APK_PATH);
		if (!mApkDir.exists()) {
			mApkDir.mkdirs();
		}
		File mBannerDir = new File(AppConstants.FILE_BANNER_PATH);
		if (!mBannerDir.exists()) {
			mBannerDir.mkdirs();
		}

		// Needs iv_version, which inItView looks up.
		checkVersion();
	}

	/**
	 * 查询服务器上的token，与本地不一致时重新上传
	 */
	private void obtainedToken() {
		if (adult_id != null && !WeCareApp.isUploadToken) {
			try {
				JSONObject json = new JSONObject();
				json.put("adult_id", adult_id);
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					new ObtainTokenAsyncTask().executeOnExecutor(
							mWeCareApp.exec, json);
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException ", e);
			}
		}

	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.meBtn:
			MobclickAgent.onEvent(this, getString(R.string.MainActivity_meBtn));
			// The header button toggles: a showing popup is closed and dropped along with its
			// care-name view; otherwise a fresh popup is built and shown below the header.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
				view_care_name = null;
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(head_layout);
			}
			break;

		case R.id.message_Button:
			MobclickAgent.onEvent(this,
					getString(R.string.MainActivity_message_Button));
			intent.setClass(MainActivity.this, AlarmInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.user_family:
			MobclickAgent.onEvent(this,
					getString(R.string.MainActivity_user_family));
			intent.setClass(MainActivity.this, UserFamilyActivity.class);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.user_care:
			MobclickAgent
					.onEvent(this, getString(R.string.MainActivity_user_care));
			intent.setClass(MainActivity.this, SafeBabyActivity.class);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.user_info:
			MobclickAgent
					.onEvent(this, getString(R.string.MainActivity_user_info));
			intent.setClass(MainActivity.this, UserInfoNewActivity.class);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.myshare:
			MobclickAgent
					.onEvent(this, getString(R.string.MainActivity_myshare));
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			showShare(false, null);
			break;
		case R.id.app_about:
			MobclickAgent
					.onEvent(this, getString(R.string.MainActivity_app_about));
			intent.setClass(MainActivity.this, AboutActivity.class);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		// Clears app data, closes this screen and empties the shared user list.
		case R.id.exit_login:
			MobclickAgent.onEvent(this,
					getString(R.string.MainActivity_exit_login));
			((WeCareApp) getApplication()).exitCleanApplicationData(this);
			finish();
			UserListManager.instance().cleanList();
			break;
		// Tab labels use their index as id, so this selects that tab.
		default:
			select(v.getId());
			break;
		}

	}

	/**
	 * Fills a one-key share from string resources, with this app's name as site and venue. silent
	 * goes straight to the share object, and platform is set only when it is non-null. Called here
	 * with false and null.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.logo, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share_title));
		oks.setTitleUrl("http://www.site.example/");
		String shareStr = getString(R.string.weibosdk_demo_share_text_template_1);
		oks.setText(shareStr);
		oks.setUrl("http://www.site.example/");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.site.example/");
		oks.setVenueName(getString(R.string.app_name));
		oks.setVenueDescription(getString(R.string.share_description));
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();

		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.show(this);
	}

	/**
	 * Looks up attribute_5 for the user in the local user-info table and returns its value, or
	 * null when there is no row. The caller treats null and empty alike.
	 */
	private String getNickName(String adult_id) {
		SQlUserInfoImpl mSQlUserInfoImpl;
		mSQlUserInfoImpl = new SQlUserInfoImpl(getApplicationContext());
		UserInfo mUserInfo = mSQlUserInfoImpl.findUserInfo(adult_id,
				UserInfo.Table.attribute_5);
		if (mUserInfo == null) {
			return null;
		}
		return mUserInfo.getAttribute_value();
	}

	/**
	 * Builds a new popup on each call. It sets the version badge, the user name, the care name and
	 * the row listeners, and sizes the popup to half the screen width (540 px on a 1080 px screen)
	 * with content height.
	 */
	public void initmPopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);
		LinearLayout popview_item = (LinearLayout) customView
				.findViewById(R.id.popview_item);
		popview_item.setPadding(0, 0, 0, 91);

		ImageView iv_new = (ImageView) customView
				.findViewById(R.id.imageView_newVersion);
		hasNewVersion(iv_new);
		// 用户名
		view_user_name = (TextView) customView.findViewById(R.id.user_name);
		// Shows the nickname from the database when it is present and non-empty; otherwise it
		// shows the account login name.
		if (adult_id != null) {
			String nickName = getNickName(adult_id);
			if (nickName == null || "".equals(nickName)) {
				view_user_name.setText(userName);
			} else {
				view_user_name.setText(nickName);
			}
		} else {
			view_user_name.setText(userName);
		}
		// 护理人
		view_care_name = (TextView) customView.findViewById(R.id.care_name);
		String care_login_name;
		Terminal mTerminal = mWeCareApp.getTerminal();
		// The care name is filled only when the held terminal belongs to the logged-in user. Its
		// nickname wins unless it is empty or the text null; then its login name is used.
		// Otherwise the field keeps its layout text.
		if (mTerminal != null) {
			if (adult_id != null && adult_id.equals(mTerminal.getUser_id())) {
				care_login_name = mTerminal.getTerminal_name();
				String nickname = mTerminal.getTerminal_user();
				if (nickname != null && !"".equals(nickname)
						&& !"null".equals(nickname)) {
					view_care_name.setText(nickname);
				} else if (care_login_name != null
						&& !"".equals(care_login_name)) {
					view_care_name.setText(care_login_name);
				}
			}
		}

		popupwindow = new PopupWindow(customView, mScreenWidth / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupwindow.setAnimationStyle(R.style.AnimationLRSliding);
		popupwindow.setOutsideTouchable(false);
		// 设置此参数获得焦点，否则无法点击
		popupwindow.setFocusable(true);
		popupwindow.update();
		popupwindow.setOnDismissListener(new MyOnDismissListener());
		// Touches that no row consumes reach this listener and close the popup. Returning false
		// leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
					view_care_name = null;
				}
				return false;
			}
		});

		RelativeLayout user_info = (RelativeLayout) customView
				.findViewById(R.id.user_info);
		RelativeLayout user_care = (RelativeLayout) customView
				.findViewById(R.id.user_care);
		RelativeLayout user_family = (RelativeLayout) customView
				.findViewById(R.id.user_family);
		RelativeLayout app_about = (RelativeLayout) customView
				.findViewById(R.id.app_about);
		RelativeLayout myshare = (RelativeLayout) customView
				.findViewById(R.id.myshare);
		RelativeLayout exit_login = (RelativeLayout) customView
				.findViewById(R.id.exit_login);
		// Row clicks go to this activity's onClick, keyed by the row ids.
		exit_login.setOnClickListener(this);
		user_info.setOnClickListener(this);
		user_care.setOnClickListener(this);
		user_family.setOnClickListener(this);
		app_about.setOnClickListener(this);
		myshare.setOnClickListener(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setUnreadMessage();
		clearNotification();
		if (view_care_name != null) {
			Terminal mTerminal = mWeCareApp.getTerminal();
			if (mTerminal != null) {
				String care_login_name = mTerminal.getTerminal_name();
				String nickname = mTerminal.getTerminal_user();
				if (nickname != null && !"".equals(nickname)
						&& !"null".equals(nickname)) {
					view_care_name.setText(nickname);
				} else if (care_login_name != null
						&& !"".equals(care_login_name)) {
					view_care_name.setText(care_login_name);
				}
			}
		}
		WeCareApp.regeditPush(getApplicationContext());
		mPushAgent.setDebugMode(APP_DBG);
		if (mPushAgent.isEnabled() && mPushAgent.isRegistered()) {
			obtainedToken();
		}

	}

	/**
	 * Sums three alarm counts from the unread preferences, each 0 when missing: 2 area, 0 low and
	 * 1 sos shows 3. At zero the badge is made invisible, which keeps its layout space.
	 */
	private void setUnreadMessage() {
		SharedPreferences unread_sharedpreferences = getSharedPreferences(
				"unread", Context.MODE_PRIVATE);
		int area_alarm_count = unread_sharedpreferences.getInt("area_alarm", 0);
		int low_alarm_count = unread_sharedpreferences.getInt("low_alarm", 0);
		int sos_alarm_count = unread_sharedpreferences.getInt("sos_alarm", 0);
		int counts = area_alarm_count + low_alarm_count + sos_alarm_count;
		if (counts > 0) {
			unread_message.setVisibility(View.VISIBLE);
			unread_message.setText(counts + "");
		} else {
			unread_message.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * cancelAll removes every notification this app has posted, so opening the main screen clears
	 * them all.
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking needs this call paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (forceUpdateReciever != null) {
			unregisterReceiver(forceUpdateReciever);
			forceUpdateReciever = null;
		}
		if (unreadMessageReciever != null) {
			unregisterReceiver(unreadMessageReciever);
			unreadMessageReciever = null;
		}
		if (umengMessageReceiver != null) {
			unregisterReceiver(umengMessageReceiver);
			umengMessageReceiver = null;
		}
		WeCareApp.unregeditPush(getApplicationContext());

	}

	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
			}
		}
	}

	/**
	 * Converts the server's child records into Terminal objects, keeping only records whose
	 * child_id is numeric and whose use_state is 1, and returns them newest first. It returns null
	 * for a null or empty array, and an empty list when no record qualifies.
	 */
	private ArrayList<Terminal> getTerminalList(JSONArray jsonArray) {
		ArrayList<Terminal> arrayList = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			arrayList = new ArrayList<Terminal>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Terminal terminal = new Terminal();
				JSONObject json = jsonArray.optJSONObject(i);
				// optString gives an empty string for a missing key and the text null for a JSON
				// null, which is why the time checks below test for both.
				String login_id = json.optString("login_id");
				String use_state = json.optString("use_state");
				String create_time = json.optString("create_time");
				String lastModifyDate = json.optString("lastModifyDate");
				String child_number = json.optString("child_number");
				String child_user = json.optString("child_user");
				String provider_code = json.optString("provider_code");
				String terminal_imei = json.optString("child_code");
				String terminal_type_name = json.optString("device_name");
				String terminal_type = json.optString("device_type");
				String version_type = json.optString("version_type");
				String main_adult_id = json.optString("main_adult_id");
				String child_id = json.optString("child_id");
				String device_alias = json.optString("device_alias");
				String alias_changed = json.optString("alias_changed");
				String need_correct = json.optString("need_correct");

				terminal.setTerminal_name(login_id);
				terminal.setTerminal_type(terminal_type);
				terminal.setTerminal_type_name(terminal_type_name);
				terminal.setBindState(use_state);
				terminal.setNeed_correct(need_correct);
				terminal.setAlias_changed(alias_changed);
				terminal.setTerminal_alias(device_alias);
				// 优先使用最后修改时间，否则用创建时间
				if (lastModifyDate != null && !"".equals(lastModifyDate)
						&& !"null".equals(lastModifyDate)) {
					create_time = lastModifyDate;
				}
				// Time is kept as epoch milliseconds in text. A value with dashes is parsed as a
				// date or a date-time and converted; an all-digit value is taken as already in
				// milliseconds; an empty or null value gets the current time. A dashed value that
				// matches neither format, or any other text, leaves the time unset.
				if (create_time != null && !"".equals(create_time)
						&& !"null".equals(create_time)) {
					if (create_time.contains("-")) {
						Date date = null;
						if (Tools.isYMDFormat(create_time)) {
							date = Tools.strToDate(create_time, "yyyy-MM-dd");
						} else if (Tools.isTimeFormat(create_time)) {
							date = Tools.strToDate(create_time,
									"yyyy-MM-dd HH:mm:ss");
						}
						if (date != null) {
							terminal.setTime(String.valueOf(date.getTime()));
						}
					} else if (Tools.isNumeric(create_time)) {
						terminal.setTime(create_time);
					}
				} else {
					Date date = new Date();
					terminal.setTime(String.valueOf(date.getTime()));
				}
				terminal.setTerminal_number(child_number);
				terminal.setTerminal_user(child_user);
				terminal.setProvider_code(provider_code);
				terminal.setTerminal_imei(terminal_imei);
				terminal.setVersion_type(version_type);
				terminal.setMain_adult_id(main_adult_id);
				// parseInt only runs after the numeric check.
				if (Tools.isNumeric(child_id) && "1".equals(use_state)) {
					terminal.setTerminal_id(Integer.parseInt(child_id));
					arrayList.add(terminal);
				}
			}

		}
		if (arrayList != null && arrayList.size() > 0) {
			// 按时间从新到旧排序
			Collections.sort(arrayList, new Comparator<Terminal>() {
				@Override
				public int compare(Terminal lhs, Terminal rhs) {
					String time0 = lhs.getTime();
					String time1 = rhs.getTime();
					Long milliscond0 = (long) 0;
					Long milliscond1 = (long) 0;
					if (Tools.isNumeric(time0) && Tools.isNumeric(time1)) {
						milliscond0 = Long.parseLong(time0);
						milliscond1 = Long.parseLong(time1);
					}
					return milliscond1.compareTo(milliscond0);
				}
			});
		}
		return arrayList;
	}

	/**
	 * Cancel just closes the dialog; confirm opens SafeBabyActivity and then closes it.
	 */
	private void showTerminalRemindDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.remind_dialog,
				null, false);
		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SafeBabyActivity.class);
				startActivity(intent);
				dialog.cancel();

			}
		});
	}

	/**
	 * When a newer version code is already saved, it shows the badge and skips the network.
	 * Otherwise it hides the badge and asks the server, choosing the Chinese or English URL by
	 * locale. The saved code defaults to -1, so with nothing saved the server is always asked.
	 */
	private void checkVersion() {
		if (mSetupData == null) {
			mSetupData = SetupData.getSetupData(this);
		}
		int vercode = Config.getVerCode(getApplicationContext());
		int newVercode = mSetupData.readInt("version_code", -1);
		if (newVercode > vercode) {
			iv_version.setVisibility(View.VISIBLE);
		} else {
			iv_version.setVisibility(View.GONE);
			// 升级检查
			if (Tools.isZh(getApplicationContext())) {
				new VersionUpdatingAsyncTask()
						.executeOnExecutor(mWeCareApp.exec,
								UrlInterface.URL_VERSION_UPDATING);
			} else {
				new VersionUpdatingAsyncTask()
						.executeOnExecutor(mWeCareApp.exec,
								UrlInterface.URL_VERSION_UPDATING_EN);
			}
		}
	}

	/**
	 * Same saved-versus-installed comparison as checkVersion, but it only sets the given badge;
	 * the popup uses it for its own copy.
	 */
	private void hasNewVersion(ImageView iv_version) {
		if (mSetupData == null) {
			mSetupData = SetupData.getSetupData(this);
		}
		int vercode = Config.getVerCode(getApplicationContext());
		int newVercode = mSetupData.readInt("version_code", -1);
		if (newVercode > vercode) {
			iv_version.setVisibility(View.VISIBLE);
		} else {
			iv_version.setVisibility(View.GONE);
		}
	}

	class VersionUpdatingAsyncTask extends
			AsyncTask<String, Integer, JSONObject> {
		int newVerCode = -1;
		String newVerName = null;
		String newUrl = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject verjson = HttpUtils.getData(getApplicationContext(),
					params[0]);
			return verjson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.e(TAG, "verjson= " + result);
			if (result != null) {
				newVerCode = result.optInt("versionCode", -1);
				newVerName = result.optString("versionName");
				newUrl = result.optString("url");
				int vercode = Config.getVerCode(getApplicationContext());
				// Installed 5 and server 6 saves 6 and shows the badge, so later checkVersion
				// calls show it without asking the server again.
				if (newVerCode > vercode && newUrl != null) {
					if (mSetupData == null) {
						mSetupData = SetupData.getSetupData(MainActivity.this);
					}
					mSetupData.saveInt("version_code", newVerCode);
					iv_version.setVisibility(View.VISIBLE);
				} else {
					iv_version.setVisibility(View.GONE);
				}
			} else {
				iv_version.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Posts the adult_id to the child-list endpoint. On state 0 it converts and stores the
	 * terminals and picks the newest. When the server gives nothing usable, or storing fails, it
	 * falls back to the last terminal in the database.
	 */
	class TerminalsAsyncTask extends AsyncTask<JSONObject, Integer, Terminal> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Made sure here because doInBackground uses it off the UI thread.
			if (mSQLTerminalImpl == null) {
				mSQLTerminalImpl = new SQLTerminalImpl(getApplicationContext());
			}
		}

		@Override
		protected Terminal doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(),
					UrlInterface.URL_CHILDLIST,
					params[0]);
			Terminal mTerminal = null;
			if (result != null) {
				int state = result.optInt("state");
				if (state == 0) {
					JSONArray jsonArray = result.optJSONArray("childs");
					ArrayList<Terminal> terminals = getTerminalList(jsonArray);
					if (terminals != null && terminals.size() > 0) {
						boolean flag = mSQLTerminalImpl.initAdds(terminals);
						if (!flag) {
							Log.i(TAG, "获取服务器数据到本地数据库失败...");
						} else {
							Log.i(TAG, "获取服务器数据到本地数据库成功...");
							mTerminal = terminals.get(0);
						}
					}

				} else {
					Log.e(TAG, "msg= " + result.optString("msg"));
				}
			}
			if (mTerminal == null) {
				mTerminal = mSQLTerminalImpl.findLastTerminal();
			}

			return mTerminal;
		}

		@Override
		protected void onPostExecute(Terminal result) {
			if (result != null) {
				Terminal mTerminal = mWeCareApp.getTerminal();

				// When no terminal is held yet, the result becomes the held terminal.
				if (mTerminal == null) {
					mWeCareApp.setTerminal(result);
				} else {
					if (adult_id != null
							&& !adult_id.equals(mTerminal.getUser_id())) {
						mWeCareApp.setTerminal(result);
					} else {
						mWeCareApp.setTerminal(null);
						// 提示您未添加扫码终端（如已有终端，请联系设备提供商将终端关系转移至当前账户下）
						showTerminalRemindDialog();
					}
				}
			} else {
				// With no terminal from either the server or the database, the held terminal is
				// cleared and the user is prompted to add one.
				mWeCareApp.setTerminal(null);
				showTerminalRemindDialog();
			}
		}
	}

	/**
	 * 获取adult_id对应的token
	 */
	class ObtainTokenAsyncTask extends
			AsyncTask<JSONObject, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Asks the server for the token stored for this user. On state 0 it compares that token
		 * with the push agent's registration id and, when they differ, passes the local one to
		 * sendToken.
		 */
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(),
					UrlInterface.URL_QUERYADULTTOKEN,
					params[0]);
			if (result != null) {
				if (result.optInt("state") != 0) {
					Log.e(TAG, "msg= " + result.optString("msg") + " ----");
				} else {
					Log.i(TAG, "获取token成功 ----");
					String local_token = mPushAgent.getRegistrationId();
					String server_token = result.optString("token");
					if (local_token != null && mWeCareApp != null
							&& !local_token.equals(server_token)) {
						sendToken(local_token);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 上传TOKEN
	 */
	private void sendToken(String token) {
		// Sends only with a user id, a token and a connected network. Called from the register
		// broadcast and from the token check.
		if (adult_id != null && token != null) {
			JSONObject json = new JSONObject();
			try {
				Log.i(TAG, "send token");
				json.put("adult_id", adult_id);
				json.put("device", "1");// 设备类型，1android；2ios
				json.put("token", token);
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					new UploadTokenAsyncTask().executeOnExecutor(
							mWeCareApp.exec, json);
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException ", e);
			}

		}
	}

	/**
	 * 上传用户token
	 */
	class UploadTokenAsyncTask extends
			AsyncTask<JSONObject, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
					getApplicationContext(),
					UrlInterface.URL_PLATFORM,
					params[0]);
			return result;
		}

		/**
		 * Success clears isUploadToken. A failure response sets it and resets xgRegisterFlag to
		 * -1; a null response only resets xgRegisterFlag.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.optInt("state") == 0) {
					Log.i(TAG, "上传token成功 result= " + result + " ----");
					WeCareApp.isUploadToken = false;
				} else {
					Log.i(TAG, "上传token失败 result= " + result + " ----");
					WeCareApp.isUploadToken = true;
					WeCareApp.xgRegisterFlag = -1;
					Log.e(TAG, "msg= " + result.optString("msg") + " ----");
				}
			} else {
				WeCareApp.xgRegisterFlag = -1;
			}
		}
	}
}
