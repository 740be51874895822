package com.gartevan.wecare.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.StreetViewActivity;
import com.gartevan.wecare.utils.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import appserver.LocationApi;

public class LocationMapTest extends AppTest {

	@Test
	public void theLiveMapShowsTheChildsLastPositionWithAddressTimeAndBatteryAndRefreshes() {
		JSONObject account = loggedIn("parent", "secret1");
		String child = String.valueOf(boundWatch(account, "1", "w08").getTerminal_id());
		long time = System.currentTimeMillis() - 60000;
		LocationApi.postPosition(server.store, child, 22.5401, 114.0502, "2", "Futian Park", 80, 4, time);
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING).putExtra("itemName", "Locate")).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.map);
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && mapView.getWidth() > 0);
		assertEquals(22.5401, markers(mapView.getMap()).get(0).getPosition().latitude, 1e-9);

		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 10);
		assertEquals("Futian Park", ((TextView) mapView.findViewById(R.id.txt_address)).getText().toString());
		assertEquals("80%", ((TextView) mapView.findViewById(R.id.txt_batter)).getText().toString());
		assertTrue(((TextView) mapView.findViewById(R.id.txt_date)).getText().toString().contains(Tools.dateToStr(time, "HH:mm")));

		LocationApi.postPosition(server.store, child, 22.5507, 114.0611, "2", "Civic Centre", 75, 4, time + 30000);
		activity.findViewById(R.id.dingwei_Button).performClick();
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && markers(mapView.getMap()).get(0).getPosition().latitude == 22.5507);
	}

	@Test
	public void streetViewOpensAtTheChildsPosition() {
		JSONObject account = loggedIn("parent", "secret1");
		String child = String.valueOf(boundWatch(account, "1", "w08").getTerminal_id());
		LocationApi.postPosition(server.store, child, 22.5401, 114.0502, "2", "Futian Park", 80, 4, System.currentTimeMillis());
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING)).setup().get();
		idleUntil(() -> markers(((MapView) activity.findViewById(R.id.map)).getMap()).size() == 1);
		activity.findViewById(R.id.right_radiobtn).performClick();
		StreetViewActivity street = started(activity, StreetViewActivity.class);
		assertEquals("22.540100, 114.050200", ((TextView) street.findViewById(R.id.panorama_view)).getText().toString());
	}

	static List<Marker> markers(BaiduMap map) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker) markers.add((Marker) overlay);
		}
		return markers;
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
