/*
 * Drives the skip countdown: the background loop publishes progress about once a second, and each
 * update runs on the main thread. The first update that finds a bitmap adds the ad layout and skip
 * button to the container, shows the dialog and reports the display. Before that, each tick
 * retries loading the image. Later updates only refresh the skip text, and an update that sees
 * zero or less sends the close callback and resets the manager.
 */
package com.ng.ad.sdk.open;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.ad.sdk.AdvBaseLayout;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.DateUtils;
import com.ng.ad.utils.TtggLog;

import java.util.Date;

class CountDownTask extends AsyncTask<Void, Void, Boolean> {

	final SplashAdManager manager;

	private int secondsLeft;

	boolean firstDisplay = true;

	TextView skipText;

	Context context;

	RelativeLayout container;

	RelativeLayout adLayout;

	long startTime;

	int progressCount = 0;

	int updateCount = 0;

	CountDownTask(SplashAdManager manager, Context context, TextView skipText, RelativeLayout container, int seconds) {
		this.manager = manager;
		this.skipText = skipText;
		this.context = context;
		this.container = container;
		this.secondsLeft = seconds;
	}

	protected Boolean runCountdown(Void... params) {
		// The loop publishes seconds+1 times. For example, starting at 3 it publishes at 3, 2, 1
		// and 0, sleeping one second after each publish except the last.
		while (secondsLeft >= 0) {
			publishProgress();
			if (secondsLeft > 0) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {

				}
			}
			secondsLeft--;
			TtggLog.logDebug("TtggOpenScreen", "doInBackground" + secondsLeft);
		}
		return null;
	}

	protected void updateCountdown(Void... params) {
		if (secondsLeft <= 0) {// 倒计时结束
			manager.notifyClose();
			manager.resetState();
		} else if (firstDisplay) {
			// While no bitmap exists, firstDisplay stays true, so every tick calls loadImage again
			// instead of showing anything.
			if (manager.bitmap != null) {// 有图再显示
				// 跳过文本
				String str = "跳过 " + secondsLeft + " S";
				skipText.setText(Html.fromHtml(str));
				container.addView(adLayout);

				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(CommonUtils.toHalfPx(context, 154), CommonUtils.toHalfPx(context, 60));
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				titleParams.topMargin = CommonUtils.toHalfPx(context, 36);
				titleParams.rightMargin = CommonUtils.toHalfPx(context, 36);
				container.addView(skipText, titleParams);
				if (manager.handler != null) {
					// The skip button starts GONE, and this runnable reveals it two seconds after
					// the ad appears.
					manager.handler.postDelayed(new ShowViewRunnable(manager, skipText), 2000);
				}
				firstDisplay = false;
				TtggLog.logDebug("TtggOpenScreen", "开机广告开始展示时间 ：" + DateUtils.formatDate(new Date()));
				if (manager.bitmap != null) {
					manager.imageView.setImageBitmap(manager.bitmap);
				}
				manager.showDialog(context);
				// 上报展示
				manager.showAdForm(context, manager.displayedInfo);

				// Once the ad is on screen the load timeout timer is cancelled, so it can no
				// longer report a timeout.
				if (manager.countDownTimer != null) {
					manager.countDownTimer.cancel();
				}
			} else {
				manager.bitmap = manager.loadImage(context, manager.adInfo.getImageUrl());
			}
			if (!firstDisplay) {
				((AdvBaseLayout) manager.rootLayout).addAdvImage();
			}
		} else {// 后续刷新
			// 跳过文本
			String str = "跳过  " + (secondsLeft >= 0 ? secondsLeft : 0) + " S";
			// The count in the text is clamped so it never shows a negative number.
			skipText.setText(Html.fromHtml(str));
		}
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		return runCountdown(voids);
	}

	@Override
	protected void onPreExecute() {
		TtggLog.logDebug("TtggOpenScreenTimeCountDownTask", "启动开机广告倒计时关闭任务..." + DateUtils.formatDate(new Date()));
		startTime = System.currentTimeMillis();
		// The layout is built on the main thread before the loop starts. It is null when no ad
		// info was picked, in which case buildAdLayout has already reported the failure.
		adLayout = manager.buildAdLayout(context);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateCountdown(values);
	}
}
