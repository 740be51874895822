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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import appserver.Request;

public class OnTimeOnOffTest extends CareTest {
	private static final String SET = "childphone/ifc/phoneShutdownOrUp.html";

	@Test
	public void timedPowerOnAndOffAreSetWithTheirWeekdays() {
		watch();
		OnTimeOnOffActivity screen = open();
		assertEquals("07:30", text(screen, R.id.on_title));

		screen.findViewById(R.id.on_layout).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		TimeSettingActivity time = Robolectric.buildActivity(TimeSettingActivity.class, request.intent).setup().get();
		TimePicker picker = (TimePicker) time.findViewById(R.id.tp_picker);
		picker.setHourOfDay(6);
		picker.setMinute(45);
		time.findViewById(R.id.monday).performClick();
		time.findViewById(R.id.friday).performClick();
		time.findViewById(R.id.right_btn).performClick();
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		idleUntil(() -> "06:45".equals(text(screen, R.id.on_title)));
		Request sent = server.store.requestsTo(SET).get(0);
		assertEquals("1", sent.get("type"));
		assertEquals("17", sent.get("week"));
		assertEquals("2", sent.get("operate_type"));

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
		assertEquals("22:30", text(again, R.id.off_title));
	}

	@Test
	public void powerOnAndOffSwitchedAtOnceAreBothSavedAndShown() {
		watch();
		OnTimeOnOffActivity screen = open();
		screen.findViewById(R.id.on_switch).performClick();
		screen.findViewById(R.id.off_switch).performClick();
		idleUntilAnswered(SET, 2);
		assertTrue(((CheckBox) screen.findViewById(R.id.on_switch)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.off_switch)).isChecked());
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
