/*
 * Listener that receives every open-screen ad from one request as a list, or the inherited failure
 * description.
 */
package com.ng.ad.sdk.privates.impl;

import com.ng.ad.model.AdOpenScreenInfo;

import java.util.List;

/**
 * 开屏接口监听器
 * */
public interface PrivateGetOpenScreenListener extends PrivateGetAdListener
{
	public void onSuccess(List<AdOpenScreenInfo> adOpenScreenInfos);
}
