/*
 * Treats a touch on the video as an ad click. It passes the current segment to handleClick when a
 * video view exists and segments are loaded. The action type is not checked, so the click path
 * runs for every touch event delivered, and returning false leaves each event unconsumed.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.TtggLog;

class VideoTouchListener implements View.OnTouchListener {
	final VideoAdManager manager;
	private final Context context;

	VideoTouchListener(VideoAdManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (null != manager.videoView) {
			TtggLog.logDebug(VideoAdManager.TAG, "getDuration"
					+ manager.videoView.getDuration());
			if (ListUtils.isEmpty(manager.segments))
				TtggLog.logError(VideoAdManager.TAG, "视频分段信息不存在！");
			else
				manager.handleClick(context,manager.currentSegment);
		}
		return false;
	}
}
