/*
 * Mirrors screen state into the static AdSpotSchedule.autoCloseEnabled flag: screen on and user
 * unlock set it true, while screen off and system-dialog close requests set it false. Any other
 * action leaves it unchanged, and since the flag is static every reader sees the same value.
 */
package com.ng.ad.sdk.spot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
	
	// 开屏、锁屏、解屏广播接收器
	final SpotAdController owner;
	
	ScreenStateReceiver (SpotAdController controller){
		this.owner = controller;
	}
	
	@Override
	public void onReceive (Context context, Intent intent){
		String action = intent.getAction();
		if ("android.intent.action.SCREEN_ON".equals(action)) {
			AdSpotSchedule.autoCloseEnabled = true;
		} else if ("android.intent.action.SCREEN_OFF".equals(action)) {
			AdSpotSchedule.autoCloseEnabled = false;
		} else if ("android.intent.action.USER_PRESENT".equals(action)) {
			AdSpotSchedule.autoCloseEnabled = true;
		} else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
			AdSpotSchedule.autoCloseEnabled = false;
		}
	}
}
