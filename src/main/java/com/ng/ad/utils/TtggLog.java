/*
 * Thin wrappers over android.util.Log; String.valueOf passes a null message on as the text "null".
 */
package com.ng.ad.utils;

import android.util.Log;

public class TtggLog {

	public static void logDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
