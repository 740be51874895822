/*
 * Opens every activity in the manifest in turn after logging in a parent with a bound watch,
 * collecting each failure instead of stopping at the first.
 */
package com.gartevan.wecare;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gartevan.wecare.ApplicationManager.AppMangerBean;
import com.google.gson.Gson;

/**
 * Every screen of the manifest opens with the resources it uses, for a parent with a bound watch; a screen that
 * reads its caller's extras gets them as its caller gives them.
 */
public class ScreensTest extends AppTest {

	/**
	 * Intents keyed by activity class name for the screens that read extras; Gson parses the
	 * lenient JSON with its unquoted keys and single quotes.
	 */
	private static Map<String, Intent> extras() {
		Map<String, Intent> m = new HashMap<String, Intent>();
		m.put("com.gartevan.wecare.AppLock.AppLockMangerActivity", new Intent().putExtra("tag", "MainActivity"));
		m.put("com.gartevan.wecare.ApplicationManager.AppDetailActivity",
				new Intent().putExtra("AppsEntity", new Gson().fromJson(
						"{package_name:'com.game',name:'Game',size:'1024',state:'1',type:'1',valid:'0'}",
						AppMangerBean.AppsEntity.class)));
		m.put("com.gartevan.wecare.TimeSettingActivity", new Intent().putExtra("time", "07:30").putExtra("title", "on"));
		m.put("com.gartevan.wecare.mydevice.SafeBabyDetailActivity", new Intent().putExtra("device_id", "1"));
		return m;
	}

	@Test
	public void everyScreenOpens() throws Exception {
		JSONObject account = loggedIn("parent", "secret1");
		boundWatch(account, "1", "w08");
		ActivityInfo[] activities = context().getPackageManager()
				.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		Map<String, Intent> extras = extras();
		for (ActivityInfo info : activities) {
			try {
				// A screen without an entry gets an empty intent, and setClassName then sets its
				// target.
				Intent intent = extras.containsKey(info.name) ? extras.get(info.name) : new Intent();
				intent.setClassName(context(), info.name);
				// setup() runs create, start and resume, so an error in any of these is caught.
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
			} catch (Throwable e) {
				// Throwable is caught so that linkage and initializer errors also land in the
				// list, and the deepest cause is recorded rather than its wrappers.
				Throwable root = e;
				while (root.getCause() != null) root = root.getCause();
				failed.add(info.name + ": " + root);
			}
		}
		// A single assertion reports every failed screen, one per line.
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}
}
