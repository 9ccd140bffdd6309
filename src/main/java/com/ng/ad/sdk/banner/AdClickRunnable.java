/*
 * Handles a banner click. When a network connection is available, it marks the form done in the
 * banner's schedule and opens the form's click effect through AdUrlHandler; otherwise it prompts
 * for network settings.
 */
package com.ng.ad.sdk.banner;

import com.ng.ad.form.FormElement;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggConfig;

class AdClickRunnable implements Runnable {
	final AdBannerView banner;
	private final FormElement form;

	AdClickRunnable(AdBannerView banner, FormElement form) {
		this.banner = banner;
		this.form = form;
		
	}

	@Override
    public void run() {
		if(new NetworkDialogHelper(TtggConfig.getInstance().getAppContext()).isNetworkAvailable()){
			this.banner.adSchedule.markFormDone( this.form);
			new AdUrlHandler(this.banner.getContext(), null).handleUrl(this.form.clickEffect);
		}else{
			new NetworkDialogHelper(TtggConfig.getInstance().getAppContext()).promptNetworkSettings();
		}
		
	}
}
