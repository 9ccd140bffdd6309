/*
 * Handles MediaPlayer errors for the ad video. It logs a category chosen from what and a detail
 * chosen from extra; codes with no matching case are logged as raw numbers. It then resets the
 * whole manager.
 */
package com.ng.ad.sdk.video;

import android.media.MediaPlayer;

import com.ng.ad.utils.TtggLog;

class ErrorListener implements MediaPlayer.OnErrorListener {
	final VideoAdManager manager;

	ErrorListener(VideoAdManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			TtggLog.logError(VideoAdManager.TAG, "媒体服务器死机");

			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			TtggLog.logError(VideoAdManager.TAG, "发生未知错误");
			
			break;
		default:
			TtggLog.logError(VideoAdManager.TAG, "onError+" + what);
			
			break;
		}
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			TtggLog.logError(VideoAdManager.TAG, "比特流编码标准或文件不符合相关规范");
			
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			TtggLog.logError(VideoAdManager.TAG, "文件或网络相关的IO操作错误");
			
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			TtggLog.logError(VideoAdManager.TAG, "操作超时");
			
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			TtggLog.logError(VideoAdManager.TAG, "比特流编码标准或文件符合相关规范,但媒体框架不支持该功能");
			
			break;
		default:
			TtggLog.logError(VideoAdManager.TAG, "onError+" + extra);

			break;
		}
		
		// reset drops the segments, form, timers, screen receiver and view references, so a new
		// startAd needs adInfo set again.
		manager.reset();
		
		// Returning false reports the error as unhandled, which leaves VideoView to apply its own
		// default error handling after the reset.
		return false;
	}
}
