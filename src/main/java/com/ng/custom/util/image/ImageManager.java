/*
 * Wraps a private ImageLoader to load pictures at a given size and pass each one on as a (path,
 * bitmap) pair through a ResultCallback.
 */
package com.ng.custom.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.ng.custom.util.ResultCallback;

/** Thumbnails of local pictures, through an ImageLoader. */
public class ImageManager {

	private final ImageLoader loader;

	public ImageManager(Context context) {
		loader = new ImageLoader(context);
	}

	/**
	 * Loads a picture scaled to width x height. Returns true when the result comes later;
	 * false when the callback has already had it from the cache.
	 */
	public boolean loadImage(String path, int width, int height, final ResultCallback<String, Bitmap> callback) {
		// A null return means a cache miss and a callback later; a bitmap means the callback
		// already ran during this call. The callback must not be null.
		return null == loader.load(path, width, height, new ImageLoader.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				callback.onResult(url, bitmap);
			}
		});
	}

	public void release() {
		loader.release();
	}
}
