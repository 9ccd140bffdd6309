/*
 * Checks on a background thread whether the model's app already appears among the install
 * monitor's ids, then handles the result on the UI thread. If the app is not installed, it records
 * a pending install and posts a notification that opens the APK. If it is installed, it marks it
 * in the monitor. In both cases it then opens the package installer on the host's APK file. The
 * host supplies both the context and the file location.
 */
package com.ng.ad.install;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ng.ad.model.MyCpaAppModel;
import com.ng.ad.model.MyInstallModel;
import com.ng.ad.request.EngineUtils;
import com.ng.ad.utils.AppInstallMonitor;
import com.ng.ad.utils.NotificationUtils;
import com.ng.ad.utils.TtggConfig;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Set;

class ApkInstallTask extends AsyncTask<Void, Void, Boolean> {

    final FileNameGenerator host;
    private final MyCpaAppModel model;

    ApkInstallTask(FileNameGenerator host, MyCpaAppModel model) {
        this.host = host;
        this.model = model;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return checkAlreadyInstalled(voids);
    }

    @Override
    protected void onPostExecute(Boolean already_installed) {
        handleResult(already_installed);
    }

    /**
     * Reads only the monitor's id set, so a missing entry yields false.
     */
    protected Boolean checkAlreadyInstalled(Void... voids) {
        Boolean already_installed = false;
        Set<Integer> installedIds = AppInstallMonitor.getInstance(host.context).getInstalledIds();
        // The monitor's ids are hash codes of appUid, so two different uids with the same hash
        // would count as installed.
        if (installedIds.contains(model.appUid.hashCode())) {
            already_installed = true;
        }
        return already_installed;
    }

    protected void handleResult(Boolean already_installed) {
        if (!already_installed) {
            Map<String, MyInstallModel> installModels = TtggConfig.getInstance().installModels;
            // Only the first run for an appUid registers the install receiver and stamps
            // startInstall, so later runs keep the original start time.
            if (!installModels.containsKey(model.appUid)) {
                EngineUtils.registerInstallReceiver(host.context.getApplicationContext(), model.appUid);
                MyInstallModel storeVo = new MyInstallModel();
                storeVo.apkVo = model;
                storeVo.startInstall = new Date();
                installModels.put(model.appUid, storeVo);
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(host.getApkFile());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The notification id is model.id.hashCode(), so a repeat call for the same model
            // replaces the earlier notification rather than adding another.
            NotificationUtils.showNotificationWithIntent(host.context, model.id.hashCode(), android.R.drawable.stat_sys_download_done, "下载完毕", model.name, "下载完毕,点击安装", intent, 32);
        } else {
            // Stores the same appUid hash used in the lookup, keyed by appUid, in the monitor's
            // installedIds map.
            AppInstallMonitor.getInstance(host.context).installedIds.put(model.appUid, model.appUid.hashCode());
        }
        // Runs after either branch, so the installer opens even when the app is already installed.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when host.context is not an activity.
        File apkfile = host.getApkFile();
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        Uri apkUri = Uri.fromFile(apkfile);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        host.context.startActivity(installIntent);
    }

}
