/*
 * Recomputes the 16:9 video layout whenever the player reports a new video size. It uses the
 * context captured when PreparedListener was built.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final PreparedListener preparedListener;
	private final Context context;

	VideoSizeListener(PreparedListener preparedListener, Context context) {
		this.preparedListener = preparedListener;
		this.context = context;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		preparedListener.manager.updateVideoLayout(context);
	}
}
