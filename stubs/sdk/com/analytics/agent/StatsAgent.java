// A plain stand-in for an analytics SDK's page and session statistics. It records each call with
// the time spent on a page or screen in the log (tag "StatsAgent") and sends nothing.
package com.analytics.agent;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatsAgent {
	private static final String TAG = "StatsAgent";
	private static final Map<String, Long> STARTS = new HashMap<String, Long>();
	private static boolean autoActivityTracking = true;

	/** With tracking on, onResume/onPause also count each activity as a page. */
	public static void setAutoActivityTracking(boolean track) {
		autoActivityTracking = track;
	}

	public static void onPageStart(String page) {
		start("page " + page);
	}

	public static void onPageEnd(String page) {
		end("page " + page);
	}

	public static void onResume(Context context) {
		start("session " + context.getClass().getName());
		if (autoActivityTracking) {
			onPageStart(context.getClass().getName());
		}
	}

	public static void onPause(Context context) {
		end("session " + context.getClass().getName());
		if (autoActivityTracking) {
			onPageEnd(context.getClass().getName());
		}
	}

	public static void onExit(Context context) {
		synchronized (STARTS) {
			Log.i(TAG, "exit with " + STARTS.size() + " open, " + STARTS.keySet());
			STARTS.clear();
		}
	}

	private static void start(String key) {
		synchronized (STARTS) {
			STARTS.put(key, SystemClock.elapsedRealtime());
		}
		Log.i(TAG, key + " start");
	}

	private static void end(String key) {
		Long start;
		synchronized (STARTS) {
			start = STARTS.remove(key);
		}
		Log.i(TAG, key + " end" + (start != null ? " after " + (SystemClock.elapsedRealtime() - start) + " ms" : " without start"));
	}
}
