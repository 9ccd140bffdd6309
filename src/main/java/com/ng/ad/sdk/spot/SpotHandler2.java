/*
 * Handles message 0 by showing the next ad for the context carried in the message. The owner is
 * held weakly, so once it is collected the handler does nothing. Other message codes are ignored.
 */
package com.ng.ad.sdk.spot;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SpotHandler2 extends Handler {
	WeakReference<SpotAdController> outerRef;
	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * creates it, and messages are handled on that thread.
	 */
	SpotHandler2(SpotAdController owner) {
		this.outerRef = new WeakReference<>(owner);
	}

	@Override
	public void handleMessage(Message message) {
        SpotAdController owner = this.outerRef.get();
        if(owner != null) {
            if(message != null) {
                switch(message.what) {
                    case 0:
                        // The message object must be a Context; anything else makes this cast
                        // throw outside the try below.
                        Context msgContext = (Context)message.obj;

                        // skip when the activity is finishing or the context is not an activity
                        try {
                            if(((Activity)msgContext).isFinishing()) {
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }

                        // A dialog already on screen is released before showAd runs for the new
                        // context.
                        if(owner.dialog != null && owner.dialog.isShowing()) {
                            owner.release();
                        }

                        owner.showAd(msgContext);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
