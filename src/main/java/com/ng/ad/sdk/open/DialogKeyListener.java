/*
 * Consumes the back and search keys while the ad dialog is open, so neither can close it. Every
 * other key is left to the dialog.
 */
package com.ng.ad.sdk.open;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

	final SplashAdManager manager;

	DialogKeyListener(SplashAdManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else
			return false;
	}
}
