/*
 * Handles taps on the ad's close button: cancels the controller's dialog if it is showing, then
 * releases the controller's state.
 */
package com.ng.ad.sdk.spot;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final SpotAdController owner;

	CloseClickListener(SpotAdController controller) {
		this.owner = controller;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
			this.owner.dialog.cancel();
		}
		this.owner.release();
	}
}
