/*
 * Checks the account screen against the test server: it shows the stored phone number and name,
 * and its support, help and feedback items open WebActivity on pages the server actually serves.
 */
package com.gartevan.wecare.telephone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.telephone.help.WebActivity;
import com.gartevan.wecare.telephone.user.HeadUserActivity;
import com.gartevan.wecare.watch.WatchTest;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

public class HeadUserActivityTest extends WatchTest {

	@Test
	public void showsTheAccountAndOpensItsHelpPage() throws Exception {
		// The number is put into the stored account before the screen loads, so its appearance in
		// the phone field marks the load as done.
		account.put("adultNumber", "13700000000");
		HeadUserActivity user = open(HeadUserActivity.class, null);
		TextView phone = user.findViewById(R.id.phone_tv);
		idleUntil(() -> phone.getText().toString().contains("13700000000"));
		assertEquals("姓名：13800000000", ((TextView) user.findViewById(R.id.name_tv)).getText().toString());

		user.findViewById(R.id.help_layout).performClick();
		Intent help = shadowOf(user).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
		WebActivity page = open(WebActivity.class, help);
		// The WebView is the second child of the activity's root layout, and its last loaded url
		// is the page the item pointed to.
		ViewGroup screen = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(server.url() + "file/html/explanation.html", shadowOf((WebView) screen.getChildAt(1)).getLastLoadedUrl());
	}

	@Test
	public void theHeadersSupportHelpAndFeedbackPagesAreServed() throws Exception {
		HeadUserActivity user = open(HeadUserActivity.class, null);
		for (int item : new int[] { R.id.support_layout, R.id.help_layout, R.id.feedback_layout }) {
			user.findViewById(item).performClick();
			WebActivity page = open(WebActivity.class, shadowOf(user).getNextStartedActivity());
			ViewGroup screen = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			URL url = new URL(shadowOf((WebView) screen.getChildAt(1)).getLastLoadedUrl());
			// Opening each url against the test server and getting a 200 response shows that every
			// item links to an existing page.
			assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
		}
	}
}
