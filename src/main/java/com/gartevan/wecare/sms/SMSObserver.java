/*
 * Watches the SMS store and, on each change, takes the newest unread inbox text. If its body is
 * "location:" followed by eight comma-separated fields, and the sender matches the stored number
 * of the watch named in the first field, the fields are rebuilt as JSON and passed to the message
 * service. The text is then deleted. The static sentTime and oldSms keep the last forwarded time
 * and JSON across all instances, so a repeated report is deleted but not sent again. Delivery is a
 * broadcast when MessageService is running, otherwise a start of that service with the same
 * intent.
 */
package com.gartevan.wecare.sms;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.gartevan.wecare.database.SQLTerminalImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.service.MessageService;
import com.gartevan.wecare.umeng.WecareMessageHandler;
import com.gartevan.wecare.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SMSObserver extends ContentObserver {
	private ContentResolver mContentResolver;

	private Context mContext;

	/**
	 * Position time of the last forwarded report, shared by all observers; 0 means nothing has
	 * been sent yet.
	 */
	public static long sentTime = 0;
	
	/**
	 * JSON of the last forwarded report, compared with each new one so that identical content is
	 * not sent twice.
	 */
	public static String oldSms = null;

	public SMSObserver(Context context, ContentResolver cr, Handler handler) {
		super(handler);
		mContext = context;
		mContentResolver = cr;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		watchNewInboxSMS();
	}

	public void watchNewInboxSMS() {
		Uri uri = Uri.parse("content://sms/inbox");// 收件箱
		String projection[] = new String[] { "_id", "address", "person",
				"body", "date", "read" };
		String selection = "read = ?";// 条件语句字符串
		String selectionArgs[] = new String[] { "0" };// 参数数组，必须和前面的语句中"?"的数量相同,按照先后顺序-----0 是未读短信
		String sortOrder = "date desc";
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(uri, projection, selection,
					selectionArgs, sortOrder);
			if (cursor != null) {
				// Only the first row, the newest unread text by date, is looked at; older unread
				// texts are left alone.
				if (cursor.moveToFirst()) {
					// 取得信息的详细信息
					String body = cursor.getString(cursor
							.getColumnIndex("body"));
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					if (body != null && body.length() > 0) {
						// The split must give exactly two parts, so any extra colon in the body,
						// for example inside the place memo, makes the text be ignored.
						String[] sms = body.split(":");
						if (sms.length == 2) {
							if (mContext != null) {
								if ("location".equals(sms[0])) {
									String[] loc = sms[1].split(",");
									if (loc.length == 8 && fromWatch(mContext, loc[0],
											cursor.getString(cursor.getColumnIndex("address")))) {// 正确格式
										JSONObject json = new JSONObject();
										try {
											json.put("childId", loc[0]);
											json.put("power_measure", loc[1] + "%");
											json.put("signal_value", loc[2]);
											json.put("postion_type", loc[3]);
											json.put("latitude", loc[4]);
											json.put("longitude", loc[5]);
											json.put("postion_time", loc[6]);
											json.put("place_memo", loc[7]);

											String content = json.toString();
											long datetime = 0;
											// When the seventh field is not numeric, the store's
											// date column replaces it, both for the duplicate
											// check and in the JSON that is sent.
											if (Tools.isNumeric(loc[6])) {
												datetime = Long
														.parseLong(loc[6]);
											}else{
												int date_sent = cursor
														.getColumnIndex("date");
												String s = cursor
														.getString(date_sent);
												datetime = Long.parseLong(s);
												json.put("postion_time", datetime+"");
												content = json.toString();
											}

											// Both tests must pass: with sentTime 1700, a report
											// timed 1700 is skipped, and a report timed 1800 whose
											// JSON equals oldSms is also skipped. The text is
											// deleted afterwards either way.
											if ((sentTime != datetime || sentTime == 0)&&!content.equals(oldSms)) {
												sentTime = datetime;
												oldSms = content;
												senMessage(mContext, content);
											}
											// 删除该短信
											mContentResolver.delete(
													Uri.parse("content://sms"),
													"_id=" + id, null);
										} catch (JSONException e) {
											Log.e("tag", "SMSObserver JSONException ",e);
										}
									}
								}
							}
						}
					}
					cursor.close();
				}
			}
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {

				}
		}
	}
	
	/** Only the watch that a location text names, sending from its own stored number, is believed. */
	public static boolean fromWatch(Context context, String childId, String address) {
		Terminal terminal = new SQLTerminalImpl(context).findTerminal(childId);
		// The stored terminal number and the sender address are compared with PhoneNumberUtils
		// rather than with plain string equality.
		return terminal != null && PhoneNumberUtils.compare(terminal.getTerminal_number(), address);
	}

	private void senMessage(Context context,String content){
		Log.e("tag", "SMSObserver content= "+content);
		Intent intent = new Intent();
		intent.setAction(WecareMessageHandler.ACTION_MESSAGE);
		// The title is always "1"; only the content differs between reports.
		String title = String.valueOf(1);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// A running MessageService gets a broadcast with the push-message action. Otherwise the
		// intent is made explicit and starts the service, so the content arrives either way.
		if (Tools.isServiceRunning(context.getApplicationContext(), "com.gartevan.wecare.service.MessageService")) {
			context.sendBroadcast(intent);
		} else {
			intent.setClass(context, MessageService.class);
			context.startService(intent);
		}
	}
}
