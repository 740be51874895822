/*
 * Tests the child lock screen against the test server. It covers locking and unlocking the watch
 * at once, a lock switch that stays put when there is no network, and lock periods that are added,
 * edited, switched and deleted, with their state checked in the local database and on the server.
 * It also covers the unlock password, which is refused when too short, then saved and shown again.
 * open waits for a new lock-state request and for the loading layout to be hidden, so each check
 * sees loaded data. savePeriod runs the period screen that the lock screen started and hands its
 * result back.
 */
package com.gartevan.wecare.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.database.SQLTimePeriodImpl;
import com.gartevan.wecare.lock.LockJieSmmActivity;
import com.gartevan.wecare.lock.LockManagerActivity;
import com.gartevan.wecare.lock.TimingSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LockTest extends CareTest {
	/**
	 * Locking and unlocking now both go through this path and are told apart by action_type.
	 */
	private static final String OPERATE = "childphone/ifc/telnetOperate.html";

	@Test
	public void theWatchIsLockedAndUnlockedNow() {
		watch();
		LockManagerActivity lock = open();
		CheckBox lockSwitch = (CheckBox) lock.findViewById(R.id.lock_switch);
		lockSwitch.performClick();
		idleUntil(lockSwitch::isChecked);
		// The first request locks, with action_type "4"; a newly opened screen then loads the
		// locked state from the server.
		assertEquals("4", server.store.requestsTo(OPERATE).get(0).get("action_type"));
		assertTrue(((CheckBox) open().findViewById(R.id.lock_switch)).isChecked());

		lockSwitch.performClick();
		idleUntil(() -> !lockSwitch.isChecked());
		// The second request unlocks, with action_type "5".
		assertEquals("5", server.store.requestsTo(OPERATE).get(1).get("action_type"));
	}

	@Test
	public void withoutANetworkTheLockSwitchKeepsItsState() {
		watch();
		LockManagerActivity lock = open();
		// With no active network the click must leave the switch unchecked at once, so no idling
		// is done before the check.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CheckBox lockSwitch = (CheckBox) lock.findViewById(R.id.lock_switch);
		lockSwitch.performClick();
		assertFalse(lockSwitch.isChecked());
	}

	@Test
	public void aSwitchedLockPeriodIsStoredSwitched() {
		watch();
		LockManagerActivity lock = open();
		// The right button starts the period screen, which savePeriod then consumes.
		lock.findViewById(R.id.right_btn).performClick();
		savePeriod(lock, R.id.monday);
		ListView periods = (ListView) lock.findViewById(R.id.timings_listView);
		row(periods, 0).findViewById(R.id.item_switch).performClick();
		// row builds a new view from the adapter on each call, so each poll reads the period's
		// current switch state instead of a stale view.
		idleUntil(() -> !((CheckBox) row(periods, 0).findViewById(R.id.item_switch)).isChecked());
		// The local period table is expected to hold the switched-off period with onoff "2".
		assertEquals("2", new SQLTimePeriodImpl(context()).findTimePeriodLst(childId(), 2).get(0).getOnoff());
	}

	@Test
	public void aLockPeriodIsAddedEditedSwitchedAndDeleted() {
		watch();
		LockManagerActivity lock = open();
		lock.findViewById(R.id.right_btn).performClick();
		savePeriod(lock, R.id.monday);
		ListView periods = (ListView) lock.findViewById(R.id.timings_listView);
		// Only Monday was ticked and the times were left alone, so the title shows the whole day,
		// "00:00 - 23:59".
		assertEquals("00:00 - 23:59", text(row(periods, 0), R.id.item_title));

		// Clicking the row reopens the period screen for that period; ticking Tuesday keeps
		// Monday, so the repeat text joins both day names with the weekday separator.
		periods.performItemClick(null, 0, 0);
		savePeriod(lock, R.id.tuesday);
		assertEquals(lock.getString(R.string.monday) + lock.getString(R.string.weekday_day_concat) + lock.getString(R.string.tuesday),
				text(row(periods, 0), R.id.item_repeat));

		row(periods, 0).findViewById(R.id.item_switch).performClick();
		idleUntil(() -> !((CheckBox) row(periods, 0).findViewById(R.id.item_switch)).isChecked());

		LockManagerActivity again = open();
		ListView kept = (ListView) again.findViewById(R.id.timings_listView);
		assertEquals(1, kept.getAdapter().getCount());
		// The reloaded row may first show the switch checked, so this waits until the switched-off
		// state arrives.
		idleUntil(() -> !((CheckBox) row(kept, 0).findViewById(R.id.item_switch)).isChecked());
		row(kept, 0).findViewById(R.id.delete_butt).performClick();
		confirmDialog();
		// The delete is confirmed in a dialog; after the list empties, the server's "recreation"
		// list for the child must be empty too.
		idleUntil(() -> kept.getAdapter().getCount() == 0);
		assertEquals(0, server.store.list("recreation", childId()).size());
	}

	@Test
	public void theUnlockPasswordIsAskedForThenKeptAndShown() {
		watch();
		LockManagerActivity lock = open();
		LockJieSmmActivity password = started(lock, LockJieSmmActivity.class);
		// The screen fetches the stored password first; waiting for that request stops the fetched
		// value from overwriting the input typed next.
		idleUntilAnswered("childphone/ifc/getChildUnclockPwd.html", 1);
		EditText input = (EditText) password.findViewById(R.id.txt_liseren);
		input.setText("123");
		password.findViewById(R.id.right_btn).performClick();
		// A three-digit password is refused with a toast and no wait, so the screen stays open.
		assertEquals(password.getString(R.string.lock_qing_zmm), ShadowToast.getTextOfLatestToast());

		input.setText("4821");
		password.findViewById(R.id.right_btn).performClick();
		idleUntil(password::isFinishing);

		LockManagerActivity again = open();
		again.findViewById(R.id.lay_jie_smm).performClick();
		LockJieSmmActivity shown = started(again, LockJieSmmActivity.class);
		// This is the second password request of the test, so the count is 2.
		idleUntilAnswered("childphone/ifc/getChildUnclockPwd.html", 2);
		// Each digit of "4821" has its own field: the first shows "4" and the fourth shows "1".
		assertEquals("4", text(shown.getWindow().getDecorView(), R.id.txt_password_1));
		assertEquals("1", text(shown.getWindow().getDecorView(), R.id.txt_password_4));
	}

	private LockManagerActivity open() {
		// Counting before the build makes the wait need a request made by this new screen.
		int before = server.store.requestsTo("childphone/ifc/getClientLockStateAndTimeAndPass.html").size();
		LockManagerActivity lock = Robolectric.buildActivity(LockManagerActivity.class).setup().get();
		idleUntil(() -> server.store.requestsTo("childphone/ifc/getClientLockStateAndTimeAndPass.html").size() > before
				&& lock.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return lock;
	}

	/** Runs the period screen the lock screen started: ticks a day, saves, and hands the result back. */
	private void savePeriod(LockManagerActivity lock, int day) {
		ShadowActivity.IntentForResult request = shadowOf(lock).getNextStartedActivityForResult();
		TimingSettingActivity timing = Robolectric.buildActivity(TimingSettingActivity.class, request.intent).setup().get();
		timing.findViewById(day).performClick();
		timing.findViewById(R.id.right_btn).performClick();
		idleUntil(timing::isFinishing);
		// The period screen's result intent is handed back with RESULT_OK, as the lock screen
		// would receive it.
		shadowOf(lock).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(timing).getResultIntent());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
