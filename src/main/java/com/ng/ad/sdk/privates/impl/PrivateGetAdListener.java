/*
 * Shared failure callback that every ad-request listener in this package inherits alongside its
 * own onSuccess.
 */
package com.ng.ad.sdk.privates.impl;

public interface PrivateGetAdListener 
{
	/**
	 * 请求广告失败回调
	 * @param desc
	 * 			描述
	 * */
	public void onFailed(final String desc);
}
