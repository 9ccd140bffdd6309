/*
 * Handles the answer to each forms fetch for FocusViewSchedule. On success it reports the previous
 * records, stores the new forms, rebuilds the play records, passes the forms to the view and
 * schedules the next fetch. On failure it notifies the view's listener and schedules a retry. Both
 * callbacks do nothing once the schedule is paused (phase 3).
 */
package com.ng.ad.sdk.focus;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;

import java.util.List;

class FocusFormsListener  implements FormListener
{
  final FocusViewSchedule schedule;
  
  FocusFormsListener(FocusViewSchedule schedule)
  {
    this.schedule = schedule;
  }
  
  @Override
  public void onCloseForms(List<FormElement> formList) {}
  
  @Override
  public void onFailedGetForms(int errorCode, String message)
  {
    if (this.schedule.phase == 3) {
      return;
    }
    try
    {
      if (this.schedule.view.getAdViewListener() != null) {
        this.schedule.view.getAdViewListener().onFailedAdCb(message);
      }
    }
    catch (Exception e) {}
    // An exception from the listener is swallowed so that the retry below is still scheduled.
    this.schedule.scheduleDelayedTrigger();
  }
  
  @Override
  public void onGetForms(List<FormElement> formList)
  {
    if (this.schedule.phase == 3) {
      return;
    }
    this.schedule.reportPlayItems();
    this.schedule.forms = formList;
    if (this.schedule.phase == 3) {
      return;
    }
    this.schedule.buildScheduleItems();
    this.schedule.view.notifierOneAdsReached(this.schedule.forms);
    this.schedule.scheduleDelayedTrigger();
  }
  
  @Override
  public void onOpenForms(List<FormElement> formList) {}
}
