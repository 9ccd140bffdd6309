/*
 * Installed as the ad dialog's show listener; its callback does nothing when the dialog appears.
 */
package com.ng.ad.sdk.video;

import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {
	final VideoAdManager manager;

	DialogShowListener(VideoAdManager manager) {
		this.manager = manager;
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}
}
