/*
 * The click action for one corner ad form, set on its AdView. When a network is available it marks
 * the form shown, so its play record is not reported, and passes the form's clickEffect to
 * AdUrlHandler. Without a network it only prompts the user to open network settings.
 */
package com.ng.ad.sdk.kakari;

import com.ng.ad.form.FormElement;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggConfig;

class AdViewClickRunnable  implements Runnable
{
 
 private final FormElement form;
  
 final AdKakariView view;
  
  AdViewClickRunnable(AdKakariView view, FormElement form)
  {
    this.view = view;
    this.form = form;
  }
  
  @Override
  public void run()
  {
    NetworkDialogHelper networkHelper = new NetworkDialogHelper(TtggConfig.getInstance().getAppContext());
    if (networkHelper.isNetworkAvailable())
    {
    	this.view.adSchedule.markFormShown(this.form);
      new AdUrlHandler(this.view.getContext(), null).handleUrl(this.form.clickEffect);
      return;
    }
    new NetworkDialogHelper(TtggConfig.getInstance().getAppContext()).promptNetworkSettings();
  }
}
