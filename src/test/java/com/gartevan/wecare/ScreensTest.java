package com.gartevan.wecare;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Every screen of the manifest opens with the resources it uses, for a parent with a bound watch. */
public class ScreensTest extends AppTest {

	@Test
	public void everyScreenOpens() throws Exception {
		JSONObject account = loggedIn("parent", "secret1");
		boundWatch(account, "1", "w08");
		ActivityInfo[] activities = context().getPackageManager()
				.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
			} catch (Throwable e) {
				Throwable root = e;
				while (root.getCause() != null) root = root.getCause();
				failed.add(info.name + ": " + root);
			}
		}
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}
}
