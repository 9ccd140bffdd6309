/*
 * Both methods build a new SimpleDateFormat per call, so no formatter is shared between threads.
 * Locale.US keeps the digits ASCII.
 */
package com.ng.ad.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** 上报日志用的时间格式。 */
	public static String format(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/** 日志输出用，精确到毫秒。 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(date);
	}
}
