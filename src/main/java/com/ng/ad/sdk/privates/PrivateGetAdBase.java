/*
 * Base for the form-based ad fetchers. Each instance owns a handler that subclasses post
 * WorkRunnable jobs to, so the fetch runs on the Looper of the thread that created the instance.
 */
package com.ng.ad.sdk.privates;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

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
	public PrivateGetAdHandler mPrivateGetAdHandler = new PrivateGetAdHandler(
			this);

	public static class PrivateGetAdHandler extends Handler {
		/**
		 * Held weakly so that the handler itself does not keep the fetcher reachable;
		 * handleMessage stops once the fetcher has been collected.
		 */
		WeakReference<PrivateGetAdBase> mPrivateGetAdBase;

		PrivateGetAdHandler(final PrivateGetAdBase privategetadbase) {
			this.mPrivateGetAdBase = new WeakReference<PrivateGetAdBase>(privategetadbase);
		}

		@Override
		public void handleMessage(final Message message) {
			final PrivateGetAdBase privateGetAdBase = this.mPrivateGetAdBase.get();
			if (privateGetAdBase == null) {
				return;
			}
			if (message != null) {
				return;
			}
		}
	}
}
