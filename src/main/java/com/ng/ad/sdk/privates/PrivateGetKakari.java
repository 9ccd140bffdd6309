/*
 * Fetches one ad for a PrivateGetKakariListener. The constructor posts a type 6 WorkRunnable on
 * the inherited handler with this object as the FormListener, and the form service answers through
 * onGetForms or onFailedGetForms. A successful answer becomes an AdKakariInfo built from the first
 * form only.
 */
package com.ng.ad.sdk.privates;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormListener;
import com.ng.ad.form.TextFormElement;
import com.ng.ad.model.AdKakariInfo;
import com.ng.ad.sdk.privates.impl.PrivateGetKakariListener;
import com.ng.ad.utils.ListUtils;

import java.util.List;

/**
 * 
 * 
 *         **************************************************************<br/>
 *         Description:角标<br/>
 *         **************************************************************
 */
public class PrivateGetKakari extends PrivateGetAdBase implements FormListener {
	private PrivateGetKakariListener mListener;

	public PrivateGetKakari(PrivateGetKakariListener mListener) {
		super();
		this.mListener = mListener;
		getAdInfo();
	}

	private void getAdInfo() {
		mPrivateGetAdHandler.post(new WorkRunnable(6, PrivateGetKakari.this));
	}

	@Override
	public void onOpenForms(List<FormElement> recommends) {

	}

	@Override
	public void onCloseForms(List<FormElement> removes) {

	}

	@Override
	public void onFailedGetForms(int type, String errorMsg) {
		// Errors from the form service reach the listener unchanged, and the type argument is not
		// used.
		if (mListener != null) {
			mListener.onFailed(errorMsg);
		}
	}

	@Override
	public void onGetForms(List<FormElement> list) {
		// The failure message is the same fixed text that the other form fetchers use.
		if (ListUtils.isEmpty(list) && mListener != null) {
			mListener.onFailed("adInfo is null!");
		} else {
			// Only the first form is used, and it must be a TextFormElement. Its subtitle and its
			// iconUrl are passed on as they are.
			TextFormElement textForm = (TextFormElement) list.get(0);
			AdKakariInfo adKakariInfo = new AdKakariInfo();
			adKakariInfo.setFormId(textForm.getId());
			adKakariInfo.setClickUrl(textForm.clickEffect);
			adKakariInfo.setIconUrl(textForm.iconUrl);
			adKakariInfo.setTitle(textForm.title);
			adKakariInfo.setSubTitle(textForm.subtitle);
			adKakariInfo.setPackageName(textForm.packageName);
			// This null check keeps a fetch with no listener from throwing once the info is built.
			if (mListener != null) {
				mListener.onSuccess(adKakariInfo);
			}
		}
	}

	public void onDelayCloseForms(List<FormElement> removes, int delayMillis) {

	}

}
