/*
 * Stand-in for ShareSDK's Platform (see ShareSDK): signs in with the account given to ShareSDK.setAccount and
 * answers the listener on the main thread, as the SDK does after its sign-in page closes.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private PlatformActionListener listener;
	PlatformDb account;
	private PlatformDb db = new PlatformDb(null, null);

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db = new PlatformDb(null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		signIn(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	private void signIn(final int action) {
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (account == null) {
					if (l != null) l.onError(Platform.this, action, new IllegalStateException("sign-in refused"));
					return;
				}
				db = account;
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", account.getUserId());
				res.put("nickname", account.getUserName());
				if (l != null) l.onComplete(Platform.this, action, res);
			}
		});
	}
}
