/*
 * Handles a click on the download button. Without a network it shows a network dialog. Otherwise
 * it shows a short toast, passes the ad's click URL to AdUrlHandler, hides the mask and button,
 * and releases the owner.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.CommonUtils;

class DownloadClickListener implements View.OnClickListener {
   private final LinearLayout layout;
   private final LinearLayout buttonLayout;
   private final AdSpotInfo info;
   private final Context context;
   final SpotAdController owner;

   DownloadClickListener(SpotAdController owner, Context context, AdSpotInfo info, LinearLayout layout, LinearLayout buttonLayout) {
      this.owner = owner;
      this.context = context;
      this.info = info;
      this.layout = layout;
      this.buttonLayout = buttonLayout;
   }

   @Override
   public void onClick(View view) {
      if(!CommonUtils.isNetworkAvailable(this.context)) {
         CommonUtils.showNetworkDialog(this.context);
      } else {
         // Duration 0 is Toast.LENGTH_SHORT.
         Toast.makeText(this.context, "正在下载中...", 0).show();
         String clickUrl = this.info.getClickUrl();
         (new AdUrlHandler(this.context, this.owner.listener)).handleUrl(clickUrl);
         // INVISIBLE, so both views keep their space in the layout.
         this.layout.setVisibility(View.INVISIBLE);
         this.buttonLayout.setVisibility(View.INVISIBLE);
         // The release comes after the URL handler has been started and both views have been
         // hidden.
         owner.release();
      }

   }
}
