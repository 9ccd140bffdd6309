/*
 * Shows the ad on this handler's thread when requestAd posts message 0 carrying the context. The
 * manager is held weakly, so the message is dropped once the manager has been collected.
 */
package com.ng.ad.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AdHandler extends Handler {

	WeakReference<SplashAdManager> managerRef;

	AdHandler(SplashAdManager manager) {
		managerRef = new WeakReference<SplashAdManager>(manager);
	}

	@Override
	public void handleMessage(Message message) {
		SplashAdManager manager = managerRef.get();
		if (manager != null && message != null) {
			switch (message.what) {
			case 0:
				Context c = (Context) message.obj;
				try {
					Activity activity = (Activity) c;
					if (activity.isFinishing())
						return;// 当页面已经finish则不显示
				} catch (Exception ex) {
					// A context that is not an Activity fails the cast and is dropped here.
					return;
				}
				manager.displayAd(c);
				break;
			}
		}
	}
}
