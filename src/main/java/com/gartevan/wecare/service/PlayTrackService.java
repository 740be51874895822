package com.gartevan.wecare.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.gartevan.wecare.map.LocusMapActivity;

/**
 * Plays a track back: every "speed" ms it broadcasts LocusMapActivity.ACTION_PLAYTRACK with the "index" of the
 * point reached, from the given index on, until the last of "amount" points. While mbStop is set it waits; a new
 * start or a control broadcast (action com.gartevan.wecare.service.playtrack) with the same extras goes on from
 * its index.
 */
public class PlayTrackService extends Service {
	public static final String ACTION_CONTROL = "com.gartevan.wecare.service.playtrack";
	public static boolean mbStop = false;

	private final Handler handler = new Handler();
	private int speed = 2000;
	private int index = 0;
	private int amount = 0;

	private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			play(intent);
		}
	};

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (mbStop) {
				return;
			}
			Intent intent = new Intent(LocusMapActivity.ACTION_PLAYTRACK);
			intent.putExtra("index", index);
			sendBroadcast(intent);
			if (index < 0 || index >= amount - 1) {
				stopSelf();
			} else {
				index++;
				handler.postDelayed(this, speed);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(controlReceiver, new IntentFilter(ACTION_CONTROL));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			play(intent);
		}
		return START_NOT_STICKY;
	}

	private void play(Intent intent) {
		speed = intent.getIntExtra("speed", speed);
		index = intent.getIntExtra("index", index);
		amount = intent.getIntExtra("amount", amount);
		handler.removeCallbacks(step);
		handler.post(step);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(step);
		unregisterReceiver(controlReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
