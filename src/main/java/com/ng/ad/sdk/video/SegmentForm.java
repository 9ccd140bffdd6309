/*
 * Form element for one video segment: its type is 0, it has no local resource and no file name.
 * VideoAdManager.createForm fills in its fields.
 */
package com.ng.ad.sdk.video;

import com.ng.ad.form.FormElement;

class SegmentForm extends FormElement {

	final VideoAdManager manager;

	SegmentForm(VideoAdManager manager) {
		this.manager = manager;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public boolean hasLocalResource() {
		return false;
	}

	@Override
	public String getFileName() {
		return null;
	}

}
