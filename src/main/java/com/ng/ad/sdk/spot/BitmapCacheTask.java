/*
 * Downloads an ad image in the background. On the main thread it then clears the owner's loading
 * flag and asks the owner to show the ad once a bitmap is available. onPreExecute sets the flag
 * before the download starts, so the flag covers the whole download.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ng.ad.utils.CommonUtils;

import java.io.File;

class BitmapCacheTask extends AsyncTask<String, Integer, Bitmap> {
   Context context;
   int slot;
   boolean showOnLoad;
   final SpotAdController owner;

   public BitmapCacheTask(SpotAdController owner, Context context, int slot, boolean showOnLoad) {
      this.owner = owner;
      this.showOnLoad = showOnLoad;
      // The context and slot are stored only when showOnLoad is set, because only then is the
      // context used to show the ad.
      if(showOnLoad) {
         this.context = context;
         this.slot = slot;
      }

   }

   @Override
   protected Bitmap doInBackground(String... urls) {
      return this.loadBitmap(urls);
   }

   // downloads the image into the cache directory, then reads it back from the cache
   protected Bitmap loadBitmap(String... urls) {
      // Only the first URL is used. The file is saved in cache subdirectory 9 under a name taken
      // from that URL.
      String cachePath = CommonUtils.getCacheSubDir(9) + File.separator + CommonUtils.getFileNameFromUrl(urls[0]);
      CommonUtils.downloadFile(urls[0], cachePath);
      return CommonUtils.getCachedBitmap(9, urls[0]);
   }

   protected void onBitmapLoaded(Bitmap bitmap) {
      this.owner.loading = false;
      // A null bitmap still clears the loading flag but shows nothing.
      if(this.showOnLoad && bitmap != null) {
    	  this.owner.showAd(this.context);
      }

   }

   @Override
   protected void onPostExecute(Bitmap bitmap) {
      this.onBitmapLoaded(bitmap);
   }

   @Override
   protected void onPreExecute() {
      this.owner.loading = true;
   }
}
