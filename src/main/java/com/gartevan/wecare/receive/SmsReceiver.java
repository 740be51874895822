/*
 * Turns incoming SMS location reports into JSON for MessageService. Each PDU is parsed alone. A
 * body of the form location:<six comma-separated fields>, from a sender that SMSObserver.fromWatch
 * accepts, becomes a JSON object. That object is checked against the last forwarded timestamp and
 * text, both kept as statics on SMSObserver, and is then broadcast to the running service or used
 * to start it.
 */
package com.gartevan.wecare.receive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.gartevan.wecare.service.MessageService;
import com.gartevan.wecare.sms.SMSObserver;
import com.gartevan.wecare.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受短信，定位信息广播
 *
 */
@SuppressLint("SimpleDateFormat")
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				SmsMessage mge;
				Object[] pdus = (Object[]) bundle.get("pdus");
				// Each PDU is handled as its own message; a PDU that yields null, or a null
				// context, is skipped.
				for (int i = 0; i < pdus.length; i++) {
					mge = SmsMessage.createFromPdu((byte[]) pdus[i]);
					if (context != null && mge != null) {
						parseSmsMessage(context, mge);
					}
				}
			}
		}
	}

	private void parseSmsMessage(Context mContext, SmsMessage mge) {
		String content = mge.getMessageBody();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long currentTime = mge.getTimestampMillis();
		Date date=new Date(currentTime);
		String sendtime=sdf.format(date);
		if (content != null && content.length() > 0) {
			// The body must split into two parts on ':' and the payload into six on ','; e.g.
			// location:7,80,1,22.5,114.0,home gives childId 7, power 80%, type 1, latitude 22.5,
			// longitude 114.0, memo home.
			String[] splits = content.split(":");
			if (splits.length==2&& null != content) {
				if("location".equals(splits[0])){
					String[] str=splits[1].split(",");
					if(str.length==6 && SMSObserver.fromWatch(mContext, str[0], mge.getOriginatingAddress())){
						JSONObject object = new JSONObject();
						try {
							object.put("childId", str[0]);
							object.put("power_measure",str[1]+"%");
							object.put("postion_type", str[2]);
							object.put("latitude", str[3]);
							object.put("longitude", str[4]);
							object.put("place_memo", str[5]);
							object.put("postion_time", sendtime);
							String smsVal = object.toString();
							// Forwards only when the timestamp differs from the last forwarded one
							// (or none is recorded) and the JSON text differs too, so the same
							// report seen twice goes out once.
							if (SMSObserver.sentTime != currentTime || SMSObserver.sentTime == 0) {
								if (!smsVal.equals(SMSObserver.oldSms)) {
									SMSObserver.sentTime = currentTime;
									SMSObserver.oldSms = smsVal;
									senMessage(mContext,smsVal);
								}
							}
						} catch (JSONException e) {
							Log.e("tag", "SMSObserver JSONException ", e);
						}
					}
				}
			
			}
		}
	}

	/**
	 * 发送信息到 MessageService
	 */
	private void senMessage(Context mContext,String smsVal){
		Log.e("tag", "SmsReceiver content= "+smsVal);
		Intent intent = new Intent();
		intent.setAction("org.agoo.android.intent.action.RECEIVE");
		String title = String.valueOf(1);
		intent.putExtra("title", title);
		intent.putExtra("content", smsVal);
		// A running service gets the intent as a broadcast limited to this app's package;
		// otherwise the same intent, with title "1" and the JSON content, starts MessageService
		// directly.
		boolean isServiceRunning = Tools.isServiceRunning(mContext.getApplicationContext(), "com.gartevan.wecare.service.MessageService");
		if (isServiceRunning) {
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
		} else {
			intent.setClass(mContext, MessageService.class);
			mContext.startService(intent);
		}
	}
}
