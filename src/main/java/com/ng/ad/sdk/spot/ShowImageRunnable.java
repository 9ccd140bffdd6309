/*
 * Runnable that sets the given ImageView to VISIBLE when it runs, so the change can be posted to a
 * handler or a view queue.
 */
package com.ng.ad.sdk.spot;

import android.view.View;
import android.widget.ImageView;

class ShowImageRunnable implements Runnable {
	private ImageView imageView = null;

	final AdSpotPresenter spotUtil;

	public ShowImageRunnable(AdSpotPresenter presenter,
			ImageView imageView) {
		this.spotUtil = presenter;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		imageView.setVisibility(View.VISIBLE);
	}
}
