/*
 * Bitmap callback that stores the loaded mute icon in the controller and puts it on the voice
 * button at once.
 */
package com.ng.ad.sdk.video;

import android.graphics.Bitmap;

import com.ng.ad.utils.BitmapCallback;

class SoundOffIconCallback implements BitmapCallback {
	final VideoAdController owner;
	SoundOffIconCallback(VideoAdController controller) { owner = controller; }
	
	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		

		owner.voiceCloseBitmap = bitmap;
		owner.voiceButton.setImageBitmap(owner.voiceCloseBitmap);
	}
	
}
