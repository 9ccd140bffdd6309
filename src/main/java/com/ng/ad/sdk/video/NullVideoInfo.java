/*
 * FormElement that reports type 0, a null file name and no local resource; it keeps its controller
 * but never reads it.
 */
package com.ng.ad.sdk.video;

import com.ng.ad.form.FormElement;

class NullVideoInfo extends FormElement {
	final VideoAdController owner;
	NullVideoInfo(VideoAdController controller) { super(); owner = controller; }
	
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
