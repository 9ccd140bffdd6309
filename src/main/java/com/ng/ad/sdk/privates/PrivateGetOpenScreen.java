/*
 * Starts a splash-ad fetch as soon as it is built, by running a GetAdTask of type 4 with the given
 * listener.
 */
package com.ng.ad.sdk.privates;

import android.content.Context;

import com.ng.ad.sdk.privates.impl.PrivateGetOpenScreenListener;

/**
 * 
 * 
 *         **************************************************************<br/>
 *         Description: 开屏广告<br/>
 *         **************************************************************
 */
public class PrivateGetOpenScreen extends PrivateGetAdBase {
	private PrivateGetOpenScreenListener mListener;

	public PrivateGetOpenScreen(Context context,
			PrivateGetOpenScreenListener mListener) {
		super();
		this.mListener = mListener;
		getAdInfo(context);

	}

	private void getAdInfo(Context context) {
		// execute() returns at once, and the listener is called later from the task's worker
		// thread.
		new GetAdTask(context, true, 4, mListener).execute();
	}

}
