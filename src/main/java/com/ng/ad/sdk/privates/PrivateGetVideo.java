/*
 * Starts a video-ad fetch as soon as it is built, by running a GetAdTask of type 11, which loads
 * through VideoInfoLoader.
 */
package com.ng.ad.sdk.privates;

import android.content.Context;

import com.ng.ad.sdk.privates.impl.PrivateGetVideoListener;

/**
 * 
 * 
 *         **************************************************************<br/>
 *         Description:视频广告<br/>
 *         **************************************************************
 */
public class PrivateGetVideo extends PrivateGetAdBase {
	private PrivateGetVideoListener mListener;

	public PrivateGetVideo(Context context, PrivateGetVideoListener mListener) {
		super();
		this.mListener = mListener;
		getAdInfo(context);
	}

	private void getAdInfo(Context context) {
		// On success the listener receives a single AdVideoInfo, called from the task's worker
		// thread.
		new GetAdTask(context, true, 11, mListener).execute();
	}

}
