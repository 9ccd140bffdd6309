/*
 * Rebuilds its list item view on any message. The view is held through a WeakReference, so a
 * pending message does not keep a discarded view alive; once the view has been collected, the
 * message does nothing.
 */
package com.ng.ad.sdk.natives;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ListItemViewHandler extends Handler{
	
	WeakReference<AdNativeListItemView> viewRef;
	
	ListItemViewHandler(AdNativeListItemView view){
		viewRef = new WeakReference<AdNativeListItemView>(view);
	}
	
	@Override
	public void handleMessage(Message msg) {
		AdNativeListItemView view = viewRef.get();
		if(view != null){
			view.initNaviteView();
		}
	}
}
