/*
 * One shared SetupData per process wraps the SharedPreferences file SetupData. Each save writes
 * one key synchronously with commit(). Each read returns the stored value or a default: empty text
 * for strings, 0 for longs, and the caller's value for the other types.
 */
package com.gartevan.wecare.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (version, thermometer and pedometer settings), kept in SharedPreferences.
 */
public class SetupData {
	private static SetupData setupData;
	private final SharedPreferences preferences;

	private SetupData(Context context) {
		// Uses the application context, so the singleton does not keep the first caller's Activity
		// alive.
		preferences = context.getApplicationContext().getSharedPreferences("SetupData", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads calling it first still get one instance; the context is
	 * used only on that first call.
	 */
	public static synchronized SetupData getSetupData(Context context) {
		if (setupData == null) {
			setupData = new SetupData(context);
		}
		return setupData;
	}

	public String read(String key) {
		return preferences.getString(key, "");
	}

	public void save(String key, String value) {
		// commit() writes before returning, so a call on the UI thread waits for the disk.
		preferences.edit().putString(key, value).commit();
	}

	public boolean readBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveboolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int readInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public float readFloat(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}

	public void saveFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	public long readLong(String key) {
		return preferences.getLong(key, 0);
	}

	public void saveLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}
}
