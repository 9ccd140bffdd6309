/*
 * RelativeLayout that holds the ad video and its countdown label. On a configuration change it
 * resizes the singleton manager's video and tells the player the orientation changed. When the
 * window's visibility changes, it marks the player's reporter hidden or visible and pauses or
 * resumes the player. VideoAdManager builds it with the one-argument constructor, so player is
 * null there.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.ng.ad.utils.TtggLog;

public class VideoContainerView extends RelativeLayout {
	private Context context;
	private VideoAdController player;

	public VideoContainerView(Context context) {
		super(context);
		this.context = context;
	}

	public VideoContainerView(Context context, VideoAdController player2) {
		super(context);
		this.context = context;
		this.player = player2;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		VideoAdManager.getInstance().refreshLayout(context);
		player.onOrientationChanged(getContext());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only logs the raw measure specs; measuring is left entirely to RelativeLayout.
		System.out.println("widthMeasureSpec  ==================== " + widthMeasureSpec);
		System.out.println("heightMeasureSpec  ==================== " + heightMeasureSpec);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// INVISIBLE and GONE share the hidden branch. Every branch skips the player when it is
		// null, and other values are ignored.
		switch (visibility) {
			case View.INVISIBLE:
			case View.GONE:
				TtggLog.logDebug("View", "TtggVideoView 被隐藏...........");
				if (null != player) {
					player.adReporter.markHidden();
					player.pausePlayback();
				}
				break;
			case View.VISIBLE:
				TtggLog.logDebug("View", "TtggVideoView 显示...........");
				if (null != player) {
					player.adReporter.markVisible();
					player.resumePlayback();
				}
				break;
			default:
				break;
		}
	}

}
