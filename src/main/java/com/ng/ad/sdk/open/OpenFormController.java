/*
 * Tracks one displayed form so its play time can be reported. OpenFormListener sets pendingForm
 * and calls showForm, which starts a FormLogRecord with a start time. A later closeForm stamps the
 * end time and reports a "play" event, unless onFormClosed has already marked the record reported
 * for the same form id. The record is guarded by a per-instance lock, while shown, autoClose,
 * enabled and state are static and shared by all instances.
 */
package com.ng.ad.sdk.open;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormLogRecord;
import com.ng.ad.form.FormService;

public class OpenFormController {
    protected static boolean shown;
    protected static boolean autoClose;
    protected static boolean enabled;
    FormElement pendingForm;
    protected FormListener listener;
    private Object lock;
    private FormLogRecord form;
    private static int state;

    static {
        shown = false;
        autoClose = true;
        enabled = true;
        state = 0;
    }

    protected OpenFormController() {
        this.lock = new Object();
        this.listener = new OpenFormListener(this);
    }

    /**
     * Does nothing when no form is pending. Otherwise it replaces any earlier record, so only the
     * latest form can be reported.
     */
    final void showForm() {
        synchronized (this.lock) {
            if(this.pendingForm != null) {
                this.form = null;
                this.form = new FormLogRecord(this.pendingForm.id, this.pendingForm.priority);
                this.form.setStartTime(null);
            }

            return;
        }
    }

    /**
     * Reports at most once per record, because the reported flag checked here is set by
     * onFormClosed.
     */
    final void closeForm() {
        synchronized (this.lock) {
            if(this.form != null && !this.form.reported) {
                this.form.setEndTime(null);
                FormService.reportEvent(this.form.formId, this.form.formType, "play", this.form.startTime, this.form.endTime, 4);
            }

            return;
        }
    }

    protected void onAdShown() {
        OpenFormController.state = 2;
    }

    /**
     * Matching is by form id. A record marked reported is skipped by closeForm.
     */
    public void onFormClosed(FormElement  blockAdvertise) {
        if((blockAdvertise) != null && this.form.formId.equals(blockAdvertise.id)) {
            this.form.reported = true;
        }

        return;
    }

    protected void onAdClosed() {
        OpenFormController.state = 3;
    }
}
