/*
 * Runs the fetch cycle for the corner ad view with a single form at a time. A posted
 * AdViewWorkRunnable asks FormService for type-6 forms, and AdViewFormsListener keeps the first
 * form and schedules the next fetch after FormConfig.getClampedPercent() seconds. phase, shared
 * with both, is 1 while a trigger is posted, 2 while loading and 3 when paused. scheduleItem
 * records the shown form's play; unless a click marked it, it is reported as a "play" event when
 * the next form arrives.
 */
package com.ng.ad.sdk.kakari;

import android.os.Handler;

import com.ng.ad.form.FormConfig;
import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormLogRecord;
import com.ng.ad.form.FormService;
import com.ng.ad.utils.TtggLog;

public class AdViewSchedule
{
  static final String TAG = "Ttgg";
  
  private Handler handler = new Handler();
  
  FormElement form;
  
  FormListener formsListener = new AdViewFormsListener(this);
  
  AdKakariView view;
  
  private FormLogRecord scheduleItem;
  
  // 0 idle, 1 trigger pending, 2 loading forms, 3 paused
  int phase = 0;
  
  private Runnable workRunnable = new AdViewWorkRunnable(this);
  
  public AdViewSchedule(AdKakariView view)
  {
    this.view = view;
  }
  
  /**
   * Replaces the record with a fresh one for the current form. A null form keeps the previous
   * record.
   */
  final void buildScheduleItem()
  {
    if (this.form == null) 
    	return;
    	
      this.scheduleItem = null;
      this.scheduleItem = new FormLogRecord(this.form.id, this.form.priority);
      this.scheduleItem.setStartTime(null);
    
  }
  
  /**
   * A record that a click marked as reported is skipped. The record stays until buildScheduleItem
   * replaces it.
   */
  final void reportPlayItem()
  {
    if ((this.scheduleItem == null) || (this.scheduleItem.reported)) {
      return;
    }
    this.scheduleItem.setEndTime(null);
    FormService.reportEvent(this.scheduleItem.formId, this.scheduleItem.formType,  "play",
            this.scheduleItem.startTime, this.scheduleItem.endTime, 6);
  }
  
  final void scheduleDelayedTrigger()
  {
    TtggLog.logDebug(TAG, "[MyAdViewSchedule] requestDelayTrigger(),phraseSchedule = " + this.phase + " formInterval:" + FormConfig.getClampedPercent());
    this.phase = 1;
    this.handler.removeCallbacks(this.workRunnable);
    // With an interval of 10, the work runs 10000 ms later.
    this.handler.postDelayed(this.workRunnable, 1000 * FormConfig.getClampedPercent());
  }
  
  private void scheduleNowTrigger()
  {
    TtggLog.logDebug(TAG, "[MyAdViewSchedule] requestNowTrigger(),phraseSchedule = " + this.phase);
    this.phase = 1;
    this.handler.removeCallbacks(this.workRunnable);
    this.handler.post(this.workRunnable);
  }
  
  public void resume()
  {
    TtggLog.logDebug(TAG, "[MyAdViewSchedule] resume(),phraseSchedule = " + this.phase);
    // With no form yet, the first fetch runs at once; otherwise the normal interval is waited out
    // again.
    if (this.phase != 1) {
      if (this.form == null) {
        scheduleNowTrigger();
      } else {
        scheduleDelayedTrigger();
      }
    }
  }
  
  public void markFormShown(FormElement shownForm)
  {
    // Expects buildScheduleItem to have created a record. Only a click on the form that record
    // belongs to marks it.
    if ((shownForm == null) || (!shownForm.id.equals(this.scheduleItem.formId))) {
      return;
    }
    this.scheduleItem.reported = true;
  }
  
  public void pause()
  {
    try
    {
      if (this.phase == 1) {
        this.handler.removeCallbacks(this.workRunnable);
      }
      this.phase = 3;
      TtggLog.logDebug(TAG, "[MyAdViewSchedule] pause(),phraseSchedule = " + this.phase);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      TtggLog.logError(TAG, "[MyAdViewSchedule] pause() error:" + e);
    }
  }
}
