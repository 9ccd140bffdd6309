/*
 * Advances the segment playlist when a video finishes. It closes the current form's record and
 * moves segmentIndex past the finished segment. Then it either releases everything, when no
 * playable segment remains, or plays the next segment and opens a form for it.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.ng.ad.utils.TtggLog;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoAdManager manager;
	private final Context context;
	
	CompletionListener(VideoAdManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		TtggLog.logDebug("TAG", "onCompletion");
		this.manager.onPlayComplete();
		// The index is bumped before nextSegment is called so the search starts after the finished
		// segment.
		manager.segmentIndex+=1;
		this.manager.currentSegment=manager.nextSegment();
		
		if (null==this.manager.currentSegment) {
			TtggLog.logDebug(VideoAdManager.TAG, "视频全部播放完成。");
			manager.release();
		}else{
			// The countdown shows the ad total minus where the new segment starts; for example,
			// 30000 − 10000 leaves 20000.
			manager.duration = manager.adInfo.getDuration()-manager.currentSegment.getStart();
			manager.playUrl(context, manager.currentSegment.getVideoUrl());
			manager.createForm(context, manager.currentSegment);
		}
	}
}
