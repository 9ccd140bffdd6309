/*
 * Handler that applies messages to a VideoAdController held only weakly, so a pending message
 * neither keeps the controller alive nor acts after it is collected. Message 0 carries a Context
 * and shows the video unless the Context is a finishing Activity. Message 3 redraws the remaining
 * seconds.
 */
package com.ng.ad.sdk.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.lang.ref.WeakReference;

public class CountdownHandler extends Handler {
	WeakReference<VideoAdController> ownerRef;
	CountdownHandler(VideoAdController controller) {
		ownerRef = new WeakReference<VideoAdController>(controller);
	}

	@Override
	public void handleMessage(Message msg) { 
		VideoAdController owner = ownerRef.get();
		if (owner == null || msg == null) return;
		
		switch (msg.what) {
		case 0:{
			Context context = (Context) msg.obj;
			// A Context that is not an Activity fails the cast, and the message is dropped, so
			// only a live Activity gets the video.
			try {
				Activity activity = (Activity)context;
				if (activity.isFinishing()) return;
			} catch (Exception e) {
				return;
			}
			owner.showVideo(context);
			break;
		}
		case 3:
			if (owner.countDownText != null) {
				System.out.print("ttggVideo.countDownDuration :"+owner.elapsedMillis+"\n");
				System.out.print("ttggVideo.countDownDuration :"+owner.elapsedMillis / 1000+"\n");
				// Integer division gives whole seconds: 12800 remaining shows as 12.
				owner.countDownText.setText(Html.fromHtml("广告剩余  <font color='red'><B>"+ (owner.elapsedMillis / 1000 ) + "</B></font> 秒"));
			}
			break;
		}
	}
}
