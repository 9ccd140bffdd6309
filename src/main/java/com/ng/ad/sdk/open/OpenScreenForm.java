/*
 * Form record that showAdForm builds for the displayed ad, reporting type 0, no file name and no
 * local resource.
 */
package com.ng.ad.sdk.open;

import com.ng.ad.form.FormElement;

class OpenScreenForm extends FormElement {

	final SplashAdManager manager;

	OpenScreenForm(SplashAdManager manager) {
		this.manager = manager;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public boolean hasLocalResource() {
		return false;
	}
}
