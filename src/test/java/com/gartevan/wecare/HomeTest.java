/*
 * Checks the home screen of a logged-in parent: its four tabs and their grids, the account menu,
 * the update mark and push-token upload, the offer to add a watch, and where grid items lead. Tab
 * pages are child activities held in MainActivity's LocalActivityManager under "viewpaper_" plus
 * the index. Activities they start are read from the application's shadow.
 */
package com.gartevan.wecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevan.wecare.about.AboutActivity;
import com.gartevan.wecare.activity.thermometer.BluetoothTempActivity;
import com.gartevan.wecare.login.LoginActivity;
import com.gartevan.wecare.map.LocationMapActivity2;
import com.gartevan.wecare.mydevice.SafeBabyActivity;
import com.gartevan.wecare.userinfo.UserFamilyActivity;
import com.gartevan.wecare.userinfo.UserInfoNewActivity;
import com.umeng.message.PushAgent;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AboutApi;

public class HomeTest extends AppTest {

	/** Starts the home screen (its tabs start through AppTest's ShadowSdkSandboxActivityAuthority). */
	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void afterLoginTheHomeShowsFourTabsWithTheirGrids() {
		JSONObject account = loggedIn("parent", "secret1");
		// boundWatch also selects the watch; the next line clears that selection so the home
		// screen must pick the watch from the server, which is then checked by name.
		String watch = boundWatch(account, "1", "z12").getTerminal_name();
		((WeCareApp) context()).setTerminal(null);
		MainActivity main = home();
		idleUntil(() -> ((WeCareApp) context()).getTerminal() != null);
		assertEquals(watch, ((WeCareApp) context()).getTerminal().getTerminal_name());

		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.linearlayout);
		String[] names = { "Location", "Care", "Health", "More" };
		// Item counts for each tab, in the same order as names, for a "z12" watch.
		int[] items = { 5, 10, 7, 2 };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			GridView grid = (GridView) main.getLocalActivityManager().getActivity("viewpaper_" + i).findViewById(R.id.gridView1);
			assertEquals(items[i], grid.getAdapter().getCount());
		}
		// Clicking the third tab header must move the pager to page 2.
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpaper)).getCurrentItem());

		GridView location = (GridView) main.getLocalActivityManager().getActivity("viewpaper_0").findViewById(R.id.gridView1);
		location.performItemClick(null, 0, 0);
		assertEquals(LocationMapActivity2.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMeMenuReachesEachOfItsScreensAndLogsOut() {
		loggedIn("parent", "secret1");
		MainActivity main = home();
		// Rows and what each must start are paired by index. exit_login comes last because it
		// removes the stored password that is checked after the loop.
		int[] rows = { R.id.user_info, R.id.user_care, R.id.user_family, R.id.app_about, R.id.myshare, R.id.exit_login };
		String[] opened = { UserInfoNewActivity.class.getName(), SafeBabyActivity.class.getName(),
				UserFamilyActivity.class.getName(), AboutActivity.class.getName(), Intent.ACTION_CHOOSER, LoginActivity.class.getName() };
		for (int i = 0; i < rows.length; i++) {
			// The popup is opened again in each round before a row is clicked.
			main.findViewById(R.id.meBtn).performClick();
			assertEquals("parent", ((TextView) main.popupwindow.getContentView().findViewById(R.id.user_name)).getText().toString());
			main.popupwindow.getContentView().findViewById(rows[i]).performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The share row starts a chooser, which has no component, so its action is compared
			// instead.
			assertEquals(opened[i], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
		}
		assertNull(context().getSharedPreferences(WeCareApp.ACCOUNT, 0).getString("user_password", null));
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndThePushTokenIsUploaded() {
		JSONObject account = loggedIn("parent", "secret1");
		AboutApi.publish(server.store, 2, "2.0", new byte[10], "0");
		MainActivity main = home();
		// Both happen after start: the new-version mark appears, and the push registration id is
		// stored as the account's token on the server.
		idleUntil(() -> main.findViewById(R.id.imageView_newVersion).getVisibility() == View.VISIBLE);
		idleUntil(() -> PushAgent.getInstance(main).getRegistrationId().equals(server.store.accountById(account.optString("adult_id")).optString("token")));
	}

	@Test
	public void withoutABoundWatchTheHomeOffersToAddOne() {
		loggedIn("parent", "secret1");
		home();
		// With no bound watch, the home screen shows a dialog whose confirm button leads to
		// SafeBabyActivity.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals(SafeBabyActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gridItemsOpenTheirScreensOrSayWhyNot() {
		boundWatch(loggedIn("parent", "secret1"), "1", "z12");
		MainActivity main = home();
		idleUntil(() -> ((WeCareApp) context()).getTerminal() != null);
		// Tab 1 item 4 opens reminders, tab 1 item 8 only toasts for this watch, tab 2 item 2
		// opens the thermometer, and tab 3 item 0 toasts. Each start is taken off the queue when
		// it is checked, so a start from item 8 would fail the next check and the final null rules
		// one out for tab 3.
		click(main, 1, 4);
		assertEquals(RemindActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		click(main, 1, 8);
		assertEquals(main.getString(R.string.terminal_function_remind_kd2), ShadowToast.getTextOfLatestToast());
		click(main, 2, 2);
		assertEquals(BluetoothTempActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		click(main, 3, 0);
		assertEquals(main.getString(R.string.strive_developing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * The grid item's position and id are both the item index.
	 */
	private static void click(MainActivity main, int tab, int item) {
		((GridView) main.getLocalActivityManager().getActivity("viewpaper_" + tab).findViewById(R.id.gridView1)).performItemClick(null, item, item);
	}
}
