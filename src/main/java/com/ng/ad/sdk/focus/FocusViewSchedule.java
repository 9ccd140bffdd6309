/*
 * Runs a repeating fetch cycle for the focus view. A posted FocusViewWorkRunnable requests type-3
 * forms, FocusFormsListener handles the answer, and each answer schedules the next fetch after
 * FormConfig.getClampedPercent() seconds. The runnable and the listener share phase: it is 1 while
 * a trigger is posted, 2 while forms load and 3 after pause, and in phase 3 late results are
 * dropped. scheduleItems holds one play record per current form, and records not marked shown are
 * reported as a "play" event before the next forms replace them. The handler is bound to the
 * thread that creates the schedule.
 */
package com.ng.ad.sdk.focus;

import android.os.Handler;

import com.ng.ad.form.FormConfig;
import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormLogRecord;
import com.ng.ad.form.FormService;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FocusViewSchedule
{
  static final String TAG = "Ttgg";
  
  private Handler handler = new Handler();
  
  List<FormElement> forms;
  
  FormListener formsListener = new FocusFormsListener(this);
  
  AdFocusView view;
  
  private List<FormLogRecord> scheduleItems;
  
  // 0 idle, 1 trigger pending, 2 loading forms, 3 paused
  int phase = 0;
  
  private Runnable workRunnable = new FocusViewWorkRunnable(this);
  
  public FocusViewSchedule(AdFocusView view)
  {
    this.view = view;
  }
  
  /**
   * Replaces the records with one fresh record per current form. A null or empty forms list leaves
   * the previous records untouched.
   */
  final void buildScheduleItems()
  {
    if (!ListUtils.isEmpty(this.forms))
    {
      if (this.scheduleItems != null)
      {
        this.scheduleItems.clear();
        this.scheduleItems = null;
      }
      this.scheduleItems = new ArrayList();
      Iterator<FormElement> iterator = this.forms.iterator();
      while (iterator.hasNext())
      {
        FormElement form = iterator.next();
        FormLogRecord record = new FormLogRecord(form.id, form.priority);
        record.setStartTime(null);
        this.scheduleItems.add(record);
      }
    }
  }
  
  /**
   * Sends a "play" event for every record that markFormShown has not marked. The records stay in
   * the list until buildScheduleItems replaces them.
   */
  final void reportPlayItems()
  {
    if (this.scheduleItems == null) {
      return;
    }
    Iterator<FormLogRecord> iterator = this.scheduleItems.iterator();
    while (iterator.hasNext())
    {
      FormLogRecord record = iterator.next();
      if ((record != null) && (!record.reported))
      {
        record.setEndTime(null);
        FormService.reportEvent(record.formId, record.formType, "play", record.startTime, record.endTime, 3);
      }
    }
  }
  
  final void scheduleDelayedTrigger()
  {
    TtggLog.logDebug(TAG, "[MyFocusViewSchedule] requestDelayTrigger(),phraseSchedule = " + this.phase + " formInterval:" + FormConfig.getClampedPercent());
    this.phase = 1;
    // Removing any pending run first keeps at most one queued, so repeated calls restart the wait
    // instead of stacking fetches.
    this.handler.removeCallbacks(this.workRunnable);
    // The interval is in seconds: a value of 5 posts the work 5000 ms later.
    this.handler.postDelayed(this.workRunnable, 1000 * FormConfig.getClampedPercent());
  }
  
  private void scheduleNowTrigger()
  {
    TtggLog.logDebug(TAG, "[MyFocusViewSchedule] requestNowTrigger(),phraseSchedule = " + this.phase);
    this.phase = 1;
    this.handler.removeCallbacks(this.workRunnable);
    this.handler.post(this.workRunnable);
  }
  
  public void resume()
  {
    TtggLog.logDebug(TAG, "[MyFocusViewSchedule] resume(),phraseSchedule = " + this.phase);
    // A pending trigger is left as it is. From any other phase, an empty form list fetches at once
    // and an existing one waits the normal interval.
    if ( phase!= 1) {
      if (ListUtils.isEmpty(this.forms)) {
        scheduleNowTrigger();
      } else {
        scheduleDelayedTrigger();
      }
    }
  }
  
  /**
   * Expects buildScheduleItems to have created the records. Each record whose formId equals the
   * form's id is marked so that reportPlayItems skips it.
   */
  public void markFormShown(FormElement shownForm)
  {
    if (shownForm == null) {
      return;
    }
    Iterator<FormLogRecord> iterator = this.scheduleItems.iterator();
    while (iterator.hasNext())
    {
      FormLogRecord record = iterator.next();
      if (record.formId.equals(shownForm.id)) {
        record.reported = true;
      }
    }
  }
  
  public void pause()
  {
    try
    {
      // Only a pending trigger has a callback to cancel. A fetch already in flight (phase 2) still
      // completes, and its listener then sees phase 3 and returns.
      if (phase == 1) {
        handler.removeCallbacks(workRunnable);
      }
      phase = 3;
      TtggLog.logDebug(TAG, "[MyFocusViewSchedule] pause(),phraseSchedule = " + phase);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      TtggLog.logError(TAG, "[MyFocusViewSchedule] pause() error:" + e);
    }
  }
}
