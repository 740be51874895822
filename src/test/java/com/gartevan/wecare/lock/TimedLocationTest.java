/*
 * Drives the screens for timed location periods end to end against the test server's store. The
 * list screen opens the timing editor, the editor saves, and its result is handed back by hand so
 * that the list reloads. Tests seed or read the bound child's "roadtime" records through the same
 * live list the fake server serves, so changes the screens make show up in it directly. The
 * private helpers set pickers, read the first row, and pass an activity result back, because
 * Robolectric does not deliver results between activities on its own.
 */
package com.gartevan.wecare.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.OnTimeLocationActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.view.numberpicker.TimePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TimedLocationTest extends AppTest {

	@Test
	public void aPeriodAddedWithItsDaysAndHoursIsListed() {
		// The bound watch's terminal id is the child id the server files period records under.
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		OnTimeLocationActivity periods = Robolectric.buildActivity(OnTimeLocationActivity.class).setup().get();
		periods.findViewById(R.id.add).performClick();
		TimingSettingActivity timing = started(periods, TimingSettingActivity.class);
		timing.findViewById(R.id.monday).performClick();
		timing.findViewById(R.id.wednesday).performClick();
		timing.findViewById(R.id.repeat_CheckBox).performClick();
		set(timing, R.id.start_tp_picker, 7, 30);
		set(timing, R.id.end_tp_picker, 8, 15);
		timing.findViewById(R.id.right_btn).performClick();
		// Waits until saving has finished and the editor is closing, so that its result code and
		// data are set before back() forwards them.
		idleUntil(timing::isFinishing);
		back(timing, periods);

		ListView list = (ListView) periods.findViewById(R.id.timeperiod_listview);
		// Lets the list adapter redraw its rows before the first row's text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:30 - 08:15", text(list, R.id.item_title));
		assertEquals("Monday, Wednesday", text(list, R.id.item_repeat));
		JSONObject period = server.store.list("roadtime", child).get(0);
		// The test pairs the stored day value "5" with Monday plus Wednesday; the next test shows
		// a stored "31" listed as Monday to Friday.
		assertEquals("5", period.optString("childDay"));
		// The repeat box ticked above is saved as "1".
		assertEquals("1", period.optString("isRepeat"));
	}

	@Test
	public void aListedPeriodIsEditedSwitchedAndDeleted() throws Exception {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		// This list is the server's own storage, so the record added next is what the screen
		// loads, and later asserts see each edit and delete made through it.
		List<JSONObject> stored = server.store.list("roadtime", child);
		stored.add(new JSONObject().put("timeId", "31").put("childId", child).put("childDay", "31").put("startDateTime", "07:30")
				.put("endDateTime", "08:15").put("isRepeat", "1").put("useState", "1"));
		OnTimeLocationActivity periods = Robolectric.buildActivity(OnTimeLocationActivity.class).setup().get();
		ListView list = (ListView) periods.findViewById(R.id.timeperiod_listview);
		// The list loads asynchronously; one laid-out row means the seeded record has arrived.
		idleUntil(() -> list.getChildCount() == 1);
		assertEquals("Monday, Tuesday, Wednesday, Thursday, Friday", text(list, R.id.item_repeat));

		// Clicking the row opens the same editor, filled from this period.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TimingSettingActivity timing = started(periods, TimingSettingActivity.class);
		set(timing, R.id.end_tp_picker, 9, 0);
		timing.findViewById(R.id.right_btn).performClick();
		idleUntil(timing::isFinishing);
		back(timing, periods);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:30 - 09:00", text(list, R.id.item_title));
		// The new end time reached the stored record itself.
		assertEquals("09:00", stored.get(0).optString("endDateTime"));

		list.getChildAt(0).findViewById(R.id.item_switch).performClick();
		// Switching the row off turns useState from "1" into "2" on the server.
		idleUntil(() -> "2".equals(stored.get(0).optString("useState")));
		list.getChildAt(0).findViewById(R.id.delete_butt).performClick();
		// Deletion asks first, and only the dialog's confirm button carries it out.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 0);
		assertTrue(stored.isEmpty());
	}

	@Test
	public void aPeriodSwitchedOffIsShownOffOffline() throws Exception {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		server.store.list("roadtime", child).add(new JSONObject().put("timeId", "31").put("childId", child).put("childDay", "31")
				.put("startDateTime", "07:30").put("endDateTime", "08:15").put("isRepeat", "1").put("useState", "1"));
		OnTimeLocationActivity periods = Robolectric.buildActivity(OnTimeLocationActivity.class).setup().get();
		ListView list = (ListView) periods.findViewById(R.id.timeperiod_listview);
		idleUntil(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.item_switch).performClick();
		// switchOf rebuilds the row from adapter data, so the wait ends once the adapter's period
		// is off.
		idleUntil(() -> !switchOf(list).isChecked());

		// With no active network, the screen opened next shows the period without a fresh server
		// load, and the assert expects the off state recorded by the first screen.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OnTimeLocationActivity again = Robolectric.buildActivity(OnTimeLocationActivity.class).setup().get();
		// No idle follows setup, so the state is read at once from the adapter rather than from a
		// laid-out row.
		assertFalse(switchOf((ListView) again.findViewById(R.id.timeperiod_listview)).isChecked());
	}

	@Test
	public void aPeriodNeedsAStartBeforeItsEndAndADay() {
		boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		// The editor is opened directly with the extras given here, rather than from the list
		// screen.
		TimingSettingActivity timing = Robolectric.buildActivity(TimingSettingActivity.class,
				new android.content.Intent().putExtra("action_type", 1).putExtra("operation", 1)).setup().get();
		set(timing, R.id.start_tp_picker, 9, 0);
		set(timing, R.id.end_tp_picker, 8, 0);
		timing.findViewById(R.id.right_btn).performClick();
		// No day is chosen yet, but the toast names the times, so the start-before-end check runs
		// before the weekday check.
		assertEquals(timing.getString(R.string.time_compare_fail), ShadowToast.getTextOfLatestToast());
		set(timing, R.id.end_tp_picker, 10, 0);
		timing.findViewById(R.id.right_btn).performClick();
		// With the times in order, the lack of any weekday is the next refusal.
		assertEquals(timing.getString(R.string.choose_week_hint), ShadowToast.getTextOfLatestToast());
		// Neither refused save reached the server's add endpoint.
		assertTrue(server.store.requestsTo("childphone/ifc/addRoadTime.html").isEmpty());
	}

	/**
	 * Hour and minute are set separately on the custom picker, with the hour in 24-hour form, as
	 * the 9:00 against 8:00 case shows.
	 */
	private static void set(Activity timing, int picker, int hour, int minute) {
		((TimePicker) timing.findViewById(picker)).setHourOfDay(hour);
		((TimePicker) timing.findViewById(picker)).setMinute(minute);
	}

	private static CheckBox switchOf(ListView list) {
		// Builds a fresh row for position 0 straight from the adapter, so it works before the list
		// has laid out any child views.
		return (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_switch);
	}

	private static String text(ListView list, int id) {
		// Reads from the first laid-out row, so callers wait for a row to exist first.
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	private static void back(Activity child, Activity opener) {
		// receiveResult matches the child's starting intent to the opener's pending request and
		// calls the opener's onActivityResult with the child's result code and data.
		shadowOf(opener).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
