/*
 * Keeps SDK state in one private preferences file behind typed getters and setters: the product
 * id, secret and test mode read by TtggConfig.initFromStore, scores, the video sound setting, and
 * pacing values for the open-screen, spot and video formats. Every setter goes through put, so
 * each write is committed on its own. Getters fall back to fixed defaults when a key has never
 * been written: an empty string, false, 0, or 1 for videoVoice.
 */
package com.ng.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的持久化键值（SharedPreferences）。
 * VideoLastTime是开机广告上次展示时间，VideoLastTimeAlt是视频广告的；插屏的上次展示时间是spotTime，上次加载时间是lastSpotTime。
 */
public class AppDataStore {
	private static final String PREFS = "ttgg_data";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Chooses the editor call by the value's runtime class. Anything that is not a String, Boolean
	 * or Integer is cast to Long, so a Float or a null value would throw. Callers here pass only
	 * autoboxed long, int, boolean and String values.
	 */
	private static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putLong(key, (Long) value);
		}
		// commit() blocks until the write reaches disk; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Product id and secret read back by initFromStore; both are empty strings until set.
	 */
	public static String getAppProdId(Context context) { return prefs(context).getString("appProdId", ""); }
	public static void setAppProdId(Context context, String value) { put(context, "appProdId", value); }
	public static String getAppSecret(Context context) { return prefs(context).getString("appSecret", ""); }
	public static void setAppSecret(Context context, String value) { put(context, "appSecret", value); }
	public static boolean isAppTestMode(Context context) { return prefs(context).getBoolean("appTestMode", false); }
	public static void setAppTestMode(Context context, boolean value) { put(context, "appTestMode", value); }
	public static void setActived(Context context, boolean value) { put(context, "actived", value); }
	public static int getScores(Context context) { return prefs(context).getInt("scores", 0); }
	public static void setScores(Context context, int value) { put(context, "scores", value); }
	/** 1 开声音，2 静音。 */
	public static int getKeyOfVideoVoice(Context context) { return prefs(context).getInt("videoVoice", 1); }
	public static void setKeyOfVideoVoice(Context context, int value) { put(context, "videoVoice", value); }

	/**
	 * Open-screen pacing values: last time, interval, due time and show index, all reading 0
	 * before the first write.
	 */
	public static long getVideoLastTime(Context context) { return prefs(context).getLong("openScreenLastTime", 0L); }
	public static void setVideoLastTime(Context context, long value) { put(context, "openScreenLastTime", value); }
	/**
	 * The interval is stored as an int, while the times are stored as longs.
	 */
	public static int getOpenScreenIntervalTime(Context context) { return prefs(context).getInt("openScreenInterval", 0); }
	public static void setOpenScreenIntervalTime(Context context, int value) { put(context, "openScreenInterval", value); }
	public static long getOpenScreenDueTime(Context context) { return prefs(context).getLong("openScreenDueTime", 0L); }
	public static void setOpenScreenDueTime(Context context, long value) { put(context, "openScreenDueTime", value); }
	public static int getOpenScreenShowIndex(Context context) { return prefs(context).getInt("openScreenShowIndex", 0); }
	public static void setOpenScreenShowIndex(Context context, int value) { put(context, "openScreenShowIndex", value); }
	public static void setOpenScreenSt(Context context, int value) { put(context, "openScreenSt", value); }
	/**
	 * One key per form: formId "a1" writes openScreenCs_a1. No getter for these keys exists in
	 * this class.
	 */
	public static void setOpenScreenCs(Context context, String formId, long value) { put(context, "openScreenCs_" + formId, value); }

	/**
	 * The spot group mirrors the open-screen group under spot-prefixed keys.
	 */
	public static long getSpotTime(Context context) { return prefs(context).getLong("spotTime", 0L); }
	public static void setSpotTime(Context context, long value) { put(context, "spotTime", value); }
	public static void setLastSpotTime(Context context, long value) { put(context, "lastSpotTime", value); }
	public static int getSpotIntervalTime(Context context) { return prefs(context).getInt("spotInterval", 0); }
	public static void setSpotIntervalTime(Context context, int value) { put(context, "spotInterval", value); }
	public static long getSpotDueTime(Context context) { return prefs(context).getLong("spotDueTime", 0L); }
	public static void setSpotDueTime(Context context, long value) { put(context, "spotDueTime", value); }
	public static int getSpotShowIndex(Context context) { return prefs(context).getInt("spotShowIndex", 0); }
	public static void setSpotShowIndex(Context context, int value) { put(context, "spotShowIndex", value); }
	/**
	 * setSt and setCs belong to the spot group and write spotSt and spotCs_<formId>.
	 */
	public static void setSt(Context context, int value) { put(context, "spotSt", value); }
	public static void setCs(Context context, String formId, long value) { put(context, "spotCs_" + formId, value); }

	/**
	 * The video group has setters only. videoLastTime is a separate key from the
	 * openScreenLastTime that setVideoLastTime writes.
	 */
	public static void setVideoLastTimeAlt(Context context, long value) { put(context, "videoLastTime", value); }
	public static void setVideoIntervalTime(Context context, int value) { put(context, "videoInterval", value); }
	public static void setVideoDueTime(Context context, long value) { put(context, "videoDueTime", value); }
	public static void setVideoSt(Context context, int value) { put(context, "videoSt", value); }
	/**
	 * Example: formId "f" is stored under videoCs_f.
	 */
	public static void setVideoCs(Context context, String formId, long value) { put(context, "videoCs_" + formId, value); }
}
