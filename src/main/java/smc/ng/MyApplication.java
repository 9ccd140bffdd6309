/*
 * Sets up application state when a process starts. Every process gets AppContext initialized, but
 * only the process whose name matches the literal in onCreate goes on to compute scaled text,
 * margin and padding sizes into ApiHelper's static fields, sync server time, start the sharing,
 * SMS and ad SDKs and auto-login. When external storage is mounted, that process also configures
 * the video camera cache and starts AssertService. getCurrentProcessName supplies the name by
 * matching this process's pid.
 */
package smc.ng;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.a.a.b_2;
import com.ng.ad.sdk.TtggManager;
import com.yixia.camera.VCamera;

import smc.ng.activity.camera.service.AssertService;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;

/**
 * onCreate runs once in each process that hosts this application.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Context appContext = getApplicationContext();
        // This runs before the process check, so every process, not only the main one, has
        // AppContext initialized.
        AppContext.init(appContext);
        // Only the main process initializes the SDKs and UI metrics
        if("smc.ng.fristvideo.a".equals(getCurrentProcessName(appContext))) {
            // The first titleTextSize is computed with sizeScale at 1, and the check below
            // compares that unscaled result against 23.
            ApiHelper.sizeScale = 1;
            ApiHelper.titleTextSize = ApiHelper.toScaledSize(this, 0.0483f);
            if(ApiHelper.titleTextSize > 23) {
                // Caps titleTextSize near 23: sizeScale becomes 23/titleTextSize (a size of 46
                // gives 0.5), then titleTextSize is recomputed. Every size below is computed only
                // after sizeScale is final.
                ApiHelper.sizeScale = 23f / ApiHelper.titleTextSize;
                ApiHelper.titleTextSize = ApiHelper.toScaledSize(this, 0.0483f);
            }
            ApiHelper.textSize = ApiHelper.toScaledSize(this, 0.0455f);
            ApiHelper.marginSmall = ApiHelper.toScaledSize(this, 0.043f);
            ApiHelper.marginMedium = ApiHelper.toScaledSize(this, 0.0403f);
            ApiHelper.marginLarge = ApiHelper.toScaledSize(this, 0.0375f);
            ApiHelper.paddingSmall = ApiHelper.toScaledSize(this, 0.0352f);
            ApiHelper.paddingMedium = ApiHelper.toScaledSize(this, 0.0323f);
            ApiHelper.paddingLarge = ApiHelper.toScaledSize(this, 0.0297f);
            ApiHelper.lineSpacing = ApiHelper.toScaledSize(this, 0.027f);
            int screenWidth = ApiHelper.getScreenWidth(appContext);
            // The screenWidth field gets half the real width and screenHeight a fifth of it, by
            // integer division; a width of 1080 gives 540 and 216.
            ApiHelper.screenWidth = screenWidth / 2;
            ApiHelper.screenHeight = screenWidth / 5;

            ApiHelper.syncServerTime();
            ShareSDK.initSDK(this);
            b_2.a(this, b_2.a_2.E_UM_NORMAL);
            b_2.b(true);
            SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
            TtggManager.init(this, "YOUR_TTGG_APP_ID", "YOUR_TTGG_APP_KEY", false);
            AccountManager.getInstance().autoLogin(appContext);
            // When storage isn't mounted, camera setup and AssertService are skipped entirely.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                VCamera.setVideoCachePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + getPackageName() + "/cache/camera/");
                VCamera.setDebugMode(true);
                VCamera.initialize(this, 600);
                Intent intent = new Intent(this, AssertService.class);
                startService(intent);
            }
        }
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        // A null name makes the equals check in onCreate false, so all main-process setup is
        // skipped.
        return null;
    }
}
