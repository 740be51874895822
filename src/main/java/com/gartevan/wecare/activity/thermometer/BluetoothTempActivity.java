/*
 * Shows live readings from a Bluetooth LE thermometer, uploads them at most once a minute for the
 * chosen family member, and raises a sound, vibration and flashing-circle alarm when the
 * temperature stays at or above a threshold. Connection events and values arrive as broadcasts in
 * mBleResultReceiver, which decodes each value, calls saveTemper and switches the alarm through
 * startAlarm and stopAlarm. Every alarm view change goes through the main-thread handler, so these
 * methods can also be called from background threads. A second receiver, myAlarmSoundBroadCast,
 * lets other screens and system events silence the alarm, change the threshold or drop the
 * selected member. mDeviceAddress, isReconnectFlag and reCount are shared state that decide
 * whether a lost link is retried or given up.
 */
package com.gartevan.wecare.activity.thermometer;

import com.gartevan.wecare.utils.UrlInterface;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.analysis.MobclickAgent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.ble.BleGattCharacteristic;
import com.gartevan.wecare.ble.BleGattService;
import com.gartevan.wecare.ble.BleService;
import com.gartevan.wecare.ble.IBle;
import com.gartevan.wecare.mydevice.DeviceScanActivity;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.utils.Myhex;
import com.gartevan.wecare.utils.SetupData;
import com.gartevan.wecare.utils.StringUtils;
import com.gartevan.wecare.utils.TipHelper;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler below is an anonymous inner subclass that keeps a reference to the activity, and
 * this annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class BluetoothTempActivity extends WeCareActivity implements
        View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Log tag for this class; the other log calls here use the literal tags "tag" and "Care".
     */
    private static final String TAG = BluetoothTempActivity.class.getSimpleName();
    /**
     * Action that asks this screen to stop only the alarm sound; the matching branch in
     * myAlarmSoundBroadCast handles it.
     */
    public static final String THERMOMETER_SOUND_ACTION = "thermometer_sound_close_actoin";
    /**
     * Action that asks this screen to stop only the alarm vibration.
     */
    public static final String THERMOMETER_VIBTRA_ACTION = "thermometer_vibrative_close_actoin";
    /**
     * Action whose float extra "temper" replaces alarmTemper while this screen is alive.
     */
    public static final String THERMOMETER_TEMPER_ACTION = "thermometer_temper_actoin";
    /**
     * Action carrying the "userId" of a deleted member; if it matches the current member, the
     * connection is dropped.
     */
    public static final String THERMOMETER_USER_DELETE_ACTION = "thermometer_user_delete_actoin";
    // 蓝牙连接 用到
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Address of the connected thermometer. An empty string means no device, and the reconnect
     * logic checks for that before each retry.
     */
    private String mDeviceAddress;
    private TextView mTmpTextView, mNoteTextView, mMsgText, mTitleText;
    private Button mBackButton, mDisconnectButton, btn_history;

    /**
     * Alarm threshold in °C. onResume reloads it from SetupData with a default of 37.5, and a
     * THERMOMETER_TEMPER_ACTION broadcast can change it at runtime.
     */
    private float alarmTemper;
    private RelativeLayout mExplainLayout, mButton, layout_user,
            layout_alarmInfo;
    private LinearLayout layout_alarm;
    private RelativeLayout mTipLayout, layout_header;
    private IBle mBle;
    private BleGattCharacteristic mCharacteristic;
    private SetupData mSetupData;
    /**
     * Characteristic inside the uid service that gets the indication request; the receiver also
     * compares broadcast UUID extras against it.
     */
    private UUID uuids = UUID.fromString("00002A1C-0000-1000-8000-00805f9b34fb");
    /**
     * Service looked up on the device in onResume and again on service discovery.
     */
    private UUID uid = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");

    /**
     * Set to the decoded reading on every value broadcast, so it always holds the latest
     * temperature. TimeCount.onFinish compares it with 37.5.
     */
    private double firstTmp;

    private TextView tv_user, tv_temper_info1, tv_temper_info2;

    private ImageView iv_circle;

    private JsonPostRequest jsonPostRequest;

    /**
     * Account id read from the "ACCOUNT" preferences. If it is empty, onCreate finishes the
     * activity. It is also appended to the SetupData keys so each account keeps its own member
     * choice.
     */
    private String adult_id;

    private RequestQueue mRequestQueue;

    /**
     * Selected member id as a string, where "" means no member. saveTemper refuses to upload while
     * it is empty.
     */
    private String userId;

    /**
     * Countdown of 60 seconds that applies fever styling when it runs out; a message with what ==
     * 1 restarts it from full length.
     */
    private TimeCount timeCount;

    /**
     * Single looping ringtone player, null whenever no alarm sound is prepared.
     */
    MediaPlayer mp;

    /**
     * Used both as the request code for SelMemberActivity and as the result code that the member
     * branch of onActivityResult expects back.
     */
    private static final int activity_select_user = 101;

    private static final int handler_alarm_stop = 11;
    private static final int handler_alarm_start = 12;
    private static final int handler_init_image = 13;

    /**
     * Runs on the main thread, so layout and animation changes requested from worker threads such
     * as threadInitImage or testAlarm happen where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Makes the circle square using its shorter side, so a 300×240 view becomes
                // 240×240.
                case handler_init_image: {
                    int height = iv_circle.getHeight();
                    int width = iv_circle.getWidth();
                    int hei = (height > width) ? width : height;
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_circle.getLayoutParams();
                    linearParams.height = hei;
                    linearParams.width = hei;

                    iv_circle.setLayoutParams(linearParams);
                    break;
                }
                // Squares the circle again only once it has been measured, then swaps in the red
                // background, starts the pulsing and shows the alarm text block.
                case handler_alarm_start:
                    System.out.println(" alpha " + iv_circle.getAlpha());
                    if (iv_circle.getHeight() > 0) {
                        int height = iv_circle.getHeight();
                        int width = iv_circle.getWidth();
                        int hei = (height > width) ? width : height;
                        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_circle.getLayoutParams();
                        linearParams.height = hei;
                        linearParams.width = hei;

                        iv_circle.setLayoutParams(linearParams);
                    }
                    iv_circle.setImageResource(R.drawable.bg_null);
                    iv_circle.setBackgroundResource(R.drawable.img_thermometer_circle_red);

                    startAnimation(iv_circle);

                    layout_alarmInfo.setVisibility(View.VISIBLE);

                    break;
                // Cancels any running pulse, restores the normal circle background and hides the
                // alarm text block.
                case handler_alarm_stop:
                    if (iv_circle.getAnimation() != null) {
                        iv_circle.getAnimation().cancel();
                    }
                    iv_circle.setBackgroundResource(R.drawable.img_thermometer_circle);
                    iv_circle.setAlpha(2.0f);
                    layout_alarmInfo.setVisibility(View.GONE);
                    break;
                // Cancel followed by start makes the countdown begin again from its full 60
                // seconds, not continue.
                case 1:
                    timeCount.cancel();
                    timeCount.start();
                    break;

                default:

                    break;
            }
        }
    };

    /**
     * 报警时圆圈透明度循环闪烁
     *
     * @param iv
     */
    private void startAnimation(ImageView iv) {
        iv.clearAnimation();
        iv.setAlpha(1f);
        Animation animation = null;
        if (animation == null) {
            animation = new AlphaAnimation(0.6f, 1.0f);
            animation.setDuration(800);
            animation.setRepeatCount(-1);
            animation.setRepeatMode(Animation.REVERSE);
        }

        iv.setAnimation(animation);
        animation.start();
    }

    /**
     * Polls every 20 ms on a worker thread until the circle has a height, then hands off to the
     * handler, because layout params can only be changed on the main thread and are meaningless
     * before measurement.
     */
    private void threadInitImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 等待控件完成布局后再调整圆圈尺寸
                while (iv_circle.getHeight() < 1) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(handler_init_image);
            }
        }).start();
    }

    /**
     * Timestamps used for hysteresis. The alarm starts only when a fever reading arrives at least
     * 60 s after the last normal one, and it stops only when a normal reading arrives at least 60
     * s after the last fever one.
     */
    private long lastNormalTime, lastFeverTime;
    /**
     * True from the first startAlarm until stopAlarm. It guards the one-time alarm start work, and
     * key presses and broadcasts check it to silence the alarm.
     */
    private boolean isAlarm;
    /**
     * Keeps onDestroy from unregistering mBleResultReceiver when onResume never registered it, for
     * example when no address was set.
     */
    private boolean isBleReceiverRegistered;

    /**
     * Order matters: views are bound before anything touches them, and the account id must be
     * known before the receiver is registered, because onDestroy uses the same adult_id check to
     * unregister it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_temp2);
        // Total of 60 000 ms, with a tick every 1 000 ms that only logs.
        timeCount = new TimeCount(60000 * 1, 1000);
        initView();
        Log.v("tag", "oncreate Bluetooth");

        if (!this.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.device_error, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        // Picks up a device that is already connected app-wide, so returning to this screen
        // resumes with it.
        if (!StringUtils.isEmpty(mWeCareApp.mDeviceBluetoothAddress)) {
            mDeviceAddress = mWeCareApp.mDeviceBluetoothAddress;
        }

        mSetupData = SetupData.getSetupData(this);

        mRequestQueue = Volley.newRequestQueue(this);

        SharedPreferences preferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);

        if (preferences != null) {
            adult_id = preferences.getString("user_id", "");
        }

        // With no account, the activity closes without registering the alarm receiver or starting
        // the image thread.
        if (adult_id == null || adult_id.equals("")) {
            Log.e(TAG, "WeCareMainActivity.adult_id == NULL ");
            finish();
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(THERMOMETER_SOUND_ACTION);
            filter.addAction(THERMOMETER_VIBTRA_ACTION);
            filter.addAction(THERMOMETER_TEMPER_ACTION);
            filter.addAction(THERMOMETER_USER_DELETE_ACTION);
            // Screen on and off events fall into the final else branch of myAlarmSoundBroadCast
            // and silence an active alarm.
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(myAlarmSoundBroadCast, filter, WeCareApp.PERMISSION_BROADCAST, null);

            threadInitImage();
            UserListManager.instance().cleanList();
        }

    }

    //测试用的线程，交替开启和停止报警
    private void testAlarm() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    if (BluetoothTempActivity.this.isFinishing()) {
                        stopAlarm();
                        break;
                    }
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (BluetoothTempActivity.this.isFinishing()) {
                        break;
                    }
                    if (i % 2 == 0) {
                        startAlarm();
                    } else {
                        stopAlarm();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the member and the threshold on every resume, so values saved while another screen was
     * in front take effect here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        userId = mSetupData.read("thermometer_userId_" + adult_id);
        if (!userId.equals("")) {
            tv_user.setText(mSetupData.read("thermometer_userName_" + adult_id));
        } else {
            tv_user.setText(R.string.thermometer_users_select);
        }
        alarmTemper = mSetupData.readFloat("thermometer_alarm_temper", 37.5f);
        // When the Bluetooth adapter is off, the address is cleared so no indication is requested
        // and the receiver will not retry.
        if (mBle != null && !mBle.adapterEnabled()) {
            mDeviceAddress = "";
            // 没有蓝牙
        } else {
            if (!StringUtils.isEmpty(mDeviceAddress)) {

                WeCareApp app = (WeCareApp) getApplication();

                mBle = app.getIBle();

                System.out.println("mble " + (mBle == null));
                // The service may not be discovered yet. In that case the service_discovered
                // broadcast later fetches the characteristic and requests the indication.
                BleGattService atemperSevice = mBle.getService(mDeviceAddress,
                        uid);
                registerReceiver(mBleResultReceiver, BleService.getIntentFilter());
                isBleReceiverRegistered = true;
                if (atemperSevice == null) {
                    Log.e(TAG, "连接成功   ，" + "但GattService服务还未读取到");
                } else {
                    mCharacteristic = atemperSevice.getCharacteristic(uuids);
                    mBle.requestIndication(mDeviceAddress, mCharacteristic);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The alarm is stopped before teardown so sound and vibration do not outlive the screen.
     * Pending Volley requests tagged with this activity are cancelled, and the device is
     * disconnected last.
     */
    @Override
    protected void onDestroy() {
        stopAlarm();
        if (adult_id != null && !adult_id.equals("")) {
            unregisterReceiver(myAlarmSoundBroadCast);
        }
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
        if (isBleReceiverRegistered) {
            unregisterReceiver(mBleResultReceiver);
            isBleReceiverRegistered = false;
        }
        if (!StringUtils.isEmpty(mDeviceAddress)) {
            if (mBle != null) {
                mBle.disconnect(mDeviceAddress);
                // Clearing the flag means that the disconnect broadcast arriving later does not
                // trigger a reconnect attempt.
                isReconnectFlag = false;
                mDeviceAddress = "";
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (mBle != null && !mBle.adapterEnabled()) {
            // 没有蓝牙
        }
    }

    /**
     * Binds every view and click listener. The alarm text block starts hidden, and the main text
     * starts with the connect prompt.
     */
    private void initView() {
        layout_header = (RelativeLayout) findViewById(R.id.head_layout);
        mButton = (RelativeLayout) findViewById(R.id.connected_devices);
        mTmpTextView = (TextView) findViewById(R.id.msg_tmp);
        mButton.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.title);
        mTitleText.setText(R.string.temp_check);
        mBackButton = (Button) findViewById(R.id.button_back);
        mBackButton.setOnClickListener(this);
        mTipLayout = (RelativeLayout) findViewById(R.id.tips);
        mMsgText = (TextView) findViewById(R.id.msg_txt);

        mNoteTextView = (TextView) findViewById(R.id.note);

        mExplainLayout = (RelativeLayout) findViewById(R.id.explain);

        iv_circle = (ImageView) findViewById(R.id.imageView_thermometer_circle);

        mDisconnectButton = (Button) findViewById(R.id.disconnect_btn);
        mDisconnectButton.setOnClickListener(this);

        layout_alarmInfo = (RelativeLayout) findViewById(R.id.layout_temper_info);
        layout_alarmInfo.setVisibility(View.GONE);
        tv_temper_info1 = (TextView) findViewById(R.id.textView_temper_info1);
        tv_temper_info2 = (TextView) findViewById(R.id.textView_temper_info2);

        layout_user = (RelativeLayout) findViewById(R.id.layout_user);
        layout_user.setOnClickListener(this);

        btn_history = (Button) findViewById(R.id.button_history);
        btn_history.setOnClickListener(this);

        tv_user = (TextView) findViewById(R.id.textView_user);

        layout_alarm = (LinearLayout) findViewById(R.id.layout_alarm);
        layout_alarm.setOnClickListener(this);

        mTmpTextView.setText(R.string.connected_devices);

    }

    /**
     * Back disconnects and also clears the app-wide address, so other screens no longer treat the
     * device as connected.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.button_back:
                MobclickAgent.onEvent(this,
                        getString(R.string.MainLocationAMapActivity_back)
                );
                if (!StringUtils.isEmpty(mDeviceAddress)) {
                    mBle.disconnect(mDeviceAddress);
                    isReconnectFlag = false;
                    mDeviceAddress = "";
                    mWeCareApp.mDeviceBluetoothAddress = "";
                }
                finish();
                break;
            case R.id.disconnect_btn:
                // Disconnecting needs confirmation; the actual disconnect happens in the dialog's
                // confirm button.
                if (mDeviceAddress != null) {
                    showOperationBleDialog(R.string.warm_prompt, getString(R.string.disconnet_text));
                }
                break;
            case R.id.layout_alarm:
                Intent intent_alarm = new Intent(this,
                        ThermometerAlarmActivity.class);
                startActivity(intent_alarm);
                break;
            case R.id.connected_devices:
                // The scan screen opens only when nothing is connected, and its result comes back
                // under REQUEST_ENABLE_BT.
                if (StringUtils.isEmpty(mDeviceAddress)) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(BluetoothTempActivity.this,
                            DeviceScanActivity.class);
                    startActivityForResult(intent, REQUEST_ENABLE_BT);
                }
                break;
            case R.id.layout_user:
                Intent intent_member = new Intent(this,
                        SelMemberActivity.class);
                startActivityForResult(intent_member, activity_select_user);
                break;
            case R.id.button_history:
                Intent intent_History = new Intent(this,
                        ThermometerHistoryActivity.class);
                startActivity(intent_History);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the member picker with the same request code as the member row, so the answer goes
     * through the member branch of onActivityResult before the base behaviour runs.
     */
    @Override
    public void doOperationDialog() {
        Intent intent_member = new Intent(this, SelMemberActivity.class);
        startActivityForResult(intent_member, activity_select_user);
        super.doOperationDialog();
    }

    /**
     * Handles the scan result, which starts a connection, and the member picker result, which may
     * drop an existing connection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "hello:onactivity result " + requestCode);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (data == null) {
                    Log.e(TAG, "hello:连接成功被干掉");
                } else {
                    // Resetting the normal timestamp at connect means the first fever readings
                    // cannot raise the alarm until 60 s have passed.
                    lastNormalTime = System.currentTimeMillis();
                    if (resultCode == RESULT_OK) {

                        // Connection progress after this arrives through mBleResultReceiver, and
                        // isReconnectFlag allows it to retry.
                        mDeviceAddress = data.getStringExtra("deviceAddress");
                        isReconnectFlag = true;
                        mDisconnectButton.setVisibility(View.VISIBLE);
                        mTmpTextView.setText(R.string.loading_data);
                        tv_temper_info1.setVisibility(View.VISIBLE);
                        tv_temper_info2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case activity_select_user:
                // SelMemberActivity signals a choice by returning 101 as its result code; any
                // other result leaves the member unchanged.
                if (resultCode == activity_select_user) {
                    String name = data.getStringExtra("name");
                    int id = data.getIntExtra("userid", 0);
                    String id_ = "";
                    // A missing or zero "userid" extra becomes "" (no member), while for example 7
                    // becomes "7".
                    if (id == 0) {
                        id_ = "";
                    } else {
                        id_ = id + "";
                    }
                    // Switching from one member to a different one drops the connection and the
                    // alarm, so readings are not stored under the wrong member. Picking a member
                    // when none was set keeps the link.
                    if (!id_.equals(userId) && !userId.equals("")) {
                        disConnectBle();
                        isReconnectFlag = false;
                        mDeviceAddress = "";
                        stopAlarm();
                        showRemindUnchoiceDialog(R.string.warm_prompt, R.string.thermometer_users_select_info);
                    }
                    // Keys carry the account id, so each account on the device keeps its own
                    // selected member.
                    mSetupData.save("thermometer_userId_" + adult_id, id_);
                    userId = id_;
                    tv_user.setText(name);
                    mSetupData.save("thermometer_userName_" + adult_id, name);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Confirm disconnects the device, clears the address locally and app-wide, stops the alarm and
     * countdown and resets the texts. Cancel only closes the dialog.
     */
    public void showOperationBleDialog(int title_resid,
                                       String context) {

        View view = LayoutInflater.from(this).inflate(R.layout.ble_disconnect_dialog, null, false);
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        // The user must press one of the two buttons, because tapping outside does not dismiss the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title_resid);

        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        summaryView.setText(context);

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
                System.out.println("mdeviceAddress" + mDeviceAddress);
                System.out.println("mble " + (mBle == null));
                mBle.disconnect(mDeviceAddress);
                isReconnectFlag = false;
                mDeviceAddress = "";
                stopAlarm();
                mWeCareApp.mDeviceBluetoothAddress = "";
                mTipLayout.setVisibility(View.GONE);
                mDisconnectButton.setVisibility(View.GONE);
                mTmpTextView.setText(R.string.connected_devices);
                tv_temper_info1.setVisibility(View.INVISIBLE);
                tv_temper_info2.setVisibility(View.INVISIBLE);
                timeCount.cancel();
                dialog.cancel();
            }
        });

    }

    /**
     * Disconnects only when an address is set, but always clears the app-wide address and resets
     * the UI. Callers clear mDeviceAddress and isReconnectFlag themselves.
     */
    private void disConnectBle() {

        if (mDeviceAddress != null
                && !mDeviceAddress.equals("")) {
            mBle.disconnect(mDeviceAddress);
        }
        mWeCareApp.mDeviceBluetoothAddress = "";
        mTipLayout.setVisibility(View.GONE);
        mDisconnectButton.setVisibility(View.GONE);
        mTmpTextView.setText(R.string.connected_devices);
        tv_temper_info1.setVisibility(View.INVISIBLE);
        tv_temper_info2.setVisibility(View.INVISIBLE);

    }

    /**
     * Same dialog layout as showOperationBleDialog, but both buttons only close it.
     */
    public void showChangeDialog(int title_resid,
                                 String context) {

        View view = LayoutInflater.from(this).inflate(R.layout.ble_disconnect_dialog, null, false);
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title_resid);

        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        summaryView.setText(context);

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
                dialog.cancel();
            }
        });

    }

    /**
     * Switches the message, note and temperature texts to the fever colour and shows the note.
     */
    private void setStyle() {
        mMsgText.setText(R.string.fever);
        mNoteTextView.setVisibility(View.VISIBLE);
        mMsgText.setTextColor(getResources().getColor(R.color.temp_fever));
        mNoteTextView.setTextColor(getResources().getColor(R.color.temp_fever));
        mTmpTextView.setTextColor(getResources().getColor(R.color.temp_fever));

    }


    /**
     * Allows the receiver to reconnect automatically. It is cleared whenever the user or the code
     * ends the link on purpose, and set again by a new scan result or service discovery.
     */
    private boolean isReconnectFlag = true;

    /**
     * Counts reconnect attempts since the last service discovery. Attempts happen while it is 0, 1
     * or 2, so at most three tries are made; at 3 the receiver gives up and disconnects.
     */
    private int reCount = 0;

    // 体温计蓝牙相关
    private final BroadcastReceiver mBleResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(TAG, " ble_gatt onconnect  broadcast " + intent.getAction() + "  recount" + reCount + " " + isReconnectFlag);
            Bundle extras = intent.getExtras();
            String uuid = extras.getString("UUID");

            // Broadcasts carrying another characteristic's UUID are ignored. Connection events
            // have no UUID extra and pass through.
            if (uuid != null && !mCharacteristic.getUuid().toString().equals(uuid)) {
                Log.e(TAG, "uuid error : " + (uuid != null) + ": " + (!mCharacteristic.getUuid().toString().equals(uuid)));
                return;
            }

            String action = intent.getAction();
            if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
                Log.w(TAG, "ble_gatt  disconnect" + mDeviceAddress + "  " + reCount + " " + isReconnectFlag);
                stopAlarm();
                // With reCount 0 the reconnect is requested at once and the count becomes 1. After
                // the third failure, reCount is 3 and the else branch gives up.
                if (reCount <= 2 && !mDeviceAddress.equals("")) {
                    if (isReconnectFlag) {
                        mBle.requestConnect(mDeviceAddress);
                        mTmpTextView.setText(R.string.reconnect);
                        tv_temper_info1.setVisibility(View.INVISIBLE);
                        tv_temper_info2.setVisibility(View.INVISIBLE);
                        reCount++;
                    }
                } else {
                    disConnectBle();
                    mDeviceAddress = "";
                }
            } else if ("com.xtremeprog.sdk.ble.request_failed".equals(action)) {
                Log.w(TAG, "ble_gatt  connect fail " + mDeviceAddress + "  " + reCount + " " + isReconnectFlag);

                if (reCount <= 2 && !mDeviceAddress.equals("")) {
                    if (isReconnectFlag) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mBle.requestConnect(mDeviceAddress);

                            }
                        }, 200);

                        mTmpTextView.setText(R.string.reconnect);
                        tv_temper_info1.setVisibility(View.INVISIBLE);
                        tv_temper_info2.setVisibility(View.INVISIBLE);
                        reCount++;
                    }

                } else {
                    disConnectBle();
                    mDeviceAddress = "";
                }

            } else if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
                Log.w(TAG, "ble_gatt  connect");
                mTmpTextView.setText(R.string.loading_data);
                tv_temper_info1.setVisibility(View.VISIBLE);
                tv_temper_info2.setVisibility(View.VISIBLE);
            } else if ("com.xtremeprog.sdk.ble.characteristic_read".equals(action) || "com.xtremeprog.sdk.ble.characteristic_changed".equals(action)) {
                byte[] val = extras.getByteArray("VALUE");
                // Bytes 1 and 2 form an unsigned little-endian value in hundredths of a degree,
                // and byte 0 is skipped. For example, bytes 116 and 14 give 14*256+116 = 3700,
                // shown as "37.0℃".
                int b1 = val[1] & 0xff;
                int b2 = val[2] & 0xff;
                int c2 = (b2 << 8 | b1) & 0xffffff;
                mTmpTextView.setText(c2 / 100.0 + "℃");
                double tmp = c2 / 100.0;
                firstTmp = tmp;
                mTmpTextView.setText(c2 / 100.0 + "℃");
                // The whole raw packet, converted by Myhex.buffer2String and not the decoded
                // number, is what saveTemper uploads.
                String temper = Myhex.buffer2String(val);
                // 每分钟最多上传一次
                if (System.currentTimeMillis() - lastTime > 60 * 1000) {
                    // lastTime starts at 0, so the first reading after start is always uploaded.
                    lastTime = System.currentTimeMillis();
                    saveTemper(temper.trim(), userId);
                }

                // Example with a threshold of 37.5: a normal reading at t=0 followed by fever
                // readings every 5 s starts the alarm at the reading at t=60 s. Each later fever
                // reading calls startAlarm again.
                if (tmp >= alarmTemper) {
                    lastFeverTime = System.currentTimeMillis();

                    if (System.currentTimeMillis() - lastNormalTime >= 60 * 1000) {
                        startAlarm();
                    }

                } else {
                    // Normal readings move lastNormalTime forward, and the alarm stops only once
                    // 60 s have passed since the last fever reading.
                    lastNormalTime = System.currentTimeMillis();
                    if (System.currentTimeMillis() - lastFeverTime >= 60 * 1000) {
                        stopAlarm();
                    }
                }
            } else if ("com.xtremeprog.sdk.ble.characteristic_notification".equals(action)) {
                Toast.makeText(BluetoothTempActivity.this, R.string.bluetooth_notification_state_changed, Toast.LENGTH_SHORT).show();
            } else if ("com.xtremeprog.sdk.ble.characteristic_indication".equals(action)) {
                Toast.makeText(BluetoothTempActivity.this, R.string.bluetooth_indication_state_changed, Toast.LENGTH_SHORT).show();
            } else if ("com.xtremeprog.sdk.ble.characteristic_write".equals(action)) {
                Toast.makeText(BluetoothTempActivity.this, "Write success!", Toast.LENGTH_SHORT).show();
            } else if ("com.xtremeprog.sdk.ble.service_discovered".equals(action)) {
                Log.v(TAG, "ble_service  discoverd");
                reCount = 0;
                isReconnectFlag = true;
                lastNormalTime = System.currentTimeMillis();

                BleGattService atemperSevice = mBle.getService(mDeviceAddress,
                        uid);
                if (atemperSevice != null) {
                    mCharacteristic = atemperSevice.getCharacteristic(uuids);
                    mBle.requestIndication(mDeviceAddress, mCharacteristic);
                }
            }
        }
    };

    /**
     * A first back press disconnects and closes the screen. Other listed keys only silence an
     * active alarm and set both timestamps to now, so it returns only after another 60 s of fever
     * readings.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 断开连接并退出
            if (!StringUtils.isEmpty(mDeviceAddress)) {
                mBle.disconnect(mDeviceAddress);
                isReconnectFlag = false;
                mDeviceAddress = "";
                mWeCareApp.mDeviceBluetoothAddress = "";
            }
            finish();
        } else {
            switch (keyCode) {
                //android没什么能截断的  所有按键都提供了底层的处理
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_HOME:
                // Back arrives here only as a repeated press, because the first press is handled
                // above.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_MENU:

                    if (isAlarm) {
                        stopAlarm();
                        lastFeverTime = System.currentTimeMillis();
                        lastNormalTime = System.currentTimeMillis();
                    }
                    break;
                default:
                    break;
            }
            // Keys other than a first back press still get the platform's default handling.
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;

    }

    /**
     * Rarely reached, because onKeyDown handles the back key itself.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Stores one fixed string under "username"; onRestoreInstanceState below only logs.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "HELLO：当Activity被销毁的时候，不是用户主动按back销毁，例如按了home键");

        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("username", "initphp");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "HELLO:如果应用进程被系统咔嚓，则再次打开应用的时候会进入");
    }


    /**
     * The UI reset goes through the handler, so this can run from the test thread. Sound is
     * stopped before isAlarm is cleared because stopAlarmSound acts only while isAlarm is true.
     */
    private void stopAlarm() {
        handler.sendEmptyMessage(handler_alarm_stop);

        Log.d(TAG, "stop Alarm ");
        stopAlarmSound();
        stopAlarmVib();
        isAlarm = false;
    }

    /**
     * Releasing the player and nulling it makes the next playSound build a fresh one.
     */
    private void stopAlarmSound() {
        if (isAlarm && mp != null && mp.isPlaying()) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    private void stopAlarmVib() {
        TipHelper.cancel(this);
    }

    /**
     * Sound and vibration are requested on every qualifying reading. The visual alarm and the
     * bring-to-front step run only on the change from not alarming to alarming, and only if sound
     * or vibration is enabled.
     */
    private void startAlarm() {
        boolean isSound = mSetupData.readBoolean("thermometer_alarm_sound", true);
        boolean isVibrative = mSetupData.readBoolean("thermometer_alarm_vibrative", true);
        if (isSound) {
            playSound(R.raw.beep);
        }
        if (isVibrative) {
            TipHelper.Vibrate(this, new long[]{1000, 500, 1000, 500}, true);
        }
        if (!isAlarm ) {
            isAlarm = true;

            Log.d(TAG, "开始报警  " + isSound + " " + isVibrative);
            if (isSound || isVibrative) {
                handler.sendEmptyMessage(handler_alarm_start);
                // When this activity is not on top of the app's task, it is relaunched with
                // CLEAR_TOP so the alarm is visible.
                if (!isApplicationBroughtToBackground(this)) {
                    Intent intentlaunch = new Intent(this, BluetoothTempActivity.class);
                    intentlaunch.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentlaunch.setComponent(new ComponentName(this, BluetoothTempActivity.class));
                    intentlaunch.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intentlaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentlaunch);
                }

            }

        }
    }


    /**
     * Scans up to 100 running tasks and stops at the first one whose top activity belongs to this
     * package. If that top activity is another class, the task is moved to the front and false is
     * returned; true only when the given context's class is on top. No matching task also gives
     * false.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        boolean isIn = false;

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);

        if (!tasks.isEmpty()) {
            // 找到本应用所在的任务，不在最前则移到前台
            for (ActivityManager.RunningTaskInfo task : tasks) {
                Log.v("tag", "task list.size  " + tasks.size() + " " + task.topActivity.getClassName());

                ComponentName topActivity = task.topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    if (!topActivity.getClassName().equals(context.getClass().getName())) {
                        am.moveTaskToFront(task.id, 0);
                    } else {
                        isIn = true;
                    }
                    break;
                }
            }
        }

        return isIn;
    }

    /**
     * Broadcasts a music pause command first, then loops the default ringtone. Any setup exception
     * releases the player and leaves mp null, so a later call tries again.
     */
    public void playSound(int sound) {
        Intent i = new Intent();
        i.setAction("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        sendBroadcast(i);

        if (mp == null) {
            mp = new MediaPlayer();
            try {
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                mp.setLooping(true);
                mp.setDataSource(this, alert);
                mp.prepare();
                mp.start();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            } catch (SecurityException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            }

        }
        // A player that exists but is not playing is prepared and started again.
        if (mp != null && !mp.isPlaying()) {
            try {
                mp.prepare();
                mp.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads only when both ids are set, the packet string is not empty and
     * HttpUtils.getConnectedType does not return -1. The post runs on the app's shared executor,
     * not on the main thread.
     */
    private void saveTemper(String c2, String userId) {

        if (adult_id.equals("") || userId.equals("")) {
            Log.e(TAG, "data is empty : adult_id" + adult_id + "  userId=" + userId);
            return;
        }

        if (!c2.equals("") && HttpUtils.getConnectedType(getApplicationContext()) != -1) {
            try {
                JSONObject json = new JSONObject();
                json.put("adultId", adult_id);
                json.put("userId", userId);
                json.put("tempData", c2);


                new SaveTemperAsyncTask(this).executeOnExecutor(mWeCareApp.exec, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the JSON to the save URL in the background. The "state" field is read and then
     * dropped, and null is returned, so onPostExecute always receives null.
     */
    class SaveTemperAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
        private Context mContext;

        public SaveTemperAsyncTask(Context mContent) {
            super();
            this.mContext = mContent;
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject reJson = HttpUtils.postUrlEncodedFormEntityJson(
                    mContext,
                    UrlInterface.URL_THERMOMETER_SAVE,
                    params[0]);
            try {
                if (reJson != null) {
                    reJson.getInt("state");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Volley error callback; it only logs, and onDestroy cancels requests tagged with this
     * activity.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("tag", "onErrorResponse error:" + error);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("tag", "onResponse:");
    }

    /**
     * Time of the last upload, compared with the current time to allow at most one upload per 60
     * s.
     */
    private long lastTime = 0;

    /**
     * Handles alarm control from other screens and from system events, and stays registered from
     * onCreate until onDestroy.
     */
    private BroadcastReceiver myAlarmSoundBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(THERMOMETER_SOUND_ACTION)) {

                // Only the sound stops here, and isAlarm stays true. The visual alarm is cleared
                // only when vibration is disabled in settings, since otherwise vibration is still
                // running.
                stopAlarmSound();
                if (!mSetupData.readBoolean("thermometer_alarm_vibrative", true)) {
                    handler.sendEmptyMessage(handler_alarm_stop);
                }

            } else if (intent.getAction().equals(THERMOMETER_VIBTRA_ACTION)) {
                // Mirror of the sound branch: the circle resets only when sound is disabled in
                // settings.
                stopAlarmVib();
                if (!mSetupData.readBoolean("thermometer_alarm_sound", true)) {
                    handler.sendEmptyMessage(handler_alarm_stop);
                }
            } else if (intent.getAction().equals(THERMOMETER_TEMPER_ACTION)) {
                // A missing extra falls back to 37.5. The value is not saved here, so the next
                // onResume replaces it with the stored setting.
                float d = intent.getFloatExtra("temper", 37.5f);
                Log.i(TAG, "广播 修改报警温度  " + d);
                alarmTemper = d;
            } else if (intent.getAction().equals(THERMOMETER_USER_DELETE_ACTION)) {
                if (intent.hasExtra("userId")) {
                    String delete_userId = intent.getStringExtra("userId");
                    Log.i(TAG, "广播 删除用户报警温度  " + delete_userId);
                    // Only the currently selected member matters; deleting another member leaves
                    // the connection alone.
                    if (delete_userId.equals(userId)) {
                        disConnectBle();
                        stopAlarm();
                        mDeviceAddress = "";
                        userId = "";
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String SYSTEM_DIALOG_REASON_KEY = "reason";
                final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only the home-key reason silences the alarm. Other reasons for closing system
                // dialogs are ignored.
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // home key处理点
                    if (isAlarm) {
                        stopAlarm();
                        lastFeverTime = System.currentTimeMillis();
                        lastNormalTime = System.currentTimeMillis();
                    }


                }
            } else {
                // Screen on or off lands here and silences the alarm, moving both timestamps so it
                // does not restart for another 60 s of fever.
                if (isAlarm) {
                    stopAlarm();
                    lastFeverTime = System.currentTimeMillis();
                    lastNormalTime = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * When the 60 s run out, fever styling is applied if the latest reading is at least 37.5. This
     * is a fixed value, not alarmTemper. Ticks only log.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            Log.d("Care", "执行完毕");

            if (firstTmp < 37.5) {

            } else {
                setStyle();
            }
            timeCount.cancel();

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            Log.d("Care", "执行了" + millisUntilFinished / 1000 + "秒");

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
