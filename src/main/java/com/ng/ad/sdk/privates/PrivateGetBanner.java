/*
 * Fetches one banner ad. The constructor posts a type 0 WorkRunnable to the inherited handler with
 * this object as the FormListener, and onGetForms turns the first returned form into an
 * AdBannerInfo for the listener.
 */
package com.ng.ad.sdk.privates;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.ImageFormElement;
import com.ng.ad.model.AdBannerInfo;
import com.ng.ad.sdk.privates.impl.PrivateGetBannerListener;
import com.ng.ad.utils.ListUtils;

import java.util.List;

public class PrivateGetBanner extends PrivateGetAdBase implements FormListener {
	private PrivateGetBannerListener mListener;

	public PrivateGetBanner(PrivateGetBannerListener mListener) {
		super();
		this.mListener = mListener;
		getAdInfo();
	}

	private void getAdInfo() {
		mPrivateGetAdHandler.post(new WorkRunnable(0, PrivateGetBanner.this));
	}

	@Override
	public void onOpenForms(List<FormElement> recommends) {

	}

	@Override
	public void onCloseForms(List<FormElement> removes) {

	}

	@Override
	public void onFailedGetForms(int type, String errorMsg) {
		// Errors from the form service are passed on unchanged.
		if (mListener != null) {
			mListener.onFailed(errorMsg);
		}
	}

	@Override
	public void onGetForms(List<FormElement> list) {
		// A list that ListUtils reports as empty becomes a failure. Otherwise only element 0 is
		// read, it must be an ImageFormElement, and its bannerUrl is carried over as the image
		// URL.
		if (ListUtils.isEmpty(list)) {
			mListener.onFailed("adInfo is null!");
		} else {
			ImageFormElement img = (ImageFormElement) list.get(0);
			AdBannerInfo adBannerInfo = new AdBannerInfo();
			adBannerInfo.setFormId(img.getId());
			adBannerInfo.setClickUrl(img.clickEffect);
			adBannerInfo.setImageUrl(img.bannerUrl);
			adBannerInfo.setTitle(img.title);
			adBannerInfo.setPackageName(img.packageName);
			mListener.onSuccess(adBannerInfo);
		}
	}

	public void onDelayCloseForms(List<FormElement> removes, int delayMillis) {

	}
}
