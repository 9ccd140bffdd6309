/*
 * Bitmap callback that stores the loaded sound-on icon in the controller and puts it on the voice
 * button at once.
 */
package com.ng.ad.sdk.video;

import android.graphics.Bitmap;

import com.ng.ad.utils.BitmapCallback;

class SoundOnIconCallback implements BitmapCallback {
	final VideoAdController owner;
	SoundOnIconCallback(VideoAdController controller) { owner = controller; }

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		owner.voiceOnBitmap = bitmap;
		owner.voiceButton.setImageBitmap(owner.voiceOnBitmap);
	}
	
}
