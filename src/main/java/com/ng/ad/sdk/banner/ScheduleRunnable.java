/*
 * Timer body: sets the schedule to fetching (phase 2) and requests forms, with the answer going to
 * the schedule's ScheduleFormListener.
 */
package com.ng.ad.sdk.banner;

import com.ng.ad.form.FormService;
import com.ng.ad.utils.TtggLog;

class ScheduleRunnable implements Runnable{
    final BannerSchedule schedule;

    ScheduleRunnable(BannerSchedule bannerSchedule) {
        this.schedule = bannerSchedule;
    }

    @Override
    public void run() {
        TtggLog.logDebug(BannerSchedule.TAG, "[MyAdViewSchedule] myWorkRunnable()");
        this.schedule.phase = 2;
        FormService.getForms(this.schedule.formCallback, 0);
    }
}
