/*
 * Keeps server-sent tuning values in static fields that start with built-in defaults, and persists
 * them in a preferences file of their own. save writes all four values in one commit. load, called
 * from TtggConfig.init, replaces each field with its stored value, or keeps the current value when
 * the key is absent. Because the fields are static, the getInstance object only serves as the
 * receiver for these two calls.
 */
package com.ng.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务端下发的配置（见BaseRequest.saveConfig），保存在SharedPreferences中。
 */
public class ClientProfile {
	private static final String PREFS = "ttgg_profile";
	private static ClientProfile instance = null;

	public static int logWindow = 3;
	public static int adkViewInterval = 30;
	public static int eraseAd = 100;
	public static boolean eraseAdSwitch = false;

	public static synchronized ClientProfile getInstance() {
		if (instance == null) {
			instance = new ClientProfile();
		}
		return instance;
	}

	public void save(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("logWindow", logWindow)
				.putInt("adkViewInterval", adkViewInterval).putInt("eraseAd", eraseAd)
				.putBoolean("eraseAdSwitch", eraseAdSwitch).commit();
	}

	void load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		logWindow = sp.getInt("logWindow", logWindow);
		adkViewInterval = sp.getInt("adkViewInterval", adkViewInterval);
		eraseAd = sp.getInt("eraseAd", eraseAd);
		eraseAdSwitch = sp.getBoolean("eraseAdSwitch", eraseAdSwitch);
	}
}
