/*
 * Click action for one focus ad. With a network available, it marks the form through the view's
 * schedule and opens the form's click target with AdUrlHandler; otherwise it prompts for network
 * settings and marks nothing.
 */
package com.ng.ad.sdk.focus;

import com.ng.ad.form.FormElement;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggConfig;

class FocusClickRunnable implements Runnable {
    final AdFocusView focusView;
    private final FormElement form;

    FocusClickRunnable(AdFocusView adFocusView, FormElement form) {
        this.focusView = adFocusView;
        this.form = form;
    }

    @Override
    public void run() {
        if (new NetworkDialogHelper(TtggConfig.getInstance().getAppContext()).isNetworkAvailable()) {
            this.focusView.adSchedule.markFormShown(this.form);
            AdUrlHandler adUrl=new AdUrlHandler(this.focusView.getContext(), null);
            adUrl.handleUrl(this.form.clickEffect);
        } else
            new NetworkDialogHelper(TtggConfig.getInstance().getAppContext()).promptNetworkSettings();
    }
}
