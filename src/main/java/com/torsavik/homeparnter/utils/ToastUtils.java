/*
 * Shows a toast with the short or long default duration; each call builds and shows a new Toast at
 * once.
 */
package com.torsavik.homeparnter.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * 打印提示
	 */
	public static void toastShowShort(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static void toastShowLong(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

}
