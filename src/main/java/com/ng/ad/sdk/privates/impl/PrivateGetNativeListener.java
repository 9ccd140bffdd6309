/*
 * Listener that receives one native ad on success, or the inherited failure description.
 */
package com.ng.ad.sdk.privates.impl;

import com.ng.ad.model.AdNativeInfo;

/**
 * 原生广告接口监听器
 * */
public interface PrivateGetNativeListener extends PrivateGetAdListener
{
	public void onSuccess(AdNativeInfo adnative);
}
