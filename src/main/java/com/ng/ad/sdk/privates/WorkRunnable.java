/*
 * Carries one form request to the thread it is posted on: run asks FormService for forms of adType
 * and passes both the observer that receives the result and an optional size.
 */
package com.ng.ad.sdk.privates;

import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormService;
import com.ng.ad.model.AdSize;

public class WorkRunnable implements Runnable {
	private int adType;
	private FormListener getFormsObserver;
	private AdSize adSize;

	public WorkRunnable(int adType, FormListener getFormsObserver) {
		this.adType = adType;
		this.getFormsObserver = getFormsObserver;
	}

	public WorkRunnable(int adType, FormListener getFormsObserver, AdSize adSize) {
		this.adType = adType;
		this.getFormsObserver = getFormsObserver;
		this.adSize = adSize;
	}

	@Override
	public void run() {
		// adSize stays null when the two-argument constructor was used.
		FormService.getFormsWithSize(getFormsObserver, adType, adSize);

	}
}
