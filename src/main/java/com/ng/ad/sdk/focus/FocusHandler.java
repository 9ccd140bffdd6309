/*
 * Handles AdFocusView's messages: what 1 refreshes the pager data, and what 0 smoothly moves to
 * the next page. The weak reference lets the view be collected while messages are still queued;
 * those messages are then dropped.
 */
package com.ng.ad.sdk.focus;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class FocusHandler extends Handler {
    WeakReference<AdFocusView> viewRef;

    FocusHandler(AdFocusView adFocusView) {
        this.viewRef = new WeakReference<AdFocusView>(adFocusView);
    }

    @Override
    public void handleMessage(Message msg) {
        AdFocusView adFocusView = viewRef.get();
        if (adFocusView == null)
            return;
        switch (msg.what) {
            default:
                return;
            case 1:
                adFocusView.notifyDataSetChanged();
                return;
            case 0:
        }
        adFocusView.adViewPager.setCurrentItem(
                adFocusView.getNextPosition(), true);
    }
}
