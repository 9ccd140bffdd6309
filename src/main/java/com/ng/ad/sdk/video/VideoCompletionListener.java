/*
 * Moves the ad on to its next clip when playback ends. It reports the finished form closed, adds
 * one to videoIndex and asks nextVideo for the next playable entry. When no entry remains, it
 * finishes the ad.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.ng.ad.utils.TtggLog;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener{
	
	final VideoAdController controller;
	private final Context context;
	
	VideoCompletionListener(VideoAdController mController,Context context){
		super();
		controller=mController;
		this.context=context;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		TtggLog.logDebug("TAG", "onCompletion");
		controller.closeForm();
		controller.videoIndex=controller.videoIndex + 1;
		controller.currentVideo = controller.nextVideo();

		if (controller.currentVideo == null) {
			TtggLog.logDebug(VideoAdController.logTag, "视频全部播放完成。");
			controller.finish();
		} else {
			// The remaining time counts from the new clip's start: in a 30000 ms ad, a clip that
			// starts at 10000 leaves 20000 ms.
			controller.durationMillis = controller.adVideoInfo.getDuration()
					- controller.currentVideo.getStart();
			controller.playVideo(context, controller.currentVideo.getVideoUrl());
			 controller.openForm(context, controller.currentVideo);
		
		}
	}
	
}
