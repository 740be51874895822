/*
 * Exercises the remote-control screens of the watch: remote photos, video, sound recording,
 * call-back and listen-in, the lock, wake and shutdown commands, and game time schedules. Each
 * test acts through the UI and then checks the request the app sent to the test server through
 * last, which returns the newest request to a childphone/ifc path. Media flows are completed by
 * posting a file with RemoteApi and pushing a message that carries its url, after which the open
 * screen's list grows. The @Before step logs a parent in and binds a watch, and every test
 * addresses that watch by its terminal id.
 */
package com.gartevan.wecare.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.MainCareActivity;
import com.gartevan.wecare.PhotographWatchActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.TyphonActivity;
import com.gartevan.wecare.VideoWatchActivity;
import com.gartevan.wecare.lock.TimingSettingActivity;
import com.gartevan.wecare.utils.Constant;
import com.gartevan.wecare.utils.Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import appserver.RemoteApi;
import appserver.Request;

public class RemoteTest extends AppTest {
	/**
	 * Prefix of the command endpoints; last appends a name and ".html" to it.
	 */
	private static final String IFC = "childphone/ifc/";
	/**
	 * The same bytes are used for every uploaded photo, video and recording, because the tests
	 * check where the files land, not what they hold.
	 */
	private static final byte[] FILE = "made by the watch".getBytes();
	private String child;

	@Before
	public void watch() {
		// The media tests check for files on disk, so storage is marked mounted before any screen
		// opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The bound watch's terminal id, as a string, is the child id used by the server's lists
		// and pushes.
		child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "z06").getTerminal_id());
	}

	@Test
	public void aRemotePhotoIsTakenAndShownByDayWithTheEarlierOnes() throws Exception {
		// The photo is backdated two days (2 × 86,400,000 ms), so once the new photo arrives the
		// list holds two day groups instead of one.
		RemoteApi.postPhoto(server, child, false, FILE).put("createTime", String.valueOf(System.currentTimeMillis() - 2 * 86400000L));
		PhotographWatchActivity photos = careItem(0, PhotographWatchActivity.class);
		ListView days = photos.findViewById(R.id.photolist);
		idleUntil(() -> days.getAdapter().getCount() == 1);

		photos.findViewById(R.id.take_pictures).performClick();
		// Choosing the front camera is expected to send camera_type "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.frontVideo).performClick();
		idleUntil(() -> photos.getString(R.string.shoot_command_sent).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", last("telnetPicture").get("camera_type"));

		JSONObject photo = RemoteApi.postPhoto(server, child, true, FILE);
		// Message type "6" with state 0 announces the finished photo, after which the screen gains
		// a group for today.
		push("6", new JSONObject().put("state", 0).put("childId", child).put("url_1", photo.getString("url")));
		idleUntil(() -> days.getAdapter().getCount() == 2);
		// Day groups are ordered newest first: today's date is item 0 and the backdated day is
		// item 1.
		assertEquals(Tools.dateToStr(System.currentTimeMillis(), "yyyy-MM-dd"), days.getAdapter().getItem(0));
	}

	@Test
	public void aSelectedPhotoIsDeletedHereAndOnTheServer() throws Exception {
		// The first photo's createTime is kept so that, after the delete, the test can check the
		// server still holds exactly that photo.
		String kept = RemoteApi.postPhoto(server, child, true, FILE).getString("createTime");
		RemoteApi.postPhoto(server, child, false, FILE);
		PhotographWatchActivity photos = Robolectric.buildActivity(PhotographWatchActivity.class).setup().get();
		ListView days = photos.findViewById(R.id.photolist);
		idleUntil(() -> days.getAdapter().getCount() == 1);

		photos.findViewById(R.id.select_btn).performClick();
		// Both photos are dated now, so there is one day row; its grid is built from the adapter
		// to reach the photo cells.
		GridView grid = days.getAdapter().getView(0, null, days).findViewById(R.id.photo_gird);
		// Each grid item is a String array whose second entry is the local file path; item 0 is
		// the later upload, which is the one deleted below.
		File newest = new File(((String[]) grid.getAdapter().getItem(0))[1]);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_1).performClick();
		photos.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// The local file disappearing marks the end of the delete, and the server store and the
		// local photo list are then expected to hold one entry each.
		idleUntil(() -> !newest.exists());
		assertEquals(kept, server.store.list("picture", child).get(0).getString("createTime"));
		assertEquals(1, server.store.list("picture", child).size());
		assertEquals(1, PhotographWatchActivity.list(photos, "photo", child, "date").size());
	}

	@Test
	public void aRemoteVideoIsRecordedAndPlayed() throws Exception {
		VideoWatchActivity videos = careItem(1, VideoWatchActivity.class);
		videos.findViewById(R.id.start_video).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.backVideo).performClick();
		// Choosing the back camera is expected to give camera_type "2", and start gives
		// action_type "1"; stop then sends action_type "2" on the same endpoint.
		idleUntil(() -> last("telnetVideo") != null);
		assertEquals("1", last("telnetVideo").get("action_type"));
		assertEquals("2", last("telnetVideo").get("camera_type"));
		videos.findViewById(R.id.stop_video).performClick();
		idleUntil(() -> "2".equals(last("telnetVideo").get("action_type")));

		JSONObject video = RemoteApi.postVideo(server, child, false, FILE);
		// Message type "8" announces the finished video.
		push("8", new JSONObject().put("state", 0).put("childId", child).put("url_1", video.getString("url")));
		ListView list = videos.findViewById(R.id.photolist);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertTrue(new File(play.getData().getPath()).exists());
	}

	@Test
	public void aRemoteRecordingIsMadeAndPlayed() throws Exception {
		RecordListenActivity recordings = careItem(2, RecordListenActivity.class);
		recordings.findViewById(R.id.start_record).performClick();
		idleUntil(() -> last("recordListen") != null);
		recordings.findViewById(R.id.stop_record).performClick();
		idleUntil(() -> "2".equals(last("recordListen").get("action_type")));

		JSONObject recording = RemoteApi.postRecording(server, child, FILE);
		// Message type "7" announces the finished recording.
		push("7", new JSONObject().put("state", 0).put("childId", child).put("url_1", recording.getString("url")));
		ListView list = recordings.findViewById(R.id.photolist);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// The local path of the first audio entry is read back so that the shadow player can be
		// told about it.
		String path = PhotographWatchActivity.list(recordings, "audio", child, "url").get(0)[0];
		// ShadowMediaPlayer needs media info for a data source before it can prepare it; here the
		// clip is given a length of 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// The player is created inside the screen, so the create listener captures it into this
		// one-element array for the checks below.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		list.performItemClick(null, 0, 0);
		assertTrue(player[0].isPlaying());
		assertEquals(DataSource.toDataSource(path), shadowOf(player[0]).getDataSource());
	}

	@Test
	public void theWatchIsAskedToCallBackOrToLetUsListenIn() {
		TyphonActivity callBack = careItem(3, TyphonActivity.class);
		callBack.findViewById(R.id.command).performClick();
		idleUntil(() -> callBack.getString(R.string.phone_callback_command_send).equals(ShadowToast.getTextOfLatestToast()));
		// Call-back is sent as monitor_type "2", and the listen-in below as "1".
		assertEquals("2", last("monitorDevice").get("monitor_type"));

		// The flag is static and shared between screens, so it is reset first; listen-in is then
		// expected to set it back to true.
		Constant.quite_listen = false;
		RemoteListenActivity group = Robolectric.buildActivity(RemoteListenActivity.class).setup().get();
		page(group, "viewpaper_1").findViewById(R.id.command).performClick();
		idleUntil(() -> "1".equals(last("monitorDevice").get("monitor_type")));
		idleUntil(() -> Constant.quite_listen);
	}

	@Test
	public void aCommandForAWatchBoundToSomeoneElseIsRefused() throws Exception {
		// The watch's adults map is rewritten so that another account is bound and the parent is
		// not, and the server then refuses the parent's command.
		server.store.children.get(child).getJSONObject("adults").put(account("other", "secret2").getString("adult_id"), "1")
				.remove(server.store.accounts.get("parent").getString("adult_id"));
		TyphonActivity callBack = Robolectric.buildActivity(TyphonActivity.class).setup().get();
		callBack.findViewById(R.id.command).performClick();
		idleUntil(() -> callBack.getString(R.string.server_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theCommandScreensLockWakeAndShutDownTheWatch() {
		RemoteCommandActivity group = Robolectric.buildActivity(RemoteCommandActivity.class).setup().get();
		// Each command screen is a page of the activity group: page 1 sends action_type "4", the
		// two buttons of page 2 send "6" and "7", and page 3 sends "3" with a shutdown toast.
		page(group, "viewpaper_1").findViewById(R.id.command).performClick();
		idleUntil(() -> last("telnetOperate") != null);
		assertEquals("4", last("telnetOperate").get("action_type"));
		Activity sleepWake = page(group, "viewpaper_2");
		sleepWake.findViewById(R.id.command).performClick();
		idleUntil(() -> "6".equals(last("telnetOperate").get("action_type")));
		sleepWake.findViewById(R.id.command_1).performClick();
		idleUntil(() -> "7".equals(last("telnetOperate").get("action_type")));
		Activity shutdown = page(group, "viewpaper_3");
		shutdown.findViewById(R.id.command).performClick();
		idleUntil(() -> shutdown.getString(R.string.shutdown_command_sent).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", last("telnetOperate").get("action_type"));
	}

	@Test
	public void withoutANetworkTheLockButtonStays() {
		RemoteCommandActivity group = Robolectric.buildActivity(RemoteCommandActivity.class).setup().get();
		Activity lock = page(group, "viewpaper_1");
		// The network is cut after the page is open, so only the tap itself meets the missing
		// connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lock.findViewById(R.id.command).performClick();
		// The first button stays shown and the second stays hidden, so the page did not switch
		// state.
		assertEquals(View.VISIBLE, lock.findViewById(R.id.command).getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.command_1).getVisibility());
	}

	@Test
	public void gameTimesAreAddedChangedSwitchedOffAndDeleted() throws Exception {
		RemoteGameManagerActivity games = Robolectric.buildActivity(RemoteGameManagerActivity.class).setup().get();
		ListView list = games.findViewById(android.R.id.list);
		games.findViewById(R.id.add).performClick();
		setTime(games, R.id.monday);
		// Two list requests are expected: the first load, and the reload after the new time is
		// saved.
		idleUntil(() -> list.getAdapter().getCount() == 1 && server.store.requestsTo(IFC + "adultRecreationTimeList.html").size() == 2);
		JSONObject time = server.store.list("recreation", child).get(0);
		// Ticking only Monday stores childDay 1.
		assertEquals(1, time.getInt("childDay"));

		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		setTime(games, R.id.tuesday);
		// Reopening the row and ticking Tuesday gives 3, on a time that already had Monday's 1.
		assertEquals(3, time.getInt("childDay"));
		row.findViewById(R.id.item_switch).performClick();
		// The row's switch is expected to store useState 2.
		idleUntil(() -> time.getInt("useState") == 2);
		row.findViewById(R.id.delete_butt).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 0);
		assertTrue(server.store.list("recreation", child).isEmpty());
	}

	/** In the time screen the game list opened: ticks a day, saves, and hands the result back. */
	private void setTime(RemoteGameManagerActivity games, int day) {
		// The intent is only peeked here and later passed to receiveResult, which matches it to
		// the list screen's pending request so the result reaches the right handler.
		Intent intent = shadowOf(games).peekNextStartedActivityForResult().intent;
		TimingSettingActivity timing = started(games, TimingSettingActivity.class);
		timing.findViewById(day).performClick();
		timing.findViewById(R.id.right_btn).performClick();
		// The time screen sets its result only after saving, so the test waits for the result
		// intent before delivering it.
		idleUntil(() -> shadowOf(timing).getResultIntent() != null);
		shadowOf(games).receiveResult(intent, Activity.RESULT_OK, shadowOf(timing).getResultIntent());
	}

	/** Opens an item of the Care tab as the user does. */
	private <T extends Activity> T careItem(int position, Class<T> cls) {
		MainCareActivity care = Robolectric.buildActivity(MainCareActivity.class).setup().get();
		GridView grid = care.findViewById(R.id.gridView1);
		// The position is passed as both the position and the id; each test opens the screen found
		// at its index in the Care grid.
		grid.performItemClick(null, position, position);
		return started(care, cls);
	}

	private Activity page(android.app.ActivityGroup group, String id) {
		// Pages are looked up by their id in the group's LocalActivityManager, such as
		// "viewpaper_1".
		return group.getLocalActivityManager().getActivity(id);
	}

	/** The last request at a path of the server, or null. */
	private Request last(String path) {
		List<Request> requests = server.store.requestsTo(IFC + path + ".html");
		// Returning null when nothing has been sent lets the waits test for "no request yet"
		// without an index error.
		return requests.isEmpty() ? null : requests.get(requests.size() - 1);
	}
}
