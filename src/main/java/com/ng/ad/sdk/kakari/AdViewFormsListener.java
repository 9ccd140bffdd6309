/*
 * Handles each forms fetch result for AdViewSchedule. A non-empty success reports the previous
 * record, keeps only the first form, starts its record, shows it and schedules the next fetch. A
 * failure tells the view's listener and schedules a retry. Neither does anything while the
 * schedule is paused (phase 3).
 */
package com.ng.ad.sdk.kakari;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.utils.ListUtils;

import java.util.List;

class AdViewFormsListener  implements FormListener
{
  final AdViewSchedule schedule;
  
  AdViewFormsListener(AdViewSchedule schedule)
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
    this.schedule.scheduleDelayedTrigger();
  }
  
  /**
   * An empty result leaves phase at 2 and schedules nothing, so fetching restarts only when
   * resume is called again.
   */
  @Override
  public void onGetForms(List<FormElement> formList)
  {
    if (ListUtils.isEmpty(formList)) {
      return;
    }
    if (this.schedule.phase == 3) {
      return;
    }
    this.schedule.reportPlayItem();
    this.schedule.form = formList.get(0);
    if (this.schedule.phase == 3) {
      return;
    }
    this.schedule.buildScheduleItem();
    this.schedule.view.notifierOneAdsReached(this.schedule.form);
    this.schedule.scheduleDelayedTrigger();
  }
  
  @Override
  public void onOpenForms(List<FormElement> formList) {}
}
