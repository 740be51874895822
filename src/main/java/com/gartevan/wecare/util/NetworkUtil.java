package com.gartevan.wecare.util;

import android.content.Context;

import com.gartevan.wecare.utils.HttpUtils;

public class NetworkUtil {

	/** The connected network's type, -1 when offline. */
	public static int getNetworkType(Context context) {
		return HttpUtils.getConnectedType(context);
	}
}
