/*
 * Drives the alarm list of a bound watch through one alarm's whole life against the test server's
 * store: it adds the alarm, edits it, switches it off and deletes it. Each alarm screen that the
 * list starts is built by hand from the intent the list started, run, and its result handed back
 * to the list, which is what save does. open returns only after a new alarm-list request has
 * reached the server and the progress dialog has closed, so the checks see loaded rows. The
 * server-side list read at the start is checked again after the switch and delete steps, so the
 * store is seen to follow the UI.
 */
package com.gartevan.wecare.care;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.alarmclock.AlarmClockActivity;
import com.gartevan.wecare.alarmclock.AlarmClockAddActivity;
import com.gartevan.wecare.view.numberpicker.TimePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AlarmClockTest extends CareTest {

	@Test
	public void aWatchAlarmIsAddedEditedSwitchedAndDeleted() throws Exception {
		watch();
		// Taken before anything is added; the switch and delete waits below read this same list
		// object.
		List<JSONObject> kept = server.store.list("alarmclock", "all");
		AlarmClockActivity alarms = open();
		ListView list = (ListView) alarms.findViewById(R.id.alarmclock_list);
		alarms.findViewById(R.id.add).performClick();
		// Hour 7 and minute 5 are expected back zero-padded as "07:05", with the first bell way as
		// the default.
		save(alarms, 7, 5);
		assertEquals("07:05", text(row(list, 0), R.id.time));
		assertEquals(alarms.getString(R.string.alarmclock_add_bellWay_type1), text(row(list, 0), R.id.bellWay));

		Thread.sleep(3000); // the add screen ignores a save within 3 s of the last one
		// Clicking the existing row opens the alarm screen for that alarm, so the save edits it
		// and the count stays at one instead of growing to two.
		list.performItemClick(null, 0, 0);
		save(alarms, 8, 10);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("08:10", text(row(list, 0), R.id.time));

		// Switching off is expected to store state "2" for the alarm on the server; a newly opened
		// list then shows the off label where the bell way was.
		row(list, 0).findViewById(R.id.switchbtn).performClick();
		idleUntil(() -> "2".equals(kept.get(0).optString("state")));
		ListView again = (ListView) open().findViewById(R.id.alarmclock_list);
		assertEquals("08:10", text(row(again, 0), R.id.time));
		assertEquals(alarms.getString(R.string.alarmclock_off), text(row(again, 0), R.id.bellWay));

		// A long click asks for confirmation in an AlertDialog; its positive button deletes, and
		// the wait covers both the adapter and the server list emptying.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 0 && kept.isEmpty());
	}

	private AlarmClockActivity open() {
		// Counting the requests before building the screen makes the wait below need a new list
		// request, not one from an earlier open.
		int before = server.store.requestsTo("childphone/ifc/getAlarmList.html").size();
		AlarmClockActivity alarms = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
		idleUntil(() -> server.store.requestsTo("childphone/ifc/getAlarmList.html").size() > before
				&& !ShadowDialog.getLatestDialog().isShowing()); // the progress dialog closes when the list arrives
		return alarms;
	}

	/** Runs the alarm screen the list started: sets the time, saves, and hands the result back. */
	private void save(AlarmClockActivity alarms, int hour, int minute) {
		// Consumes the started intent, so each call handles exactly one launch of the alarm
		// screen.
		ShadowActivity.IntentForResult request = shadowOf(alarms).getNextStartedActivityForResult();
		// parceled as the system does, so the screen edits its own copy of the alarm
		Parcel parcel = Parcel.obtain();
		request.intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		AlarmClockAddActivity add = Robolectric.buildActivity(AlarmClockAddActivity.class, copy).setup().get();
		TimePicker picker = (TimePicker) add.findViewById(R.id.tp_picker);
		picker.setHourOfDay(hour);
		picker.setMinute(minute);
		add.findViewById(R.id.add_alarm).performClick();
		idleUntil(add::isFinishing);
		// Result code 2 is passed as it stands, together with the result intent the alarm screen
		// set before finishing.
		shadowOf(alarms).receiveResult(request.intent, 2, shadowOf(add).getResultIntent());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
