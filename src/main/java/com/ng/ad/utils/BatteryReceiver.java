package com.ng.ad.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver {
	final BatteryMonitor monitor;

	BatteryReceiver(BatteryMonitor batteryMonitor) {
		this.monitor = batteryMonitor;
	}

	public void onReceive(Context paramContext, Intent paramIntent) {
		if ("android.intent.action.BATTERY_CHANGED".equals(paramIntent.getAction())) {
			try {
				if (monitor.receiver != null) {
					paramContext.unregisterReceiver(this.monitor.receiver);
					monitor.receiver = null;
				}
			} catch (Exception localException) {
			}
			int voltage = paramIntent.getIntExtra("voltage", 0);
			int temperature = paramIntent.getIntExtra("temperature", 0);

			if ((voltage <= 0) || (temperature <= 0)) {
				MyDeviceProfile.getInstance().model = "sdk";
			}
		}
	}
}
