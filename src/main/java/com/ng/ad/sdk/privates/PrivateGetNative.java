/*
 * Fetches one native ad. The constructor posts a type 5 WorkRunnable on the inherited handler, and
 * the form service calls back onGetForms or onFailedGetForms on this object. The first form must
 * be a BannerIconFormElement, and it becomes an AdNativeInfo that carries both an icon and a
 * banner image.
 */
package com.ng.ad.sdk.privates;

import com.ng.ad.form.BannerIconFormElement;
import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.model.AdNativeInfo;
import com.ng.ad.sdk.privates.impl.PrivateGetNativeListener;
import com.ng.ad.utils.ListUtils;

import java.util.List;

/**
 * 
 * 
 *         **************************************************************<br/>
 *         Description:Native<br/>
 *         **************************************************************
 */
public class PrivateGetNative extends PrivateGetAdBase implements FormListener {
	private PrivateGetNativeListener mListener;

	public PrivateGetNative(PrivateGetNativeListener mListener) {
		super();
		this.mListener = mListener;
		getAdInfo();
	}

	private void getAdInfo() {
		mPrivateGetAdHandler.post(new WorkRunnable(5, PrivateGetNative.this));
	}

	@Override
	public void onOpenForms(List<FormElement> recommends) {

	}

	@Override
	public void onCloseForms(List<FormElement> removes) {

	}

	@Override
	public void onFailedGetForms(int type, String errorMsg) {
		// Errors from the form service reach the listener unchanged, and the type argument is
		// ignored.
		if (mListener != null) {
			mListener.onFailed(errorMsg);
		}
	}

	@Override
	public void onGetForms(List<FormElement> list) {
		if (ListUtils.isEmpty(list) && mListener != null) {
			// A list that ListUtils judges empty becomes a fixed failure message.
			mListener.onFailed("adInfo is null!");
		} else {
			BannerIconFormElement bannerIconFormElement = (BannerIconFormElement) list
					.get(0);
			AdNativeInfo adNativeInfo = new AdNativeInfo();
			adNativeInfo.setFormId(bannerIconFormElement.getId());
			adNativeInfo.setClickUrl(bannerIconFormElement.clickEffect);
			adNativeInfo.setIconUrl(bannerIconFormElement.iconUrl);
			adNativeInfo.setTitle(bannerIconFormElement.title);
			// The form's summary fills the subtitle, and bannerUrl below fills the image URL.
			adNativeInfo.setSubTitle(bannerIconFormElement.summary);
			adNativeInfo.setPackageName(bannerIconFormElement.packageName);
			adNativeInfo.setImageUrl(bannerIconFormElement.bannerUrl);
			if (mListener != null) {
				mListener.onSuccess(adNativeInfo);
			}
		}
	}

	public void onDelayCloseForms(List<FormElement> removes, int delayMillis) {

	}

}
