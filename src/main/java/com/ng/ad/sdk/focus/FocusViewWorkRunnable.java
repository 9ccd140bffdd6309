/*
 * A handler task that starts one fetch: it sets the schedule's phase to 2 (loading) and asks
 * FormService for type-3 forms, which are answered through the schedule's FocusFormsListener.
 */
package com.ng.ad.sdk.focus;

import com.ng.ad.form.FormService;
import com.ng.ad.utils.TtggLog;

class FocusViewWorkRunnable  implements Runnable
{
  final FocusViewSchedule schedule;
  
  FocusViewWorkRunnable(FocusViewSchedule schedule)
  {
    this.schedule = schedule;
  }
  
  @Override
  public void run()
  {
    TtggLog.logDebug(FocusViewSchedule.TAG, "[MyFocusViewSchedule] myWorkRunnable()");
    schedule.phase = 2;
    FormService.getForms(this.schedule.formsListener, 3);
  }
}
