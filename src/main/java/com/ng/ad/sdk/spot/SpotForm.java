/*
 * Form element for the ad SpotAdController is showing; it reports type 0, no file name and no
 * local resource, and holds its controller.
 */
package com.ng.ad.sdk.spot;

import com.ng.ad.form.FormElement;

class SpotForm extends FormElement {
	final SpotAdController owner;
	
	SpotForm(SpotAdController spotAdController) {
		this.owner = spotAdController;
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
