/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves with the members this app calls.
 * Push is a service of its maker, so it is not rebuilt: registration gives this device a token kept in the app's
 * preferences, and a push reaches the app as the SDK hands it over, an intent for the push service class whose extra
 * "body" holds the message JSON (see UmengBaseIntentService).
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private final SharedPreferences preferences;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();

	private PushAgent(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void onAppStart() {
	}

	/** The service each push is handed to (the app's manifest names it too). */
	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> cls) {
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	/** Turns push on; the device's token is made once and kept. */
	public void enable(IUmengRegisterCallback callback) {
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		preferences.edit().putString("token", token).putBoolean("enabled", true).commit();
		if (callback != null) {
			callback.onRegistered(token);
		}
	}

	public void disable(IUmengUnregisterCallback callback) {
		preferences.edit().putBoolean("enabled", false).commit();
		if (callback != null) {
			callback.onUnregistered(getRegistrationId());
		}
	}

	public boolean isEnabled() {
		return preferences.getBoolean("enabled", false);
	}

	public boolean isRegistered() {
		return getRegistrationId().length() > 0;
	}

	public String getRegistrationId() {
		return preferences.getString("token", "");
	}
}
