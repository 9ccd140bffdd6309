/*
 * A handler task that starts one corner ad fetch: it sets the schedule's phase to 2 (loading) and
 * requests type-6 forms, which are answered through the schedule's AdViewFormsListener.
 */
package com.ng.ad.sdk.kakari;

import com.ng.ad.form.FormService;
import com.ng.ad.utils.TtggLog;

class AdViewWorkRunnable implements Runnable
{
  final AdViewSchedule schedule;
  
  AdViewWorkRunnable(AdViewSchedule schedule)
  {
    this.schedule = schedule;
  }
  
  @Override
  public void run()
  {
    TtggLog.logDebug(AdViewSchedule.TAG, "[MyAdViewSchedule] myWorkRunnable()");
    this.schedule.phase = 2;
    FormService.getForms(this.schedule.formsListener, 6);
  }
}
