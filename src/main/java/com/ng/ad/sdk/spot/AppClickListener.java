/*
 * Handles a click on an ad by branching on its click URL. An http URL shows a network dialog when
 * the network type is 0. Otherwise the current form is marked closed and the URL goes to
 * AdUrlHandler. Any other URL launches the installed app for the ad's package. If that app is
 * missing and the network type is 2, a download confirmation dialog opens, and the mask and button
 * are hidden.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.AlertDialogHelper;
import com.ng.ad.utils.CommonUtils;

class AppClickListener implements View.OnClickListener {
   private final LinearLayout layout;
   private final LinearLayout buttonLayout;
   private final AdSpotInfo info;
   private final Context context;
   final SpotAdController owner;

   AppClickListener(SpotAdController owner, Context context, AdSpotInfo info, LinearLayout layout, LinearLayout buttonLayout) {
      this.owner = owner;
      this.context = context;
      this.info = info;
      this.layout = layout;
      this.buttonLayout = buttonLayout;
   }

   @Override
   public void onClick(View view) {
      int networkType = CommonUtils.getNetworkType(this.context);
      // Only the prefix is checked, so https URLs also take this branch.
      if(this.info.getClickUrl().startsWith("http")) {
         if(networkType == 0) {
            CommonUtils.showNetworkDialog(this.context);
         } else {
            this.owner.dispatcher.markFormClosed(this.owner.currentForm);
            (new AdUrlHandler(this.context, this.owner.listener)).handleUrl(this.info.getClickUrl());
         }
      } else {
         Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.info.getPackageName());
         if(launchIntent != null) {
            launchIntent.addFlags(268435456);
            this.context.startActivity(launchIntent);
         } else if(networkType == 2) {
            String downloadUrl = this.info.getClickUrl();
            AlertDialogHelper.showConfirmDialog(this.context, "确定下载该应用？", downloadUrl, this.owner.listener);
            this.layout.setVisibility(View.INVISIBLE);
            this.buttonLayout.setVisibility(View.INVISIBLE);
         }
      }

   }
}
