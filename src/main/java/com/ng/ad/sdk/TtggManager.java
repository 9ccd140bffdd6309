/*
 * Static entry point that sets up the SDK on the first call and only refreshes it on later calls,
 * with the lock making concurrent calls run one at a time.
 */
package com.ng.ad.sdk;

import android.content.Context;

import com.ng.ad.request.InitTask;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

public class TtggManager {
    private static final String TAG = "Ttgg";
    /**
     * Static, so it resets only when the process starts again.
     */
    private static boolean engineInitialized = false;
    private static Object ttggCreditLock = new Object();

    public static String getSdkVersion() {
        return "android_v0.9.0";
    }

    public static void init(Context context, String productId, String passwordId, boolean isTestMode) {
        // The secret is masked as *** in this log line.
        TtggLog.logDebug(TAG, "init \uff1a\nproductId \uff1a" + productId + "\npasswordId \uff1a" + "***" + "\nisTestMode"
                + " \uff1a" + isTestMode);
        synchronized (ttggCreditLock) {
            // Later calls do not store the given ids or test mode again; they only start another
            // InitTask, so values that differ from the first call are not applied.
            if (TtggManager.engineInitialized) {
                InitTask updateTask = new InitTask(context, null);
                updateTask.execute(false);
            } else {
                engineInitialized = true;
                // Persisted so that AdShowDetail can rebuild the config when the config has no
                // context.
                AppDataStore.setAppProdId(context, productId);
                AppDataStore.setAppSecret(context, passwordId);
                AppDataStore.setAppTestMode(context, isTestMode);
                TtggConfig config = TtggConfig.getInstance();
                config.init(context, productId, passwordId, isTestMode);

                // Both branches end by starting an InitTask with the argument false.
                InitTask updateTask = new InitTask(context, null);
                updateTask.execute(false);
            }
        }

    }

    private TtggManager() {
    }
}
