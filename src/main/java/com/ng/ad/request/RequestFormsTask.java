/*
 * Loads a batch of ads of one type from the args bundle, hands them to AdTypeDispatcher, and tells
 * an optional FormListener the outcome. On success the listener receives the cached forms through
 * FormService; on any failure, including having no network, it gets onFailedGetForms with the
 * result's code and description.
 */
package com.ng.ad.request;

import android.content.Context;
import android.os.Bundle;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.FormService;
import com.ng.ad.sdk.AdTypeDispatcher;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;

public class RequestFormsTask extends BaseTask {
	private static final String TAG = "Ttgg";

	private int amount;
	private int width;
	private int height;
	private FormListener observer = null;
	private int adType;

	/**
	 * args must be non-null, since every field is read from it. Missing int keys read as 0, and
	 * only the first listener in the serialized "observer" list is used.
	 */
	public RequestFormsTask(Context context, Bundle args) {
		super(args);
		this.context = context;
		amount = args.getInt("amount");
		width = args.getInt("width");
		height = args.getInt("height");
		@SuppressWarnings("unchecked")
		ArrayList<FormListener> list = (ArrayList<FormListener>) args.getSerializable("observer");
		if (list != null && list.size() > 0) {
			observer = list.get(0);
		}
		adType = args.getInt("adType");
	}

	@Override
	protected Result doInBackground() {
		Result result;

		boolean hasNetwork = new NetworkDialogHelper(context).isNetworkAvailable();

		if (!hasNetwork) {
			result = new Result();
			result.code = -2;
			if (observer != null) {
				observer.onFailedGetForms(result.code, result.desc);
			}
			return result;
		}
		FormsRequest req = new FormsRequest(context, amount, width, height, adType);
		result = req.execute();

		// The dispatcher is stopped for this ad type after every request, before the result is
		// checked.
		AdTypeDispatcher.getInstance().stop(adType);
		boolean success = false;

		// Success needs code 0, a non-empty form list, and loadAds accepting it. Any other outcome
		// falls through to the failure callback below.
		if (result != null && result.code == 0 && result.data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<FormElement> list = (ArrayList<FormElement>) result.data;
			if (list != null) {
				if (list.size() > 0) {

					success = AdTypeDispatcher.getInstance().loadAds(adType, list);
					if (success) {
						if (observer != null) {
							FormService.getCachedForms(observer, adType);

						}
					}
				}
			}
		}

		if (!success) {
			TtggLog.logDebug(TAG, "[MyTaskRequestForms] failed");

			if (observer != null) {
				observer.onFailedGetForms(result.code, result.desc);
			}
		}

		return result;
	}

}
