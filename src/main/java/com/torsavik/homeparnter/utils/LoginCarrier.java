/*
 * Carries the screen to open after a login detour: a full activity class name plus its extras. It
 * is passed through the login screen as a Parcelable and started with invoke.
 */
package com.torsavik.homeparnter.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录拦截后要打开的界面：目标界面的完整类名和它的参数，随登录界面传递，登录后再打开
 */
public class LoginCarrier implements Parcelable {

	public String mTargetAction;
	public Bundle mbundle;

	public LoginCarrier(String target, Bundle bundle) {
		mTargetAction = target;
		mbundle = bundle;
	}

	/**
	 * 打开目标界面，参数作为 Intent 的 extras
	 */
	public void invoke(Context context) {
		Intent intent = new Intent();
		// The class is resolved inside the context's own package, so the target must be the full
		// name of an activity there.
		intent.setClassName(context, mTargetAction);
		if (mbundle != null) {
			intent.putExtras(mbundle);
		}
		context.startActivity(intent);
	}

	protected LoginCarrier(Parcel in) {
		// Fields are read back in the order writeToParcel writes them. The class loader lets the
		// bundle unmarshal app-defined Parcelables.
		mTargetAction = in.readString();
		mbundle = in.readBundle(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTargetAction);
		dest.writeBundle(mbundle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LoginCarrier> CREATOR = new Creator<LoginCarrier>() {
		@Override
		public LoginCarrier createFromParcel(Parcel in) {
			return new LoginCarrier(in);
		}

		@Override
		public LoginCarrier[] newArray(int size) {
			return new LoginCarrier[size];
		}
	};
}
