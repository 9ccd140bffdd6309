/*
 * When the ad dialog is cancelled, this stops listening for screen broadcasts by calling the
 * manager's unregister method.
 */
package com.ng.ad.sdk.video;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final VideoAdManager manager;

	DialogCancelListener(VideoAdManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		manager.unregisterScreenReceiver();
	}
}
