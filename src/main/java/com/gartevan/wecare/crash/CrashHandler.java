package com.gartevan.wecare.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gartevan.wecare.model.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Keeps a report of an uncaught exception in a file and, at the next start, posts each kept report with
 * SendCrashLog, which deletes the file once the server has taken it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
		this.context = context;
		this.previous = previous;
	}

	/** Installs the handler and posts the reports kept from earlier runs. */
	public static void init(Context context) {
		Context app = context.getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app, Thread.getDefaultUncaughtExceptionHandler()));
		File[] files = dir(app).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				FileInputStream in = new FileInputStream(files[i]);
				byte[] data = new byte[(int) files[i].length()];
				in.read(data);
				in.close();
				new SendCrashLog(app, files[i]).execute(new JSONObject(new String(data, "UTF-8")));
			} catch (Exception e) {
				Log.e("CrashHandler", "crash report unreadable: " + files[i], e);
			}
		}
	}

	private static File dir(Context context) {
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		return dir;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			JSONObject json = new JSONObject();
			json.put("adult_id", context.getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE).getString("user_id", ""));
			json.put("app_version", Config.getVerName(context));
			json.put("phone_model", Build.MODEL);
			json.put("os_version", Build.VERSION.RELEASE);
			json.put("exception_info", trace.toString());
			FileOutputStream out = new FileOutputStream(new File(dir(context), "crash-" + System.currentTimeMillis() + ".json"));
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "crash report not kept", e);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
