/*
 * Tracks screen visibility for the video ad. Screen-on and user-present broadcasts set the shared
 * static AdVideoController.screenOn flag to true, and screen-off and close-system-dialogs
 * broadcasts set it to false. Any other action leaves the flag unchanged.
 */
package com.ng.ad.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听屏幕开关广播并记录屏幕状态
 */
class ScreenStateReceiver extends BroadcastReceiver {
	
	final VideoAdController controller;
	ScreenStateReceiver(VideoAdController mController){
		super();
		controller=mController;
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
