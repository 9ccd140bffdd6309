/*
 * Listener that receives one video ad on success, or the inherited failure description.
 */
package com.ng.ad.sdk.privates.impl;

import com.ng.ad.model.AdVideoInfo;

/**
 * 视频广告接口监听器
 * */
public interface PrivateGetVideoListener extends PrivateGetAdListener
{
	public void onSuccess(AdVideoInfo adVideoInfo);
}
