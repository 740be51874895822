/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. The map and its key check are a
 * service of the maker, so they are not rebuilt: initialising only keeps the application context, from which the
 * stand-in reads marker images; no key error is ever broadcast.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
