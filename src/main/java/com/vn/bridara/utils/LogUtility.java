/*
 * Passes debug and warning logs to android.util.Log only when SHOW_LOG is true, which here it is
 * not.
 */
package com.vn.bridara.utils;

import android.util.Log;

public class LogUtility {

	private static final boolean SHOW_LOG = false;

	public static void D(String key, String msg) {
		if (SHOW_LOG) {
			Log.d(key, msg);
		}
	}

	public static void W(String key, String msg) {
		if (SHOW_LOG) {
			Log.w(key, msg);
		}
	}
}
