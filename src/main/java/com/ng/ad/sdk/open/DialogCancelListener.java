/*
 * Runs when the ad dialog is cancelled, as resetState does. If a form was shown, it logs the
 * form's id and package with a millisecond timestamp and reports the form list as closed. In every
 * case it then unregisters the screen receiver.
 */
package com.ng.ad.sdk.open;

import android.content.DialogInterface;

import com.ng.ad.utils.TtggLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DialogCancelListener implements DialogInterface.OnCancelListener {

	final SplashAdManager manager;

	DialogCancelListener(SplashAdManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (manager.currentForm != null) {
			TtggLog.logDebug("关闭显示" + manager.currentForm.id + "包名：" + manager.currentForm.packageName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
			manager.dispatcher.listener.onCloseForms(manager.formList);
		}
		manager.unregisterScreenReceiver();
	}
}
