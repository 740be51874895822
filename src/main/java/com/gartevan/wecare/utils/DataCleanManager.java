package com.gartevan.wecare.utils;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's cached files on logout.
 */
public class DataCleanManager {

	/** Empties the app's cache folder and the given folders. */
	public static void cleanApplicationData(Context context, String... filepaths) {
		deleteContents(context.getCacheDir());
		if (filepaths != null) {
			for (String path : filepaths) {
				if (path != null && path.length() > 0) {
					deleteContents(new File(path));
				}
			}
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
