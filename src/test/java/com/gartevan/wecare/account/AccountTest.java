/*
 * Walks the account screens against the AppServer's store. The tests register with the texted
 * code, refuse a code to a number that already has an account, reset a forgotten password and run
 * a first and a later QQ login. They also change the account and parental passwords and log out.
 * Codes are asked for through the screens and read back from the store with AccountApi.smsCode,
 * and stored passwords are compared as Store.md5 values. Because each screen is built on its own,
 * a result set by one screen is handed to the screen that asked for it with receiveResult.
 */
package com.gartevan.wecare.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.ForgetActivity;
import com.gartevan.wecare.MainActivity;
import com.gartevan.wecare.ModifyPasswordActivity;
import com.gartevan.wecare.ParentsPasswordSettingActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.login.ChangeSIMActivity;
import com.gartevan.wecare.login.LoginActivity;
import com.gartevan.wecare.login.RegisterActivity;
import com.gartevan.wecare.model.Terminal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import appserver.AccountApi;
import appserver.Store;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class AccountTest extends AppTest {

	@Test
	public void aNewAccountRegistersWithTheTextedCodeAndLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_account).performClick();
		RegisterActivity register = started(login, RegisterActivity.class);
		type(register, R.id.user_name, "13800000001");
		String code = textedCode(register);
		type(register, R.id.sms_code, code);
		type(register, R.id.password, "secret1");
		type(register, R.id.password_, "secret1");
		register.findViewById(R.id.register).performClick();
		// Registration ends by finishing the screen with a result. Handing that result to the
		// login screen is what fills in the number checked below.
		idleUntil(register::isFinishing);
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.user_name)).getText().toString());

		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		// A successful login starts MainActivity from the login screen itself.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNumberThatHasAnAccountGetsNoCodeToRegisterAgain() {
		account("13800000007", "secret1");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.user_name, "13800000007");
		// The request is refused with the register_fail_1 toast, and the null below shows that no
		// code was stored for the number.
		register.findViewById(R.id.give_sms_code).performClick();
		idleUntil(() -> register.getString(R.string.register_fail_1).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AccountApi.smsCode(server.store, "13800000007"));
	}

	@Test
	public void aForgottenPasswordIsReplacedOnlyWithTheTextedCode() {
		account("13800000002", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.findpassword).performClick();
		ForgetActivity forget = started(login, ForgetActivity.class);
		type(forget, R.id.phone_no, "13800000002");
		String code = textedCode(forget);
		type(forget, R.id.new_pwd1, "newpass1");
		type(forget, R.id.new_pwd2, "newpass1");

		// Types whichever of 0000 and 1111 differs from the real code, so this code is always
		// wrong: a real 0000 gives 1111, and any other code gives 0000.
		type(forget, R.id.sms_code, code.equals("0000") ? "1111" : "0000");
		forget.findViewById(R.id.retrieve).performClick();
		idleUntil(() -> forget.getString(R.string.forget_fail_2).equals(ShadowToast.getTextOfLatestToast()));
		// The refused attempt leaves the hash of the old password in the store.
		assertEquals(Store.md5("secret1"), server.store.accounts.get("13800000002").optString("adult_pwd"));

		type(forget, R.id.sms_code, code);
		forget.findViewById(R.id.retrieve).performClick();
		idleUntil(forget::isFinishing);
		assertEquals(Store.md5("newpass1"), server.store.accounts.get("13800000002").optString("adult_pwd"));
	}

	@Test
	public void aNewThirdPartyLoginProvesTheNumberThenComesStraightIn() {
		String adultId = account("13800000003", "secret1").optString("adult_id");
		// The QQ login will report the open id qq-open-id-3 with the name Tom. No account is bound
		// to that id yet, so login goes on to ChangeSIMActivity to prove the number.
		ShareSDK.setAccount(QQ.NAME, "qq-open-id-3", "Tom");
		LoginActivity login = qqLogin();
		ChangeSIMActivity sim = started(login, ChangeSIMActivity.class);
		type(sim, R.id.phone_no, "13800000003");
		String code = textedCode(sim);
		type(sim, R.id.sms_code, code);
		sim.findViewById(R.id.sub).performClick();
		idleUntil(() -> shadowOf(sim).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(sim).getNextStartedActivity().getComponent().getClassName());
		assertEquals(adultId, prefs().getString("user_id", null));
		assertEquals("Tom", server.store.accounts.get("13800000003").optString("qqName"));

		// Clearing the saved account makes the second login rely on the server alone. With the
		// open id now bound, login goes straight to MainActivity and saves the same adult id.
		prefs().edit().clear().commit();
		LoginActivity again = qqLogin();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(adultId, prefs().getString("user_id", null));
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldOne() {
		loggedIn("13800000004", "secret1");
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(modify, R.id.old_password, "wrong12");
		type(modify, R.id.password, "newpass1");
		type(modify, R.id.password_, "newpass1");
		modify.findViewById(R.id.submit).performClick();
		// The toast is read without idling, and no password request is logged, so the wrong old
		// password is refused on the phone before any call.
		assertEquals(modify.getString(R.string.old_password_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.requestsTo("childphone/ifc/adultPwdModify.html").isEmpty());

		type(modify, R.id.old_password, "secret1");
		modify.findViewById(R.id.submit).performClick();
		idleUntil(modify::isFinishing);
		assertEquals(Store.md5("newpass1"), server.store.accounts.get("13800000004").optString("adult_pwd"));
		// The saved account's password is replaced with the new hash as well as the store's.
		assertEquals(Store.md5("newpass1"), prefs().getString("user_password", null));
	}

	@Test
	public void theParentsControlPasswordIsSetOnTheWatch() {
		Terminal watch = boundWatch(loggedIn("13800000005", "secret1"), "1", "w08");
		ParentsPasswordSettingActivity setting = Robolectric.buildActivity(ParentsPasswordSettingActivity.class).setup().get();
		type(setting, R.id.password, "2468");
		type(setting, R.id.password_, "2468");
		setting.findViewById(R.id.submit).performClick();
		idleUntil(setting::isFinishing);
		// The store keeps the watch's record under its terminal id as a string, and the four-digit
		// password is kept there as control_pwd.
		JSONObject child = server.store.children.get(String.valueOf(watch.getTerminal_id()));
		assertEquals("2468", child.optString("control_pwd"));
	}

	@Test
	public void loggingOutReturnsToTheLoginScreenWithoutThePassword() {
		loggedIn("13800000006", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.meBtn).performClick();
		// The me button opens a popup window, and its exit_login entry logs out.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exit_login).performClick();
		// Read from the application's shadow, which records activities started from anywhere in
		// the app, not only from main.
		Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(prefs().getString("user_password", null));
	}

	/** Asks for a code as the user does, waits until the screen says it was sent, and reads it off the phone. */
	private String textedCode(Activity screen) {
		screen.findViewById(R.id.give_sms_code).performClick();
		idleUntil(() -> screen.getString(R.string.get_code_success).equals(ShadowToast.getTextOfLatestToast()));
		// The register screen keeps the number in user_name, while the forgotten-password and SIM
		// screens use phone_no.
		String phone = ((EditText) screen.findViewById(screen instanceof RegisterActivity ? R.id.user_name : R.id.phone_no)).getText().toString();
		return AccountApi.smsCode(server.store, phone);
	}

	/**
	 * Opens a new login screen, taps QQ login and waits until that screen starts its next
	 * activity; each caller checks which activity it was.
	 */
	private LoginActivity qqLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_qq).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	private SharedPreferences prefs() {
		return context().getSharedPreferences(WeCareApp.ACCOUNT, Context.MODE_PRIVATE);
	}

	/**
	 * Package-visible so that ProfileTest can reuse it. It only sets the text, with no click and
	 * no idling.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
