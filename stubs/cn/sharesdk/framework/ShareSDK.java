/*
 * Stand-in for ShareSDK (third-party sign-in and sharing, not served by any registry; sign-in services are not
 * rebuilt). It keeps one Platform per name. A platform signs in only with the account that a run or a test gave it
 * through setAccount (what the user would type into the platform's own sign-in page); it never invents a user.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	/** The account the platform's sign-in page would hand over (null: sign-in fails). */
	public static void setAccount(String name, String userId, String userName) {
		getPlatform(null, name).account = userId == null ? null : new PlatformDb(userId, userName);
	}
}
