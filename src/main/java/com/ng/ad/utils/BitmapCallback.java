/*
 * Called by ImageDownloadTask once a decoded bitmap has been set on its ImageView.
 */
package com.ng.ad.utils;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap);
}
