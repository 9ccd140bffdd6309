/*
 * Downloads one spot image URL into the image cache and, if asked, shows the spot once a bitmap is
 * available. The presenter's loading flag is true from onPreExecute until onImageLoaded, so other
 * code can see that a download is running.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ng.ad.utils.CommonUtils;

import java.io.File;

class ImageLoadTask extends AsyncTask {
	int resId;

	boolean showOnLoad;

	Context context;

	final AdSpotPresenter spotUtil;

	public ImageLoadTask(AdSpotPresenter presenter,
			Context context, int resId, boolean showOnLoad) {
		this.spotUtil = presenter;
		this.showOnLoad = showOnLoad;
		// The context and resId are kept only when the spot should be shown; otherwise they stay
		// null and 0.
		if (showOnLoad) {
			this.context = context;
			this.resId = resId;
		}
	}

	/**
	 * Accepts only a bare file name with no directory part, and rejects null, "." and "..". For
	 * example, "a/b.png" fails because getName gives "b.png", so the joined path stays inside the
	 * cache directory.
	 */
	private static boolean isPlainFileName(String name) {
		if (name == null || name.equals(".") || name.equals("..")) {
			return false;
		}
		return new File(name).getName().equals(name);
	}

	protected Bitmap loadImage(String[] urls) {
		String name = CommonUtils.getFileNameFromUrl(urls[0]);
		if (!isPlainFileName(name)) {
			return null;
		}
		String str = CommonUtils.getCacheSubDir(9) + File.separator
				+ name;
		CommonUtils.downloadFile(urls[0], str);
		// The bitmap is read back through the cache lookup keyed by the URL, not by the path just
		// written.
		return CommonUtils.getCachedBitmap(9, urls[0]);
	}

	protected void onImageLoaded(Bitmap bitmap) {
		this.spotUtil.loading = false;
		if ((this.showOnLoad) && (bitmap != null)) {
			this.spotUtil.show(this.context);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadImage(new String[] {(String) params[0]});
	}

	@Override
	protected void onPostExecute(Object result) {
		onImageLoaded((Bitmap) result);
	}

	@Override
	protected void onPreExecute() {
		this.spotUtil.loading = true;
	}
}
