package com.gartevan.wecare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.service.MessageService;

import appserver.AccountApi;
import appserver.AppServer;
import appserver.DeviceApi;

/**
 * Base of the app's tests: starts the server stand-in and points the app at it before any app class reads
 * UrlInterface, empties it before each test, and offers the steps most tests share. ActivityGroups (the home
 * screen, the remote screens) start their pages through ShadowSdkSandboxActivityAuthority.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTest {
	protected static final AppServer server = AppServer.start();

	@Before
	public void emptyServer() {
		server.store.clear();
	}

	/** Screens a test left open stay subscribed to EventBus (a static): the next test must not reach them. */
	@After
	public void releaseSubscribers() throws Exception {
		Field f = EventBus.class.getDeclaredField("typesBySubscriber");
		f.setAccessible(true);
		for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
			EventBus.getDefault().unregister(subscriber);
		}
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Another app on the phone, holding none of this app's permissions, to send broadcasts from. */
	protected Context otherApp() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(context().getPackageManager()).installPackage(other);
		return context().createPackageContext(other.packageName, 0);
	}

	/** An account the server knows. */
	protected JSONObject account(String loginId, String password) {
		return AccountApi.addAccount(server.store, loginId, password);
	}

	/** Stores the account in the ACCOUNT preferences as a successful login does. */
	protected JSONObject loggedIn(String loginId, String password) {
		JSONObject account = account(loginId, password);
		context().getSharedPreferences(WeCareApp.ACCOUNT, Context.MODE_PRIVATE).edit()
				.putString("user_id", account.optString("adult_id"))
				.putString("user_name", loginId)
				.putString("user_password", account.optString("adult_pwd"))
				.putString("sim_code", "0")
				.commit();
		return account;
	}

	/**
	 * A watch the server knows, bound to the account and selected in the app as the home screen selects the
	 * newest bound device (device_type and device_name as the server gives them, e.g. "1", "w08").
	 */
	protected Terminal boundWatch(JSONObject account, String deviceType, String deviceName) {
		JSONObject child = DeviceApi.addWatch(server.store, "watch" + server.store.nextId(), "1234", deviceName, deviceType);
		DeviceApi.bind(server.store, account.optString("adult_id"), child.optString("child_id"));
		Terminal t = new Terminal();
		t.setTerminal_id(Integer.parseInt(child.optString("child_id")));
		t.setTerminal_name(child.optString("login_id"));
		t.setTerminal_type(deviceType);
		t.setTerminal_type_name(deviceName);
		t.setTerminal_imei(child.optString("child_code"));
		t.setProvider_code(child.optString("provider_code"));
		t.setVersion_type(child.optString("version_type"));
		t.setBindState("1");
		t.setTime(child.optString("create_time"));
		((WeCareApp) context()).setTerminal(t);
		return t;
	}

	/** Hands MessageService a push as the push SDK does. */
	protected void push(String title, JSONObject custom) throws Exception {
		Robolectric.buildService(MessageService.class, pushIntent(title, custom)).create().startCommand(0, 1);
	}

	/** A push as the push SDK hands it to MessageService: its JSON in the extra "body". */
	protected static Intent pushIntent(String title, JSONObject custom) throws Exception {
		JSONObject body = new JSONObject().put("title", title).put("text", "").put("custom", custom.toString());
		return new Intent("org.agoo.android.intent.action.RECEIVE").putExtra("body", new JSONObject().put("body", body).toString());
	}

	/** Runs the main looper until the condition holds (replies come on other threads), or fails after 10 s. */
	protected void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("condition not met in 10 s");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The activity that the given one started, created and shown as the system would. */
	protected <T extends Activity> T started(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
