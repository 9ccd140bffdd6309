/*
 * Handles taps on the mask by splitting the element's clickEffect into a scheme and a rest at
 * "://". For the mcpa scheme it launches the element's package when that app is installed and the
 * name is non-empty and not the string "null"; otherwise it toggles the dark panel. Any other
 * scheme posts the mask's click runnable. A null element, or an effect without "://", is ignored.
 */
package com.ng.ad.sdk.adview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.ng.ad.request.EngineUtils;

class MaskClickListener implements View.OnClickListener {

	final MaskView owner;

	MaskClickListener(MaskView maskView) {
		super();
		owner = maskView;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.formElement != null) {
			String[] effectInfo = this.owner.formElement.clickEffect.split(
					"://", 2);
			if (effectInfo.length >= 2) {
				if (effectInfo[0].equalsIgnoreCase("mcpa")) {
					// Launch the app if installed, otherwise toggle the panel
					if (owner.formElement.packageName  != null 
							&& owner.formElement.packageName.length() > 0 && owner.formElement.packageName .compareTo("null") != 0 &&
							EngineUtils.isUserAppInstalled(v.getContext(),
							owner.formElement.packageName) ) {
						try {
							PackageManager packageManager = v.getContext().getPackageManager();
							Intent intent = packageManager
									.getLaunchIntentForPackage(owner.formElement.packageName);
							// Needed because the view's context may not be an activity; any launch
							// failure, such as a null intent for a package without a launcher
							// activity, is caught and ignored.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							v.getContext().startActivity(intent);
						} catch (Exception e) {
						}
					} else {
						// Toggling uses INVISIBLE rather than GONE, so the panel starts GONE but
						// afterwards switches between VISIBLE and INVISIBLE.
						if (this.owner.panel.getVisibility() == View.VISIBLE) {
							this.owner.panel.setVisibility(View.INVISIBLE);
						} else {
							this.owner.panel.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (this.owner.clickRunnable != null) {
						this.owner.post(this.owner.clickRunnable);
					}
				}
			}
		}
	}
}
