/*
 * Checks the step screens of a w08 watch's walker: today's totals, another day picked from the
 * date gallery, the bar chart of the last days, and the profile asked for when the walker has
 * none. walker() seeds the profile and postSteps seeds each day. day() gives the date string for
 * an offset from today, so each test's data moves with the clock it runs on.
 */
package com.gartevan.wecare.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.pedometer.Padometeruint;
import com.gartevan.wecare.pedometer.PedometerTodayActivity;
import com.gartevan.wecare.pedometer.PedometerUserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import appserver.HealthApi;

public class PedometerTest extends AppTest {
	/**
	 * One day in milliseconds, 86,400,000; the L keeps offset * DAY in long arithmetic.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void todayShowsTheStepsOfTheDayAndAnotherDayCanBePicked() throws Exception {
		Terminal watch = walker();
		// Yesterday and today only, so the gallery has two days; today's figures are shown first.
		HealthApi.postSteps(server.store, watch.getTerminal_imei(), day(-1), 4200, 150, 2.5);
		HealthApi.postSteps(server.store, watch.getTerminal_imei(), day(0), 6800, 240, 4.1);
		PedometerTodayActivity today = Robolectric.buildActivity(PedometerTodayActivity.class).setup().get();
		idleUntil(() -> text(today, R.id.textView_totalStep).equals("6800"));
		// Distance and calories show with their unit strings appended, such as 4.1 followed by
		// unit_km.
		assertEquals("4.1" + today.getString(R.string.unit_km), text(today, R.id.textView_totalMeter));
		assertEquals("240" + today.getString(R.string.unit_calorie), text(today, R.id.textView_totalCalorie));

		Gallery days = (Gallery) today.findViewById(R.id.gallery_date);
		assertEquals(2, days.getCount());
		Thread.sleep(600);
		// Position 0 is the older day, yesterday, whose 4200 steps and 150 calories then show.
		days.setSelection(0);
		idleUntil(() -> text(today, R.id.textView_step).equals("4200" + today.getString(R.string.unit_step)));
		assertEquals("150" + today.getString(R.string.unit_calorie), text(today, R.id.textView_calorie));
	}

	@Test
	public void theDayTwentyEightDaysAgoIsListed() throws Exception {
		Terminal watch = walker();
		// A day 28 days back still counts: with today it makes two gallery entries.
		HealthApi.postSteps(server.store, watch.getTerminal_imei(), day(-28), 3000, 110, 2);
		HealthApi.postSteps(server.store, watch.getTerminal_imei(), day(0), 6800, 240, 4.1);
		PedometerTodayActivity today = Robolectric.buildActivity(PedometerTodayActivity.class).setup().get();
		idleUntil(() -> text(today, R.id.textView_totalStep).equals("6800"));
		assertEquals(2, ((Gallery) today.findViewById(R.id.gallery_date)).getCount());
	}

	@Test
	public void theChartShowsTheBarsAndTotalsOfTheLastDays() throws Exception {
		Terminal watch = walker();
		for (int i = -6; i <= 0; i++) {
			// Seven days, from six days ago to today: steps run 1000 to 7000 and calories 100 to
			// 700, and the step total 1000 + … + 7000 is 28000.
			HealthApi.postSteps(server.store, watch.getTerminal_imei(), day(i), 1000 * (7 + i), 100 * (7 + i), 1);
		}
		PedometerTodayActivity today = Robolectric.buildActivity(PedometerTodayActivity.class).setup().get();
		today.findViewById(R.id.button_chart).performClick();
		Padometeruint chart = started(today, Padometeruint.class);
		// The 28000 step total must show before the bars are read.
		idleUntil(() -> text(chart, R.id.zclo).contains("28000"));
		LinearLayout content = (LinearLayout) chart.findViewById(R.id.barview_content);
		idleUntil(() -> ((com.db.chart.view.BarChartView) content.getChildAt(0)).getData().size() == 1);
		com.db.chart.view.BarChartView bars = (com.db.chart.view.BarChartView) content.getChildAt(0);
		// Only five bars although seven days were posted. The last bar holds 700, today's calories
		// (100 × 7), not its 7000 steps.
		assertEquals(5, bars.getData().get(0).size());
		assertEquals(700f, bars.getData().get(0).getValue(4), 0);
	}

	@Test
	public void withoutAProfileTheWalkerIsAskedForOneAndItIsSaved() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		PedometerTodayActivity today = Robolectric.buildActivity(PedometerTodayActivity.class).setup().get();
		// With no profile on the server the screen starts the profile screen for a result, which
		// the wait detects.
		idleUntil(() -> shadowOf(today).peekNextStartedActivityForResult() != null);
		PedometerUserInfoActivity profile = started(today, PedometerUserInfoActivity.class);
		((TextView) profile.findViewById(R.id.editText_name)).setText("Tom");
		((RadioButton) profile.findViewById(R.id.radioButton_female)).setChecked(true);
		((Gallery) profile.findViewById(R.id.gallery_age)).setSelection(9);
		profile.findViewById(R.id.button_save).performClick();
		idleUntil(profile::isFinishing);

		// The profile goes to the server's sportsUser list under the watch's IMEI. Only name, sex
		// and age were entered: female saves sex 0, age position 9 saves 21, and height 170 and
		// weight 75 are what the screen saves unasked.
		JSONObject saved = server.store.list("sportsUser", "all").get(0);
		assertEquals(watch.getTerminal_imei(), saved.getString("imei"));
		assertEquals("Tom", saved.getString("name"));
		assertEquals(0, saved.getInt("sex"));
		assertEquals(21, saved.getInt("age"));
		assertEquals(170, saved.getInt("height"));
		assertEquals(75, saved.getInt("weight"));
	}

	/** A logged-in parent with a w08 watch whose walker has a profile on the server. */
	private Terminal walker() throws Exception {
		// Seeding a profile keeps the today screen from starting the profile screen, which it does
		// without one.
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		server.store.list("sportsUser", "all").add(new JSONObject().put("imei", watch.getTerminal_imei())
				.put("userId", server.store.nextId()).put("createTime", 1L).put("name", "Tom").put("sex", 1)
				.put("age", 9).put("height", 130).put("weight", 30));
		return watch;
	}

	private static String day(int offset) {
		// Formats now plus the offset in days as yyyy-MM-dd in the default time zone, so day(-1)
		// is yesterday's date.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * DAY));
	}

	private static String text(android.app.Activity a, int id) {
		// Reads a view's text as a String; an id that is not a TextView fails with
		// ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
