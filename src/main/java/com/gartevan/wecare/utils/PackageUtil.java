/*
 * Reads an APK file's package info through PackageManager and fills an ApkInfo with its label,
 * package name, icon and path. It returns null when the archive cannot be parsed.
 */
package com.gartevan.wecare.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gartevan.wecare.model.ApkInfo;

/**
 * Reads name, package and icon of a downloaded APK file.
 */
public class PackageUtil {

	public static ApkInfo getApplicationInfoByPath(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// Without these two paths PackageManager cannot load the label and icon from the resources
		// of an archive that is not installed.
		appInfo.sourceDir = apkPath;
		appInfo.publicSourceDir = apkPath;
		ApkInfo apkInfo = new ApkInfo();
		apkInfo.setSoftwareName(String.valueOf(pm.getApplicationLabel(appInfo)));
		apkInfo.setSoftwarePackageName(info.packageName);
		apkInfo.setIcon(pm.getApplicationIcon(appInfo));
		apkInfo.setSoftwareLocalPath(apkPath);
		return apkInfo;
	}
}
