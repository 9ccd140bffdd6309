/*
 * A dialog key listener that reports only the search key as handled, so every other key, including
 * back, gets the dialog's normal handling.
 */
package com.ng.ad.sdk.spot;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyBlockListener implements DialogInterface.OnKeyListener {
   final ShowViewRunnable parent;

   KeyBlockListener(ShowViewRunnable parent) {
      this.parent = parent;
   }

   // consumes only the search key (84)
   @Override
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return keyCode == 84;
   }
}
