/*
 * Consumes Search and Back key presses on the ad dialog so they cannot dismiss it; every other key
 * falls through to default handling.
 */
package com.ng.ad.sdk.spot;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	
	final SpotAdController owner;
	
	DialogKeyListener(SpotAdController controller) {
		this.owner = controller;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return false;
	}

}
