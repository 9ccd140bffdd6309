/*
 * When it has a context and the owner's dialog is showing, reports the current forms closed and
 * asks the owner to show the next ad. Otherwise it does nothing.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;

public class CloseRunnable implements Runnable {
   private Context context;
   final SpotAdController owner;

   CloseRunnable(SpotAdController owner, Context context) {
      this.owner = owner;
      this.context = context;
   }

   @Override
   public void run() {
      if(this.context != null && owner.dialog != null && owner.dialog.isShowing()) {
         this.owner.dispatcher.listener.onCloseForms(owner.forms);
         owner.showAd(this.context);
      }

   }
}
