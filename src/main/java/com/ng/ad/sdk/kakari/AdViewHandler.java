/*
 * Runs the view rebuild on the handler's thread when notifierOneAdsReached sends a message. The
 * weak reference lets a discarded AdKakariView be collected, and a cleared reference turns the
 * message into a no-op.
 */
package com.ng.ad.sdk.kakari;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AdViewHandler extends Handler
{
	WeakReference<AdKakariView> viewRef;
  
  AdViewHandler(AdKakariView view)
  {
    this.viewRef = new WeakReference(view);
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    AdKakariView view = (AdKakariView)this.viewRef.get();
    if (view != null)
    {
      view.removeAllViews();
      view.initAdView();
      view.initCloseBtn();
      view.addAdvImage();
    }
  }
}
