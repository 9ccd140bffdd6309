/*
 * Receives FormService results for BannerSchedule and keeps its refresh loop running, doing
 * nothing once the schedule is paused (phase 3).
 */
package com.ng.ad.sdk.banner;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.utils.ListUtils;

import java.util.List;

class ScheduleFormListener implements FormListener {
    final BannerSchedule schedule;

    ScheduleFormListener(BannerSchedule bannerSchedule) {
        this.schedule = bannerSchedule;
    }

    @Override
    public void onFailedGetForms(int errorCode, String errorMessage) {
        // A failure still notifies the view's listener, ignoring any exception it throws, and
        // re-arms the timer so requests continue.
        if (this.schedule.phase != 3) {
            try {
                if (this.schedule.bannerView.getAdViewListener() != null)
                    this.schedule.bannerView.getAdViewListener().onFailedAdCb(errorMessage);
            } catch (Exception ignored) {
            }
            this.schedule.requestDelayed();
        }
    }

    @Override
    public void onGetForms(List<FormElement> adForms) {
        // An empty list re-arms nothing, leaving the schedule in phase 2 until resume. Otherwise
        // only the first form is used: the old record is reported before the form is replaced,
        // then a new record starts.
        if (!ListUtils.isEmpty(adForms) && this.schedule.phase != 3) {
            this.schedule.playForm();
            this.schedule.form = adForms.get(0);
            if (this.schedule.phase != 3) {
                this.schedule.startRequest();
                this.schedule.bannerView.notifierOneAdsReached(this.schedule.form);
                this.schedule.requestDelayed();
            }
        }
    }

    @Override
    public void onCloseForms(java.util.List<FormElement> list) {
    }

    @Override
    public void onOpenForms(java.util.List<FormElement> list) {
    }
}
