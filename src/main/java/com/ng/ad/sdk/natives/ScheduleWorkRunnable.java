/*
 * Runnable posted by AdSchedule: it marks the phase as 2 (requesting) and asks FormService for
 * forms with the value 5, delivering results to the schedule's listener.
 */
package com.ng.ad.sdk.natives;

import com.ng.ad.form.FormService;
import com.ng.ad.utils.TtggLog;

class ScheduleWorkRunnable implements Runnable {
	final AdSchedule schedule;

	ScheduleWorkRunnable(AdSchedule focusSchedule) {
		this.schedule = focusSchedule;
	}

	public void run() {
		TtggLog.logDebug(AdSchedule.TAG, "[MyFocusViewSchedule] myWorkRunnable()");
		this.schedule.phase = 2;
		FormService.getForms(this.schedule.formListener, 5);
	}
}
