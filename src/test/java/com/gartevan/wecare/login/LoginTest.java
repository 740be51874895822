/*
 * Checks the launcher's routing and the login screen against accounts kept on the test server:
 * password login, the empty-field check, and WeChat sign-in through ShareSDK. A successful login
 * shows up as MainActivity being started and the account's id and name being written to the app's
 * ACCOUNT preferences.
 */
package com.gartevan.wecare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.MainActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.StartActivity;
import com.gartevan.wecare.WeCareApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

public class LoginTest extends AppTest {

	@Test
	public void launcherSendsANewUserToTheLoginScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Advances the main looper by two seconds of clock time, so that work the launcher posted
		// with a delay gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		started(start, LoginActivity.class);
	}

	@Test
	public void launcherSendsAStoredAccountToTheHomeScreen() {
		// With an account already stored, the same launcher goes to MainActivity instead.
		loggedIn("parent", "secret1");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAccountTheServerKnowsLogsInAndIsStored() {
		String adultId = account("parent", "secret1").optString("adult_id");
		LoginActivity login = type("parent", "secret1");
		// peek leaves the started intent in place, so the get on the next line still finds it.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences account = context().getSharedPreferences(WeCareApp.ACCOUNT, Context.MODE_PRIVATE);
		// The stored user_id is the server's adult_id for this account.
		assertEquals(adultId, account.getString("user_id", null));
		assertEquals("parent", account.getString("user_name", null));
	}

	@Test
	public void aWrongPasswordIsRefusedWithItsMessage() {
		account("parent", "secret1");
		LoginActivity login = type("parent", "wrong12");
		// The refusal comes back from the server, so the test waits for its toast; no screen is
		// opened.
		idleUntil(() -> login.getString(R.string.login_fail_2).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreCheckedBeforeAnythingIsSent() {
		LoginActivity login = type("", "");
		// The toast is already there without idling, so empty fields are caught on the click
		// itself.
		assertEquals(login.getString(R.string.user_name_empty), ShadowToast.getTextOfLatestToast());
		// Zero recorded requests show that the check comes before any request is made.
		assertEquals(0, server.store.requests.size());
	}

	@Test
	public void aWeChatUserWhoSignedInBeforeLogsInAgainWithOneTap() throws Exception {
		// Ties the server account to the WeChat open id that the ShareSDK account reports next.
		String adultId = account("parent", "secret1").put("bind2", "wx-open-id").optString("adult_id");
		ShareSDK.setAccount(Wechat.NAME, "wx-open-id", "Tom");
		try {
			LoginActivity first = weChatLogin();
			assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
			// Clearing the stored preferences makes the second pass log in through WeChat again
			// rather than reuse a stored account.
			context().getSharedPreferences(WeCareApp.ACCOUNT, Context.MODE_PRIVATE).edit().clear().commit();
			LoginActivity again = weChatLogin();
			assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
			assertEquals(adultId, context().getSharedPreferences(WeCareApp.ACCOUNT, Context.MODE_PRIVATE).getString("user_id", null));
		} finally {
			// Resets the shared ShareSDK state even when an assert fails, so later tests see no
			// WeChat account.
			ShareSDK.setAccount(Wechat.NAME, null, null);
			ShareSDK.getPlatform(context(), Wechat.NAME).removeAccount();
		}
	}

	private LoginActivity weChatLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_wx).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/**
	 * Fills both fields and clicks login but does not idle; callers wait for whatever outcome they
	 * check.
	 */
	private LoginActivity type(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}
}
