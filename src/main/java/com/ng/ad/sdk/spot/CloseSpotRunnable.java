/*
 * Runnable that, when given a context, tells the schedule's listener that the presenter's forms
 * closed, which may report play, and then shows the next spot.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;

public class CloseSpotRunnable implements Runnable {
	private Context context;

	final AdSpotPresenter spotUtil;

	CloseSpotRunnable(AdSpotPresenter presenter,
			Context context) {
		this.spotUtil = presenter;
		this.context = context;
	}

	@Override
	public void run() {
		if (context != null) {
			this.spotUtil.schedule.listener
					.onCloseForms(this.spotUtil.forms);
			this.spotUtil.show(context);
		}
	}
}
