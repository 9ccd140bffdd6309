/*
 * Registers a one-shot battery-change receiver on the application context, and BatteryReceiver
 * clears the shared receiver field after the first broadcast.
 */
package com.ng.ad.utils;

import android.content.Context;
import android.content.IntentFilter;

public class BatteryMonitor {
	/**
	 * Shared with BatteryReceiver, which unregisters it and sets it back to null; it stays null
	 * until start is called.
	 */
	BatteryReceiver receiver = null;

	private void registerBatteryReceiver(Context context) {
		Context appContext = context.getApplicationContext();
		receiver = new BatteryReceiver(this);
		appContext.registerReceiver(this.receiver, new IntentFilter(
				"android.intent.action.BATTERY_CHANGED"));
	}

	public void start(Context context) {
		registerBatteryReceiver(context);
	}
}
