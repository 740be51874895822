/*
 * Drives the app-manager, app-lock and recommended-app screens against the in-process server. Each
 * test seeds a bound watch and its apps in the server store, opens a screen with Robolectric, and
 * idles the main looper until the server's reply shows. It then clicks and checks both the views
 * and what the server recorded. The requests sent to LIST and COMMAND are counted through
 * server.store.requestsTo. Screens opened through openManager are torn down in leaveManager, so
 * their background poller does not outlive the test; the one test that builds its own controller
 * tears it down itself.
 */
package com.gartevan.wecare.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.KdsRecommendActivity;
import com.gartevan.wecare.ParentsPasswordSettingActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.AppLock.AppLockMangerActivity;
import com.gartevan.wecare.listener.AppListenerMgr;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.service.MessageService;
import com.gartevan.wecare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import appserver.AppServer;
import appserver.AppsApi;

public class AppManagerTest extends AppTest {
	/**
	 * Server paths of the app list and of app commands, used both to reroute a handler and to
	 * count the requests a screen sent.
	 */
	private static final String LIST = "app/v1/appmanage/list/";
	private static final String COMMAND = "app/v1/appmanage/command/";
	/**
	 * Set only by openManager; JUnit makes a new test instance for each test, so the field is null
	 * in any test that never calls it.
	 */
	private ActivityController<AppMangerActivity> screen;

	/** The app manager, closed after the test as a user leaves it, so that its poller ends with it. */
	private AppMangerActivity openManager() {
		// Kept in the field so leaveManager can drive pause, stop and destroy in that order.
		screen = Robolectric.buildActivity(AppMangerActivity.class).setup();
		return screen.get();
	}

	@After
	public void leaveManager() {
		// Null when the test built its own screen or opened none.
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void theChildsAppsAreListedFilteredShownAndInstalledOrRemoved() throws Exception {
		String id = watchWithApps();
		AppMangerActivity manager = openManager();
		ListView all = (ListView) manager.findViewById(R.id.app_manager_all);
		ListView downloaded = (ListView) manager.findViewById(R.id.app_manager_download);
		idleUntil(() -> all.getAdapter().getCount() == 2);
		// The test expects Game and Chat on the all tab and Chat and Photo on the downloaded tab,
		// matching their showed_group values 6, 5 and 9.
		assertEquals("Game Chat", name(all, 0) + " " + name(all, 1));
		manager.findViewById(R.id.downloadButton).performClick();
		assertEquals(View.VISIBLE, manager.findViewById(R.id.swipe_container_down).getVisibility());
		assertEquals("Chat Photo", name(downloaded, 0) + " " + name(downloaded, 1));

		// Row 1 of the all tab is Chat, which is already installed; confirming its dialog must
		// make the server record state "4" for com.chat.
		row(all, 1).findViewById(R.id.state).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> "4".equals(app(id, "com.chat").optString("state")));

		// Back on the all tab, the item click at position 0 reaches Game, whose detail screen
		// shows its introduce text once it has loaded.
		manager.findViewById(R.id.allButton).performClick();
		shadowOf(all).performItemClick(0);
		AppDetailActivity detail = started(manager, AppDetailActivity.class);
		idleUntil(() -> "A puzzle game".equals(((TextView) detail.findViewById(R.id.app_detial_concent)).getText().toString()));
		// The detail screen's own state button sends the install; the test waits both for the
		// server's state "3" and for the button's in-progress label.
		detail.findViewById(R.id.state).performClick();
		idleUntil(() -> "3".equals(app(id, "com.game").optString("state"))
				&& "下载安装中".equals(((TextView) detail.findViewById(R.id.state)).getText().toString()));

		// After AppsApi.finishCommands, a push titled "21" is handed to MessageService; this is
		// the same intent pushIntent builds, written out by hand. The list must then reload, with
		// Game offering "卸载" and Chat, removed earlier, offering "下载".
		AppsApi.finishCommands(server.store, id);
		Robolectric.buildService(MessageService.class, new Intent("org.agoo.android.intent.action.RECEIVE").putExtra("body",
				"{\"body\":{\"title\":\"21\",\"text\":\"\",\"custom\":\"{\\\"content\\\":\\\"apps changed\\\"}\"}}")).create().startCommand(0, 1);
		// row() rebuilds the view from the adapter on each call, so every poll reads the current
		// label.
		idleUntil(() -> "卸载".equals(((TextView) row(all, 0).findViewById(R.id.state)).getText().toString()));
		assertEquals("下载", ((TextView) row(all, 1).findViewById(R.id.state)).getText().toString());
	}

	@Test
	public void aWatchThatIsOffIsNotCommanded() throws Exception {
		String id = watchWithApps();
		// With power_state "0" on the watch record, clicking Game's button must only show
		// app_toast_1, leaving the server state at "2" and the label unchanged.
		server.store.children.get(id).put("power_state", "0");
		AppMangerActivity manager = openManager();
		ListView all = (ListView) manager.findViewById(R.id.app_manager_all);
		idleUntil(() -> all.getAdapter().getCount() == 2);
		row(all, 0).findViewById(R.id.state).performClick();
		idleUntil(() -> manager.getString(R.string.app_toast_1).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", app(id, "com.game").optString("state"));
		assertEquals("下载", ((TextView) row(all, 0).findViewById(R.id.state)).getText().toString());
	}

	@Test
	public void aListThatFailedIsShownWhenReloadedAfterwards() throws Exception {
		watchWithApps();
		// The handler table is private, so the real LIST handler is fetched by reflection to be
		// put back later.
		Map<String, AppServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
		AppServer.Handler list = routes.get(LIST);
		// LIST is replaced with a handler that answers 503 and a failure body, so the first load
		// fails and the empty view shows.
		server.route(LIST, r -> {
			r.status = 503;
			return AppServer.fail(1, "busy");
		});
		try {
			AppMangerActivity manager = openManager();
			idleUntil(() -> manager.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
			// The real handler is restored before load is pressed, so the reload reaches the
			// stored apps.
			server.route(LIST, list);
			manager.findViewById(R.id.load).performClick();
			ListView all = (ListView) manager.findViewById(R.id.app_manager_all);
			idleUntil(() -> all.getAdapter().getCount() == 2);
			assertEquals(View.GONE, manager.findViewById(R.id.empty).getVisibility());
			assertEquals(View.VISIBLE, manager.findViewById(R.id.swipe_container_all).getVisibility());
		} finally {
			// It is restored again in finally because server is static and shared by every test; a
			// failed assertion must not leave LIST broken for the tests that follow.
			server.route(LIST, list);
		}
	}

	@Test
	public void anInstallConfirmedAfterTheListWasRefreshedIsStillAnInstall() throws Exception {
		String id = watchWithApps();
		server.store.children.get(id).put("signal_state", "1");
		AppMangerActivity manager = openManager();
		ListView all = (ListView) manager.findViewById(R.id.app_manager_all);
		idleUntil(() -> all.getAdapter().getCount() == 2);
		row(all, 0).findViewById(R.id.state).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		// A refresh broadcast while the confirm dialog is open makes the screen request the list a
		// second time. Confirming afterwards must still send exactly one command, carrying "19".
		manager.sendBroadcast(new Intent("action_refresh_app_manger_list"));
		idleUntil(() -> server.store.requestsTo(LIST).size() == 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> server.store.requestsTo(COMMAND).size() == 1);
		assertEquals("19", server.store.requestsTo(COMMAND).get(0).get("command"));
	}

	@Test
	public void theListIsPolledAgainForASecondInstallAfterTheFirstEnded() throws Exception {
		String id = watchWithApps();
		// A third installable app, Maps, gives the all tab 3 rows, so a second install can follow
		// the first.
		AppsApi.addDeviceApp(server.store, id, app("com.maps", "Maps", "2", "6"));
		// Built here rather than through openManager, so leaveManager skips it and the test
		// destroys it itself at the end.
		ActivityController<AppMangerActivity> controller = Robolectric.buildActivity(AppMangerActivity.class).setup();
		AppMangerActivity manager = controller.get();
		ListView all = (ListView) manager.findViewById(R.id.app_manager_all);
		idleUntil(() -> all.getAdapter().getCount() == 3);
		row(all, 0).findViewById(R.id.state).performClick();
		// The click must both record state "3" on the server and start the private mUpdateTask
		// poller.
		idleUntil(() -> "3".equals(app(id, "com.game").optString("state")) && ReflectionHelpers.getField(manager, "mUpdateTask") != null);
		AsyncTask<?, ?, ?> poller = ReflectionHelpers.getField(manager, "mUpdateTask");
		// With the commands finished and a refresh sent, the test waits until the first poller
		// reaches FINISHED.
		AppsApi.finishCommands(server.store, id);
		manager.sendBroadcast(new Intent("action_refresh_app_manger_list"));
		idleUntil(() -> poller.getStatus() == AsyncTask.Status.FINISHED);

		// lastTm is static, so it survives the first click; the test zeroes it before the second
		// click.
		ReflectionHelpers.setStaticField(AppMangerActivity.class, "lastTm", 0L);
		int lists = server.store.requestsTo(LIST).size();
		row(all, 2).findViewById(R.id.state).performClick();
		// An mUpdateTask different from the finished one shows that the second click started its
		// own poller.
		idleUntil(() -> ReflectionHelpers.getField(manager, "mUpdateTask") != poller);
		// the new poller asks for the list, and the screen closes before the reply is read
		for (long end = System.currentTimeMillis() + 10000; server.store.requestsTo(LIST).size() == lists && System.currentTimeMillis() < end; ) {
			// The main looper is not idled in this loop, so nothing posted to it runs before
			// destroy.
			Thread.sleep(20);
		}
		assertTrue(server.store.requestsTo(LIST).size() > lists);
		controller.pause().stop().destroy();
		// For 1 s the main looper is idled so that anything the ended poller posted can run; the
		// field must then be null, with no poller left.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(ReflectionHelpers.getField(manager, "mUpdateTask"));
	}

	@Test
	public void anAppRecommendedForTheChildIsListedWithItsIcon() throws Exception {
		String child = String.valueOf(boundWatch(loggedIn("parent", "secret1"), "1", "w08").getTerminal_id());
		// Storage is unmounted and the static appUtil is cleared, so no value from an earlier test
		// under another storage state is reused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ReflectionHelpers.setStaticField(AppUtils.class, "appUtil", null);
		JSONObject puzzle = AppsApi.addMarketApp(server, "2", false, "Puzzle", "com.puzzle", new byte[10]);
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		// A 7x5 PNG served from the store; the width 7 checked below distinguishes the downloaded
		// icon from any other drawable.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", icon);
		server.store.files.put("market/puzzle.png", icon.toByteArray());
		puzzle.put("softwarePicSmall", server.url() + "market/puzzle.png");
		// The app is listed directly in the store's recommended list for this child.
		server.store.list("recommended", child).add(puzzle);
		KdsRecommendActivity market = Robolectric.buildActivity(KdsRecommendActivity.class).setup().get();
		ListView list = (ListView) market.findViewById(R.id.homelist);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		ImageView shown = (ImageView) row(list, 0).findViewById(R.id.icon);
		idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 7);
	}

	@Test
	public void anAppLockPasswordIsSetAndAnAppLocked() throws Exception {
		String id = watchWithApps();
		AppLockMangerActivity lock = Robolectric.buildActivity(AppLockMangerActivity.class, new Intent().putExtra("tag", "MainCareActivity")).setup().get();
		ListView list = (ListView) lock.findViewById(R.id.app_manager_download);
		// This list shows the installed apps, Chat and Photo, so row 0 below is Chat.
		idleUntil(() -> list.getAdapter().getCount() == 2);

		lock.findViewById(R.id.password).performClick();
		ParentsPasswordSettingActivity password = started(lock, ParentsPasswordSettingActivity.class);
		((EditText) password.findViewById(R.id.password)).setText("135790");
		((EditText) password.findViewById(R.id.password_)).setText("135790");
		// Both fields hold the same six digits, and the server must record them as control_pwd.
		password.findViewById(R.id.submit).performClick();
		idleUntil(() -> "135790".equals(server.store.children.get(id).optString("control_pwd")));

		// Locking Chat must set its valid field to "1" on the server, while Photo keeps "0".
		row(list, 0).findViewById(R.id.app_lock_state).performClick();
		idleUntil(() -> "1".equals(app(id, "com.chat").optString("valid")));
		assertEquals("0", app(id, "com.photo").optString("valid"));
	}

	@Test
	public void aRecommendedAppIsDownloadedInstalledAndTheListFollows() throws Exception {
		// Storage is mounted this time, and both static singletons are cleared so neither keeps a
		// value from an earlier test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(AppUtils.class, "appUtil", null);
		ReflectionHelpers.setStaticField(AppListenerMgr.class, "instance", null);
		// Of the two market apps, only Puzzle, added with true, is expected in the list; its
		// 100000-byte package is what the installer intent must point to.
		AppsApi.addMarketApp(server, "2", true, "Puzzle", "com.puzzle", new byte[100000]);
		AppsApi.addMarketApp(server, "2", false, "Chess", "com.chess", new byte[10]);
		KdsRecommendActivity market = Robolectric.buildActivity(KdsRecommendActivity.class).setup().get();
		ListView list = (ListView) market.findViewById(R.id.homelist);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Puzzle", name(list, 0));
		TextView install = (TextView) row(list, 0).findViewById(R.id.app_operation);
		assertEquals(market.getString(R.string.app_state_install), install.getText().toString());

		// Clicking install must end in an ACTION_VIEW intent whose file length equals the served
		// package's 100000 bytes.
		install.performClick();
		idleUntil(() -> shadowOf(market).peekNextStartedActivity() != null);
		Intent installer = shadowOf(market).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(100000, new File(installer.getData().getPath()).length());

		// Installing com.puzzle in the package manager and broadcasting ACTION_PACKAGE_ADDED must
		// turn the row's label into app_state_uninstall.
		PackageInfo puzzle = new PackageInfo();
		puzzle.packageName = "com.puzzle";
		shadowOf(market.getPackageManager()).installPackage(puzzle);
		market.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.puzzle")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(market.getString(R.string.app_state_uninstall), ((TextView) row(list, 0).findViewById(R.id.app_operation)).getText().toString());
	}

	/** A watch with three apps: one to install (all tab), one installed (both tabs), one installed (downloaded tab). */
	private String watchWithApps() throws Exception {
		Terminal watch = boundWatch(loggedIn("parent", "secret1"), "1", "z06");
		String id = String.valueOf(watch.getTerminal_id());
		AppsApi.addDeviceApp(server.store, id, app("com.game", "Game", "2", "6").put("introduce", "A puzzle game").put("images", new JSONArray()));
		AppsApi.addDeviceApp(server.store, id, app("com.chat", "Chat", "1", "5"));
		AppsApi.addDeviceApp(server.store, id, app("com.photo", "Photo", "1", "9"));
		return id;
	}

	/**
	 * Builds one app record in the form the list route returns it; besides the names, the tests
	 * vary only state and showed_group.
	 */
	private static JSONObject app(String pkg, String name, String state, String group) throws Exception {
		return new JSONObject().put("package_name", pkg).put("name", name).put("logo", "").put("group", "Tools").put("size", "2048")
				.put("edition", "1.0").put("state", state).put("type", "1").put("showed_group", group).put("valid", "0");
	}

	/**
	 * Looks the app up in the store by package name and returns null if it is absent. A null here
	 * makes a condition in idleUntil throw, so the test fails at once instead of waiting.
	 */
	private JSONObject app(String deviceId, String pkg) {
		for (JSONObject app : server.store.list("apps", deviceId)) {
			if (app.optString("package_name").equals(pkg)) {
				return app;
			}
		}
		return null;
	}

	private static View row(ListView list, int position) {
		// getView with no view to recycle makes a fresh row from the adapter's current data,
		// without the ListView needing a layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.app_name)).getText().toString();
	}
}
