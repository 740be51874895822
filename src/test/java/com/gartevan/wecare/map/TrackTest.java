/*
 * Tests the track screen (LocusMapActivity) under Robolectric, using positions posted to the test
 * server store. A search over a chosen range starts a PlayTrackService request, which playRequest
 * pulls from the activity's started services. The tests run that request through a service
 * controller and advance the main looper clock to check the seek bar's progress and the map
 * overlays. Other tests cover pausing and resuming, ranges of a week or more, and days without
 * points. The choose helper fills the date and time popup that the start and end fields open.
 */
package com.gartevan.wecare.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.service.PlayTrackService;
import com.gartevan.wecare.view.numberpicker.DatePicker;
import com.gartevan.wecare.view.numberpicker.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import appserver.LocationApi;

public class TrackTest extends AppTest {

	@Test
	public void theTrackOfAChosenDayIsDrawnAndPlayedBackPointByPoint() {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		Calendar day = Calendar.getInstance();
		// Sets yesterday at 08:00; seconds and milliseconds keep their current values.
		day.add(Calendar.DAY_OF_MONTH, -1);
		day.set(Calendar.HOUR_OF_DAY, 8);
		day.set(Calendar.MINUTE, 0);
		long t = day.getTimeInMillis();
		// The points are 0, 10, 15 and 20 minutes after t. The third has type "1" with "cell",
		// while the others use "2".
		LocationApi.postPosition(server.store, child, 22.540, 114.050, "2", "A", 80, 4, t);
		LocationApi.postPosition(server.store, child, 22.545, 114.055, "2", "B", 79, 4, t + 600000);
		LocationApi.postPosition(server.store, child, 22.547, 114.057, "1", "cell", 79, 4, t + 900000);
		LocationApi.postPosition(server.store, child, 22.550, 114.060, "2", "C", 78, 4, t + 1200000);
		LocusMapActivity activity = open();
		// Searches yesterday from 00:00 to 23:59, which covers all four points.
		choose(activity, R.id.startLayout, day, 0, 0);
		choose(activity, R.id.endLayout, day, 23, 59);
		activity.findViewById(R.id.search).performClick();
		Intent[] play = new Intent[1];
		// play is a one-slot array so the lambda can store the intent it found, since a lambda may
		// only capture effectively final locals.
		idleUntil(() -> (play[0] = playRequest(activity)) != null);
		// The amount is 3 although four positions were posted, because the cell point is left out;
		// the markers below confirm which three remain.
		assertEquals(3, play[0].getIntExtra("amount", 0));

		// Starts the service with the screen's own request as start id 1.
		Robolectric.buildService(PlayTrackService.class, play[0]).create().startCommand(0, 1);
		SeekBar progress = (SeekBar) activity.findViewById(R.id.seekbar1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Two seconds in, progress reads 33, which is one step of three points, 100 / 3 rounded
		// down.
		assertEquals(33, progress.getProgress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// After four seconds in all, the bar is expected to be back at 0 rather than at a later
		// step.
		assertEquals(0, progress.getProgress());
		BaiduMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
		Set<Double> marked = new HashSet<Double>();
		int lines = 0;
		// Markers are collected by latitude, so order and duplicates don't matter; polylines are
		// only counted.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker) marked.add(((Marker) overlay).getPosition().latitude);
			if (overlay instanceof Polyline) lines++;
		}
		assertEquals(1, lines);
		// Exactly one polyline joins the track, and the cell point at 22.547 has no marker.
		assertEquals(new HashSet<Double>(java.util.Arrays.asList(22.540, 22.545, 22.550)), marked);
	}

	@Test
	public void pausingHoldsThePlaybackWhereItIsAndPlayingGoesOnFromThere() {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		// Four points one minute apart, starting an hour ago, with latitudes 22.540 to 22.543.
		long t = System.currentTimeMillis() - 3600000;
		for (int i = 0; i < 4; i++) {
			LocationApi.postPosition(server.store, child, 22.54 + i / 1000.0, 114.05, "2", "P" + i, 80, 4, t + i * 60000);
		}
		// Opened with child, time and alias extras instead of the option extras that open() uses.
		// No search is clicked, yet a play request is still awaited.
		LocusMapActivity activity = Robolectric.buildActivity(LocusMapActivity.class, new Intent().putExtra("child_id", child)
				.putExtra("time", String.valueOf(System.currentTimeMillis())).putExtra("alias", "Kid")).setup().get();
		Intent[] play = new Intent[1];
		idleUntil(() -> (play[0] = playRequest(activity)) != null);
		ServiceController<PlayTrackService> service = Robolectric.buildService(PlayTrackService.class, play[0]).create().startCommand(0, 1);
		SeekBar progress = (SeekBar) activity.findViewById(R.id.seekbar1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// After two seconds of playback the play/stop button is pressed, and its new service
		// request goes to the same controller as start id 2.
		activity.findViewById(R.id.play_stop_Button).performClick();
		service.withIntent(playRequest(activity)).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		// Four seconds of pause leave progress at 25, which is one step of four points.
		assertEquals(25, progress.getProgress());
		activity.findViewById(R.id.play_stop_Button).performClick();
		// Pressing again resumes, delivered as start id 3.
		service.withIntent(playRequest(activity)).startCommand(0, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Two more seconds add one step: 25 becomes 50.
		assertEquals(50, progress.getProgress());
	}

	@Test
	public void aSpanOfAWeekOrMoreIsNotSearched() {
		boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		LocusMapActivity activity = open();
		Calendar weekAgo = Calendar.getInstance();
		// Eight days back is past the one-week limit. Only the start is chosen, and the end keeps
		// its default.
		weekAgo.add(Calendar.DAY_OF_MONTH, -8);
		choose(activity, R.id.startLayout, weekAgo, 0, 0);
		activity.findViewById(R.id.search).performClick();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.track_time_limit_hint)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The toast is checked before idling; two idle seconds then show that no track request
		// reached the server.
		assertEquals(0, server.store.requestsTo("childphone/ifc/trackInfoAll.html").size());
	}

	@Test
	public void aDayWithoutPointsSaysSo() {
		boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		LocusMapActivity activity = open();
		// No positions were posted, so searching the default range finds nothing. A null from
		// playRequest shows that no playback service was started.
		activity.findViewById(R.id.search).performClick();
		idleUntil(() -> activity.getString(R.string.no_track_info).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(playRequest(activity));
	}

	private static Intent playRequest(LocusMapActivity activity) {
		// getNextStartedService consumes each intent, so other services are dropped on the way.
		// Null means the queue ran out without a PlayTrackService start.
		for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
			if (PlayTrackService.class.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	private LocusMapActivity open() {
		// The extras select the track option and name no child.
		return Robolectric.buildActivity(LocusMapActivity.class,
				new Intent().putExtra("option", LocationConstant.LOCUS).putExtra("itemName", "Track")).setup().get();
	}

	/** Picks a date and time in the popup that the start or end field opens. */
	private void choose(LocusMapActivity activity, int field, Calendar day, int hour, int minute) {
		// The click opens the popup held in mDTPPopupWindow, whose pickers are set and then
		// confirmed.
		activity.findViewById(field).performClick();
		View popup = activity.mDTPPopupWindow.getContentView();
		DatePicker date = (DatePicker) popup.findViewById(R.id.dp_picker);
		date.setYear(day.get(Calendar.YEAR));
		// Calendar months count from 0 while the picker is given 1-based months, so January is 0 +
		// 1 = 1.
		date.setMonth(day.get(Calendar.MONTH) + 1);
		date.setDay(day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) popup.findViewById(R.id.tp_picker)).setHourOfDay(hour);
		((TimePicker) popup.findViewById(R.id.tp_picker)).setMinute(minute);
		popup.findViewById(R.id.confirm).performClick();
	}
}
