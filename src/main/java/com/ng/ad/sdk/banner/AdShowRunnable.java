/*
 * Runs on the UI thread after a post and animates the banner from preView to currentView. Both
 * fields are read when run executes, not when the runnable was created.
 */
package com.ng.ad.sdk.banner;

import android.view.ViewGroup;

import com.ng.ad.anim.AdAnimator;
import com.ng.ad.utils.TtggLog;

class AdShowRunnable implements Runnable {
	final AdBannerView banner;
	private final AdAnimator animator;
	private final ViewGroup parent;

	AdShowRunnable(AdBannerView banner, AdAnimator animator, ViewGroup parent) {
		this.banner = banner;
		this.animator = animator;
		this.parent = parent;
	}

	@Override
    public void run() {
		TtggLog.logDebug(AdBannerView.TAG, "banner广告构建完毕，准备显示广告");
		this.animator.animate(this.parent, this.banner.preView,
				this.banner.currentView, AdBannerView.DURATION_ANIMATION);
	}
}
