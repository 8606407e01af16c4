/*
 * Writes error messages to Android's error log under one fixed tag, gated by a constant flag.
 */
package com.torsavik.homeparnter.enjoycrop.core.debug;

import android.util.Log;

public class L {
	
	private static final boolean LOG_ENABLE=true;
	private static final String TAG="EnjoyCrop";
	
	public static void error(String msg){
		if(LOG_ENABLE){
			// Appending "" turns a null msg into the text null.
			Log.e(TAG,msg+"");
		}
	}
}
