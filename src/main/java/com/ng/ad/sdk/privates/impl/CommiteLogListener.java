/*
 * Callback for an operation that either succeeds with no payload or fails with a description.
 */
package com.ng.ad.sdk.privates.impl;

public interface CommiteLogListener  extends PrivateGetAdListener{
	
	public void onSuccess();
	
}
