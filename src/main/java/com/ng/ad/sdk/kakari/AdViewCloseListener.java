package com.ng.ad.sdk.kakari;

import android.view.View;

class AdViewCloseListener  implements View.OnClickListener
{
  final AdKakariView view;
  
  AdViewCloseListener(AdKakariView paramAdKakariView)
  {
    this.view = paramAdKakariView;
  }
  
  /**
   * Cancels any pending fetch before hiding the view.
   */
  @Override
  public void onClick(View paramView)
  {
    this.view.adSchedule.pause();
    this.view.setVisibility(8);
  }
}
