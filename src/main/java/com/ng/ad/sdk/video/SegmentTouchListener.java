/*
 * Touch handler that logs the video duration and then sends the current video to handleVideoClick.
 * When the controller has no segment list, it logs an error instead.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.TtggLog;

class SegmentTouchListener implements View.OnTouchListener {
	final VideoAdController owner;
	private final Context context;
	SegmentTouchListener(VideoAdController controller, Context _context) {
		owner = controller;
		this.context = _context;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		TtggLog.logDebug(VideoAdController.logTag, "getDuration"+owner.videoView.getDuration());
		if (ListUtils.isEmpty(owner.videoList)) {
			TtggLog.logError(VideoAdController.logTag, "视频分段信息不存在！");
		} else {
			owner.handleVideoClick(context, owner.currentVideo);
		}
		// Returning false leaves the event unconsumed for other handlers. No action is filtered,
		// so down, move and up events each trigger the handling.
		return false;
	}
	
}
