/*
 * Bitmap callback that only stores the loaded sound-on icon, for the volume toggle to use later;
 * it leaves the button as it is.
 */
package com.ng.ad.sdk.video;

import android.graphics.Bitmap;

import com.ng.ad.utils.BitmapCallback;

class SoundOnIconCacheCallback implements BitmapCallback {
	final VideoAdController owner;
	SoundOnIconCacheCallback(VideoAdController controller) { owner = controller; }

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		owner.voiceOnBitmap = bitmap;
	}
	
}
