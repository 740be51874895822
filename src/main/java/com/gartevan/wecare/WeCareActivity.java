/*
 * Base activity that other screens extend. Its onCreate sets up the Baidu map SDK, a receiver for
 * SDK errors, this screen's entry in the app's activity stack, an update manager, a smiley parser,
 * an inflater, screen size, push start-up and EventBus registration, and onDestroy undoes the
 * registrations and stack entry. A force-update receiver is registered only between onStart and
 * onStop. Subclasses hook in by overriding onEventMainThread, doOperationDialog and doMessage, and
 * can use the dialog and toast helpers.
 */
package com.gartevan.wecare;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.gartevan.wecare.service.MessageService;
import com.gartevan.wecare.utils.SmileyParser;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("HandlerLeak")
public class WeCareActivity extends FragmentActivity{
	
	protected WeCareApp mWeCareApp;
	protected int mScreenHeight;
	protected int mScreenWidth;
	protected float density;
	/**
	 * 百度地图SDK开启广播
	 */
	private BaiduSDKReceiver mBaiduReceiver;
	/** inflate */
	protected LayoutInflater inflate;
	
	private UpdateManager mUpdateManager;
	/**
	 * Attached to mUpdateManager on each force-update broadcast. exitApp runs the forced logout
	 * path, which clears data and closes other screens without opening the login screen, and then
	 * finishes this activity itself.
	 */
	UpdateManager.ForceUpdateListener mForceUpdateListener = new UpdateManager.ForceUpdateListener() {
		@Override
		public void exitApp() {
			((WeCareApp)getApplication()).exitForceCleanApplicationData(WeCareActivity.this);
			finish();
		}
	};
	
	/**
	 * Registered in onStart and unregistered in onStop, so only a started screen reacts.
	 * Broadcasts with another action, or with no newUrl extra, are ignored.
	 */
	private BroadcastReceiver forceUpdateReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				String newUrl = intent.getStringExtra("newUrl");
				if ("com.gartevan.wecare.service.messageservice.forceupdate".equals(action) && newUrl != null) {
					
					mUpdateManager.setForceUpdateListener(mForceUpdateListener);
					mUpdateManager.checkForceUpdateInfo(newUrl);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialised with the application context before any subclass builds its
		// layout, which map views created by subclasses depend on.
		SDKInitializer.initialize(getApplicationContext()); 
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
		mBaiduReceiver = new BaiduSDKReceiver();
		// Unlike forceUpdateReciever, this receiver stays registered for the whole activity
		// lifetime and is unregistered in onDestroy.
		registerReceiver(mBaiduReceiver, iFilter);
		mWeCareApp = (WeCareApp)getApplication();
		//将此Activity 存到栈中
		mWeCareApp.getWeCareActivityManager().pushActivity(WeCareActivity.this);
		
		// Created in onCreate, before onStart registers the force-update receiver, so the receiver
		// always finds mUpdateManager set.
		mUpdateManager = new UpdateManager(this);
		
		parser = new SmileyParser(this);
		
		inflate = LayoutInflater.from(this);
		
		// get display metrics
		DisplayMetrics metric = new DisplayMetrics();
		// Sizes are in pixels. getDialog uses mScreenHeight to raise its dialogs above the centre.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		density = metric.density;
		
		Log.i("tag", "WeCareActivity.count= "+count);
		count++;
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();//推送反馈数据
		mPushAgent.setPushIntentServiceClass(MessageService.class);
		mPushAgent.getMessageHandler();
		// Paired with the unregister in onDestroy. EventBus rejects a subscriber that has no
		// @Subscribe method, and onEventMainThread is that method here.
		EventBus.getDefault().register(this);
	}

	/** Replies of android.data.remote.HttpImpl, posted on EventBus; screens that call it override this. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Object event) {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter f = new IntentFilter("com.gartevan.wecare.service.messageservice.forceupdate");
		registerReceiver(forceUpdateReciever, f);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(forceUpdateReciever);
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the screen is also popped from the app's activity
		// stack. onDestroy later calls removeStackActivity as well.
		super.onBackPressed();
		if(mWeCareApp == null){
			mWeCareApp = (WeCareApp)getApplication();			
		}
		mWeCareApp.getWeCareActivityManager().popActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(mBaiduReceiver != null){
			unregisterReceiver(mBaiduReceiver);
		}
		if(mWeCareApp == null){
			mWeCareApp = (WeCareApp)getApplication();			
		}
		mWeCareApp.getWeCareActivityManager().removeStackActivity(this);
	}
	
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// Only the two actions registered in onCreate arrive here. A key check failure is only
			// logged, while a network failure is shown to the user as a toast.
			if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
				Log.e("tag", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
				ToastUtil.show(context, "网络出错");
			}
		}
	}
	
	private Dialog dialog;
	/** The smiley parser. */
	protected SmileyParser parser = null;
	/**
	 * progress is a layout resource that must contain a TextView with id progress_msg. Returns
	 * null when inflate is unset, which is the case before onCreate. The dialog is returned
	 * without being shown. It is centred, then moved up by a tenth of the screen height: on a 1920
	 * px screen wl.y is -192.
	 */
	protected Dialog getDialog(int progress, int style, int text_resid){
		Dialog dialog = null;
		if(inflate != null){
			View v = inflate.inflate(progress, null);
			TextView progress_msg = (TextView) v.findViewById(R.id.progress_msg);
			progress_msg.setText(text_resid);
			dialog = new Dialog(this,style);
			dialog.setContentView(v);
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			wl.y = -mScreenHeight/10;
			window.setAttributes(wl);
		}
		return dialog;
	}
	
	public void showRemindUnchoiceDialog(int title_resid, int summary_resid){
		View view = LayoutInflater.from(this).inflate(
				R.layout.remind_unchoice_dialog, null, false);
		// Only one reminder dialog is kept in the field. While a previous one is still showing,
		// the call does nothing and the new text is dropped.
		if(dialog == null || !dialog.isShowing()){
			dialog = new Dialog(this,R.style.plan_dialog);
			dialog.setContentView(view);
			// A dialog shown on a finishing activity can fail with a bad window token, so it is
			// only shown while the activity is alive.
			if(!isFinishing()){
				dialog.show();
			}
			TextView titleView = (TextView) view.findViewById(R.id.title);
			titleView.setText(title_resid);
			TextView summaryView = (TextView) view.findViewById(R.id.summary);
			summaryView.setText(summary_resid);
			Button confirm_btn = (Button)view.findViewById(R.id.confirm_btn);
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
	}
	/**
	 * Creates a new dialog on every call. Confirm runs the doOperationDialog hook before closing.
	 */
	public void showRemindUnchoiceDialogNew(int title_resid, int summary_resid){
		final Dialog dialog;
		View view = LayoutInflater.from(this).inflate(
				R.layout.remind_unchoice_dialog, null, false);
		dialog = new Dialog(this,R.style.plan_dialog);
		dialog.setContentView(view);
		if(!isFinishing()){
			dialog.show();
		}
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(title_resid);
		TextView summaryView = (TextView) view.findViewById(R.id.summary);
		summaryView.setText(summary_resid);
		Button confirm_btn = (Button)view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOperationDialog();
				dialog.cancel();
			}
		});
	}
	/**
	 * The text goes through the smiley parser before it is displayed. Cancel only closes the
	 * dialog, while confirm first runs doOperationDialog.
	 */
	public void showOperationRemindDialog(int title_resid, String context){
		
		final Dialog dialog;
		View view = LayoutInflater.from(this).inflate(
				R.layout.remind_dialog, null, false);
		dialog = new Dialog(this,R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(title_resid);
		TextView summaryView = (TextView) view.findViewById(R.id.summary);
		summaryView.setText(parser.replace(context));
		Button cancel_btn = (Button)view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button confirm_btn = (Button)view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOperationDialog();
				dialog.cancel();
			}
		});
	}
	/**
	 * Empty hook for the confirm buttons. Subclasses override it.
	 */
	public void doOperationDialog(){
		
	}
	public void showOperationRemindDialog(int title_resid, int summary_resid){
		showOperationRemindDialog(title_resid, getString(summary_resid));
	}
	/**
	 * Created during construction on the main thread, so messages are handled on that thread. Each
	 * one is passed to doMessage.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doMessage(msg);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Empty hook for mHandler messages. Subclasses override it.
	 */
	public void doMessage(Message msg){
		
	}
	int count = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent pause and resume are paired per screen for session analytics.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	
	private Toast mToast;
	/**
	 * The Toast is created lazily with empty text and reused afterwards, so a new call replaces
	 * the text of the visible toast instead of queueing another.
	 */
	protected void showToast(String content){
		if(mToast==null){
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		//防止连续弹出TOAST
		mToast.setText(content);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}
	/**
	 * Shares mToast with the String overload, so either overload replaces the other's text.
	 */
	protected void showToast(int res){
		if(mToast==null){
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mToast.setText(res);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}
	
}
