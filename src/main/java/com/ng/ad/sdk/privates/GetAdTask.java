/*
 * Runs one ad fetch off the main thread and picks the loader by mAdType: 4 uses
 * OpenScreenAdLoader, 9 uses SpotAdLoader and 11 uses VideoInfoLoader. The Result's code decides
 * which listener method is called: non-zero sends desc to onFailed, and zero passes data to
 * onSuccess. The listener must be the listener subtype that matches the type, since it is cast
 * before onSuccess is called.
 */
package com.ng.ad.sdk.privates;

import android.content.Context;
import android.os.AsyncTask;

import com.ng.ad.model.AdVideoInfo;
import com.ng.ad.request.Result;
import com.ng.ad.sdk.open.OpenScreenAdLoader;
import com.ng.ad.sdk.privates.impl.PrivateGetAdListener;
import com.ng.ad.sdk.privates.impl.PrivateGetOpenScreenListener;
import com.ng.ad.sdk.privates.impl.PrivateGetSpotListener;
import com.ng.ad.sdk.privates.impl.PrivateGetVideoListener;
import com.ng.ad.sdk.spot.SpotAdLoader;
import com.ng.ad.sdk.video.VideoInfoLoader;

import java.util.List;

public class GetAdTask extends AsyncTask<Void, Void, Result> {

	private Context context;
	private boolean flag;
	private int mAdType;
	private PrivateGetAdListener mPrivateGetAdListener;

	public GetAdTask(Context context, boolean flag, int mAdType,
			PrivateGetAdListener mPrivateGetAdListener) {
		this.context = context;
		this.flag = flag;
		this.mAdType = mAdType;
		this.mPrivateGetAdListener = mPrivateGetAdListener;
	}

	/**
	 * The listener callbacks are made here, so they run on the AsyncTask worker thread, not the UI
	 * thread. Any other mAdType returns null without calling the listener.
	 */
	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		switch (mAdType) {
		case 4:
			result = new OpenScreenAdLoader(context).fetchOpenScreen();
			// With a null listener the fetch still runs and the Result is only returned.
			if (mPrivateGetAdListener != null && result.code != 0) {
				mPrivateGetAdListener.onFailed(result.desc);
			} else if (mPrivateGetAdListener != null) {
				((PrivateGetOpenScreenListener) mPrivateGetAdListener)
						.onSuccess((List) result.data);
			}
			break;
		case 9:
			result = new SpotAdLoader(context).loadSpotForms();
			if (mPrivateGetAdListener != null && result.code != 0) {
				mPrivateGetAdListener.onFailed(result.desc);
			} else if (mPrivateGetAdListener != null) {
				((PrivateGetSpotListener) mPrivateGetAdListener)
						.onSuccess((List) result.data);
			}
			break;
		case 11:
			result = new VideoInfoLoader(context).fetch();
			if (mPrivateGetAdListener != null && result.code != 0) {
				mPrivateGetAdListener.onFailed(result.desc);
			} else if (mPrivateGetAdListener != null) {
				((PrivateGetVideoListener) mPrivateGetAdListener)
						.onSuccess((AdVideoInfo) result.data);
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		if (result != null && result.code == 0) {
		}
	}
}
