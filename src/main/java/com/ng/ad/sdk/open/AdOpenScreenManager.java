/*
 * Static entry point for splash ads. Each call hands off to the SplashAdManager singleton, after
 * clamping the caller's countdown and timeout values. setAdActivity first initialises TtggConfig
 * from the stored product id and secret if it has no app context yet. It then resolves the ad
 * activity class by name. The class cannot be instantiated, and all state lives in the singletons
 * it calls.
 */
package com.ng.ad.sdk.open;

import android.content.Context;

import com.ng.ad.impl.IAdOpenScreenNotifier;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.TtggConfig;

public class AdOpenScreenManager {
    private static Object ttggCreditLock;
    private static boolean engineInitialized;

    static {
        ttggCreditLock = new Object();
        engineInitialized = false;
    }

    private AdOpenScreenManager() {
    }

    /**
     * Returns activityClass unchanged when it is already non-null, so a class resolved earlier
     * wins over a new name. Otherwise it loads the class named by adActivity, and yields null for
     * a blank name or one that cannot be found.
     */
    private static Class<?> getClass(Class<?> activityClass, String adActivity) {
        if (activityClass == null) {
            if (!CommonUtils.isBlank(adActivity)) {
                try {
                    activityClass = Class.forName(adActivity);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    activityClass = null;
                }
            } else {
                activityClass = null;
            }
        }

        return activityClass;
    }

    public static String getSdkVersion() {
        return "android_v0.9.0";
    }

    public static boolean isAllowShow(Context context) {
        return SplashAdManager.getInstance().shouldShowAd(context);
    }

    public static void onDestory() {
        SplashAdManager.getInstance().destroy();
    }

    /**
     * Initialisation must come first because TtggConfig holds activityClass. Once that field is
     * non-null, later calls with a different path leave it as it is.
     */
    public static void setAdActivity(Context context, String actiityPath) {
        if (TtggConfig.getInstance().getAppContext() == null) {
            TtggConfig.getInstance().init(context, AppDataStore.getAppProdId(context),
                    AppDataStore.getAppSecret(context), false);
        }

        TtggConfig.getInstance().activityClass = AdOpenScreenManager.getClass(TtggConfig.getInstance().activityClass,
                actiityPath);
    }

    public static void showOpenScreenAd(Context context, int countdown) {
        // Countdown is clamped to the range 5 to 20: 3 becomes 5, 12 stays 12 and 30 becomes 20. A
        // timeout of 0 is passed along.
        int cd = countdown >= 5 ? countdown : 5;
        if (cd > 20) {
            cd = 20;
        }
        SplashAdManager.getInstance().loadAndShow(context, cd, 0, null);
    }

    public static void showOpenScreenAd(Context context, int countdown, int timeout, IAdOpenScreenNotifier notifier) {
        int cd = countdown >= 5 ? countdown : 5;
        if (cd > 20) {
            cd = 20;
        }

        // A positive timeout is raised to at least 3000
        int to = timeout;
        // Zero and negative timeouts pass through untouched: 1000 becomes 3000, while 0 and -1
        // stay as they are.
        if (timeout > 0 && timeout < 3000) {
            to = 3000;
        }

        SplashAdManager.getInstance().loadAndShow(context, cd, to, notifier);
    }

    /**
     * Same clamping as the other overloads, with the timeout fixed at 0.
     */
    public static void showOpenScreenAd(Context context, int countdown, IAdOpenScreenNotifier notifier) {
        int cd = countdown >= 5 ? countdown : 5;
        if (cd > 20) {
            cd = 20;
        }

        SplashAdManager.getInstance().loadAndShow(context, cd, 0, notifier);
    }
}
