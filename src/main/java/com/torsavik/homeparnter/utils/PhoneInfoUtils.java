/*
 * Reads device and app details: a one-line device description from Build fields, and the installed
 * app's version name and code from the package manager, with fallbacks when the package lookup
 * fails.
 */
package com.torsavik.homeparnter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备信息
 */
public class PhoneInfoUtils {

	/**
	 * 设备描述：厂商、型号和系统版本，不需要任何运行时权限
	 */
	public static String getInfo(Context context) {
		// The context argument is not used here.
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
				+ " (SDK " + Build.VERSION.SDK_INT + ")";
	}

	/**
	 * 当前应用的版本名，如 1.0
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 当前应用的版本号，检查更新时与服务器的最新版本比较
	 */
	public static String getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "0" : String.valueOf(info.versionCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Returns null when the package manager cannot find this app; callers then answer ""
			// for the name or "0" for the code.
			return null;
		}
	}
}
