/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at debug or error
 * level.
 */
package com.gartevan.wecare.watch.util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
