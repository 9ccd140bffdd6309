/*
 * Turns FormListener events into AdSpotSchedule calls: opening forms prepares a record for the
 * first one, and closing forms reports play. Fetch results and fetch failures are ignored.
 */
package com.ng.ad.sdk.spot;

import java.util.List;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.utils.ListUtils;

class ScheduleFormListener implements FormListener {
	final AdSpotSchedule schedule;

	ScheduleFormListener(AdSpotSchedule spotSchedule) {
		schedule = spotSchedule;
	}

	@Override
	public void onCloseForms(List<FormElement> holes) {
		// Play is reported only when the layout was large enough, the window has focus and auto
		// close is enabled; other classes in this package write these static flags.
		if ((!AdSpotSchedule.screenTooSmall)
				&& (AdSpotSchedule.windowFocused)
				&& (AdSpotSchedule.autoCloseEnabled)) {
			this.schedule.playForm();
		}
	}

	@Override
	public void onFailedGetForms(int errorCode, String desc) {
	}

	@Override
	public void onGetForms(List<FormElement> holes) {
	}

	@Override
	public void onOpenForms(List<FormElement> holes) {
		// Only the first element is tracked; an empty list leaves the pending form unchanged.
		if (!ListUtils.isEmpty(holes)) {
			this.schedule.pendingForm = holes.get(0);
			this.schedule.prepareForm();
		}
	}
}
