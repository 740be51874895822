/*
 * Fans the system's package-added and package-removed broadcasts out to registered AppListeners.
 * One lazily made instance owns the listener list and a single receiver. The receiver is
 * registered with the application when the first listener arrives and unregistered when the last
 * one leaves, so every register call needs a matching unregister.
 */
package com.gartevan.wecare.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gartevan.wecare.WeCareApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the market screens when an app is installed or removed on this phone. It listens to the system's
 * package broadcasts while at least one listener is registered.
 */
public class AppListenerMgr {
	private static AppListenerMgr instance;
	private final List<AppListener> listeners = new ArrayList<AppListener>();

	public interface AppListener {
		void installApp(String packageName);

		void unInstallApp(String packageName);
	}

	public static synchronized AppListenerMgr getInstance() {
		if (instance == null) {
			instance = new AppListenerMgr();
		}
		return instance;
	}

	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
			// Loops over a copy, so a listener may register or unregister from inside its callback
			// without breaking the loop.
			for (AppListener l : new ArrayList<AppListener>(listeners)) {
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					l.installApp(packageName);
				} else {
					l.unInstallApp(packageName);
				}
			}
		}
	};

	public void registAppListener(AppListener listener) {
		// Adding the same listener twice stores it twice, and it is then called twice for each
		// broadcast.
		if (listeners.isEmpty()) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			WeCareApp.getInstance().registerReceiver(packageReceiver, filter);
		}
		listeners.add(listener);
	}

	public void unRegistAppListener(AppListener listener) {
		// remove returns false for a listener that was never added, so the receiver is left
		// registered in that case.
		if (listeners.remove(listener) && listeners.isEmpty()) {
			WeCareApp.getInstance().unregisterReceiver(packageReceiver);
		}
	}
}
