/*
 * Downloads an ad image into the cache under a name taken from its URL, then reads the bitmap back
 * from that cache. The manager's imageLoading flag is raised before the work and cleared
 * afterwards, which stops loadImage from starting a second download. A non-null result becomes the
 * manager's bitmap only when displayResult is set.
 */
package com.ng.ad.sdk.open;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.DateUtils;
import com.ng.ad.utils.TtggLog;

import java.io.File;
import java.util.Date;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

	final SplashAdManager manager;

	boolean displayResult;

	Context context;

	int mode;

	public ImageDownloadTask(SplashAdManager manager, Context context, int mode, boolean displayResult) {
		this.manager = manager;
		this.displayResult = displayResult;
		// context and mode are kept only when the result will be displayed; otherwise they stay
		// null and 0.
		if (displayResult) {
			this.context = context;
			this.mode = mode;
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String imageRelativeCachePath = CommonUtils.getCacheSubDir(4) + File.separator + CommonUtils.getFileNameFromUrl(params[0]);
		CommonUtils.downloadFile(params[0], imageRelativeCachePath);
		return CommonUtils.getCachedBitmap(4, params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		manager.imageLoading = false;
		if (displayResult && result != null) {
			TtggLog.logDebug("TtggOpenScreen", "开机广告图片下载完成 ：" + DateUtils.formatDate(new Date()));
			manager.bitmap = result;
			if (manager.imageView != null) {
				manager.imageView.setImageBitmap(result);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		manager.imageLoading = true;
		TtggLog.logDebug("TtggOpenScreen", "开机广告图片资源不存在，开始下载图片 ：" + DateUtils.formatDate(new Date()));
	}

}
