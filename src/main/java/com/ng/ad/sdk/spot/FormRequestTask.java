/*
 * Background task that loads spot forms through SpotAdLoader and, back on the main thread, stores
 * them in the presenter and decides whether to request again or give up. The constructor sets
 * SpotAdLoader.isLoading at once; SpotAdLoader.processResult clears it when the load finishes.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.os.AsyncTask;

import com.ng.ad.request.Result;
import com.ng.ad.utils.ListUtils;

import java.util.ArrayList;

class FormRequestTask extends AsyncTask {
	boolean refresh;

	Context context;
	int retryCount;
	final AdSpotPresenter spotUtil;

	public FormRequestTask(AdSpotPresenter presenter, Context context,
			int currentRetryCount, boolean needShow) {
		this.spotUtil = presenter;
		SpotAdLoader.isLoading = true;
		this.context = context;
		this.retryCount = currentRetryCount;
		this.refresh = needShow;
	}

	protected Result requestForms(Void[] params) {
		Result result = new SpotAdLoader(this.context)
				.loadSpotForms();
		return result;
	}

	protected void onFormsLoaded(Result result) {
		// A null result or a nonzero code fails at once with an empty description. A good result
		// is applied only when refresh was requested.
		if ((result != null) && result.code == 0) {
			if (this.refresh) {
				this.spotUtil.infos = (ArrayList) result.data;
				// Each empty list raises the presenter's retry count. While the count is 3 or
				// less, requestAd runs again even if ads arrived; on the fourth empty load the
				// count reaches 4, and the notifier, if set, gets the failure and the presenter is
				// reset.
				if (ListUtils.isEmpty(this.spotUtil.infos)) {
					AdSpotPresenter presenter = this.spotUtil;
					presenter.retryCount =this.spotUtil.retryCount + 1;
				}
				// 连续多次拿不到广告时放弃并回调失败
				if (this.spotUtil.retryCount > 3) {
					if (this.spotUtil.notifier != null) {
						this.spotUtil.notifier
								.onFailedAdCb(result.desc);
						this.spotUtil.reset();
					}
				} else {
					this.spotUtil.requestAd(this.context);
				}
			}
		} else {
			if (this.spotUtil.notifier != null) {
				this.spotUtil.notifier.onFailedAdCb("");
				this.spotUtil.reset();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return requestForms((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFormsLoaded((Result) result);
	}

}
