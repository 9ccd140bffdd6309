/*
 * Click handler that forwards the enlarge action to the controller's controlBtn, which must
 * already be set.
 */
package com.ng.ad.sdk.video;

import android.view.View;

class EnlargeClickListener implements View.OnClickListener {
	final VideoAdController owner;
	EnlargeClickListener(VideoAdController controller) { owner = controller; }
	@Override
	public void onClick(View v) {

		owner.controlBtn.enlargeClick();
	}
}
