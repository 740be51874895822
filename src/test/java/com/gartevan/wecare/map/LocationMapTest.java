/*
 * Drives the live location map screen against positions posted to the test server. Markers are
 * found by scanning the map's overlays, and synthetic taps just above the centre open the marker's
 * info window. Refreshes, a lost position, naming an unnamed child and street view are checked
 * through that window and the screen's buttons. Without a network the screen locates by SMS: a
 * proxied ISms service lets Robolectric's SmsManager send, the Inbox provider plays the phone's
 * SMS store, and SMSObserver and the started services carry the reply to the map. Inbox keeps its
 * row in static fields, so tests set body and address before each read.
 */
package com.gartevan.wecare.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.StreetViewActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.database.SQLTerminalImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.service.MessageService;
import com.gartevan.wecare.service.SMSService;
import com.gartevan.wecare.sms.SMSObserver;
import com.gartevan.wecare.utils.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.DeviceApi;
import appserver.LocationApi;

public class LocationMapTest extends AppTest {

	@Test
	public void theLiveMapShowsTheChildsLastPositionWithAddressTimeAndBatteryAndRefreshes() {
		JSONObject account = loggedIn("parent", "secret1");
		String child = String.valueOf(boundWatch(account, "1", "w08").getTerminal_id());
		// The report is a minute old, so the time shown is the report's own time.
		long time = System.currentTimeMillis() - 60000;
		LocationApi.postPosition(server.store, child, 22.5401, 114.0502, "2", "Futian Park", 80, 4, time);
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING).putExtra("itemName", "Locate")).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.map);
		// Taps need a laid-out map, so the wait also requires a non-zero width.
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && mapView.getWidth() > 0);
		assertEquals(22.5401, markers(mapView.getMap()).get(0).getPosition().latitude, 1e-9);

		// The test expects the marker at the map's centre, so a tap 10 pixels above it opens the
		// info window.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 10);
		assertEquals("Futian Park", ((TextView) mapView.findViewById(R.id.txt_address)).getText().toString());
		// The battery value of 80 is shown as a percentage.
		assertEquals("80%", ((TextView) mapView.findViewById(R.id.txt_batter)).getText().toString());
		// Only the hour and minute of the report time are checked, in the form Tools.dateToStr
		// gives them.
		assertTrue(((TextView) mapView.findViewById(R.id.txt_date)).getText().toString().contains(Tools.dateToStr(time, "HH:mm")));

		LocationApi.postPosition(server.store, child, 22.5507, 114.0611, "2", "Civic Centre", 75, 4, time + 30000);
		activity.findViewById(R.id.dingwei_Button).performClick();
		// After the refresh the single marker stands at the new latitude, so the old marker was
		// replaced rather than joined by a second one.
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && markers(mapView.getMap()).get(0).getPosition().latitude == 22.5507);
	}

	@Test
	public void aRefreshCentresTheMapOnTheNewPosition() {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		long time = System.currentTimeMillis() - 60000;
		LocationApi.postPosition(server.store, child, 22.5401, 114.0502, "2", "Futian Park", 80, 4, time);
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING)).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.map);
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && mapView.getWidth() > 0);
		LocationApi.postPosition(server.store, child, 22.5507, 114.0611, "2", "Civic Centre", 75, 4, time + 30000);
		activity.findViewById(R.id.dingwei_Button).performClick();
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && markers(mapView.getMap()).get(0).getPosition().latitude == 22.5507);
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 10);
		// A tap at the same spot reaches the new marker, which shows the map moved to the new
		// position.
		assertEquals("Civic Centre", ((TextView) mapView.findViewById(R.id.txt_address)).getText().toString());
	}

	@Test
	public void theShownChildStillOpensAfterARefreshFindsNoPosition() {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		LocationApi.postPosition(server.store, child, 22.5401, 114.0502, "2", "Futian Park", 80, 4, System.currentTimeMillis());
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING)).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.map);
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && mapView.getWidth() > 0);
		// Emptying the server's positions makes the refresh find none.
		server.store.list("position", child).clear();
		activity.findViewById(R.id.dingwei_Button).performClick();
		idleUntil(() -> activity.getString(R.string.location_no_address).equals(ShadowToast.getTextOfLatestToast()));
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 10);
		// The earlier marker and its address are still there after the fruitless refresh.
		assertEquals("Futian Park", ((TextView) mapView.findViewById(R.id.txt_address)).getText().toString());
	}

	@Test
	public void withNoWatchSelectedTheMapShowsTheBoundChild() {
		JSONObject account = loggedIn("parent", "secret1");
		// The watch is added and bound only on the server, so the app has no watch chosen.
		JSONObject watch = DeviceApi.addWatch(server.store, "watch1", "1234", "w08", "1");
		DeviceApi.bind(server.store, account.optString("adult_id"), watch.optString("child_id"));
		LocationApi.postPosition(server.store, watch.optString("child_id"), 22.5401, 114.0502, "2", "Futian Park", 80, 4,
				System.currentTimeMillis());
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING)).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.map);
		idleUntil(() -> markers(mapView.getMap()).size() == 1);
		assertEquals(22.5401, markers(mapView.getMap()).get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void theInfoWindowNamesAnUnnamedChildAndThenOpensItsTrack() {
		JSONObject account = loggedIn("parent", "secret1");
		String child = String.valueOf(boundWatch(account, "1", "w08").getTerminal_id());
		LocationApi.postPosition(server.store, child, 22.5401, 114.0502, "2", "Futian Park", 80, 4, System.currentTimeMillis());
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING)).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.map);
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && mapView.getWidth() > 0);
		// Kept so that the marker drawn after the rename can be told apart from this one.
		Marker unnamed = markers(mapView.getMap()).get(0);
		// The tap opens the info window; for an unnamed child, clicking the address row's parent
		// asks for a name.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 10);
		((View) mapView.findViewById(R.id.txt_address).getParent()).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_nickname)).setText("Lily");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Two position requests mean the screen asked again after saving the name: once at start
		// and once after.
		idleUntil(() -> "Lily".equals(server.store.children.get(child).optString("device_alias"))
				&& server.store.requestsTo("childphone/ifc/childPostionsByAdultId.html").size() == 2);
		// the positions asked for again after the rename are shown
		idleUntil(() -> markers(mapView.getMap()).size() == 1 && markers(mapView.getMap()).get(0) != unnamed);

		// With the child now named, the same row opens the track screen, titled with the new name.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 10);
		((View) mapView.findViewById(R.id.txt_address).getParent()).performClick();
		LocusMapActivity track = started(activity, LocusMapActivity.class);
		assertEquals("Lily", ((TextView) track.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aChildWithoutAReportedPositionIsSaidToHaveNone() {
		boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING)).setup().get();
		idleUntil(() -> activity.getString(R.string.location_no_address).equals(ShadowToast.getTextOfLatestToast()));
		// No marker is drawn for a child with no position.
		assertTrue(markers(((MapView) activity.findViewById(R.id.map)).getMap()).isEmpty());
	}

	@Test
	public void streetViewOpensAtTheChildsPosition() {
		JSONObject account = loggedIn("parent", "secret1");
		String child = String.valueOf(boundWatch(account, "1", "w08").getTerminal_id());
		LocationApi.postPosition(server.store, child, 22.5401, 114.0502, "2", "Futian Park", 80, 4, System.currentTimeMillis());
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING)).setup().get();
		idleUntil(() -> markers(((MapView) activity.findViewById(R.id.map)).getMap()).size() == 1);
		// The right radio button opens street view at the child's position.
		activity.findViewById(R.id.right_radiobtn).performClick();
		StreetViewActivity street = started(activity, StreetViewActivity.class);
		// The panorama view gives latitude and longitude to six decimals each.
		assertEquals("22.540100, 114.050200", ((TextView) street.findViewById(R.id.panorama_view)).getText().toString());
	}

	@Test
	public void withoutNetworkTheMapLocatesBySmsAndShowsTheRepliedPosition() {
		JSONObject account = loggedIn("parent", "secret1");
		Terminal watch = boundWatch(account, "1", "w08");
		// The SMS is addressed to this number, so it is set, and the watch is made current and
		// saved to the local database.
		watch.setTerminal_number("13800138000");
		watch.setVersion_type("2");
		((WeCareApp) context()).setTerminal(watch);
		new SQLTerminalImpl(context()).add(watch);
		// With no active network, the screen offers to locate by SMS instead.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// the phone's SMS service, which Robolectric lacks: it names SIM 1 for sending
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : method.getReturnType() == IBinder.class ? new Binder() : null));
		ShadowServiceManager.setServiceAvailability("isms", true);
		LocationMapActivity2 activity = Robolectric.buildActivity(LocationMapActivity2.class,
				new Intent().putExtra("option", LocationConstant.LOCATING)).setup().get();
		// Confirming the dialog sends the request as a text message.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13800138000", sms.getDestinationAddress());
		// The request is "location:" followed by the adult id; the parts are joined because the
		// message goes out as multipart.
		assertEquals("location:" + account.optString("adult_id"), String.join("", sms.getParts()));

		// Runs the SMS service the screen started, using the intent it was started with.
		Robolectric.buildService(SMSService.class, startedService(activity, SMSService.class)).create().startCommand(0, 1);
		// The reply starts with the terminal id and carries 22.5401, 114.0502 and the current time
		// among its comma-separated fields.
		Inbox.body = "location:" + watch.getTerminal_id() + ",65,3,1,22.5401,114.0502," + System.currentTimeMillis() + ",Futian";
		Inbox.address = "13800138000";
		Robolectric.setupContentProvider(Inbox.class, "sms");
		// Notifying on the inbox URI makes the app's inbox observer read the reply, and the idle
		// lets that run.
		context().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		shadowOf(Looper.getMainLooper()).idle();
		// The reply reaches the map through MessageService, which the test runs from the intent
		// the screen started it with.
		Robolectric.buildService(MessageService.class, startedService(activity, MessageService.class)).create().startCommand(0, 1);
		MapView mapView = (MapView) activity.findViewById(R.id.map);
		idleUntil(() -> !markers(mapView.getMap()).isEmpty());
		// The map shows the reply converted from COMMON coordinates, so the expected latitude
		// comes from the same converter rather than being 22.5401 itself.
		LatLng expected = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(22.5401, 114.0502)).convert();
		assertEquals(expected.latitude, markers(mapView.getMap()).get(0).getPosition().latitude, 1e-9);
		// tapping the replied position keeps the map and its info window
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 10);
		assertNotNull(mapView.findViewById(R.id.name_text));
	}

	@Test
	public void anSmsReplyIsBelievedOnlyFromTheWatchAndWithoutItsTimeTakesTheSmsTime() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		watch.setTerminal_number("13800138000");
		new SQLTerminalImpl(context()).add(watch);
		Robolectric.setupContentProvider(Inbox.class, "sms");
		// The observer is driven directly here, with no content change notification.
		SMSObserver observer = new SMSObserver(context(), context().getContentResolver(), null);
		Inbox.body = "location:" + watch.getTerminal_id() + ",65,3,1,22.5401,114.0502,noon,Futian";
		// A reply from any number other than the watch's is ignored, and no MessageService start
		// follows.
		Inbox.address = "13900139000";
		observer.watchNewInboxSMS();
		assertTrue(messageServiceStarts().isEmpty());
		Inbox.address = "13800138000";
		// From the watch's number, the reply is forwarded in a MessageService start.
		observer.watchNewInboxSMS();
		Intent forwarded = messageServiceStarts().get(0);
		// "noon" is not a timestamp, so postion_time takes the inbox row's date, which query() set
		// when the observer read it.
		assertEquals(String.valueOf(Inbox.date), new JSONObject(forwarded.getStringExtra("content")).getString("postion_time"));
	}

	private List<Intent> messageServiceStarts() {
		List<Intent> starts = new ArrayList<Intent>();
		// getNextStartedService removes each intent it returns, so each call sees only the
		// services started since the last call; starts of other services are dropped.
		for (Intent i; (i = shadowOf((android.app.Application) context()).getNextStartedService()) != null; ) {
			if (MessageService.class.getName().equals(i.getComponent().getClassName())) starts.add(i);
		}
		return starts;
	}

	/** The phone's SMS store holding the watch's unread reply. */
	public static class Inbox extends ContentProvider {
		static String body;
		static String address = "13800138000";
		static long date;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one unread row (read 0) holding the current address and body.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "address", "person", "body", "date", "read" });
			// The date is taken on every query, so date holds the time of the latest read.
			date = System.currentTimeMillis();
			cursor.addRow(new Object[] { 1, address, null, body, date, 0 });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 1;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static Intent startedService(Activity activity, Class<?> cls) {
		// Services started before the wanted one are consumed and skipped; the AssertionError
		// means none of the remaining starts matched.
		for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
			if (cls.getName().equals(i.getComponent().getClassName())) return i;
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	static List<Marker> markers(BaiduMap map) {
		List<Marker> markers = new ArrayList<Marker>();
		// Only Marker overlays count, and every other overlay is skipped.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker) markers.add((Marker) overlay);
		}
		return markers;
	}

	static void tap(View view, float x, float y) {
		// Half a second of idle lets pending map drawing and posted work finish before the touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, with the same down time, which makes it a short
		// tap rather than a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
