/*
 * Runs a banner's periodic ad refresh on a Handler timer. ScheduleRunnable asks FormService for
 * forms, and ScheduleFormListener hands the first form to the AdBannerView and re-arms the timer.
 * The shared phase field gates this loop: pause cancels the timer and sets phase 3, and resume
 * restarts it. A FormLogRecord tracks the shown form so its play event can be reported when the
 * form is replaced.
 */
package com.ng.ad.sdk.banner;

import android.os.Handler;

import com.ng.ad.form.FormConfig;
import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormLogRecord;
import com.ng.ad.form.FormService;
import com.ng.ad.utils.TtggLog;

public class BannerSchedule {
    static final String TAG = "Ttgg";
    AdBannerView bannerView;
    /** 调度阶段：0表示空闲，1表示等待定时器事件，2表示处理广告更新事件，3表示暂停 */
    int phase = 0;
    private Handler handler = new Handler();
    private Runnable workRunnable= new ScheduleRunnable(this);
    FormListener formCallback=new ScheduleFormListener(this);
    FormElement form;
    private FormLogRecord request;

    public BannerSchedule(AdBannerView bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Starts a new record with a start time for the current form; with no form, the previous
     * record is kept.
     */
    final void startRequest() {
        if (form != null) {
            request = null;
            request = new FormLogRecord(form.id, form.priority);
            request.setStartTime(null);
        }
    }

    /**
     * Sends a play event for the record being replaced, unless markFormDone has already flagged it
     * as reported.
     */
    final void playForm() {
        if (request != null && !request.reported)
        {
            request.setEndTime(null);
            FormService.reportEvent(request.formId,request.formType,"play",request.startTime,request.endTime,0);
        }
    }

    /**
     * 定时请求广告信息的触发时机，启动定时器延时触发请求广告
     */
    final void requestDelayed() {
        TtggLog.logDebug(TAG, "[MyAdViewSchedule] requestDelayTrigger(),phraseSchedule = " + this.phase+" formInterval:"+ FormConfig.getClampedPercent());
        this.phase = 1;
        // Converts seconds to milliseconds: a config value of 30 gives a 30000 ms delay.
        long delay = FormConfig.getClampedPercent()* 1000;
        // Removing the pending run first keeps at most one timer queued.
        handler.removeCallbacks(this.workRunnable);
        handler.postDelayed(this.workRunnable, delay);
    }

    /**
     * 定时请求广告信息的触发时机，启动定时器立即触发请求广告
     */
    private void requestNow() {
        TtggLog.logDebug(TAG, "[MyAdViewSchedule] requestNowTrigger(),phraseSchedule = " + this.phase);
        this.phase = 1;
        handler.removeCallbacks(this.workRunnable);
        handler.post(this.workRunnable);
    }

    public void resume() {
        TtggLog.logDebug(TAG, "[MyAdViewSchedule] resume(),phraseSchedule = " + this.phase);
        // A pending timer (phase 1) is left alone. Otherwise, with no form yet the request fires
        // at once, and with a form it waits the usual delay; the else binds to the inner if.
        if (this.phase != 1) if (this.form == null)
            requestNow();
        else
            requestDelayed();
    }

    /**
     * Marks the current record as reported when the element's id matches its formId, so playForm
     * later skips it.
     */
    public void markFormDone(FormElement element) {
        if (element != null && element.id.equals(this.request.formId))
            this.request.reported = true;
    }

    public void pause() {
        try {
            // Only a queued timer needs cancelling; phase 3 then makes ScheduleFormListener ignore
            // any request already in flight.
            if (this.phase == 1) {
                handler.removeCallbacks(this.workRunnable);
            }
            this.phase = 3;
            TtggLog.logDebug(TAG, "[MyAdViewSchedule] pause(),phraseSchedule = " + this.phase);
        } catch (Exception e) {
            e.printStackTrace();
            TtggLog.logError(TAG, "[MyAdViewSchedule] pause() error:" + e);
        }
    }
}
