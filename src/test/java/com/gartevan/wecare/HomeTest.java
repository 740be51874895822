package com.gartevan.wecare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevan.wecare.map.LocationMapActivity2;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTest {

	/**
	 * Starts the home screen. Android 15 asks the system context, which Robolectric's ActivityThread lacks, whether an
	 * ActivityGroup's embedded tab is an SDK sandbox activity, behind a flag: the flag is turned off.
	 */
	static MainActivity home() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void afterLoginTheHomeShowsFourTabsWithTheirGrids() {
		JSONObject account = loggedIn("parent", "secret1");
		String watch = boundWatch(account, "1", "z12").getTerminal_name();
		((WeCareApp) context()).setTerminal(null);
		MainActivity main = home();
		idleUntil(() -> ((WeCareApp) context()).getTerminal() != null);
		assertEquals(watch, ((WeCareApp) context()).getTerminal().getTerminal_name());

		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.linearlayout);
		String[] names = { "Location", "Care", "Health", "More" };
		int[] items = { 5, 10, 7, 2 };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			GridView grid = (GridView) main.getLocalActivityManager().getActivity("viewpaper_" + i).findViewById(R.id.gridView1);
			assertEquals(items[i], grid.getAdapter().getCount());
		}
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpaper)).getCurrentItem());

		GridView location = (GridView) main.getLocalActivityManager().getActivity("viewpaper_0").findViewById(R.id.gridView1);
		location.performItemClick(null, 0, 0);
		assertEquals(LocationMapActivity2.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
