/*
 * Downloads a promoted app's APK on the calling thread, then posts ApkInstallTask to the main
 * thread. An APK already on disk skips the download.
 */
package com.ng.ad.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ng.ad.model.MyCpaAppModel;
import com.ng.ad.utils.CommonUtils;

import java.io.File;

/**
 * 推广应用APK的下载：按包名和版本命名文件，下载完成后交给ApkInstallTask安装。
 */
public class FileNameGenerator {
	public final Context context;
	private final MyCpaAppModel model;

	public FileNameGenerator(Context context, MyCpaAppModel model) {
		this.context = context;
		this.model = model;
	}

	public static String generateFileName(String appUid, String appVer, String extra) {
		// E.g. ("app", "3", null) gives "app_3", and an extra of "x" gives "app_3_x".
		return appUid + "_" + appVer + (extra == null ? "" : "_" + extra);
	}

	public File getApkFile() {
		return CommonUtils.getApkFile(model.appUid, model.appVer, null);
	}

	/** 在调用线程下载（调用方在工作线程），完成后在主线程启动安装任务。 */
	public void start() {
		File apk = getApkFile();
		if (!apk.exists()) {
			File tmp = CommonUtils.getCacheFile(model.appUid, model.appVer, null);
			// The download lands in a cache file first and is then renamed into place, so the APK
			// path never holds a partial file.
			CommonUtils.downloadFile(model.downloadUrl, tmp.getAbsolutePath());
			// If the download left no file or the rename fails, nothing is installed and no error
			// is reported.
			if (!tmp.exists() || !tmp.renameTo(apk)) {
				return;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new ApkInstallTask(FileNameGenerator.this, model).execute();
			}
		});
	}
}
