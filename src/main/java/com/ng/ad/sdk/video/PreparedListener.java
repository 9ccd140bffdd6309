/*
 * Runs when the ad media is prepared. It starts the progress timer, installs seek and size
 * listeners on the player, tells the notifier the ad is showing, and schedules the countdown label
 * to appear 2000 ms later.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.ng.ad.utils.TtggLog;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoAdManager manager;
	private final Context context;

	PreparedListener(VideoAdManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		/**
		 * 准备播放
		 */
		TtggLog.logDebug(VideoAdManager.TAG, "onPrepared");
		manager.startProgressTimer();
		// These listeners are attached to the prepared MediaPlayer itself, not to the VideoView.
		mp.setOnSeekCompleteListener(new SeekCompleteListener(this));
		mp.setOnVideoSizeChangedListener(new VideoSizeListener(this, context));
		if (null != manager.notifier)
			manager.notifier.onShowAdCb();
		manager.handler.postDelayed(manager.showCountdownTask, 2000);
	}
}
