/*
 * Listener that receives one banner ad on success, or the inherited failure description.
 */
package com.ng.ad.sdk.privates.impl;

import com.ng.ad.model.AdBannerInfo;

/**
 * banner条广告接口监听器
 * */
public interface PrivateGetBannerListener extends PrivateGetAdListener
{
	public void onSuccess(AdBannerInfo adBannerInfo);
}
