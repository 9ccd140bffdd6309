package com.ng.ad.sdk.privates;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class PrivateGetAdBase$PrivateGetAdHandler extends Handler {
    /**
     * A weak reference, so a queued message does not keep the request object reachable.
     */
    WeakReference<PrivateGetAdBase> mPrivateGetAdBase;

    PrivateGetAdBase$PrivateGetAdHandler(final PrivateGetAdBase privategetadbase) {
        this.mPrivateGetAdBase = new WeakReference<PrivateGetAdBase>(privategetadbase);
    }

    @Override
    public void handleMessage(final Message message) {
        final PrivateGetAdBase privateGetAdBase = this.mPrivateGetAdBase.get();
        // The owner has already been collected, so the message is dropped.
        if (privateGetAdBase == null) {
            return;
        }
        if (message != null) {
            return;
        }
    }
}
