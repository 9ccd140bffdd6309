/*
 * Passes form open and close notifications on to AdVideoController. Opening starts a log record
 * for the first form in the list.
 */
package com.ng.ad.sdk.video;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.utils.ListUtils;

import java.util.List;

class ControllerFormListener implements FormListener {

	final AdVideoController controller;

	ControllerFormListener(AdVideoController controller) {
		this.controller = controller;
	}

	public void onGetForms(List<FormElement> formElements) {
	}

	public void onFailedGetForms(int code, String message) {
	}

	public void onOpenForms(List<FormElement> formElements) {
		// An empty list leaves the previous form and record in place.
		if (!ListUtils.isEmpty(formElements)) {
			controller.currentForm = formElements.get(0);
			controller.prepareForm();
		}
	}

	public void onCloseForms(List<FormElement> formElements) {
		// The list is ignored here; a report is sent only when the static flags allow it.
		if (!AdVideoController.blocked && AdVideoController.enabled && AdVideoController.screenOn) {
			controller.playForm();
		}
	}

}
