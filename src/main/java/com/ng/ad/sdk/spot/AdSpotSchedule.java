package com.ng.ad.sdk.spot;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormLogRecord;
import com.ng.ad.form.FormService;

public class AdSpotSchedule {
	/**
	 * Shared by all instances: it is set to 2 by markShown and to 3 by markHidden.
	 */
	private static int scheduleState = 0;

	public static boolean screenTooSmall = false;
	public static boolean windowFocused = true;
	public static boolean autoCloseEnabled = true;

	private FormLogRecord currentForm;

	private Object lock = new Object();

	FormElement pendingForm;

	protected FormListener listener = new ScheduleFormListener(this);

	protected AdSpotSchedule() {

	}

	/**
	 * Starts a new timed record for the pending form; if no form is pending, the previous record
	 * is kept.
	 */
	final void prepareForm() {
		synchronized (this.lock) {
			if (this.pendingForm != null) {
				this.currentForm = null;
				this.currentForm = new FormLogRecord(this.pendingForm.id,
						this.pendingForm.priority);
				this.currentForm.setStartTime(null);
			}
		}
	}

	final void playForm() {
		synchronized (this.lock) {
			// Skips when nothing was prepared or markFormClosed has already flagged this form, so
			// a closed form is never reported as played.
			if ((this.currentForm == null) || (this.currentForm.reported)) {
				return;
			}
			this.currentForm.setEndTime(null);
			FormService.reportEvent(this.currentForm.formId,
					this.currentForm.formType, "play",
					this.currentForm.startTime, this.currentForm.endTime, 9);
		}
	}

	protected void markShown() {
		scheduleState = 2;
	}

	/**
	 * Flags the current record only when the ids match; a null form does nothing.
	 */
	public void markFormClosed(FormElement form) {
		if (form != null) {
			if (!this.currentForm.formId.equals(form.id))
				return;
			this.currentForm.reported = true;
		}
	}

	protected void markHidden() {
		scheduleState = 3;
	}
}
