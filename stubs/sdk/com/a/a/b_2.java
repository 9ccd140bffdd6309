// A plain stand-in for an analytics SDK's entry class, under the short names its callers use. It
// records each call in the log (tag "b_2") with the time spent on a page or screen, and sends
// nothing.
package com.a.a;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
	private static final String TAG = "b_2";
	private static final Map<String, Long> STARTS = new HashMap<String, Long>();

	/** The kind of app the statistics are set up for. */
	public enum a_2 {
		E_UM_NORMAL
	}

	/** Sets the statistics up for the app, as the given kind. */
	public static void a(Context context, a_2 type) {
		Log.i(TAG, "set up for " + context.getPackageName() + " as " + type);
	}

	/** Switches the one option the app sets at set-up; it is only recorded. */
	public static void b(boolean on) {
		Log.i(TAG, "option " + on);
	}

	/** An event with its attributes and a value (e.g. a duration). */
	public static void a(Context context, String event, Map<String, String> attributes, int value) {
		Log.i(TAG, "event " + event + " " + attributes + " value " + value + " from " + context.getClass().getName());
	}

	/** An event without attributes. */
	public static void a(Context context, String event) {
		Log.i(TAG, "event " + event + " from " + context.getClass().getName());
	}

	/** A screen resumes. */
	public static void b(Context context) {
		start("screen " + context.getClass().getName());
	}

	/** A screen pauses. */
	public static void a(Context context) {
		end("screen " + context.getClass().getName());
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
