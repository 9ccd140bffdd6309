/*
 * Shows a dimmed update prompt built from the intent extras updateUrl, forceUpdate and message,
 * and acts on one shared click listener. The positive button first checks for an existing download
 * of updateUrl in DownloadTaskManager: a complete file is installed at once, and a stale one is
 * removed. Otherwise it starts a download service for a new task unless one already exists, then
 * opens ClientUpdateActivity to show progress. The negative button either cancels or, for a forced
 * update, restarts the app. Both paths except the install and no-storage cases finish the dialog
 * with a fade-out.
 */
package smc.ng.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.DigestUtil;
import com.ng.custom.util.FileExtensionUtil;

import java.io.File;

import smc.ng.AppContext;
import smc.ng.activity.my.update.ClientUpdateActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.manager.DownloadTaskManager;
import smc.ng.fristvideo.a.R;

public class UpdateRemindActivity extends Activity {
    /**
     * URL of the update package, also the key under which DownloadTaskManager looks up, checks and
     * names the download.
     */
    private String updateUrl;
    /**
     * When true, the negative button is labelled as an exit and restarts the app instead of only
     * closing the dialog.
     */
    private boolean forceUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_remind);
        // Dims the activity behind this dialog-style window to 30 percent.
        getWindow().getAttributes().dimAmount = 0.3f;

        updateUrl = getIntent().getStringExtra("updateUrl");
        forceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
        String message = getIntent().getStringExtra("message");

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        titleView.setText("更新提示");
        titleView.setPadding(0, 5, 0, 5);
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).width = (int) (ApiHelper.getScreenWidth(this) * .8);
        TextView messageView = (TextView) findViewById(R.id.message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        // A missing or empty message extra falls back to a fixed default notice.
        messageView.setText(TextUtils.isEmpty(message) ? "已有更高版本，建议更新。" : message);
        TextView positiveView = (TextView) findViewById(R.id.btn_positive);
        positiveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        positiveView.setPadding(0, 10, 0, 10);
        positiveView.setOnClickListener(clickListener);
        positiveView.setText("更新");
        TextView negativeView = (TextView) findViewById(R.id.btn_negative);
        negativeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        negativeView.setPadding(0, 10, 0, 10);
        negativeView.setText(forceUpdate ? "退出" : "取消");
        negativeView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_positive:
                    // With no mounted external storage the click returns early, so nothing is
                    // downloaded and the dialog stays open.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Downloader downloader = DownloadTaskManager.getInstance().getDownloader(updateUrl);
                        if (downloader != null) {
                            File apk = new File(downloader.getFileDirectory(), downloader.getFileName());
                            // An existing download is reused only when it is finished and the file
                            // on disk is at least the reported size; the APK is then installed and
                            // the method returns without closing the dialog.
                            if (downloader.isFinished() && apk.length() >= downloader.getSize()) {
                                ApiHelper.installApk(UpdateRemindActivity.this, apk.getAbsolutePath());
                                return;
                            }
                            // An unfinished or short download is dropped so that a fresh task can
                            // be created below.
                            DownloadTaskManager.getInstance().removeDownloader(downloader);
                        }
                        String appName = getString(com.yixia.camera.R.string.app_name) + "更新下载";
                        // No second task is started for a URL that already has one, but the
                        // progress screen below still opens.
                        if (!DownloadTaskManager.getInstance().hasTask(updateUrl)) {
                            String extension = FileExtensionUtil.getExtension(updateUrl);
                            if (TextUtils.isEmpty(extension)) {
                                extension = "apk";
                            }
                            // The file name is a digest of the URL, so the same URL always maps to
                            // the same file; a URL with no extension gets ".apk".
                            String fileName = DigestUtil.digest(updateUrl.getBytes()) + "." + extension;
                            String basePath = new File(Environment.getExternalStorageDirectory(), "android/data/" + AppContext.getInstance().getPackageName()).getAbsolutePath();
                            File baseDir = new File(basePath);
                            if (!baseDir.exists()) {
                                baseDir.mkdirs();
                            }
                            String downloadPath = new File(baseDir.getAbsolutePath(), "/cache/download").getAbsolutePath();
                            downloader = new Downloader(updateUrl, null, appName, downloadPath, fileName);
                            downloader.setType("clientupdate");
                            Intent intent = new Intent();
                            intent.setPackage(getPackageName());
                            // The downloader object travels in the intent to a service inside this
                            // package, which is selected by this action.
                            intent.setAction("smc.ng.downloader.clientupdate");
                            intent.putExtra("data", downloader);
                            startService(intent);
                        }
                        // This screen opens whether or not a new task was started, and it is keyed
                        // by the same URL and display name as the download.
                        Intent intent = new Intent(UpdateRemindActivity.this, ClientUpdateActivity.class);
                        intent.putExtra("name", appName);
                        intent.putExtra("url", updateUrl);
                        startActivity(intent);
                        break;
                    }
                    return;
                case R.id.btn_negative:
                    if (forceUpdate) {
                        // Dismissing a forced update restarts the app before the dialog closes.
                        ApiHelper.restartApp(UpdateRemindActivity.this);
                    }
                    break;
            }
            // Reached after starting the update or after the negative button; the dialog closes
            // with a fade-out and no enter animation for the next screen.
            finish();
            overridePendingTransition(0, R.anim.alpha_out);
        }
    };
}
