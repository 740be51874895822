/*
 * Binds a w08 watch, posts three heart-rate readings to the fake server and opens the heart-rate
 * screen to check its list. The rows come in time order. Each shows the value as a decimal beside
 * the reading's time, so row 1 holds the 95 reading as "95.0" and row 2 the last reading posted.
 */
package com.gartevan.wecare.health;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.HeartRateActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.model.Terminal;

import org.junit.Test;
import org.robolectric.Robolectric;

import appserver.HealthApi;

/** The heart-rate screen (no menu reaches it) lists the watch's readings of its period beside the bars. */
public class HeartRateTest extends AppTest {

	@Test
	public void theWatchsHeartRatesAreListed() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		String child = String.valueOf(watch.getTerminal_id());
		// The three readings span two calendar years; the wait for three rows shows the screen
		// lists all of them.
		HealthApi.postHeartRate(server.store, child, "2014-11-02 08:00:00", 55);
		HealthApi.postHeartRate(server.store, child, "2014-11-03 08:00:00", 95);
		HealthApi.postHeartRate(server.store, child, "2015-01-03 08:00:00", 70);
		HeartRateActivity heart = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
		ListView list = (ListView) heart.findViewById(R.id.bargraph_listView);
		idleUntil(() -> list.getCount() == 3);
		// getView builds the row straight from the adapter, so its text is checked without the
		// ListView laying it out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("95.0", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
		assertEquals("2014-11-03 08:00:00", ((TextView) row.findViewById(R.id.item_time)).getText().toString());
		row = list.getAdapter().getView(2, null, list);
		assertEquals("2015-01-03 08:00:00", ((TextView) row.findViewById(R.id.item_time)).getText().toString());
	}
}
