/*
 * Drives the offline map screen under Robolectric. It checks the expandable list of provinces and
 * cities, taps one city, and follows that row's download text as the main looper's clock is
 * advanced.
 */
package com.gartevan.wecare.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class OfflineMapTest extends AppTest {

	@Test
	public void theOfflineMapListsCitiesAndDownloadsATappedOne() {
		OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		ExpandableListAdapter cities = list.getExpandableListAdapter();
		assertEquals(4, cities.getGroupCount());
		assertEquals("广东省", cities.getGroup(3));
		assertEquals("深圳市", cities.getChild(3, 1));

		list.expandGroup(3);
		shadowOf(Looper.getMainLooper()).idle();
		// With group 3 expanded, flat positions 0 to 3 are the groups and 4 onward are its
		// children. Position 5 is therefore child 1, the city checked above, and position 4 is its
		// untapped neighbour.
		list.performItemClick(list.getChildAt(5), 5, list.getItemIdAtPosition(5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("已下载10%", downloadState(list, 5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("下载完成", downloadState(list, 5));
		assertEquals("下载", downloadState(list, 4));
	}

	private static String downloadState(ExpandableListView list, int position) {
		// Idles first so that pending row updates are drawn before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.getChildAt(position).findViewById(R.id.city_down)).getText().toString();
	}
}
