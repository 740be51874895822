/*
 * Application that holds the app's global state: the current terminal, kept in memory and in the
 * TERMINAL preferences; account preferences; a shared key-value map; the BLE service binding; and
 * the push agent. It also provides logout flows that clear stored data, close screens, disable
 * push and optionally return to the login screen. onCreate must run before the static push
 * helpers, because they use the push agent it creates.
 */
package com.gartevan.wecare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import com.baidu.lbsapi.BMapManager;
import com.gartevan.wecare.ble.BleService;
import com.gartevan.wecare.ble.IBle;
import com.gartevan.wecare.crash.CrashHandler;
import com.gartevan.wecare.database.DatabaseHelper;
import com.gartevan.wecare.login.LoginActivity;
import com.gartevan.wecare.model.ChildInfo;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.DataCleanManager;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.WeCareActivityManager;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class WeCareApp extends Application {
	private static final String TAG = WeCareApp.class.getSimpleName();
	//缓存用户账号信息
	public static final String ACCOUNT = "ACCOUNT";
	public static final String UNREAD = "unread";
	/** Senders must hold it: in-app broadcasts are received from this app alone. */
	public static final String PERMISSION_BROADCAST = "com.gartevan.wecare.permission.BROADCAST";
	/**
	 * Reset to -1 by both logout methods.
	 */
	public static int xgRegisterFlag = -1;
	/**
	 * A cached thread pool shared by anyone holding the application.
	 */
	public ExecutorService exec = Executors.newCachedThreadPool();
	
	public String mDeviceBluetoothAddress = "";
	
	/** IBle实现类 */
	private IBle mBle;
	public BMapManager mBMapManager;
	public DatabaseHelper databaseHelper;
	private BleService mService;
	public static boolean isRecording = false;
	public static boolean isVideoing = false;
	//全局数据缓存
	private Map<String, Object> mapData = new HashMap<String, Object>();
	//存放用户信息的 sharedPreferences
	public SharedPreferences account_sharedPreferences = null;
	//存放当前终端信息的 sharedPreferences
	public SharedPreferences terminal_sharedPreferences = null;
	
	/**
	 * Returns the in-memory terminal when present. Otherwise it rebuilds one from the TERMINAL
	 * preferences, but only when Tools.isNumeric accepts the stored id: a stored "42" gives a
	 * Terminal with id 42. If the id is not accepted, terminal stays null, null is returned, and
	 * the preferences are read again on the next call.
	 */
	public Terminal getTerminal() {
		if(terminal != null){
			return terminal;
		}else{
			if(terminal_sharedPreferences == null){
				terminal_sharedPreferences = getSharedPreferences("TERMINAL",  Context.MODE_PRIVATE);
			}
			String terminal_id = terminal_sharedPreferences.getString("terminal_id", null);
			String user_id = terminal_sharedPreferences.getString("user_id", null);
			String terminal_name = terminal_sharedPreferences.getString("terminal_name", null);
			String terminal_type = terminal_sharedPreferences.getString("terminal_type", null);
			String terminal_type_name = terminal_sharedPreferences.getString("terminal_type_name", null);
			String terminal_number = terminal_sharedPreferences.getString("terminal_number", null);
			String terminal_user = terminal_sharedPreferences.getString("terminal_user", null);
			String provider_code = terminal_sharedPreferences.getString("provider_code", null);
			String terminal_imei = terminal_sharedPreferences.getString("terminal_imei", null);
			String bindState = terminal_sharedPreferences.getString("bindState", null);
			String main_adult_id = terminal_sharedPreferences.getString("main_adult_id", null);
			String time = terminal_sharedPreferences.getString("time", null);
			String version_type = terminal_sharedPreferences.getString("version_type", null);
			String terminal_alias = terminal_sharedPreferences.getString("terminal_alias", null);
			
			if(Tools.isNumeric(terminal_id)){
				//非空数字表明存储的是有效数据
				terminal = new Terminal();
				terminal.setTerminal_id(Integer.parseInt(terminal_id));
				terminal.setUser_id(user_id);
				terminal.setTerminal_name(terminal_name);
				terminal.setTerminal_type(terminal_type);
				terminal.setTerminal_type_name(terminal_type_name);
				terminal.setTerminal_number(terminal_number);
				terminal.setTerminal_user(terminal_user);
				terminal.setProvider_code(provider_code);
				terminal.setTerminal_imei(terminal_imei);
				terminal.setBindState(bindState);
				terminal.setMain_adult_id(main_adult_id);
				terminal.setTime(time);
				terminal.setVersion_type(version_type);
				terminal.setTerminal_alias(terminal_alias);
			}
			return terminal;
		}
	}
	
	/**
	 * mapData is a plain HashMap shared across callers, and getMapData returns the map itself, so
	 * changes made through it are seen by every caller.
	 */
	public void mapDataPut(String key, Object object){
		mapData.put(key, object);
	}
	
	public Map<String, Object> getMapData() {
		return mapData;
	}
	
	/** 当前终端信息 */
	public Terminal terminal = null;
	
	/**
	 * A null argument clears every TERMINAL preference and the in-memory terminal. A terminal with
	 * id 0 or less is ignored entirely: nothing is stored and nothing is cleared. Otherwise the
	 * passed object's user_id is overwritten with the account's user_id, all fields are committed
	 * synchronously, and the object becomes the cached terminal.
	 */
	public void setTerminal(Terminal terminal){
		if(terminal_sharedPreferences == null){
			terminal_sharedPreferences = getSharedPreferences("TERMINAL",  Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor localEditor = terminal_sharedPreferences.edit();
		if(terminal != null){
			int terminal_id = terminal.getTerminal_id();
			if(terminal_id > 0){
				// 设置监护人账号
				if(account_sharedPreferences == null){
					account_sharedPreferences = getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
				}
				if(account_sharedPreferences != null){
					// 获取当前监护人账号
					String adult_id = account_sharedPreferences.getString("user_id", null);
					//将与当前关联的监护人账号与目标更新的无关联的账号设置为一致
					terminal.setUser_id(adult_id);
				}
				// 缓存终端信息
				localEditor.putString("terminal_id", String.valueOf(terminal_id));
				localEditor.putString("user_id", terminal.getUser_id());
				localEditor.putString("terminal_name", terminal.getTerminal_name());
				localEditor.putString("terminal_type", terminal.getTerminal_type());
				localEditor.putString("terminal_type_name", terminal.getTerminal_type_name());
				localEditor.putString("terminal_number", terminal.getTerminal_number());
				localEditor.putString("terminal_user", terminal.getTerminal_user());
				localEditor.putString("provider_code", terminal.getProvider_code());
				localEditor.putString("terminal_imei", terminal.getTerminal_imei());
				localEditor.putString("bindState", terminal.getBindState());
				localEditor.putString("main_adult_id", terminal.getMain_adult_id());
				localEditor.putString("time", terminal.getTime());
				localEditor.putString("version_type", terminal.getVersion_type());
				localEditor.putString("terminal_alias", terminal.getTerminal_alias());
				localEditor.commit();
				//设置终端信息实体
				this.terminal = terminal;
			}			
		}else{
			localEditor.clear();
			localEditor.commit();
			this.terminal = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance works for anything started later in onCreate.
		instance = this;
		CrashHandler.init(this);
		
		LeakCanary.install(this);
		
		mWeCareActivityManager = WeCareActivityManager.getWeCareActivityManager();
		
		account_sharedPreferences = getSharedPreferences(ACCOUNT,  Context.MODE_PRIVATE);
		
		databaseHelper = new DatabaseHelper(getApplicationContext());
		
		//服务绑定
		Intent bindIntent = new Intent(getApplicationContext(), BleService.class);
		// Binding is asynchronous: mService and mBle are filled only in onServiceConnected, so
		// getIBle returns null until then.
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		
		//取得PushAgent实例
		mPushAgent = PushAgent.getInstance(getApplicationContext());
		// 设置Debug 开启
		mPushAgent.setDebugMode(true);
	}

	public void onTerminate() {
		
		super.onTerminate();
		
	}

	public void onTrimMemory(int level) {
		
		super.onTrimMemory(level);
		
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// Binders of another type are ignored, leaving mService and mBle unset.
			if (rawBinder instanceof BleService.LocalBinder) {
				BleService.LocalBinder binder = (BleService.LocalBinder) rawBinder;
				mService = binder.getService();
				mBle = mService.getBle();
				if (mBle != null) {
					if (!mBle.adapterEnabled()) return;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			// Only mService is cleared here, so getIBle keeps returning the last IBle obtained.
			mService = null;
		}
	};
	
	public IBle getIBle() {
		return mBle;
	}
	
	/***
	 * 当前所有存在的Activity
	 */
	private WeCareActivityManager mWeCareActivityManager = null;

	private static WeCareApp instance;

	public static WeCareApp getInstance() {
		return instance;
	}

	/** The selected child: the current terminal. */
	public ChildInfo getCurrentChild() {
		Terminal t = getTerminal();
		// Builds a new ChildInfo from the terminal id on every call. Returns null when getTerminal
		// finds no valid terminal.
		return t == null ? null : new ChildInfo(t.getTerminal_id());
	}

	public WeCareActivityManager getWeCareActivityManager() {
		// Falls back to the shared manager if called before onCreate has run.
		if(mWeCareActivityManager == null){
			mWeCareActivityManager = WeCareActivityManager.getWeCareActivityManager();
		}
		return mWeCareActivityManager;
	}
	
	/**
	 * Logout that returns to the login screen. With an activity, it closes every screen except
	 * that activity's class; with null, it passes null to the manager. The login screen is started
	 * from the application context, which requires FLAG_ACTIVITY_NEW_TASK. The transition
	 * animation is applied only to the given activity.
	 */
	public void exitCleanApplicationData(Activity mActivity){
		WeCareApp.cleanApplicationData(this.getApplicationContext());
		//退出登录前关闭所有界面
		if(mActivity != null){
			AppUtils.exitAuthor(this.getApplicationContext());
			getWeCareActivityManager().popAllActivityExceptOne(mActivity.getClass());
		}else{
			getWeCareActivityManager().popAllActivityExceptOne(null);
		}
		xgRegisterFlag = -1;
		isUploadToken = true;
		xgRegisterFlag = -1;
		//取消推送服务
		unregeditPush(mActivity);
		if(mActivity != null){
			// 转到登录界面
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this.getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			// 添加结束动画
			mActivity.overridePendingTransition(R.anim.inuptodown,
					R.anim.invariant_anim);
		}
	}
	
	/**
	 * Same clean-up as exitCleanApplicationData, but no login screen is opened. The force-update
	 * listener finishes its own activity afterwards.
	 */
	public void exitForceCleanApplicationData(Activity mActivity){
		WeCareApp.cleanApplicationData(this.getApplicationContext());
		//退出登录前关闭所有界面
		if(mActivity != null){
			AppUtils.exitAuthor(this.getApplicationContext());
			getWeCareActivityManager().popAllActivityExceptOne(mActivity.getClass());
		}else{
			getWeCareActivityManager().popAllActivityExceptOne(null);
		}
		xgRegisterFlag = -1;
		isUploadToken = true;
		xgRegisterFlag = -1;
		unregeditPush(mActivity);
	}
	
	/**
	 * Static, but assigned only in onCreate. regeditPush and unregeditPush use it directly.
	 */
	private static PushAgent mPushAgent;
	
	//清除应用信息
	public static boolean cleanApplicationData(Context context) {
		SharedPreferences unread_sharedpreferences = context.getSharedPreferences(
				WeCareApp.UNREAD, Context.MODE_PRIVATE);
		SharedPreferences.Editor unread_Editor = unread_sharedpreferences
				.edit();
		unread_Editor.clear();
		unread_Editor.commit();
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				WeCareApp.ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("user_password", null);
		boolean flag = editor.commit();
		if(flag){
			Log.e(TAG, "flag == true");
			//清楚缓存的文件路径
			String directorypath = "";
			String[] filepaths = new String[]{directorypath};
			DataCleanManager.cleanApplicationData(context.getApplicationContext(), filepaths);
		}
		return flag;
	}
	
	/**
	 * 判断应用是否处于后台
	 * 
	 * @param context
	 *            一个context
	 * @return boolean 如果应用处于后台，则返回true，否则返回false
	 */
	public static boolean isBackground(Context context) {  
	    // Looks for this package's process in the running list. Any importance other than
	    // IMPORTANCE_FOREGROUND counts as background. If the process is not in the list, the
	    // method returns false.
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();  
	  
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(context.getPackageName())) {
	            Log.i(context.getPackageName(), "此appimportace ="  
	                    + appProcess.importance  
	                    + ",context.getClass().getName()="+context.getClass().getName());
	                        if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	                Log.i(context.getPackageName(), "处于后台"+appProcess.processName);  
	                return true;  
	            }
	            else {
	                Log.i(context.getPackageName(), "处于前台"+appProcess.processName);  
	                return false;  
	            }
	        }
	    }
	    return false;  
	 }  
    
	/**
	 * 友盟推送注册成功获取设备token
	 */
    public static void regeditPush(Context context) {
		
		// On successful registration, the device token is broadcast with action
		// com.gartevan.wecare.um.register under the extra "token". Listeners pick it up from
		// there, not from a return value.
		mPushAgent.enable(new IUmengRegisterCallback() {
            
            @SuppressWarnings("deprecation")
			@Override
            public void onRegistered(String registrationId) {
                Log.d(TAG, "友盟注册成功！！！");
                Log.d(TAG, registrationId);
                Intent intent = new Intent();
				intent.setAction("com.gartevan.wecare.um.register");
				intent.putExtra("token", registrationId);
				context.sendBroadcast(intent);
            }
        });
	}
    
    /**
     * 友盟推送注销服务
     */
    public static void unregeditPush(Context context) {
		
		// The unregister result is broadcast with action com.gartevan.wecare.um.unregister. When
		// the context is null, as with a logout passed a null activity, the application instance
		// sends it instead.
		mPushAgent.disable(new IUmengUnregisterCallback() {
            
			@SuppressWarnings("deprecation")
			@Override
            public void onUnregistered(String registrationId){
                Log.d(TAG, "友盟注销成功！！！");
                Intent intent = new Intent();
				intent.setAction("com.gartevan.wecare.um.unregister");
				intent.putExtra("token", registrationId);
				(context != null ? context : instance).sendBroadcast(intent);
            }
        });
	}
    
    /**
     * Set to true by both logout methods.
     */
    public static boolean isUploadToken = false;
	
	/**
	 * Both base PendingIntents use request code 0 and no flags. When divideMessage yields no
	 * parts, the text is sent as one message with sent and delivery callbacks. Otherwise it is
	 * sent as a multipart message with no delivery callbacks. Send failures are only logged, and
	 * the caller is not told.
	 */
	public void sendSMS(String number, String sms) {
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent("SENT_SMS_ACTION");  
		PendingIntent sentPI = PendingIntent.getBroadcast(this,  
		        0, sentIntent,  
		        0);  
	
		Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");  
		
		// create the deilverIntent parameter  
		PendingIntent deliverPI = PendingIntent.getBroadcast(this,  
		        0, deliverIntent,  
		        0);  
		ArrayList<String> messages = smsManager.divideMessage(sms);
	    int i = 0;
		int messageCount = messages.size();
		
		if (messageCount < 1) {
			try {
				smsManager.sendTextMessage(number, null, sms, sentPI, deliverPI);
			} catch (Exception e) {
				Log.e(TAG, "短信发送失败。。。", e);
			}
		} else {
			try {
				ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);  
				for(i = 0; i < messageCount; i++){  
					// The last part gets request code 1, which makes its PendingIntent distinct;
					// the other parts share the request code 0 intent. For 3 parts the list holds
					// codes [0, 0, 1].
					if(i == messageCount-1){  
						//最后一条使用不同的 requestCode
						sentIntents.add(PendingIntent.getBroadcast(this, 1, sentIntent, 0));  
					}else{  
						sentIntents.add(PendingIntent.getBroadcast(this, 0, sentIntent, 0));  
					}  
				} 
				smsManager.sendMultipartTextMessage(number, null, messages, sentIntents, null);
			} catch (Exception localException){
				Log.e(TAG, "短信发送失败。。。", localException);
			}
		}
	}

	/**
	 * Matches the preference file name "TERMINAL" that getTerminal and setTerminal use as a
	 * literal.
	 */
	public static final String TERMINAL = "TERMINAL";
	public static final String RECORDSECONDS = "recordSeconds";
	public static final String VIDEOSECONDS = "videoSeconds";
	
}
