/*
 * Receives FormService results for an AdSchedule. On success it shows the first form and schedules
 * the next fetch; on failure it notifies the view's listener and retries after the interval. Both
 * paths stop once the schedule is paused (phase 3). An empty result returns without scheduling
 * again, so fetching restarts only on the next resume.
 */
package com.ng.ad.sdk.natives;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.utils.ListUtils;

import java.util.List;

class ScheduleFormListener implements FormListener {
	ScheduleFormListener(AdSchedule adSchedule) {
		this.schedule = adSchedule;
	}
	
	final AdSchedule schedule;
	
	@Override
	public void onCloseForms(List<FormElement> closed) {
		
	}

	@Override
	public void onFailedGetForms(int errorCode,String errorString) {
		if (this.schedule.phase == 3) {
			return;
		}
		try {
			// Exceptions from the listener are swallowed so that the retry below is still
			// scheduled.
			if (this.schedule.view.getAdViewListener() != null) {
				this.schedule.view.getAdViewListener().onFailedAdCb(errorString);
			}
		} catch (Exception ex) {
			// errors of the listener are ignored
		}
		this.schedule.requestDelayTrigger();
	}

	@Override
	public void onGetForms(List<FormElement> aFormList) {
		if (ListUtils.isEmpty(aFormList) || this.schedule.phase == 3) {
			return;
		}
		// The previous form's timer is reported before currentForm is replaced.
		this.schedule.reportPlay();
		this.schedule.currentForm = aFormList.get(0);
		if (this.schedule.phase == 3) {
			return;
		}
		this.schedule.prepareTimer();
		this.schedule.view.notifierOneAdsReached(this.schedule.currentForm);
		this.schedule.requestDelayTrigger();
	}

	@Override
	public void onOpenForms(List<FormElement> opened) {
		
	}
	
}
