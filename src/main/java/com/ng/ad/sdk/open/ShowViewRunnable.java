/*
 * Posted two seconds after the ad appears to reveal the skip button. A null or already shown
 * target is left unchanged.
 */
package com.ng.ad.sdk.open;

import android.view.View;

class ShowViewRunnable implements Runnable {

	final SplashAdManager manager;

	private View target = null;

	public ShowViewRunnable(SplashAdManager manager, View target) {
		this.manager = manager;
		this.target = target;
	}

	@Override
	public void run() {
		if (target != null) {
			if (!target.isShown()) {
				target.setVisibility(View.VISIBLE);
			}
		}
	}
}
