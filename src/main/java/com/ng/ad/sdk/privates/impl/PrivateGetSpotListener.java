/*
 * Listener that receives the list of spot ads from one request, or the inherited failure
 * description.
 */
package com.ng.ad.sdk.privates.impl;

import com.ng.ad.model.AdSpotInfo;

import java.util.List;

/**
 * 插屏接口监听器
 * */
public interface PrivateGetSpotListener extends PrivateGetAdListener
{
	public void onSuccess(List<AdSpotInfo> adSpotInfos);
}
