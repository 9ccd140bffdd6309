/*
 * Starts a spot-ad fetch as soon as it is built, by running a GetAdTask of type 9, which loads
 * through SpotAdLoader.
 */
package com.ng.ad.sdk.privates;

import android.content.Context;

import com.ng.ad.sdk.privates.impl.PrivateGetSpotListener;

/**
 * 
 * 
 *         **************************************************************<br/>
 *         Description: 插屏广告<br/>
 *         **************************************************************
 */
public class PrivateGetSpot extends PrivateGetAdBase {
	private PrivateGetSpotListener mListener;

	public PrivateGetSpot(Context context, PrivateGetSpotListener mListener) {
		super();
		this.mListener = mListener;
		getAdInfo(context);

	}

	private void getAdInfo(Context context) {
		// The listener is called from the task's worker thread and receives a list on success.
		new GetAdTask(context, true, 9, mListener).execute();
	}

}
