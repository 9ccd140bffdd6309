/*
 * Records how long one form is shown and reports a "play" event when it closes.
 * ControllerFormListener sets currentForm and calls prepareForm when a form opens, which creates a
 * FormLogRecord and stamps its start time. On close, playForm stamps the end time and reports the
 * record unless onFormClosed has already marked it reported. Both record methods synchronize on
 * lock.
 */
package com.ng.ad.sdk.video;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormLogRecord;
import com.ng.ad.form.FormService;

public class AdVideoController {
	private FormLogRecord currentRecord;
	private static int state = 0;
	FormElement currentForm;
	/**
	 * These flags are static, so every controller shares them. onCloseForms reports only while
	 * enabled is true, blocked is false and screenOn is true.
	 */
	public static boolean enabled = true;
	public static boolean blocked = false;
	public static boolean screenOn = true;
	private Object lock = new Object();
	public FormListener formListener;

	public AdVideoController() {
		super();
		this.formListener = new ControllerFormListener(this);
	}

	final void prepareForm() {
		synchronized (lock) {
			if (null != currentForm) {
				currentRecord = null;
				currentRecord = new FormLogRecord(currentForm.id, currentForm.priority);
				currentRecord.setStartTime(null);
			}
		}
	}

	final void playForm() {
		synchronized (lock) {
			if (null != currentRecord && !currentRecord.reported) {
				currentRecord.setEndTime(null);
				FormService.reportEvent(currentRecord.formId, currentRecord.formType,
						"play", currentRecord.startTime, currentRecord.endTime,
						11);
			}
		}
	}

	public void markVisible() {
		state = 2;
	}

	public void onFormClosed(FormElement f) {
		if (null != f && currentRecord.formId.equals(f.id)) {
			currentRecord.reported = true;
		}
	}

	public void markHidden() {
		state = 3;
	}
}
