/*
 * Stores a downloaded sound-off icon in the controller's voiceCloseBitmap, filling the field that
 * loadVoiceIcons left null when no cached file existed.
 */
package com.ng.ad.sdk.video;

import android.graphics.Bitmap;

import com.ng.ad.utils.BitmapCallback;

class VoiceCloseCallback implements BitmapCallback {
	
	final VideoAdController controller;
	VoiceCloseCallback(VideoAdController mController){
		super();
		controller=mController;
	}
	
	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		controller.voiceCloseBitmap = bitmap;
	}
}
