package com.gartevan.wecare.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.gartevan.wecare.sms.SMSObserver;

/**
 * Locating by SMS while the watch or the phone is offline: the map sends "location:<adult_id>" to the watch, and
 * this service watches the SMS store so that SMSObserver reads the watch's reply and hands the position on.
 */
public class SMSService extends Service {
	private SMSObserver smsObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		smsObserver = new SMSObserver(getApplicationContext(), getContentResolver(), new Handler());
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
