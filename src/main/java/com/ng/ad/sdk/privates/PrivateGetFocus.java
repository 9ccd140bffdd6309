/*
 * Fetches focus-image ads through a type 3 WorkRunnable posted on the inherited handler, with an
 * AdSize if one is given. The form service then calls onGetForms or onFailedGetForms on this
 * object. Unlike the single-ad fetchers, every returned form is mapped, in order, to an
 * AdFocusInfo.
 */
package com.ng.ad.sdk.privates;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.ImageFormElement;
import com.ng.ad.model.AdFocusInfo;
import com.ng.ad.model.AdSize;
import com.ng.ad.sdk.privates.impl.PrivateGetFocusListener;
import com.ng.ad.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 *         **************************************************************<br/>
 *         Description: 焦点图<br/>
 *         **************************************************************
 */
public class PrivateGetFocus extends PrivateGetAdBase implements FormListener {
	private PrivateGetFocusListener mListener;

	public PrivateGetFocus(AdSize adSize, PrivateGetFocusListener mListener) {
		super();
		this.mListener = mListener;
		getAdInfo(adSize);
	}

	public PrivateGetFocus(PrivateGetFocusListener mListener) {
		super();
		this.mListener = mListener;
		// With no size, WorkRunnable passes null as the AdSize to FormService.
		getAdInfo(null);
	}

	private void getAdInfo(AdSize adSize) {
		mPrivateGetAdHandler.post(new WorkRunnable(3, PrivateGetFocus.this,
				adSize));
	}

	@Override
	public void onOpenForms(List<FormElement> recommends) {

	}

	@Override
	public void onCloseForms(List<FormElement> removes) {

	}

	@Override
	public void onFailedGetForms(int type, String errorMsg) {
		if (mListener != null) {
			mListener.onFailed(errorMsg);
		}
	}

	@Override
	public void onGetForms(List<FormElement> list) {
		// The failure branch needs a listener. An empty list with a null mListener falls into the
		// else branch, builds an empty list and calls nothing.
		if (ListUtils.isEmpty(list) && mListener != null) {
			mListener.onFailed("adInfo is null!");
		} else {
			List<AdFocusInfo> adFocusInfos = new ArrayList<AdFocusInfo>();
			for (FormElement element : list) {
				// Each element must be an ImageFormElement, or the cast throws.
				ImageFormElement img = (ImageFormElement) element;
				AdFocusInfo adFocusInfo = new AdFocusInfo();
				adFocusInfo.setFormId(img.getId());
				adFocusInfo.setClickUrl(img.clickEffect);
				adFocusInfo.setTitle(img.title);
				adFocusInfo.setImageUrl(img.bannerUrl);
				adFocusInfo.setPackageName(img.packageName);
				adFocusInfos.add(adFocusInfo);
			}
			if (mListener != null) {
				mListener.onSuccess(adFocusInfos);
			}
		}

	}

	public void onDelayCloseForms(List<FormElement> removes, int delayMillis) {

	}
}
