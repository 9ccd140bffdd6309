/*
 * Handles messages for a VideoAdManager held through a weak reference, so a queued message does
 * not keep the manager alive. Message 0 carries an Activity context and starts the ad unless that
 * Activity is finishing; if the manager's dialog is showing, the manager is released first.
 * Message 3 refreshes the countdown label.
 */
package com.ng.ad.sdk.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.lang.ref.WeakReference;

public class VideoHandler extends Handler {
	WeakReference<VideoAdManager> videoRef;
	VideoHandler(VideoAdManager video){
		super();
		videoRef=new WeakReference<VideoAdManager>(video);
	}
	@Override
	public void handleMessage(Message msg) {
		VideoAdManager ttggVideo=videoRef.get();
		if(ttggVideo==null || msg==null){
			return;
		}
		switch(msg.what){
		case 0:
			//(代表广告视频 信息已经初始化成功，准备开始展示)
			Context context=(Context) msg.obj;
			try{
				if(((Activity)context).isFinishing()){
					return;
				}
			}catch(Exception e){
				return;
			}
			if(ttggVideo.dialog!=null && ttggVideo.dialog.isShowing()){
				ttggVideo.release();
			}
			ttggVideo.startAd(context);
			
			
			break;
		case 3:
			//(代表倒计时 更新剩余秒数)
			if(ttggVideo.countdownView!=null){
				System.out.print("ttggVideo.countDownDuration :"+ttggVideo.remainingTime+"\n");
				System.out.print("ttggVideo.countDownDuration :"+ttggVideo.remainingTime/1000+"\n");
				// Integer division drops the fraction, so 9999 ms remaining shows 9.
				ttggVideo.countdownView.setText(Html.fromHtml("剩余  <font color='red'><B>"+ttggVideo.remainingTime/1000+"</B></font> 秒"));
			}
			
			break;
		default:
			break;
		}
	}

}
