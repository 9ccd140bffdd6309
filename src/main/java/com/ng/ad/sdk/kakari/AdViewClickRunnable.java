package com.ng.ad.sdk.kakari;

import com.ng.ad.form.FormElement;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggConfig;

/**
 * Runs when the shown form is clicked. Online, it marks the form so its play event is not
 * reported, then opens clickEffect. Offline, it only prompts for network settings and leaves the
 * form unmarked.
 */
class AdViewClickRunnable  implements Runnable
{
 
 private final FormElement form;
  
 final AdKakariView view;
  
  AdViewClickRunnable(AdKakariView paramAdKakariView, FormElement paramFormElement)
  {
    this.view = paramAdKakariView;
    this.form = paramFormElement;
  }
  
  @Override
  public void run()
  {
    NetworkDialogHelper localNetworkDialogHelper = new NetworkDialogHelper(TtggConfig.getInstance().getAppContext());
    if (localNetworkDialogHelper.isNetworkAvailable())
    {
    	this.view.adSchedule.markFormShown(this.form);
      new AdUrlHandler(this.view.getContext(), null).handleUrl(this.form.clickEffect);
      return;
    }
    new NetworkDialogHelper(TtggConfig.getInstance().getAppContext()).promptNetworkSettings();
  }
}
