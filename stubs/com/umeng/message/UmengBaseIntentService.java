/*
 * Stand-in for the Umeng push SDK (see PushAgent): the service the SDK hands each push to (an intent with the
 * message JSON in the extra "body"). Every intent the service is started with is passed to onMessage on the main
 * thread.
 */
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengBaseIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			onMessage(getApplicationContext(), intent);
		}
		return START_NOT_STICKY;
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
