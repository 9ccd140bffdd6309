/*
 * Handles the first battery-changed broadcast by unregistering itself so it runs only once, then
 * sets the device profile model to "sdk" when voltage or temperature reads zero or below.
 */
package com.ng.ad.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver {
	final BatteryMonitor monitor;

	BatteryReceiver(BatteryMonitor batteryMonitor) {
		this.monitor = batteryMonitor;
	}

	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
			try {
				// The null check and the empty catch keep a second delivery or an
				// already-unregistered receiver from throwing, and the readings are still checked
				// either way.
				if (monitor.receiver != null) {
					context.unregisterReceiver(this.monitor.receiver);
					monitor.receiver = null;
				}
			} catch (Exception e) {
			}
			// Missing extras default to 0, so an intent without them also counts as non-positive
			// and sets the model.
			int voltage = intent.getIntExtra("voltage", 0);
			int temperature = intent.getIntExtra("temperature", 0);

			if ((voltage <= 0) || (temperature <= 0)) {
				MyDeviceProfile.getInstance().model = "sdk";
			}
		}
	}
}
