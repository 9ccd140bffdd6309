package com.ng.ad.utils;

import android.content.Context;
import android.content.IntentFilter;

public class BatteryMonitor {
	BatteryReceiver receiver = null;

	private void registerBatteryReceiver(Context paramContext) {
		Context localContext = paramContext.getApplicationContext();
		receiver = new BatteryReceiver(this);
		localContext.registerReceiver(this.receiver, new IntentFilter(
				"android.intent.action.BATTERY_CHANGED"));
	}

	public void start(Context paramContext) {
		registerBatteryReceiver(paramContext);
	}
}
