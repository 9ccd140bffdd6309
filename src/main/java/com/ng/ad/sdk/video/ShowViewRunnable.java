/*
 * Runnable that makes the countdown text visible if it exists and then reapplies the controller's
 * current displayState.
 */
package com.ng.ad.sdk.video;

import android.view.View;

class ShowViewRunnable implements Runnable {
	final VideoAdController owner;
	ShowViewRunnable(VideoAdController controller) { owner = controller; }
	@Override
	public void run() {
		if (owner.countDownText != null) {
			if (owner.countDownText.getVisibility() != View.VISIBLE) {
				owner.countDownText.setVisibility(View.VISIBLE);
			}
		}
		owner.setDisplayState(owner.displayState);
	}

}
