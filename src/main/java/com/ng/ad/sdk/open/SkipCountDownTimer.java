package com.ng.ad.sdk.open;

import android.os.CountDownTimer;

class SkipCountDownTimer extends CountDownTimer {

	final SplashAdManager manager;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()} until the countdown is done and
	 *            {@link #onFinish()}is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}callbacks.
	 */
	SkipCountDownTimer(SplashAdManager manager, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.manager = manager;
	}

	@Override
	public void onFinish() {// 最终超时
		// Only a load still pending fails. Once the ad shows, CountDownTask cancels this timer and
		// teardown clears waitingForAd. The failure is sent once, then destroy runs.
		if (manager.waitingForAd) {
			// 向外抛出异常(超时)
			if (manager.notifier != null && !manager.callbackSent) {
				manager.callbackSent = true;
				manager.notifier.onFailedAdCb("30400 请求超时！");
			}
			manager.destroy();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
