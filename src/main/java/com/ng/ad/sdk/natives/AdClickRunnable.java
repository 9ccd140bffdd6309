/*
 * Handles a click on a native ad item. When the network is available, it first marks the form as
 * clicked on the item's schedule and then opens the form's click target. When it is not, it
 * prompts the user to open network settings.
 */
package com.ng.ad.sdk.natives;

import com.ng.ad.form.FormElement;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggConfig;

class AdClickRunnable implements Runnable {
	final AdNativeListItemView listItemView;
	private final FormElement formElement;

	AdClickRunnable(AdNativeListItemView listItemView,FormElement mFormElement) {
		this.listItemView = listItemView;
		this.formElement = mFormElement;
	}

	public void run() {
		boolean availableNetwork = new NetworkDialogHelper(
				TtggConfig.getInstance().getAppContext()).isNetworkAvailable();
		if (availableNetwork) {
			// Marking the click sets the schedule timer's reported flag for this form, so
			// reportPlay sends no play event for it afterwards.
			this.listItemView.adSchedule.markClicked(this.formElement);
			new AdUrlHandler(listItemView.getContext(), null)
					.handleUrl(this.formElement.clickEffect);
		} else {
			new NetworkDialogHelper(TtggConfig.getInstance().getAppContext())
					.promptNetworkSettings();
		}
	}
}
