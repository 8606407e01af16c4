package com.torsavik.homeparnter.utils;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class PhoneInfoUtils {

	/**
	 * 设备描述：厂商、型号和系统版本，不需要任何运行时权限
	 */
	public static String getInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
				+ " (SDK " + Build.VERSION.SDK_INT + ")";
	}
}
