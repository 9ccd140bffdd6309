/*
 * Runs once the video ad's player is ready and passes the player and state to its
 * VideoAdController.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.TtggLog;

/**
 * 贴片视频准备好时：记下MediaPlayer（音量按钮用），按设置静音或开声音，隐藏加载圈，启动进度计时，
 * 通知onShowAdCb，2秒后显示倒计时。
 */
class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoAdController owner;
	private final Context context;

	PlayerPreparedListener(VideoAdController controller, Context context) {
		this.owner = controller;
		this.context = context;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		TtggLog.logDebug("TtggVideo", "onPrepared");
		owner.mediaPlayer = mp;
		// A stored setting of 1 plays at half volume on both channels; any other value mutes the
		// sound.
		float volume = AppDataStore.getKeyOfVideoVoice(context) == 1 ? 0.5f : 0.0f;
		mp.setVolume(volume, volume);
		if (owner.loadingBar != null) {
			owner.loadingBar.setVisibility(View.GONE);
		}
		owner.startProgressTimer();
		if (owner.notifier != null) {
			owner.notifier.onShowAdCb();
		}
		// The first run of progressRunnable comes 2000 ms after preparation, after
		// startProgressTimer has been called.
		owner.handler.postDelayed(owner.progressRunnable, 2000);
	}
}
