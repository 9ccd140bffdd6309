/*
 * Listener that receives the list of focus ad entries from one request, or a failure description.
 */
package com.ng.ad.sdk.privates.impl;

import com.ng.ad.model.AdFocusInfo;

import java.util.List;

public interface PrivateGetFocusListener extends PrivateGetAdListener
{
	public void onSuccess(List<AdFocusInfo> adBannerInfo);
}
