/*
 * Click handler that forwards a back press to the controller's controlBtn, which must already be
 * set when the user clicks.
 */
package com.ng.ad.sdk.video;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final VideoAdController owner;
	BackClickListener(VideoAdController controller) { owner = controller; }
	@Override
	public void onClick(View v) {

		owner.controlBtn.backClick();
	}
	
}
