/*
 * Handler that lets queued messages trigger a spot display without keeping the presenter alive. It
 * holds the presenter weakly and, for message what 0, calls show with the Context carried in obj.
 * Other codes, or a presenter that has been collected, are ignored.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SpotHandler extends Handler {
	WeakReference<AdSpotPresenter> ownerRef;

	SpotHandler(AdSpotPresenter presenter) {
		ownerRef = new WeakReference(presenter);
	}

	@Override
	public void handleMessage(Message message) {
		AdSpotPresenter presenter = (AdSpotPresenter) ownerRef.get();
		if ((presenter != null) && (message != null)) {
			switch (message.what) {
			case 0:
				presenter.show((Context) message.obj);
				break;
			default:
				break;
			}
		}
	}
}
