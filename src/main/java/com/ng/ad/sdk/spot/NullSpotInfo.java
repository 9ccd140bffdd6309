/*
 * FormElement that reports type 0, a null file name and no local resource; it keeps its presenter
 * but never reads it.
 */
package com.ng.ad.sdk.spot;

import com.ng.ad.form.FormElement;

class NullSpotInfo extends FormElement {
	final AdSpotPresenter owner;
	NullSpotInfo(AdSpotPresenter presenter) { super(); owner = presenter; }
	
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
