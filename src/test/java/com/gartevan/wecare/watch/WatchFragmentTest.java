/*
 * Checks WatchFragment hosted in a bare activity. Its grid must list the watch_modules strings in
 * order. Clicking an item starts that item's screen only while the app has a current watch;
 * otherwise nothing starts and a select_device toast appears.
 */
package com.gartevan.wecare.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.watch.telephonebook.TelephoneBookActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WatchFragmentTest extends WatchTest {

	@Test
	public void showsItsNineItemsAndOpensThemForTheCurrentWatch() {
		Activity host = open(Activity.class, null);
		// commitNow attaches the fragment at once, so its grid can be looked up on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, WatchFragment.newInstance()).commitNow();
		GridView grid = host.findViewById(R.id.gridView1);
		String[] items = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) grid.getAdapter().getItem(i);
		}
		assertArrayEquals(host.getResources().getStringArray(R.array.watch_modules), items);

		// Position 5 opens TelephoneBookActivity while the watch from WatchTest's setup is
		// current. Clearing the terminal turns the same click into the toast.
		grid.performItemClick(null, 5, 5);
		assertEquals(TelephoneBookActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		WeCareApp.getInstance().setTerminal(null);
		grid.performItemClick(null, 5, 5);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(host.getString(R.string.select_device), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockManagementWithoutAWatchOnlyAsksForOne() {
		WeCareApp.getInstance().setTerminal(null);
		Activity host = open(Activity.class, null);
		// This test builds the fragment with its constructor rather than newInstance, and clears
		// the terminal before the fragment exists.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new WatchFragment()).commitNow();
		((GridView) host.findViewById(R.id.gridView1)).performItemClick(null, 6, 6);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(host.getString(R.string.select_device), ShadowToast.getTextOfLatestToast());
	}
}
