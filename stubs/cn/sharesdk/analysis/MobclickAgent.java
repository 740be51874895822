/*
 * Stand-in for ShareSDK's analytics MobclickAgent (not served): hands events on to Umeng's served MobclickAgent.
 */
package cn.sharesdk.analysis;

import android.content.Context;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
		com.umeng.analytics.MobclickAgent.onEvent(context, eventId);
	}
}
