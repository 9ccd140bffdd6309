/*
 * Timer task that works only while the video is playing. It sets the controller's elapsedMillis to
 * the time left, starts or cancels the countdown timer depending on whether the whole second
 * changed since the last tick, and asks the handler to redraw the countdown while time remains.
 */
package com.ng.ad.sdk.video;

import com.ng.ad.utils.TtggLog;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {
	final VideoAdController owner;
	public CountdownTask(VideoAdController controller) { super(); owner = controller; }
	@Override
	public void run() {
		
		if(owner.videoView != null && owner.videoView.isPlaying()){
			System.out.print("videoView.getDuration() : "+owner.videoView.getDuration()+"\n");
			System.out.print("countDuration : "+owner.durationMillis+"\n");
			System.out.print("videoView.getCurrentPosition() : "+owner.videoView.getCurrentPosition()+"\n");
			// Time left is the total duration minus the current position: 30000 and 12400 give
			// 17600, or 17 whole seconds.
			owner.elapsedMillis = (owner.durationMillis - owner.videoView.getCurrentPosition());
			
			TtggLog.logDebug(VideoAdController.logTag, "当前的倒计时时间。。。。。"+ owner.elapsedMillis / 1000);
			// A new second cancels a running countdown timer, and a repeated second starts a
			// stopped one. The countDownRunning flag keeps start and cancel from repeating on
			// every tick.
			if (owner.lastPlayTime != (owner.elapsedMillis / 1000)) {
				if (owner.countDownTimer != null && owner.countDownRunning) {
					owner.countDownTimer.cancel();
					owner.countDownRunning = false;
				}
				owner.lastPlayTime = owner.elapsedMillis / 1000;
			} else {
				if (owner.countDownTimer != null && !owner.countDownRunning) {
					owner.countDownTimer.start();
					owner.countDownRunning = true;
				}
			}
			
			if (owner.elapsedMillis > 0){
				owner.handler.sendEmptyMessage(3);
			}
			
		}
		
	}
}
