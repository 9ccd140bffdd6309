/*
 * Runs when the ad dialog is cancelled: logs the current form's id and package name with a
 * millisecond timestamp, passes the controller's form list to the dispatcher listener's
 * onCloseForms, and unregisters the screen-state receiver.
 */
package com.ng.ad.sdk.spot;

import android.content.DialogInterface;

import com.ng.ad.utils.TtggLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final SpotAdController owner;
	
	DialogCancelListener(SpotAdController controller) {
		this.owner = controller;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		TtggLog.logDebug("关闭显示"+owner.currentForm.id+"包名："+owner.currentForm.packageName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
		owner.dispatcher.listener.onCloseForms(owner.forms);
		owner.unregisterScreenReceiver();
	}

}
