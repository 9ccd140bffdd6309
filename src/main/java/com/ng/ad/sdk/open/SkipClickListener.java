/*
 * Closes the ad on a skip tap: the display is reset, then the close callback is sent if no
 * callback went out yet.
 */
package com.ng.ad.sdk.open;

import android.view.View;

class SkipClickListener implements View.OnClickListener {

	final SplashAdManager manager;

	SkipClickListener(SplashAdManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		// 关闭广告页面
		manager.resetState();
		manager.notifyClose();
	}
}
