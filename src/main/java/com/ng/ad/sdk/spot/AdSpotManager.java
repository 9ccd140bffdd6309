/*
 * Static entry point for spot ads: it records app credentials, configures TtggConfig and starts
 * InitTask, and it forwards show, permission checks and destroy to the SpotAdController singleton.
 * ttggCreditLock serializes init, so only the first call stores credentials and configures
 * TtggConfig, and later calls just rerun InitTask. setAdActivity initializes TtggConfig from the
 * stored credentials when it has no context yet, so it works even when init has not run.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;

import com.ng.ad.impl.IAdSpotNotifier;
import com.ng.ad.request.InitTask;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.TtggConfig;

public class AdSpotManager {
	private static boolean engineInitialized = false;

	private static Object ttggCreditLock;

	static {
		ttggCreditLock = new Object();
		engineInitialized = false;
	}

	private AdSpotManager() {
	}

	/**
	 * Returns class1 unchanged when it is already set; otherwise it loads the class named by str,
	 * giving null for a blank name or a class that cannot be found. Once an activity class is set,
	 * later names passed to setAdActivity have no effect.
	 */
	private static Class<?> getClass(Class<?> class1, String str) {
		if (class1 == null)
			if (CommonUtils.isBlank(str)) {
				class1 = null;
			} else {
				try {
					class1 = Class.forName(str);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					class1 = null;
				}
			}
		return class1;
	}

	public static String getSdkVersion() {
		return "android_v0.9.0";
	}

	/**
	 * The first call copies the previously stored product id into SpotAdLoader.cachedChannel
	 * before overwriting it, which lets the loader notice a changed id and delete old images.
	 * Every call ends with InitTask.execute(false).
	 */
	private static void init(Context context, String appProdId,
			String appSecret) {
		synchronized (ttggCreditLock) {

			if (engineInitialized) {
				InitTask task = new InitTask(context, null);
				task.execute(false);
			} else {
				engineInitialized = true;
				SpotAdLoader.cachedChannel = AppDataStore
						.getAppProdId(context);
				SpotAdLoader.cachedChannel.equals("");
				AppDataStore.setAppProdId(context, appProdId);
				AppDataStore.setAppSecret(context, appSecret);
				TtggConfig.getInstance().init(context, appProdId, appSecret,
						false);
				InitTask task = new InitTask(context, null);
				task.execute(false);
			}
		}
	}

	public static boolean isAllowShow(Context context) {
		return SpotAdController.getInstance().canRequest(context);
	}

	public static void onDestory() {
		SpotAdController.getInstance().destroy();
	}

	public static void setAdActivity(Context context, String className) {
		if (TtggConfig.getInstance().getAppContext() == null) {
			TtggConfig.getInstance().init(context,
					AppDataStore.getAppProdId(context),
					AppDataStore.getAppSecret(context), false);
		}
		TtggConfig.getInstance().activityClass = getClass(
				TtggConfig.getInstance().activityClass, className);
	}

	public static void showSpotAd(Context context) {
		SpotAdController.getInstance().start(context, null);
	}

	public static void showSpotAd(Context context,
			IAdSpotNotifier iAdSpotNotifier) {
		SpotAdController.getInstance().start(context, iAdSpotNotifier);
	}

}
