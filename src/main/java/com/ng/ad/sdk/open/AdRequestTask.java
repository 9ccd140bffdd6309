/*
 * Fetches the open-screen ad list through OpenScreenAdLoader off the main thread and marks the
 * loader busy as soon as the task is built. Back on the main thread, a failed result reports one
 * failure and dismisses the manager. A successful result with needsReload stores the list and
 * calls requestAd again, which shows the ad once the list has entries.
 */
package com.ng.ad.sdk.open;

import android.content.Context;
import android.os.AsyncTask;

import com.ng.ad.model.AdOpenScreenInfo;
import com.ng.ad.request.Result;
import com.ng.ad.utils.DateUtils;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;
import java.util.Date;

class AdRequestTask extends AsyncTask<Void, Void, Result> {

	final SplashAdManager manager;

	Context context;

	boolean needsReload;

	public AdRequestTask(SplashAdManager manager, Context context, boolean needsReload) {
		this.manager = manager;
		OpenScreenAdLoader.busy = true;
		this.context = context;
		this.needsReload = needsReload;
		TtggLog.logDebug("TtggOpenScreen", "开机广告开始请求广告资源时间 ：" + DateUtils.formatDate(new Date()));
	}

	@Override
	protected Result doInBackground(Void... params) {
		return new OpenScreenAdLoader(context).fetchOpenScreen();
	}

	@Override
	protected void onPostExecute(Result result) {
		// A null result or a nonzero code counts as failure, and callbackSent keeps a second
		// failure from being reported.
		if (result == null || result.code != 0) {
			if (manager.notifier != null && !manager.callbackSent) {
				manager.callbackSent = true;
				manager.notifier.onFailedAdCb("请求失败！");
				manager.dismiss();
			}
		} else {
			if (needsReload) {
				manager.adInfoList = (ArrayList<AdOpenScreenInfo>) result.data;
				if (ListUtils.isEmpty(manager.adInfoList)) {
					manager.retryCount++;
				}
				// retryCount only grows on empty lists. For example, on the fourth empty result it
				// becomes 4, which is past 3, so the failure is reported instead of calling
				// requestAd again.
				if (manager.retryCount > 3) {// 超过3次无数据则返回错误
					if (manager.notifier != null && !manager.callbackSent) {
						manager.callbackSent = true;
						manager.notifier.onFailedAdCb(result.desc);
						manager.dismiss();
					}
				} else {
					manager.requestAd(context);
				}
			}
		}
	}

}
