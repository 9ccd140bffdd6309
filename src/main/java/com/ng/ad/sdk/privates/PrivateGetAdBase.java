package com.ng.ad.sdk.privates;

/**
 * Get advertising information base class
 * 
 *         **************************************************************<br/>
 *         Description: 获取广告信息基类<br/>
 *         **************************************************************
 */
public class PrivateGetAdBase {
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	/**
	 * The handler binds to the Looper of the constructing thread, so subclasses must be created on
	 * a Looper thread.
	 */
	public PrivateGetAdBase$PrivateGetAdHandler mPrivateGetAdHandler = new PrivateGetAdBase$PrivateGetAdHandler(
			this);

}
