/*
 * Listens to package broadcasts for the single package named by filterPackageName, which must be
 * set before broadcasts arrive; while it is null, every broadcast is ignored. When that package is
 * added and TtggConfig holds a pending install record for it, the record is removed, stamped with
 * an end time and turned into an install report that is queued and uploaded. The app is then
 * launched, its notification cancelled, this receiver unregistered and the downloaded and cached
 * files deleted. A replace broadcast only drops the record and unregisters.
 */
package com.ng.ad.sdk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ng.ad.model.MyCpaAppModel;
import com.ng.ad.model.MyCpaInstallLogReport;
import com.ng.ad.model.MyInstallModel;
import com.ng.ad.request.InstallLogUploader;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.File;
import java.util.Date;

/**
 * we will receive this broadcast, when we have installed the apk
 */
public class InstallReceiver extends BroadcastReceiver {
    private static final String logTag = "Ttgg";

    /**
     * Compared without regard to case against the package named in each broadcast's data URI.
     */
    public String filterPackageName;

    /**
     * Set on each onReceive call so that cancelNotification can reach the notification service.
     */
    private Context context;

    /**
     * The notification id is the hash code of the app id, so it must match the id used when the
     * notification was posted. Any failure, including a null id, is only logged.
     */
    private void cancelNotification(MyCpaAppModel apkVo) {
        try {
            NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(apkVo.id.hashCode());
        } catch (Exception e) {
            TtggLog.logError(logTag, "[InstallReceiver]postNotification() failed:id=" + apkVo.id);
        }

    }

    /**
     * fills in missing install times and submits the install log.
     */
    private boolean commitInstallLog(final Context context, final MyInstallModel installVo) {
        // A missing start becomes the current time, which follows the end time set in onReceive,
        // so such a report shows a near-zero install time.
        if (installVo.startInstall == null) {
            installVo.startInstall = new Date();
        }

        if (installVo.endInstall == null) {
            installVo.endInstall = new Date();
        }

        TtggLog.logDebug(logTag, String.format("[commit install log ] StartTime time long:%d",
                installVo.startInstall.getTime()));
        boolean bSucc = submitInstallReport(context, installVo);

        return bSucc;
    }

    /**
     * queues the install report and starts an upload; always returns true.
     */
    private boolean submitInstallReport(final Context context, final MyInstallModel installVo) {
        boolean bSucc = true;
        // The report takes its form id from the app model's id and its package name from appUid.
        MyCpaInstallLogReport report = new MyCpaInstallLogReport(installVo.apkVo.id, installVo.apkVo.downAppidEncode);
        report.ReportAppPackageName(installVo.apkVo.appUid);
        report.ReportInstallOpen(installVo.startInstall);
        report.ReportInstallClose(installVo.endInstall);
        // SubmitL's result is ignored, so bSucc stays true whatever the collector returns; the
        // upload starts right after queueing.
        report.SubmitL();
        InstallLogUploader.getInstance().upload(context);
        return bSucc;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = null;
        this.context = context;
        if (intent != null) {
            Uri uri = intent.getData();
            // A package broadcast's data URI has the form package:<name>, so the scheme-specific
            // part is the package name.
            packageName = uri.getSchemeSpecificPart();
            TtggLog.logDebug(logTag, "[InstallReceiver]onReceive() packageName=" + packageName);
            if (filterPackageName == null) {
                return;
            }
            // Only broadcasts for filterPackageName go further; for example, "Com.Example.App"
            // matches "com.example.app".
            if (packageName.compareToIgnoreCase(filterPackageName) != 0) {
                return;
            }

            TtggLog.logDebug(logTag, "[InstallReceiver]onReceive() action=" + intent.getAction() +
                    ";filterPackageName=" + filterPackageName);
            // PACKAGE_INSTALL and PACKAGE_REMOVED are accepted but do nothing.
            if ("android.intent.action.PACKAGE_INSTALL".equals(intent.getAction())) {
            } else if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                //installed ok,then we do some necessary things
                if (TtggConfig.getInstance().installModels.containsKey(packageName)) {
                    try {
                        TtggLog.logDebug(logTag, "[InstallReceiver] onReceive() ACTION_PACKAGE_ADDED packageName=" +
                                packageName);
                        MyInstallModel installVo = TtggConfig.getInstance().installModels.get(packageName);
                        // containsKey can be true for a key mapped to null, hence this second
                        // check.
                        if (installVo == null) {
                            TtggLog.logDebug(logTag, "[InstallReceiver] onReceive() ACTION_PACKAGE_ADDED " +
                                    "installVo is null !");
                            return;
                        }

                        // The record is removed before reporting, so a repeated ADDED broadcast
                        // for the package finds no record and sends no second report.
                        TtggConfig.getInstance().installModels.remove(packageName);

                        // The end time is the moment the ADDED broadcast arrives.
                        installVo.endInstall = new Date();
                        commitInstallLog(context, installVo);

                        try {
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity; any failure to start is caught so the cleanup
                            // below still runs.
                            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
                            context.startActivity(i);
                            TtggLog.logDebug(logTag, "[InstallReceiver]commitInstallLogTask() start app :" +
                                    packageName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TtggLog.logError(logTag, "[InstallReceiver]commitInstallLogTask() failed! start app :" +
                                    packageName);
                        }

                        cancelNotification(installVo.apkVo);

                        // Expects this instance to have been registered with registerReceiver;
                        // after this no further broadcasts reach it.
                        context.unregisterReceiver(InstallReceiver.this);
                        // delete file after installed
                        File file = CommonUtils.getApkFile(installVo.apkVo.appUid, installVo.apkVo.appVer, null);
                        // Deletes the APK file located by appUid and appVer when present; delete's
                        // result is not checked.
                        if (file.exists()) {
                            file.delete();
                        }

                        // The cache file for the same app and version is removed the same way.
                        file = CommonUtils.getCacheFile(installVo.apkVo.appUid, installVo.apkVo.appVer, null);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        // Exceptions in this branch are only logged; if one comes after the record
                        // was removed, no record is left to report from.
                        e.printStackTrace();
                        TtggLog.logError(logTag, "[InstallReceiver] Intent.ACTION_PACKAGE_ADDED failed! packageName" +
                                " :" + packageName + " !e:" + e);
                    }
                }

            } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {

            } else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
                // Replacing a pending package drops its record and unregisters without sending a
                // report.
                if (TtggConfig.getInstance().installModels.containsKey(packageName)) {
                    TtggConfig.getInstance().installModels.remove(packageName);
                    context.unregisterReceiver(InstallReceiver.this);
                }
            }
        }
    }

}
