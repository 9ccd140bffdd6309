/*
 * Handles the mask's close button: when the owner has a click runnable it hides the dark panel and
 * posts that runnable on the mask; otherwise the tap does nothing and the panel stays shown.
 */
package com.ng.ad.sdk.adview;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final MaskView owner;

	CloseClickListener(MaskView maskView) {
		super();
		owner = maskView;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.clickRunnable != null) {
			this.owner.panel.setVisibility(View.INVISIBLE);
			this.owner.post(this.owner.clickRunnable);
		}
	}
}
