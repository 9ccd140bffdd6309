/*
 * Close button action: it pauses the schedule first so no pending or in-flight fetch brings a new
 * ad, then hides the view.
 */
package com.ng.ad.sdk.kakari;

import android.view.View;

class AdViewCloseListener  implements View.OnClickListener
{
  final AdKakariView view;
  
  AdViewCloseListener(AdKakariView view)
  {
    this.view = view;
  }
  
  @Override
  public void onClick(View v)
  {
    this.view.adSchedule.pause();
    this.view.setVisibility(View.GONE);
  }
}
