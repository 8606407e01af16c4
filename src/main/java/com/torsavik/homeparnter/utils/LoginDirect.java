/*
 * Reports whether a user id is stored in the app's package-named private preferences; when it is
 * empty or missing, it also starts LoginActivity before returning false, so calling it can open a
 * screen.
 */
package com.torsavik.homeparnter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torsavik.homeparnter.login.LoginActivity;

public class LoginDirect {

	/**
	 * @param context
	 * @return 登录状态
	 */
	public static boolean isUserLogin(Context context) {
		boolean isLogin = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
		if ("".equals(userId)) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			isLogin = true;
		}
		return isLogin;
	}
}
