/*
 * Tests the track upload screen (GuijiSettingActivity) and the footprint switch screen
 * (ZujiSettingActivity) under Robolectric, against the test server store. Each test logs in, binds
 * one watch and opens a screen. It then toggles a switch or picks an interval, and checks both the
 * screen and what LocationApi.settings reads back from the store. The saved cases open a fresh
 * screen to see the values shown again. The failure cases cut the network or clear the server's
 * accounts, and expect the switch to stay off or go back off.
 */
package com.gartevan.wecare.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.GuijiSettingActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.ZujiSettingActivity;
import com.gartevan.wecare.db.SqliteRecordStore;
import com.gartevan.wecare.model.OperateType;
import com.gartevan.wecare.view.numberpicker.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.LocationApi;

public class TrackSettingsTest extends AppTest {

	@Test
	public void theTrackUploadSwitchAndIntervalAreKeptAfterReopening() {
		// child is the bound watch's terminal id as a string, which is the key the store's
		// settings are read under.
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		GuijiSettingActivity settings = Robolectric.buildActivity(GuijiSettingActivity.class).setup().get();
		// the settings the server gave are shown (the screen writes a stored interval in minutes)
		idleUntil(() -> !server.store.requestsTo("childphone/ifc/initUploadSetting.html").isEmpty()
				&& text(settings, R.id.time_lag_summary).endsWith(settings.getString(R.string.min)));
		// The extra idle drains whatever the load still queued, so the switch state read next is
		// settled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBox) settings.findViewById(R.id.guiji_switch)).isChecked());
		// Clicking the checkbox turns upload on, and the summary changing to its on text shows the
		// change was applied.
		settings.findViewById(R.id.guiji_switch).performClick();
		idleUntil(() -> settings.getString(R.string.guiji_summaryOn).equals(text(settings, R.id.guiji_summary)));
		// The interval row opens a wheel dialog, where item 2 is chosen and confirmed; the later
		// checks expect this to give 10 minutes.
		settings.findViewById(R.id.time_lag_layout).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.numberpicker)).setCurrentItem(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> text(settings, R.id.time_lag_summary).startsWith("10 "));
		// After the change, the server store holds upload_common_track "1" and an interval of "10"
		// for the child.
		JSONObject kept = LocationApi.settings(server.store, "upload", child);
		assertEquals("1", kept.optString("upload_common_track"));
		assertEquals("10", kept.optString("upload_common_track_time"));

		// A second screen is built while the first is still open, and its values are asserted
		// without any wait.
		GuijiSettingActivity reopened = Robolectric.buildActivity(GuijiSettingActivity.class).setup().get();
		assertTrue(((CheckBox) reopened.findViewById(R.id.guiji_switch)).isChecked());
		assertTrue(text(reopened, R.id.time_lag_summary).startsWith("10 "));
	}

	@Test
	public void tappingTheTrackRowSwitchesTrackUploadOn() {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		GuijiSettingActivity settings = Robolectric.buildActivity(GuijiSettingActivity.class).setup().get();
		// Unlike the first test, only the summary is waited on, not the initUploadSetting request.
		idleUntil(() -> text(settings, R.id.time_lag_summary).endsWith(settings.getString(R.string.min)));
		shadowOf(Looper.getMainLooper()).idle();
		// Here the whole row is clicked instead of the checkbox, with the same effect on the
		// summary, the checkbox and the server.
		settings.findViewById(R.id.guiji_layout).performClick();
		idleUntil(() -> settings.getString(R.string.guiji_summaryOn).equals(text(settings, R.id.guiji_summary)));
		assertTrue(((CheckBox) settings.findViewById(R.id.guiji_switch)).isChecked());
		assertEquals("1", LocationApi.settings(server.store, "upload", child).optString("upload_common_track"));
	}

	@Test
	public void theTrackSwitchStaysOffWithoutNetwork() {
		boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		// With no active network info the screen sees no connection; this must be set before the
		// screen is built.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GuijiSettingActivity settings = Robolectric.buildActivity(GuijiSettingActivity.class).setup().get();
		// The click is answered at once with a toast and no idling, and the checkbox is expected
		// to stay unchanged.
		settings.findViewById(R.id.guiji_switch).performClick();
		assertEquals(settings.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) settings.findViewById(R.id.guiji_switch)).isChecked());
	}

	@Test
	public void theFootprintSwitchesAreSavedAndShownAgain() {
		JSONObject account = loggedIn("parent", "secret1");
		String child = String.valueOf(boundWatch(account, "1", "w08").getTerminal_id());
		ZujiSettingActivity zuji = open();
		ListView list = (ListView) zuji.findViewById(android.R.id.list);
		// Row 0 is the header carrying the screen title, and the switch rows follow it.
		assertEquals(zuji.getString(R.string.setting_zuji), text(list.getChildAt(0), R.id.title));
		// Row 4 is the to-school switch, as the reopened screen confirms. The server keeps it
		// under "receive/" plus the adult id, with key "4" set to "1".
		list.performItemClick(list.getChildAt(4), 4, 4);
		idleUntil(() -> "1".equals(LocationApi.settings(server.store, "receive/" + account.optString("adult_id"), child).optString("4")));
		// the reopened screen shows what the first one kept for the child once the server's reply came
		SqliteRecordStore records = new SqliteRecordStore(context());
		idleUntil(() -> records.queryByChildId(child).stream()
				.anyMatch(r -> OperateType.TO_SCHOOL.equals(r.getOperateType()) && "1".equals(r.getAcceptState())));
		shadowOf(Looper.getMainLooper()).idle();
		// The header's back button finishes the screen.
		list.getChildAt(0).findViewById(R.id.preference_back).performClick();
		assertTrue(zuji.isFinishing());

		ZujiSettingActivity reopened = open();
		// Only the tapped switch is on; the track switch stays off.
		assertTrue(((CheckBoxPreference) reopened.findPreference("to_school_switch")).isChecked());
		assertFalse(((CheckBoxPreference) reopened.findPreference("guiji_switch")).isChecked());
	}

	@Test
	public void aSwitchTheServerRefusesGoesBack() {
		boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		// With the server's accounts gone, the save request is refused.
		server.store.accounts.clear();
		ZujiSettingActivity zuji = open();
		ListView list = (ListView) zuji.findViewById(android.R.id.list);
		// Row 1 is the track switch, which must return to unchecked after the failure toast.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idleUntil(() -> zuji.getString(R.string.save_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((CheckBoxPreference) zuji.findPreference("guiji_switch")).isChecked());
	}

	private static ZujiSettingActivity open() {
		// Idles once after setup so the preference list has its rows before a test reads them.
		ZujiSettingActivity zuji = Robolectric.buildActivity(ZujiSettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return zuji;
	}

	/**
	 * Reads a TextView's text by id from an activity; the overload below does the same for a list
	 * row view.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
