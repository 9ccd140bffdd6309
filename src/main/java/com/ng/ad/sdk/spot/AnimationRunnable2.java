/*
 * Runnable that logs the animator's class and then has the AdAnimator animate from the presenter's
 * previous layout to its current one inside rootLayout, with 1000 as the duration argument; the
 * layouts are read when run executes.
 */
package com.ng.ad.sdk.spot;

import com.ng.ad.anim.AdAnimator;
import com.ng.ad.utils.TtggLog;

class AnimationRunnable2 implements Runnable {
	final AdSpotPresenter owner;
	private final AdAnimator animation;
	
	AnimationRunnable2(AdSpotPresenter presenter, AdAnimator animation) {
		owner = presenter;
		this.animation = animation;
	}
	
	@Override
	public void run() {
		TtggLog.logDebug("AnimationHelper", animation.getClass().toString());
		animation.animate(owner.rootLayout, owner.previousLayout, owner.currentLayout,
				1000);
	}

}
