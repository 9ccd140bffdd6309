/*
 * Logs at debug level; a null message is written as the text null.
 */
package com.ng.custom.util.log;

import android.util.Log;

/** Debug messages to the system log. */
public class DebugLog {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
