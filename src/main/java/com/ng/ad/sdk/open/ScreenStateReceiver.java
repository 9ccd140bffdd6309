/*
 * Flips the static OpenFormController.enabled flag in response to screen broadcasts; the manager
 * passed to the constructor is not kept.
 */
package com.ng.ad.sdk.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 亮屏或解锁时打开OpenFormController.enabled，灭屏或系统对话框关闭时关掉。
 */
class ScreenStateReceiver extends BroadcastReceiver {
	ScreenStateReceiver(SplashAdManager manager) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.intent.action.SCREEN_ON".equals(action) || "android.intent.action.USER_PRESENT".equals(action)) {
			OpenFormController.enabled = true;
		} else if ("android.intent.action.SCREEN_OFF".equals(action)
				|| "android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
			// Any other action leaves the flag unchanged.
			OpenFormController.enabled = false;
		}
	}
}
