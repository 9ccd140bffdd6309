/*
 * Handles playback errors of the video ad on behalf of its VideoAdController.
 */
package com.ng.ad.sdk.video;

import android.media.MediaPlayer;

import com.ng.ad.utils.TtggLog;

/**
 * 贴片视频播放出错：记录错误，释放广告并通知onFailedAdCb；返回true，VideoView不再弹错误框。
 */
class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	final VideoAdController owner;

	PlayerErrorListener(VideoAdController controller) {
		this.owner = controller;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		TtggLog.logError("TtggVideo", "onError what=" + what + " extra=" + extra);
		// release runs first, before the app hears of the failure.
		owner.release();
		if (owner.notifier != null) {
			owner.notifier.onFailedAdCb("视频播放失败 " + what + "," + extra);
		}
		// Returning true marks the error handled, so MediaPlayer does not go on to call the
		// completion listener.
		return true;
	}
}
