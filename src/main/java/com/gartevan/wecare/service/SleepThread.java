/*
 * Waits on its own thread for the given delay, then, if a context was given, sends one broadcast
 * with the messageservice action whose extra is chosen by the operation code: point_type 1 for
 * operation 1, action_type 6 for operation 6.
 */
package com.gartevan.wecare.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SleepThread extends Thread {

	private long time = 1000l;

	private int operation = 0;

	private Context context;

	public SleepThread() {

	}

	public SleepThread(Context context, long time, int operation) {
		this.context = context;
		this.time = time;
		this.operation = operation;
	}

	@Override
	public void run() {
		super.run();
		// Delays under one second skip both the sleep and the broadcast, and any other operation
		// code sleeps but sends nothing.
		if (time >= 1000) {
			try {
				Thread.sleep(time);
				if (context != null) {
					Intent intent = new Intent();
					switch (operation) {
					case 1:
						intent.setAction("com.gartevan.wecare.service.messageservice");
						intent.putExtra("point_type", 1);
						context.sendBroadcast(intent);
						break;
					case 6:
						intent.setAction("com.gartevan.wecare.service.messageservice");
						intent.putExtra("action_type", 6);
						context.sendBroadcast(intent);
						break;
					}
				}
			} catch (InterruptedException e) {
				Log.e("tag", "InterruptedException ", e);
			}
		}
	}
}
