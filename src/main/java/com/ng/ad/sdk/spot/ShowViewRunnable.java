/*
 * Makes the given image view visible, then installs a KeyBlockListener on the owner's dialog if
 * one exists. After that, the dialog consumes the search key.
 */
package com.ng.ad.sdk.spot;

import android.view.View;
import android.widget.ImageView;

class ShowViewRunnable implements Runnable {
   private ImageView view = null;
   final SpotAdController owner;

   public ShowViewRunnable(SpotAdController owner, ImageView view) {
      this.owner = owner;
      this.view = view;
   }

   @Override
   public void run() {
      this.view.setVisibility(View.VISIBLE);
      if(this.owner.dialog != null) {
         this.owner.dialog.setOnKeyListener(new KeyBlockListener(this));
      }

   }
}
