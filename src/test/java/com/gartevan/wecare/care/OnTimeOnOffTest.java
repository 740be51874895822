/*
 * Tests the timed power-on and power-off screen against the test server. A time and weekdays
 * picked on the time screen are sent to the shutdown-or-up path, the two switches each send a
 * request, and a newly opened screen shows the saved state. A last test sets times repeatedly
 * while the screen is stopped and restarted around each pick, checking that the shown and stored
 * times both keep the newest value. open waits for a new power-time request and for the on summary
 * to be filled in, which it takes as the sign that the screen is loaded.
 */
package com.gartevan.wecare.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartevan.wecare.OnTimeOnOffActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.TimeSettingActivity;
import com.gartevan.wecare.view.numberpicker.TimePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import appserver.CareApi;
import appserver.Request;

public class OnTimeOnOffTest extends CareTest {
	/**
	 * Every time change and every switch click is expected to send one request here, which the
	 * request counts below rely on.
	 */
	private static final String SET = "childphone/ifc/phoneShutdownOrUp.html";

	@Test
	public void timedPowerOnAndOffAreSetWithTheirWeekdays() {
		watch();
		OnTimeOnOffActivity screen = open();
		// Before any change the power-on time is the server's stored "07:30".
		assertEquals("07:30", text(screen, R.id.on_title));

		screen.findViewById(R.id.on_layout).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		TimeSettingActivity time = Robolectric.buildActivity(TimeSettingActivity.class, request.intent).setup().get();
		TimePicker picker = (TimePicker) time.findViewById(R.id.tp_picker);
		picker.setHourOfDay(6);
		picker.setMinute(45);
		// Ticking Monday and Friday is expected to send week "17", with type "1" and operate_type
		// "2", as checked below.
		time.findViewById(R.id.monday).performClick();
		time.findViewById(R.id.friday).performClick();
		time.findViewById(R.id.right_btn).performClick();
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		idleUntil(() -> "06:45".equals(text(screen, R.id.on_title)));
		Request sent = server.store.requestsTo(SET).get(0);
		assertEquals("1", sent.get("type"));
		assertEquals("17", sent.get("week"));
		assertEquals("2", sent.get("operate_type"));

		// Each switch click adds one request, so the totals become 2 and then 3.
		screen.findViewById(R.id.on_switch).performClick();
		idleUntilAnswered(SET, 2);
		screen.findViewById(R.id.off_switch).performClick();
		idleUntilAnswered(SET, 3);
		assertTrue(((CheckBox) screen.findViewById(R.id.off_switch)).isChecked());

		OnTimeOnOffActivity again = open();
		assertEquals("06:45", text(again, R.id.on_title));
		assertTrue(text(again, R.id.on_summary).contains(again.getString(R.string.friday)));
		assertTrue(((CheckBox) again.findViewById(R.id.on_switch)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.off_switch)).isChecked());
		// Only the power-on time was changed, so the power-off time keeps "22:30".
		assertEquals("22:30", text(again, R.id.off_title));
	}

	@Test
	public void powerOnAndOffSwitchedAtOnceAreBothSavedAndShown() {
		watch();
		OnTimeOnOffActivity screen = open();
		// The two clicks come without idling in between, and both requests and both checked states
		// must survive.
		screen.findViewById(R.id.on_switch).performClick();
		screen.findViewById(R.id.off_switch).performClick();
		idleUntilAnswered(SET, 2);
		assertTrue(((CheckBox) screen.findViewById(R.id.on_switch)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.off_switch)).isChecked());
	}

	@Test
	public void timesSetOneAfterTheOtherAreShownAndKeptOnTheServerEveryTime() throws Exception {
		watch();
		ActivityController<OnTimeOnOffActivity> controller = Robolectric.buildActivity(OnTimeOnOffActivity.class).setup();
		OnTimeOnOffActivity screen = controller.get();
		// Each round sends two requests, one for on and one for off, so the total after minute m
		// is 2 * (m - 9): 2 after minute 10 and 20 after minute 19. Minutes of 10 and above need
		// no zero padding in "06:" + minute.
		for (int minute = 10; minute < 20; minute++) {
			String on = "06:" + minute, off = "21:" + minute;
			setTime(controller, R.id.on_layout, 6, minute);
			setTime(controller, R.id.off_layout, 21, minute);
			// the refreshes started on coming back must not bring the old times back
			idleUntilAnswered(SET, 2 * (minute - 9));
			assertEquals(on, text(screen, R.id.on_title));
			assertEquals(off, text(screen, R.id.off_title));
			// Reads the server's stored config for the child; power_1 and power_2 must both hold
			// this round's minute.
			JSONObject kept = CareApi.config(server.store, childId());
			assertEquals("" + minute, kept.getJSONObject("power_1").getString("minute"));
			assertEquals("" + minute, kept.getJSONObject("power_2").getString("minute"));
		}
	}

	/** Picks a time on the time screen and comes back, the screen restarting before it gets the result. */
	private static void setTime(ActivityController<OnTimeOnOffActivity> controller, int layout, int hour, int minute) {
		OnTimeOnOffActivity screen = controller.get();
		screen.findViewById(layout).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		TimeSettingActivity time = Robolectric.buildActivity(TimeSettingActivity.class, request.intent).setup().get();
		// The screen is paused and stopped while the time screen runs, and restarted before the
		// result is delivered and resumed after it, matching the order in which Android delivers
		// an activity result before onResume.
		controller.pause().stop();
		((TimePicker) time.findViewById(R.id.tp_picker)).setHourOfDay(hour);
		((TimePicker) time.findViewById(R.id.tp_picker)).setMinute(minute);
		time.findViewById(R.id.right_btn).performClick();
		controller.restart();
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		controller.resume();
	}

	private OnTimeOnOffActivity open() {
		int before = server.store.requestsTo("childphone/ifc/phonePowerTime.html").size();
		OnTimeOnOffActivity screen = Robolectric.buildActivity(OnTimeOnOffActivity.class).setup().get();
		idleUntil(() -> server.store.requestsTo("childphone/ifc/phonePowerTime.html").size() > before
				&& !text(screen, R.id.on_summary).isEmpty());
		return screen;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
