/*
 * Walks the older pedometer screen without logging in or posting data: the full data list and its
 * date query, and the sports plan that brings up the rings. Each next screen is built from the
 * Intent its caller started, via started(), so the flow runs screen by screen as a user would tap
 * through it.
 */
package com.gartevan.wecare.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.PedometerActivity;
import com.gartevan.wecare.PedometerDataListActivity;
import com.gartevan.wecare.PedometerQueryActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.SportsProjectActivity;
import com.gartevan.wecare.view.numberpicker.DatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The older pedometer screen (no menu reaches it): its step data list with the date query, and the sports rings. */
public class PedometerActivityTest extends AppTest {

	@Test
	public void theStepDataIsListedByDateAndADateRangeCanBeChosen() {
		// No data is posted, so the ten rows and their values come from the screen itself.
		PedometerActivity pedometer = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		pedometer.findViewById(R.id.query_all).performClick();
		PedometerDataListActivity data = started(pedometer, PedometerDataListActivity.class);
		ListView list = (ListView) data.findViewById(R.id.pedometerdata_listView);
		assertEquals(10, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("30000", ((TextView) row.findViewById(R.id.item_step_number_view)).getText().toString());
		// The first row holds 30000 steps, its date shown with month and day zero-padded.
		assertEquals("12月02日", ((TextView) row.findViewById(R.id.item_date_view)).getText().toString());

		data.findViewById(R.id.query).performClick();
		PedometerQueryActivity query = started(data, PedometerQueryActivity.class);
		query.findViewById(R.id.start_time_layout).performClick();
		DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_picker);
		picker.setYear(2015);
		// The picker takes months from 1, as the "03" in the shown start date confirms.
		picker.setMonth(3);
		picker.setDay(7);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals("2015年03月07日", ((TextView) query.findViewById(R.id.start_time_value)).getText().toString());
	}

	@Test
	public void aStepPlanShowsTheSportsRings() {
		PedometerActivity pedometer = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		pedometer.findViewById(R.id.sportsproject).performClick();
		SportsProjectActivity sports = started(pedometer, SportsProjectActivity.class);
		// Without a plan the rings stay invisible.
		assertEquals(View.INVISIBLE, sports.findViewById(R.id.ringprogressbar).getVisibility());
		sports.findViewById(R.id.sportsproject).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("5000");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals(View.VISIBLE, sports.findViewById(R.id.ringprogressbar).getVisibility());
		assertEquals(View.VISIBLE, sports.findViewById(R.id.start_plan).getVisibility());
		assertEquals(View.INVISIBLE, sports.findViewById(R.id.sportsproject).getVisibility());
		// the plan is kept for the next visit
		SportsProjectActivity again = Robolectric.buildActivity(SportsProjectActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.ringprogressbar).getVisibility());
	}
}
