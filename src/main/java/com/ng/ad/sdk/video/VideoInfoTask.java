/*
 * AsyncTask that runs VideoInfoLoader.fetch in the background and handles the Result on
 * completion. A failed result reports one failure through the notifier and releases the
 * controller. A successful result with autoPlay stores the AdVideoInfo and calls loadAd again.
 * When autoPlay is off, success does nothing further.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ng.ad.model.AdVideoInfo;
import com.ng.ad.request.Result;
import com.ng.ad.utils.ListUtils;

class VideoInfoTask extends AsyncTask<Void, Void, Result> {

	final VideoAdController owner;
	Context context;
	boolean autoPlay;
	public VideoInfoTask(VideoAdController controller, Context context, boolean _autoPlay) {
		super();
		owner = controller;
		
		// The flag is set here, before the background fetch starts, so it already reads true while
		// the task is pending.
		VideoInfoLoader.loading = true;
		this.context = context;
		// 拉完数据后是否显示广告
		this.autoPlay = _autoPlay;
	}
	
	protected Result fetchInBackground(Void... params) {
		final VideoInfoLoader loader = new VideoInfoLoader(context);
		return loader.fetch();
	}

	protected void handleResult(Result result) {

		if (result == null || result.code != 0) {
			// Reporting and release happen only when a notifier exists and no failure has been
			// reported yet; otherwise the controller is left as it is.
			if (owner.notifier != null && !owner.networkFailed) {
				owner.networkFailed = true;
				owner.notifier.onFailedAdCb("视频数据请求失败" );
				owner.release();
			}
		} else {
			if (autoPlay) {
				owner.adVideoInfo = (AdVideoInfo) result.data;
				if (owner.adVideoInfo == null
						|| TextUtils.isEmpty(owner.adVideoInfo.getVideoUrl())
						|| ListUtils.isEmpty(owner.adVideoInfo
								.getSingleVideoInfos())) {
					// Only an empty result raises the count. Three empty replies bring it to 3 and
					// still call loadAd; the fourth makes it 4 and ends in failure with the
					// server's desc.
					owner.retryCount++;
				}
				if (owner.retryCount <= 3) {
					owner.loadAd(context);
				} else {
					if (owner.notifier != null && !owner.networkFailed) {
						owner.networkFailed = true;
						owner.notifier.onFailedAdCb(result.desc);
						owner.release();
					}
				}
			}
			 
		}

	}

	

	@Override
	protected Result doInBackground(Void... params) {
		return this.fetchInBackground(params);
	}

	@Override
	protected void onPostExecute(Result result) {
		this.handleResult(result);
	}

}
