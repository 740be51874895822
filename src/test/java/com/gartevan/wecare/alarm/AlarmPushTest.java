/*
 * Feeds the app alarms and positions as pushes and checks where they end up: notifications, unread
 * counts in the UNREAD preferences, the alarm list and detail screens, the map and the track point
 * database. Alarms are first raised in the store with AlarmApi. They are then delivered under a
 * type code by the inherited push or pushIntent, or by an XG push broadcast; positions also arrive
 * as an SMS broadcast. notification(id) is the usual wait: it idles until the notification manager
 * holds that id, so the checks after it run once the push has been handled.
 */
package com.gartevan.wecare.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.StartActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.database.SQLTerminalImpl;
import com.gartevan.wecare.database.SQLTrackPointImpl;
import com.gartevan.wecare.login.LoginActivity;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.TrackPoint;
import com.gartevan.wecare.service.MessageService;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import appserver.AboutApi;
import appserver.AlarmApi;

public class AlarmPushTest extends AppTest {

	@Test
	public void anAreaAlarmPushIsNotifiedAndListedWithItsAddress() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		// Push type 2 with positionState 1 must give the title School entered. The notification
		// opens StartActivity and counts one unread area alarm.
		push("2", AlarmApi.raise(server.store, AlarmApi.AREA, alarm(watch).put("areaName", "School").put("positionState", "1")));
		Notification n = notification(MessageService.AREA_ALARM);
		assertEquals("School entered", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("School"));
		assertEquals(StartActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, unread().getInt(MessageService.key_area_alarm, 0));

		// Opening the alarm list shows the stored address and marks everything read, which leaves
		// the unread preferences empty.
		ListView list = list();
		assertTrue(row(list, 0).contains("School entered"));
		assertTrue(row(list, 0).contains("Park Road 1"));
		assertTrue(unread().getAll().isEmpty());
	}

	@Test
	public void aRepeatedAlarmPushIsStoredOnce() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		JSONObject alarm = AlarmApi.raise(server.store, AlarmApi.LOW_BATTERY, alarm(watch).put("powerMeasure", "25%"));
		push("11", alarm);
		notification(MessageService.LOW_ALARM);
		// The same alarm object is pushed a second time. Idling, sleeping for half a second and
		// idling again give any work that push started time to finish before counting.
		push("11", alarm);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, list().getAdapter().getCount());
		// One list row and one request to the low-battery call mean the repeated push was dropped
		// before any fetch.
		assertEquals(1, server.store.requestsTo("childphone/ifc/getLowBatter.html").size());
	}

	@Test
	public void anSosPushShowsItsDetailPlaysTheVoiceAndOpensThePlaceOnTheMap() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		// The voice is served at file/sos/help.amr, which is the alarm's audioPath with file in
		// front of it.
		server.store.files.put("file/sos/help.amr", new byte[] { 1, 2, 3 });
		push("12", AlarmApi.raise(server.store, AlarmApi.SOS, alarm(watch).put("audioPath", "/sos/help.amr")));
		notification(MessageService.SOS_ALARM);
		// The app saves the voice on external storage under wecare, the watch's id and sosaudio. A
		// length of 3 means all three bytes have arrived.
		File voice = new File(Environment.getExternalStorageDirectory(), "wecare/" + watch.getTerminal_id() + "/sosaudio/help.amr");
		idleUntil(() -> voice.length() == 3);
		// The retriever and player shadows are given a duration of 3000 ms for the file, which the
		// detail screen must show as 00:03.
		ShadowMediaMetadataRetriever.addMetadata(voice.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		ListView list = list();
		shadowOf(list).performItemClick(0);
		AlarmInfoDetailActivity detail = started((Activity) list.getContext(), AlarmInfoDetailActivity.class);
		assertEquals("00:03", text(detail, R.id.audio_size));
		detail.findViewById(R.id.audio_layout).performClick();
		// mediaPlayer is read by reflection to confirm that tapping the audio row started
		// playback.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(detail, "mediaPlayer")).isPlaying());

		TextView content = (TextView) detail.findViewById(R.id.content);
		// The content text holds clickable spans. The first one opens the map, whose first overlay
		// must be a marker titled with the address.
		ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
		links[0].onClick(content);
		AlarmInfoAMapActivity map = started(detail, AlarmInfoAMapActivity.class);
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.map)).getMap().getOverlays();
		assertTrue(((Marker) overlays.get(0)).getTitle().contains("Park Road 1"));
	}

	@Test
	public void aLowBatteryPushIsListed() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		push("11", AlarmApi.raise(server.store, AlarmApi.LOW_BATTERY, alarm(watch).put("powerMeasure", "15%")));
		notification(MessageService.LOW_ALARM);
		ListView list = list();
		assertTrue(row(list, 0).contains(list.getContext().getString(R.string.low_alarm)));
		assertTrue(row(list, 0).contains("15%"));
	}

	@Test
	public void readMessagesAreDeletedFromTheList() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		push("11", AlarmApi.raise(server.store, AlarmApi.LOW_BATTERY, alarm(watch).put("powerMeasure", "15%")));
		notification(MessageService.LOW_ALARM);
		push("2", AlarmApi.raise(server.store, AlarmApi.AREA, alarm(watch).put("areaName", "School").put("positionState", "2")));
		notification(MessageService.AREA_ALARM);
		ListView list = list();
		AlarmInfoActivity messages = (AlarmInfoActivity) list.getContext();
		assertEquals(2, list.getAdapter().getCount());

		messages.findViewById(R.id.edit_btn).performClick();
		AlarmInfoEditActivity edit = started(messages, AlarmInfoEditActivity.class);
		ListView editList = (ListView) edit.findViewById(R.id.listView);
		// populateItems lays out the rows so that a row click can find its view.
		shadowOf(editList).populateItems();
		shadowOf(editList).performItemClick(0);
		edit.findViewById(R.id.delete_btn).performClick();
		idleUntil(() -> edit.isFinishing());
		// The edit screen's result is handed back with RESULT_OK, after which the list shows the
		// single message left.
		shadowOf(messages).receiveResult(edit.getIntent(), Activity.RESULT_OK, new Intent());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void anAppListPushAfterAnAlarmIsTitledWithTheAppsName() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		// One service instance takes both pushes as separate start commands, with start ids 1 and
		// 2, so the app-list push follows an alarm within the same service.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		service.withIntent(pushIntent("11", AlarmApi.raise(server.store, AlarmApi.LOW_BATTERY, alarm(watch).put("powerMeasure", "15%")))).startCommand(0, 1);
		notification(MessageService.LOW_ALARM);
		service.withIntent(pushIntent("21", new JSONObject().put("content", "Apps changed"))).startCommand(0, 2);
		Notification n = notification(MessageService.PUSH_APP_MANGER_LIST);
		// Even after an alarm, the app-list notification must be titled with the app's name.
		assertEquals(context().getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void aLocationSmsFromTheWatchReachesTheMapData() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		// The watch's number is saved with it in the database, against which the test expects the
		// SMS path to check each sender.
		watch.setTerminal_number("13800000000");
		new SQLTerminalImpl(context()).add(watch);
		// Same format, but from another number and with other coordinates; it must not become a
		// track point.
		String forged = "location:" + watch.getTerminal_id() + ",80,1,22.600000,113.950000,Elsewhere";
		context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { deliverPdu("13900000000", forged) }));
		String sms = "location:" + watch.getTerminal_id() + ",80,1,22.530000,113.950000,Park Road 1";
		context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { deliverPdu("13800000000", sms) }));
		// The service the app asked for is started after both broadcasts. Only the message from
		// 13800000000 may be stored, with its latitude and address.
		startMessageService();
		SQLTrackPointImpl points = new SQLTrackPointImpl(context());
		idleUntil(() -> points.findTrackPointLst(watch.getTerminal_id()).size() == 1);
		TrackPoint point = points.findTrackPointLst(watch.getTerminal_id()).get(0);
		assertEquals("22.530000", point.getLatitude());
		assertEquals("Park Road 1", point.getAddress());
	}

	@Test
	public void aPushBroadcastFromAnotherAppIsIgnored() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		JSONObject alarm = AlarmApi.raise(server.store, AlarmApi.LOW_BATTERY, alarm(watch).put("powerMeasure", "15%"));
		JSONObject forged = AlarmApi.raise(server.store, AlarmApi.LOW_BATTERY, alarm(watch).put("powerMeasure", "5%"));
		Robolectric.buildService(MessageService.class).create();
		// The 5% alarm is sent by otherApp() and the 15% alarm by this app; an unread count of 1
		// shows that only one of them was taken.
		otherApp().sendBroadcast(pushIntent("11", forged));
		context().sendBroadcast(pushIntent("11", alarm));
		notification(MessageService.LOW_ALARM);
		assertEquals(1, unread().getInt(MessageService.key_low_alarm, 0));
	}

	@Test
	public void anXgPushLandsAsTheAlarmWithItsNotificationAndUnreadBadge() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		JSONObject alarm = AlarmApi.raise(server.store, AlarmApi.LOW_BATTERY, alarm(watch).put("powerMeasure", "15%"));
		// An XG push message carries the type code in title and the alarm JSON in content.
		context().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", "11").putExtra("content", alarm.toString()));
		startMessageService();
		notification(MessageService.LOW_ALARM);
		assertEquals(1, unread().getInt(MessageService.key_low_alarm, 0));
		assertTrue(row(list(), 0).contains("15%"));
	}

	@Test
	public void aGpsPositionPushIsStoredConverted() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		// A type 2 position pushed at 113.950000, 22.530000 must be stored as 113.954885,
		// 22.526997, so the app converts the coordinates before saving.
		push("1", position(watch, "2", 0));
		SQLTrackPointImpl points = new SQLTrackPointImpl(context());
		idleUntil(() -> points.findTrackPointLst(watch.getTerminal_id()).size() == 1);
		TrackPoint point = points.findTrackPointLst(watch.getTerminal_id()).get(0);
		assertEquals("113.954885", point.getLongitude());
		assertEquals("22.526997", point.getLatitude());
	}

	@Test
	public void fivePositionsPushedAtOnceAreAllStored() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "w08");
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		// Five type 1 positions, i minutes old for i from 0 to 4 so that no two share a time, each
		// sent with start id i + 1.
		for (int i = 0; i < 5; i++) {
			service.withIntent(pushIntent("1", position(watch, "1", i))).startCommand(0, i + 1);
		}
		List<Intent> sent = shadowOf((android.app.Application) context()).getBroadcastIntents();
		// Waits for five ACTION_MESSAGESERVICE broadcasts, one per position, before counting the
		// stored points.
		idleUntil(() -> sent.stream().filter(i -> MessageService.ACTION_MESSAGESERVICE.equals(i.getAction())).count() == 5);
		assertEquals(5, new SQLTrackPointImpl(context()).findTrackPointLst(watch.getTerminal_id()).size());
	}

	@Test
	public void aLoginConflictPushLogsOut() throws Exception {
		JSONObject account = loggedIn("parent", "secret1");
		// Type 10 with this account's adult id logs out: notification 0 opens LoginActivity, and
		// the saved password is removed.
		push("10", new JSONObject().put("adult_id", account.optString("adult_id")));
		Notification n = notification(0);
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNull(context().getSharedPreferences(WeCareApp.ACCOUNT, Context.MODE_PRIVATE).getString("user_password", null));
	}

	@Test
	public void aForcedUpdatePushOffersTheUpdate() throws Exception {
		loggedIn("parent", "secret1");
		// Published with 1 as the last argument where the other tests pass 0. The alarm list is
		// opened so that a screen is there to show the offer.
		AboutApi.publish(server.store, 2, "2.0", new byte[] { 1 }, "1");
		Robolectric.buildActivity(AlarmInfoActivity.class).setup();
		// Type 13 with an empty body; a dialog holding the download button shows that the update
		// was offered.
		push("13", new JSONObject());
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.download_btn) != null);
	}

	/**
	 * Fields shared by every alarm for the watch, located at Park Road 1; each test adds the
	 * fields its own alarm type needs.
	 */
	private JSONObject alarm(Terminal watch) throws Exception {
		return new JSONObject().put("childId", String.valueOf(watch.getTerminal_id())).put("createTime", "1765951200000")
				.put("longitude", "113.950000").put("latitude", "22.530000").put("currAddress", "Park Road 1").put("postionType", "1")
				.put("deviceAlias", "Tom").put("loginId", watch.getTerminal_name()).put("deviceType", "1");
	}

	/** A position the watch reports, of a type (1 cell towers, 2 GPS), a given number of minutes ago. */
	private JSONObject position(Terminal watch, String type, int minutesAgo) throws Exception {
		// minutesAgo * 60000L is computed as a long, so 2 minutes gives a time 120000 ms before
		// now.
		return new JSONObject().put("childId", String.valueOf(watch.getTerminal_id())).put("longitude", "113.950000")
				.put("latitude", "22.530000").put("postion_type", type).put("place_memo", "Park Road 1").put("power_measure", "80%")
				.put("signal_value", "4").put("postion_time", String.valueOf(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	/** Starts the MessageService that the app asked for, as the system would. */
	private void startMessageService() {
		// Idling first lets the app's pending service starts be recorded. The loop then skips any
		// other started service until it reaches MessageService's intent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent start;
		do {
			start = shadowOf((android.app.Application) context()).getNextStartedService();
		} while (!MessageService.class.getName().equals(start.getComponent().getClassName()));
		Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(nm).getNotification(id) != null);
		return shadowOf(nm).getNotification(id);
	}

	private android.content.SharedPreferences unread() {
		return context().getSharedPreferences(WeCareApp.UNREAD, Context.MODE_PRIVATE);
	}

	private ListView list() {
		return (ListView) Robolectric.buildActivity(AlarmInfoActivity.class).setup().get().findViewById(R.id.listView);
	}

	/**
	 * A row reads as its alarm type, then a space, then its content text, each taken from a
	 * freshly built row view.
	 */
	private static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.alarm_type) + " " + text(list.getAdapter().getView(position, null, list), R.id.content);
	}

	/**
	 * Looks the text view up in either an activity or a view, whichever it is given.
	 */
	private static String text(Object parent, int id) {
		return ((TextView) (parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((android.view.View) parent).findViewById(id))).getText().toString();
	}

	/** A GSM SMS-DELIVER PDU in UCS-2, as the watch's message arrives. */
	private static byte[] deliverPdu(String from, String text) throws Exception {
		// Writes the header and then the sender number. The digits go two per byte with each pair
		// swapped, and an odd count is padded with F: 13900000000 becomes 13900000000F, and its
		// first byte is hex 31.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(new byte[] { 0, 8, 0x62, 0x21, 0x71, 0x21, 0, 0, 0 });
		// The text is encoded as UTF-16BE and preceded by its length in bytes, so "ab" counts as
		// 4.
		byte[] ud = text.getBytes("UTF-16BE");
		pdu.write(ud.length);
		pdu.write(ud);
		return pdu.toByteArray();
	}
}
