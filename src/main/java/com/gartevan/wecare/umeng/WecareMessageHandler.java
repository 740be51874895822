/*
 * Receives push messages through the Umeng library. Each callback logs the message's title, custom
 * and text fields and keeps the library's default handling. Custom messages are also forwarded
 * with those three fields to the message service through AppUtils. The action constants name
 * broadcasts used by other classes, and SMSObserver reuses ACTION_MESSAGE for location texts.
 */
package com.gartevan.wecare.umeng;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.gartevan.wecare.utils.AppUtils;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class WecareMessageHandler extends UmengMessageHandler {

	public final static String ACTION_MESSAGE = "org.agoo.android.intent.action.RECEIVE";
	public final static String ACTION_REGISTER = "com.gartevan.wecare.um.register";
	public final static String ACTION_UNREGISTER = "com.gartevan.wecare.um.unregister";
	public static boolean receiver = true;
	private final String TAG = WecareMessageHandler.class.getSimpleName();

	@Override
	public void dealWithCustomMessage(Context context, UMessage msg) {
		super.dealWithCustomMessage(context, msg);
		Log.i(TAG, "dealWithCustomMessage title=" + msg.title);
		Log.i(TAG, "\t\t\t\t\t\t\tcustom=" + msg.custom);
		Log.i(TAG, "\t\t\t\t\t\t\ttext=" + msg.text);
		// Only custom messages are forwarded to the message service; notification messages are
		// logged and left to the library.
		AppUtils.sendMessageServiceBroadcast(context.getApplicationContext(), msg.title, msg.text, msg.custom);
	}

	@Override
	public void dealWithNotificationMessage(Context context, UMessage msg) {
		super.dealWithNotificationMessage(context, msg);
		Log.i(TAG, "dealWithNotificationMessage title=" + msg.title);
		Log.i(TAG, "\t\t\t\t\t\t\tcustom=" + msg.custom);
		Log.i(TAG, "\t\t\t\t\t\t\ttext=" + msg.text);
	}

	@Override
	public Notification getNotification(Context context, UMessage msg) {
		Log.i(TAG, "getNotification title=" + msg.title);
		Log.i(TAG, "\t\t\t\t\t\t\tcustom=" + msg.custom);
		Log.i(TAG, "\t\t\t\t\t\t\ttext=" + msg.text);
		// The notification comes unchanged from the library, so this override only adds logging.
		return super.getNotification(context, msg);
	}

	@Override
	public void handleMessage(Context context, UMessage msg) {
		super.handleMessage(context, msg);
		Log.i(TAG, "handleMessage title=" + msg.title);
		Log.i(TAG, "\t\t\t\t\t\t\tcustom=" + msg.custom);
		Log.i(TAG, "\t\t\t\t\t\t\ttext=" + msg.text);
	}
}
