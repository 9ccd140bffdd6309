/*
 * Broadcast receiver that drives the static AdSpotSchedule.autoCloseEnabled flag from screen
 * events. Screen on and user unlock enable it, while screen off and closing system dialogs disable
 * it. Other actions leave it unchanged. The field is static, so every reader sees the change.
 */
package com.ng.ad.sdk.spot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver2 extends BroadcastReceiver {
	final AdSpotPresenter owner;
	ScreenStateReceiver2(AdSpotPresenter presenter) {
		super();
		owner = presenter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {		// 开屏
        	AdSpotSchedule.autoCloseEnabled = true;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {	// 锁屏
        	AdSpotSchedule.autoCloseEnabled = false;
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) { 	// 解锁
        	AdSpotSchedule.autoCloseEnabled = true;
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
        	AdSpotSchedule.autoCloseEnabled = false;
        }
	}
}
