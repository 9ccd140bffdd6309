/*
 * Countdown timer that ignores ticks and, on finish, acts only when the controller's autoCancel is
 * on.
 */
package com.ng.ad.sdk.video;

import android.os.CountDownTimer;

class TimeoutTimer extends CountDownTimer {
	final VideoAdController owner;
	TimeoutTimer(VideoAdController controller, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		owner = controller;
	}
	
	/*
	 * 超时后通知请求失败并释放资源
	 */
	@Override
	public void onFinish() {
		if (owner.autoCancel ) {
			// The networkFailed flag makes the timeout failure reported only once, even if the
			// fetch also fails. The controller is released whenever autoCancel is on.
			if (owner.notifier != null && !owner.networkFailed) {
				owner.networkFailed = true;
				owner.notifier.onFailedAdCb("30400 请求超时！");
			}
			owner.release();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

}
