/*
 * Listener that receives one AdKakariInfo on success, or the inherited failure description.
 */
package com.ng.ad.sdk.privates.impl;

import com.ng.ad.model.AdKakariInfo;

public interface PrivateGetKakariListener extends PrivateGetAdListener
{
	public void onSuccess(AdKakariInfo adKakariInfo);
}
