/*
 * Restarts the manager's VideoView whenever a seek finishes. It reaches the manager through the
 * PreparedListener that installed it.
 */
package com.ng.ad.sdk.video;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	final PreparedListener preparedListener;

	SeekCompleteListener(PreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		preparedListener.manager.videoView.start();
	}
}
