/*
 * Keeps AdVideoController.screenOn in step with screen broadcasts. Screen-on and user-present set
 * it to true; screen-off and closing system dialogs set it to false. Any other action is ignored.
 * While screenOn is false, ControllerFormListener skips the play report.
 */
package com.ng.ad.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenReceiver extends BroadcastReceiver {

	final VideoAdManager manager;

	ScreenReceiver(VideoAdManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			AdVideoController.screenOn = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			AdVideoController.screenOn = false;
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			AdVideoController.screenOn = true;
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			AdVideoController.screenOn = false;
		}
	}

}
