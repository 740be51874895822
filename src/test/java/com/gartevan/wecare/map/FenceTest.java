/*
 * Drives geofence management end to end against the test server's "area" records. The list screen
 * opens the add or edit screen, which opens the map screen for coordinates and radius, and each
 * result is passed back by hand through receiveResult. Seeded fences go straight into the server's
 * list, so asserts see each switch, edit and delete the screens send. The tests also cover which
 * school fence may be deleted, and a radius that is refused before anything is sent.
 */
package com.gartevan.wecare.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.model.Area;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class FenceTest extends AppTest {

	@Test
	public void aFenceAddedBySearchingAPlaceAndChoosingARadiusIsListed() {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		AreaManageActivity manage = Robolectric.buildActivity(AreaManageActivity.class).setup().get();
		manage.findViewById(R.id.add).performClick();
		AddQuYuActivity add = started(manage, AddQuYuActivity.class);
		((EditText) add.findViewById(R.id.area_name_value)).setText("Home");

		add.findViewById(R.id.get_longitude_latitude).performClick();
		BaseMapActivity pick = started(add, BaseMapActivity.class);
		((EditText) pick.findViewById(R.id.pop_search_Text)).setText("深圳");
		pick.findViewById(R.id.pop_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker's result fills the add screen's coordinate field.
		back(pick, add);
		// The field shows latitude first: 22.548515 is what gets sent as the latitude below.
		assertEquals("22.548515,114.066112", ((TextView) add.findViewById(R.id.longitude_latitude_value)).getText().toString());

		add.findViewById(R.id.get_radius).performClick();
		BaseMapActivity radius = started(add, BaseMapActivity.class);
		MapView map = (MapView) radius.findViewById(R.id.map);
		// A long press 40 pixels right of the map's centre picks the radius, and the test expects
		// it to come out as 500.
		longPress(map, map.getWidth() / 2 + 40, map.getHeight() / 2);
		// The picker reports the chosen radius with its toast_radius_info text.
		assertEquals(radius.toast_radius_info, ShadowToast.getTextOfLatestToast());
		back(radius, add);
		assertEquals("500", ((EditText) add.findViewById(R.id.area_radius_value)).getText().toString());

		// in_area is saved as superviseType "1"; in the next test, a "2" fence shows as out_area
		// and all_area saves "3".
		add.findViewById(R.id.in_area).performClick();
		add.findViewById(R.id.save).performClick();
		ListView list = (ListView) manage.findViewById(R.id.area_list);
		// The list reloads after saving; one item means the new fence came back from the server.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Home", ((Area) list.getAdapter().getItem(0)).getArea_name());
		JSONObject fence = server.store.list("area", child).get(0);
		assertEquals("22.548515", fence.optString("latitude"));
		assertEquals("500", fence.optString("areaRadius"));
		assertEquals("1", fence.optString("superviseType"));
	}

	@Test
	public void aListedFenceIsSwitchedOffAndOnEditedAndDeleted() throws Exception {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		List<JSONObject> fences = server.store.list("area", child);
		fences.add(new JSONObject().put("areaId", "77").put("childId", child).put("areaName", "Park").put("latitude", "22.54")
				.put("longitude", "114.05").put("areaRadius", "800").put("superviseType", "2").put("isSchool", "2").put("useState", "1"));
		AreaManageActivity manage = Robolectric.buildActivity(AreaManageActivity.class).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.area_list);
		idleUntil(() -> list.getChildCount() == 1);

		list.getChildAt(0).findViewById(R.id.item_switch).performClick();
		// Each switch click flips both the server's useState and the item's on-off value, from "1"
		// to "2" and then back.
		idleUntil(() -> "2".equals(fences.get(0).optString("useState")) && "2".equals(((Area) list.getAdapter().getItem(0)).getOnoff()));
		list.getChildAt(0).findViewById(R.id.item_switch).performClick();
		idleUntil(() -> "1".equals(fences.get(0).optString("useState")) && "1".equals(((Area) list.getAdapter().getItem(0)).getOnoff()));

		// Clicking a fence opens the map screen showing it, and its edit button opens the same add
		// screen, filled in.
		list.performItemClick(list.getChildAt(0), 0, 0);
		BaseMapActivity shown = started(manage, BaseMapActivity.class);
		shown.findViewById(R.id.edit_imgbut).performClick();
		AddQuYuActivity edit = started(shown, AddQuYuActivity.class);
		assertEquals("800", ((EditText) edit.findViewById(R.id.area_radius_value)).getText().toString());
		// The seeded superviseType "2" shows as out_area checked.
		assertTrue(((RadioButton) edit.findViewById(R.id.out_area)).isChecked());
		((EditText) edit.findViewById(R.id.area_name_value)).setText("Big park");
		edit.findViewById(R.id.all_area).performClick();
		edit.findViewById(R.id.save).performClick();
		idleUntil(() -> "Big park".equals(((Area) list.getAdapter().getItem(0)).getArea_name()));
		assertEquals("3", fences.get(0).optString("superviseType"));
		// The id stays "77", so saving the edit changed the existing record rather than adding
		// one.
		assertEquals("77", ((Area) list.getAdapter().getItem(0)).getArea_id());

		// Lets the rows redraw after the edit before delete is clicked; the next idle lets the
		// confirm dialog show.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.delete_butt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 0);
		assertTrue(fences.isEmpty());
	}

	@Test
	public void theSchoolFenceAtTheTopCannotBeDeleted() throws Exception {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		// The only seeded fence is marked isSchool "1", so it is the top row.
		server.store.list("area", child).add(new JSONObject().put("areaId", "78").put("childId", child).put("areaName", "School")
				.put("latitude", "22.54").put("longitude", "114.05").put("areaRadius", "500").put("superviseType", "1").put("isSchool", "1"));
		AreaManageActivity manage = Robolectric.buildActivity(AreaManageActivity.class).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.area_list);
		idleUntil(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.delete_butt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// The refusal comes after confirming, and the list keeps the fence.
		assertEquals(manage.getString(R.string.quyu_cannotdel_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(server.store.requestsTo("childphone/ifc/delAreaSupervise.html").isEmpty());
	}

	@Test
	public void aSchoolFenceBelowTheTopIsDeleted() throws Exception {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		List<JSONObject> fences = server.store.list("area", child);
		fences.add(new JSONObject().put("areaId", "77").put("childId", child).put("areaName", "Park").put("latitude", "22.54")
				.put("longitude", "114.05").put("areaRadius", "800").put("superviseType", "2").put("isSchool", "2").put("useState", "1"));
		fences.add(new JSONObject().put("areaId", "78").put("childId", child).put("areaName", "School").put("latitude", "22.55")
				.put("longitude", "114.06").put("areaRadius", "500").put("superviseType", "1").put("isSchool", "1").put("useState", "1"));
		AreaManageActivity manage = Robolectric.buildActivity(AreaManageActivity.class).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.area_list);
		idleUntil(() -> list.getChildCount() == 2);
		// Here the school fence is the second row, and the same confirm deletes it, leaving only
		// the park.
		list.getChildAt(1).findViewById(R.id.delete_butt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Park", ((Area) list.getAdapter().getItem(0)).getArea_name());
		assertEquals(1, fences.size());
	}

	@Test
	public void aRadiusOutsideTheLimitsIsNotSent() {
		boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		AddQuYuActivity add = Robolectric.buildActivity(AddQuYuActivity.class).setup().get();
		((EditText) add.findViewById(R.id.area_name_value)).setText("Far");
		// Hands coordinates to the screen through its result handler, in place of a trip through
		// the map picker.
		add.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("longitude_latitude", "22.54,114.05"));
		((EditText) add.findViewById(R.id.area_radius_value)).setText("2501");
		add.findViewById(R.id.out_area).performClick();
		add.findViewById(R.id.save).performClick();
		assertEquals(add.toast_radius_info, ShadowToast.getTextOfLatestToast());
		// A second of clock time passes with no add request, so none was queued to go out later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(server.store.requestsTo("childphone/ifc/addAreaSupervise.html").isEmpty());
	}

	/** The user leaves a map picker with back; its result goes to the screen that opened it. */
	private static void back(Activity picker, Activity opener) {
		// The picker's result code and data are read after it has handled the back press.
		picker.onBackPressed();
		shadowOf(opener).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void longPress(View view, float x, float y) {
		// Both events share one down time, so they form a single gesture.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout, with 100 ms to spare, lets the long-press callback
		// fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
}
