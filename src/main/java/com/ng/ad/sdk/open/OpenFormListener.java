/*
 * Bridges form callbacks to an OpenFormController. Opening a non-empty list starts tracking its
 * first form only. Closing reports it only while the controller's static flags allow it. Failure
 * and fetch callbacks are ignored.
 */
package com.ng.ad.sdk.open;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.utils.ListUtils;

import java.util.List;

class OpenFormListener implements FormListener {
    final OpenFormController controller;

    OpenFormListener(OpenFormController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onCloseForms(List<FormElement> forms) {
        // All three static flags must agree: not shown, autoClose on and enabled. Any one of them
        // turning off suppresses the report.
        if(!OpenFormController.shown && OpenFormController.autoClose && OpenFormController.enabled) {
            this.controller.closeForm();
        }

        return;
    }

    @Override
    public void onFailedGetForms(int code, String message) {
    }

    @Override
    public void onGetForms(List<FormElement> forms) {
    }

    @Override
    public void onOpenForms(List<FormElement> forms) {
        if(!ListUtils.isEmpty(forms)) {
            this.controller.pendingForm = forms.get(0);
            this.controller.showForm();
        }

        return;
    }
}
