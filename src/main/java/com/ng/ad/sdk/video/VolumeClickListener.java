/*
 * Click handler that toggles the stored video voice setting. Value 1 switches to 2, sets both
 * volume channels to 0 and shows the mute icon. Any other value switches to 1, sets both channels
 * to 0.5 and shows the sound-on icon. Without a media player the click changes nothing, not even
 * the stored setting.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.view.View;

import com.ng.ad.utils.AppDataStore;

class VolumeClickListener implements View.OnClickListener {
	final VideoAdController owner;
	private final Context context;
	VolumeClickListener(VideoAdController controller, Context _context) {
		owner = controller;
		this.context = _context;
	}
	@Override
	public void onClick(View v) {
		
		if (AppDataStore.getKeyOfVideoVoice(context) == 1) {
			if (owner.mediaPlayer != null) {
				owner.voiceButton.setImageBitmap(owner.voiceCloseBitmap);
				AppDataStore.setKeyOfVideoVoice(context, 2);
				owner.mediaPlayer.setVolume(0.0f, 0.0f);
			}
		} else {
			if (owner.mediaPlayer != null) {
				owner.voiceButton.setImageBitmap(owner.voiceOnBitmap);
				AppDataStore.setKeyOfVideoVoice(context, 1);
				owner.mediaPlayer.setVolume(0.5f, 0.5f);
			}
		}
	}
	
}
