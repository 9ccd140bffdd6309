/*
 * Makes the countdown label visible. PreparedListener posts this two seconds after prepare, and
 * release or reset removes it if it is still pending.
 */
package com.ng.ad.sdk.video;

import android.view.View;

class CountdownRunnable implements Runnable {
	final VideoAdManager manager;

	CountdownRunnable(VideoAdManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// 显示倒计计时视图
		if (null != manager.countdownView) {
			if (manager.countdownView.getVisibility() != View.VISIBLE)
				manager.countdownView.setVisibility(View.VISIBLE);
		}
	}
}
