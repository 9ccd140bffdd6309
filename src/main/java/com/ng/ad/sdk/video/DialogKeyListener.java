/*
 * Swallows the back and search keys by returning true, so they cannot close the ad dialog. All
 * other keys are passed on unhandled.
 */
package com.ng.ad.sdk.video;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final VideoAdManager manager;

	DialogKeyListener(VideoAdManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return false;
	}
}
