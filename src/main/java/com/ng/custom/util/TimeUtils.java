/*
 * Two independent helpers: building URL queries and formatting durations as clock text.
 */
package com.ng.custom.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Appends key=value (the value URL-encoded) to a URL: after "&" when the URL already has a
	 * query, else after "?". A null URL stays null.
	 */
	public static String appendParam(String url, String key, Object value) {
		if (url == null) {
			return null;
		}
		String encoded;
		try {
			// A null value becomes the text "null". URLEncoder turns spaces into "+", so "a b"
			// becomes "a+b". The key is not encoded.
			encoded = URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// A URL already ending in ? or & gets no extra separator. For example, "x?" plus a=1 gives
		// "x?a=1", while "x?b=2" gives "x?b=2&a=1".
		String separator = url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
		return url + separator + key + "=" + encoded;
	}

	/** Milliseconds as a clock: mm:ss, or h:mm:ss from an hour on. */
	public static String formatTime(long millis) {
		// Negative input clamps to 0. 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, so it
		// gives "1:02:05"; 65000 ms gives "01:05".
		long seconds = Math.max(0, millis / 1000);
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
