/*
 * Drives periodic form fetching for a native view on a Handler. ScheduleWorkRunnable sets phase 2
 * and requests forms, then ScheduleFormListener stores the first result, reports play time for the
 * previous form, notifies the view and calls requestDelayTrigger again. resume and pause, driven
 * by window visibility, start and stop the cycle. The phase field is shared by all three classes.
 */
package com.ng.ad.sdk.natives;

import android.os.Handler;

import com.ng.ad.form.FormConfig;
import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormLogRecord;
import com.ng.ad.form.FormService;
import com.ng.ad.utils.TtggLog;

public class AdSchedule {
	static final String TAG = "Ttgg";
	AdNativeBaseView view;
	/**
	 * ScheduleFormListener drops results while this is 3, and resume does nothing while it is 1.
	 */
	int phase = 0; // 0 initial, 1 trigger pending, 2 requesting forms, 3 paused
	FormElement currentForm;
	FormListener formListener;
	private Handler handler;
	private Runnable delayedTrigger;
	/**
	 * Play record for the form on display; markClicked sets its reported flag so that reportPlay
	 * skips it.
	 */
	private FormLogRecord timer;

	protected AdSchedule(AdNativeBaseView view) {
		this.handler = new Handler();
		this.delayedTrigger = new ScheduleWorkRunnable(this);
		this.formListener = new ScheduleFormListener(this);
		this.view = view;
	}

	/**
	 * Replaces any earlier record with a fresh one for currentForm, with setStartTime(null)
	 * marking the display start.
	 */
	final void prepareTimer() {
		if (currentForm != null) {
			timer = null;
			timer = new FormLogRecord(currentForm.id, currentForm.priority);
			timer.setStartTime(null);// 设置广告展示开始时间
		}
	}
	
	/**
	 * Called before currentForm changes, so the end time closes out the previous form's display
	 * period.
	 */
	final void reportPlay() {
		if (timer != null && !timer.reported) {
			timer.setEndTime(null);
			FormService.reportEvent(timer.formId, timer.formType, "play",
					timer.startTime, timer.endTime, 5);
		}
	}
	
	final void requestDelayTrigger() {
		TtggLog.logDebug(TAG, "[MyFocusViewSchedule] requestDelayTrigger(),phraseSchedule = " + phase
				+  " formInterval:" + FormConfig.getClampedPercent());
		phase = 1;
		// Removing first keeps at most one trigger pending; the interval is in seconds, so 30
		// gives 30000 ms.
		handler.removeCallbacks(delayedTrigger);
		handler.postDelayed(delayedTrigger, FormConfig.getClampedPercent() * 1000);
	}
	
	private void requestNowTrigger() {
		TtggLog.logDebug(TAG, "[MyFocusViewSchedule] requestNowTrigger(),phraseSchedule = " + phase);
		phase = 1;
		handler.removeCallbacks(delayedTrigger);
		handler.post(delayedTrigger);
	}
	
	protected void resume() {
		TtggLog.logDebug(TAG, "[MyFocusViewSchedule] resume(),phraseSchedule = " + phase);
		// On the first show (no currentForm) the fetch happens at once; after that it waits a full
		// interval.
		if (phase != 1) {
			if (currentForm == null) {
				requestNowTrigger();
			} else {
				requestDelayTrigger();
			}
		}
	}
	
	public void markClicked(FormElement aForm) {
		if (aForm != null && timer.formId.equals(aForm.id)) {
			timer.reported = true;
		}
	}
	
	protected void pause() {
		// A trigger is cancelled only while pending (phase 1). A request already in flight (phase
		// 2) still completes, but its results are dropped because phase becomes 3.
		try {
			if (phase == 1) {
				handler.removeCallbacks(delayedTrigger);
			}
			phase = 3;
			TtggLog.logDebug(TAG, "[MyFocusViewSchedule] pause(),phraseSchedule = " + phase);
		} catch (Exception e) {
			e.printStackTrace();
			TtggLog.logError(TAG,"[MyFocusViewSchedule] pause() error:" + e);
		}
	}
}
