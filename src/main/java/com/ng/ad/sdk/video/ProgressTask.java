/*
 * Timer task that runs while the video plays. It sets the remaining time to duration minus the
 * current position and sends message 3 to the manager's handler; for example, 20000 − 7500 leaves
 * 12500.
 */
package com.ng.ad.sdk.video;

import java.util.TimerTask;

public class ProgressTask extends TimerTask {
	final VideoAdManager manager;

	public ProgressTask(VideoAdManager manager) {
		this.manager=manager;
	}
	@Override
	public void run() {
		if (manager.videoView != null && manager.videoView.isPlaying()) {
			System.out.print("videoView.getDuration() : "
					+ manager.videoView.getDuration() + "\n");
			System.out.print("countDuration : " + manager.duration + "\n");
			System.out.print("videoView.getCurrentPosition() : "
					+ manager.videoView.getCurrentPosition() + "\n");
			// 剩余时间=播放总时间-当前播放位置
			manager.remainingTime = manager.duration
					- manager.videoView.getCurrentPosition();
			// A remaining time of zero or less sends nothing.
			if (manager.remainingTime > 0)
				manager.handler.sendEmptyMessage(3);
		}
	}
}
