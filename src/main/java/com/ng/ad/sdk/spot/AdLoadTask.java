/*
 * Runs a spot-form fetch off the main thread and passes its result back on the main thread. The
 * constructor raises the shared static SpotAdLoader.isLoading flag. doInBackground delegates to
 * fetchAd, which asks a new SpotAdLoader for the forms. onPostExecute hands the result to
 * onAdResult, which either reports failure or, when forceLoad is set, stores the returned list on
 * the owner and asks it to request an ad again.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.os.AsyncTask;

import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.request.Result;
import com.ng.ad.utils.ListUtils;

import java.util.ArrayList;

class AdLoadTask extends AsyncTask<Void, Integer, Result> {
   Context context;
   int index;
   boolean forceLoad;
   final SpotAdController owner;

   public AdLoadTask(SpotAdController owner, Context context, int index, boolean forceLoad) {
      this.owner = owner;
      // The flag is raised at construction, before execute is called, so the load counts as in
      // progress as soon as the task object exists.
      SpotAdLoader.isLoading = true;
      this.context = context;
      this.index = index;
      this.forceLoad = forceLoad;
   }

   protected Result fetchAd(Void... params) {
      SpotAdLoader loader = new SpotAdLoader(this.context);
      return loader.loadSpotForms();
   }

   protected void onAdResult(Result result) {
      // A null result or any nonzero code is a failure. The listener then gets an empty message
      // and the owner is reset, but both steps happen only when a listener is set.
      if(result == null || result.code != 0) {
         if(this.owner.listener != null) {
            this.owner.listener.onFailedAdCb("");
            this.owner.reset();
         }

      } else {
         // Without forceLoad, a successful result is dropped: nothing is stored and no further
         // request is made.
         if(this.forceLoad) {
            this.owner.infos = (ArrayList<AdSpotInfo>) result.data;
            if(ListUtils.isEmpty(this.owner.infos)) {
               ++this.owner.requestCount;
            }

            // gives up after more than three empty responses
            if(this.owner.requestCount > 3) {
               if(this.owner.listener != null) {
                   this.owner.listener.onFailedAdCb(result.desc);
                   this.owner.reset();
               }
            } else {
            	// This branch is reached with a non-empty list, or while the empty-response count
            	// is still 3 or less, so the owner is asked to request again.
            	this.owner.requestAd(this.context);
            }
         }

      }
   }

   @Override
   protected void onPostExecute(Result result) {
      this.onAdResult(result);
   }

   @Override
   protected Result doInBackground(Void... params) {
      return this.fetchAd(params);
   }
}
