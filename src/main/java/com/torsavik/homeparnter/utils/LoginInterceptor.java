/*
 * Gates a target action behind locally stored account state: a non-empty user id, a real-name flag
 * and a car flag, all read from the preferences file named after the package. Each interceptor
 * wraps target and bundle in a LoginCarrier. If every check it makes passes, it calls invoke at
 * once; otherwise it starts the screen for the first failing check, always in the order login,
 * real-name, car. A freshly built intent carries the carrier under mINVOKER, and the combined
 * methods add the caller's NEED_REAL_AUTH or NEED_CAR_AUTH booleans.
 */
package com.torsavik.homeparnter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torsavik.homeparnter.driver.DriverAuthActivity;
import com.torsavik.homeparnter.login.LoginActivity;
import com.torsavik.homeparnter.setting.RealAuthActivity;

/**
 * Login 登录拦截器 权限验证
 * 
 */
public class LoginInterceptor {
	// 启动器属性
	public static final String mINVOKER = "INTERCEPTOR_INVOKER";
	
	// 是否需要进行实名认证
	public static final String NEED_REAL_AUTH = "NEED_REAL_AUTH";
	// 是否需要进行车辆认证
	public static final String NEED_CAR_AUTH = "NEED_CAR_AUTH";

	/**
	 * 加入是否登录信息
	 *
	 * @param context 上下文实例
	 * @return 用户是否为登录状态
	 */
	public static boolean getLogin(Context context) {
		// Logged in means only that USER_ID holds a non-empty string; a missing key reads as ""
		// and counts as logged out.
		boolean isLogin = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
		if (!"".equals(userId)){
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * 加入实名认证信息
	 *
	 * @param context 上下文实例
	 * @return 用户是否已实名认证
	 */
	public static boolean getRealAuth(Context context) {
		boolean isRealAuth = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String userStauts = sharedPreferences.getString(LocalInfo.USER_IS_REAL, "");
		// Only an explicit "0" gives false: a missing key reads as "" and, like "1" or any other
		// value, returns true.
		if (!"0".equals(userStauts)){
			isRealAuth = true;
		}
		return isRealAuth;
	}

	/**
	 * 加入车辆认证信息
	 *
	 * @param context 上下文实例
	 * @return 用户是否已车辆认证
	 */
	public static boolean getCarAuth(Context context) {
		boolean isCarAuth = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String userStauts = sharedPreferences.getString(LocalInfo.USER_IS_CAR, "");
		if (!"0".equals(userStauts)){
			isCarAuth = true;
		}
		return isCarAuth;
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 */
	public static void interceptor(Context ctx, String target, Bundle bundle) {
		// A null intent makes the full overload build its own intent that carries the
		// LoginCarrier.
		interceptor(ctx, target, bundle, null);
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param intent
	 */
	public static void interceptor(Context ctx, final String target,
			final Bundle bundle, Intent intent) {
		// A null or empty target returns without running anything or opening a screen.
		if (target == null || target.length() <= 0) {
			return;
		}
		LoginCarrier invoker = new LoginCarrier(target, bundle);
		if (getLogin(ctx)) {
			// Logged in: the action runs at once from ctx, and no screen is opened.
			invoker.invoke(ctx);
		} else {
			// A caller-supplied intent is reused with its own extras and gets no LoginCarrier;
			// only a freshly built intent carries it under mINVOKER.
			if (intent == null) {
				intent = new Intent();
				intent.putExtra(mINVOKER, invoker);
			}
			intent.setClass(ctx, LoginActivity.class);
			// With SINGLE_TOP and CLEAR_TOP, if LoginActivity is already in the task, the
			// activities above it are finished and the existing instance receives this intent
			// instead of a new one being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 */
	public static void interceptorRealAuth(Context ctx, String target, Bundle bundle) {
		interceptorRealAuth(ctx, target, bundle, null);
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param intent
	 */
	public static void interceptorRealAuth(Context ctx, final String target,
			final Bundle bundle, Intent intent) {
		if (target == null || target.length() <= 0) {
			return;
		}
		LoginCarrier invoker = new LoginCarrier(target, bundle);
		// Checks only the real-name flag, not login.
		if (getRealAuth(ctx)) {
			invoker.invoke(ctx);
		} else {
			if (intent == null) {
				intent = new Intent();
				intent.putExtra(mINVOKER, invoker);
			}
			intent.setClass(ctx, RealAuthActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 */
	public static void interceptorCarAuth(Context ctx, String target, Bundle bundle) {
		interceptorCarAuth(ctx, target, bundle, null);
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param intent
	 */
	public static void interceptorCarAuth(Context ctx, final String target,
			final Bundle bundle, Intent intent) {
		if (target == null || target.length() <= 0) {
			return;
		}
		LoginCarrier invoker = new LoginCarrier(target, bundle);
		// Checks only the car flag; a failure opens DriverAuthActivity.
		if (getCarAuth(ctx)) {
			invoker.invoke(ctx);
		} else {
			if (intent == null) {
				intent = new Intent();
				intent.putExtra(mINVOKER, invoker);
			}
			intent.setClass(ctx, DriverAuthActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
	}

	/**
	 *
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param isRealAuth 是否需要实名认证
	 */
	public static void interceptorLoginAndRealAuth(Context ctx, String target, Bundle bundle, boolean isRealAuth) {
		interceptorLoginAndRealAuth(ctx, target, bundle, null, isRealAuth);
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param intent
	 * @param isRealAuth 是否需要实名认证
	 */
	public static void interceptorLoginAndRealAuth(Context ctx, final String target,
											final Bundle bundle, Intent intent, boolean isRealAuth) {
		if (target == null || target.length() <= 0) {
			return;
		}
		LoginCarrier invoker = new LoginCarrier(target, bundle);
		// Login is checked before real-name status; isRealAuth does not change the checks and only
		// goes to LoginActivity as NEED_REAL_AUTH when logged out.
		if (getLogin(ctx)){
			if (getRealAuth(ctx)) {
				invoker.invoke(ctx);
			} else {
				if (intent == null) {
					intent = new Intent();
					intent.putExtra(mINVOKER, invoker);
				}
				intent.setClass(ctx, RealAuthActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
			}
		}else {
			if (intent == null) {
				intent = new Intent();
				intent.putExtra(mINVOKER, invoker);
			}
			intent.setClass(ctx, LoginActivity.class);
			// Added even to a caller-supplied intent, unlike the carrier.
			intent.putExtra(NEED_REAL_AUTH, isRealAuth);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
	}

	/**
	 *
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param isNeedCarAuth 是否需要进行车辆认证
	 */
	public static void interceptorLoginAndCarAuth(Context ctx, String target, Bundle bundle, boolean isNeedCarAuth) {
		interceptorLoginAndCarAuth(ctx, target, bundle, null, isNeedCarAuth);
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param intent
	 * @param isNeedCarAuth 是否需要进行车辆认证
	 */
	public static void interceptorLoginAndCarAuth(Context ctx, final String target,
													   final Bundle bundle, Intent intent, boolean isNeedCarAuth) {
		if (target == null || target.length() <= 0) {
			return;
		}
		LoginCarrier invoker = new LoginCarrier(target, bundle);
		// Same shape as interceptorLoginAndRealAuth with the car check; isNeedCarAuth only travels
		// as NEED_CAR_AUTH to LoginActivity.
		if (getLogin(ctx)){
			if (getCarAuth(ctx)) {
				invoker.invoke(ctx);
			} else {
				if (intent == null) {
					intent = new Intent();
					intent.putExtra(mINVOKER, invoker);
				}
				intent.setClass(ctx, DriverAuthActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
			}
		}else {
			if (intent == null) {
				intent = new Intent();
				intent.putExtra(mINVOKER, invoker);
			}
			intent.setClass(ctx, LoginActivity.class);
			intent.putExtra(NEED_CAR_AUTH, isNeedCarAuth);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param isRealAuth 是否需要实名认证
	 * @param isCarAuth 是否需要车辆认证
	 */
	public static void interceptorLoginAndAuth(Context ctx, String target, Bundle bundle, boolean isRealAuth, boolean isCarAuth) {
		interceptorLoginAndAuth(ctx, target, bundle, null, isRealAuth, isCarAuth);
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param intent
	 * @param isRealAuth 是否需要实名认证
	 * @param isCarAuth 是否需要车辆认证
	 */
	public static void interceptorLoginAndAuth(Context ctx, final String target,
													   final Bundle bundle, Intent intent, boolean isRealAuth, boolean isCarAuth) {
		if (target == null || target.length() <= 0) {
			return;
		}
		LoginCarrier invoker = new LoginCarrier(target, bundle);
		// All three checks run in order whatever the two booleans say; the booleans are only
		// passed on as extras to the login or real-name screen.
		if (getLogin(ctx)){	// 已登陆
			if (getRealAuth(ctx)) {	// 已实名认证
				if(getCarAuth(ctx)){	// 已车辆认证
					// Reached only when login, real-name and car checks all pass.
					invoker.invoke(ctx);
				}else {	// 车辆未认证
					if (intent == null) {
						intent = new Intent();
						intent.putExtra(mINVOKER, invoker);
					}
					intent.setClass(ctx, DriverAuthActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ctx.startActivity(intent);
				}
			} else {	// 实名未认证
				if (intent == null) {
					intent = new Intent();
					intent.putExtra(mINVOKER, invoker);
				}
				intent.setClass(ctx, RealAuthActivity.class);
				// When real-name status fails, the car requirement goes to RealAuthActivity;
				// NEED_REAL_AUTH is not added here.
				intent.putExtra(NEED_CAR_AUTH, isCarAuth);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
			}
		}else {	// 未登陆
			if (intent == null) {
				intent = new Intent();
				intent.putExtra(mINVOKER, invoker);
			}
			intent.setClass(ctx, LoginActivity.class);
			// Logged out: both requirement flags go to LoginActivity, because neither later check
			// has run yet.
			intent.putExtra(NEED_REAL_AUTH, isRealAuth);
			intent.putExtra(NEED_CAR_AUTH, isCarAuth);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
	}

	/**
	 * @param ctx
	 * @param target
	 * @param bundle
	 * @param intent
	 * @param isNeedCarAuth 是否需要进行车辆认证
	 */
	public static void interceptorRealAndCarAuth(Context ctx, final String target,
												final Bundle bundle, Intent intent, boolean isNeedCarAuth) {
		if (target == null || target.length() <= 0) {
			return;
		}
		LoginCarrier invoker = new LoginCarrier(target, bundle);
		// Starts at the real-name check with no login check; callers pass intent explicitly, or
		// null to have one built.
		if (getRealAuth(ctx)){
			if(getCarAuth(ctx)){
				invoker.invoke(ctx);
			}else {
				if (intent == null) {
					intent = new Intent();
					intent.putExtra(mINVOKER, invoker);
				}
				intent.setClass(ctx, DriverAuthActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
			}
		}else {
			if (intent == null) {
				intent = new Intent();
				intent.putExtra(mINVOKER, invoker);
			}
			intent.setClass(ctx, RealAuthActivity.class);
			// When real-name fails, isNeedCarAuth goes on as NEED_CAR_AUTH, as in
			// interceptorLoginAndAuth.
			intent.putExtra(NEED_CAR_AUTH, isNeedCarAuth);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}
	}
}
