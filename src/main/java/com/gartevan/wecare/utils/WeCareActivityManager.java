package com.gartevan.wecare.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the app's open screens, so that logout and exit can close them all.
 */
public class WeCareActivityManager {
	private static WeCareActivityManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	public static synchronized WeCareActivityManager getWeCareActivityManager() {
		if (instance == null) {
			instance = new WeCareActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Finishes the screen and takes it off the stack. */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Takes a screen that is being destroyed off the stack. */
	public void removeStackActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes every screen but those of the given class (all of them when it is null). */
	public void popAllActivityExceptOne(Class<? extends Activity> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (cls == null || !cls.equals(activity.getClass())) {
				popActivity(activity);
			}
		}
	}
}
