/*
 * A splash-ad view that reacts to window and layout events: it asks SplashAdManager to reload the
 * image on configuration change, reports shown or closed through the manager's dispatcher as
 * window visibility changes, and writes two static flags on OpenFormController, one from its
 * measured size and one from window focus.
 */
package com.ng.ad.sdk.open;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.ng.ad.sdk.AdvBaseLayout;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.TtggLog;

/**
 * 开屏广告视图
 */
public class OpenScreenView extends AdvBaseLayout {

	private Context context;

	protected OpenScreenView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 屏幕配置改变时,重新刷新广告图片
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		TtggLog.logDebug("TtggOpenScreenView", "onConfigurationChanged");
		SplashAdManager.getInstance().refreshImage(getContext());
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 实际显示的广告的大小
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		// The size limit depends on the screen bucket: 180 for 240, 240 for 320, and 300 for 480,
		// 720 and 1080. For example, at bucket 320 a 600x200 spec sets shown to true because 200 <
		// 240. Any other bucket leaves the flag as it was.
		switch (CommonUtils.getScreenBucket(context)) {
		case 240:
			if (h < 180 || w < 180) {
				OpenFormController.shown = true;
			} else {
				OpenFormController.shown = false;
			}
			break;
		case 320:
			if (h < 240 || w < 240) {
				OpenFormController.shown = true;
			} else {
				OpenFormController.shown = false;
			}
			break;
		case 480:
		case 720:
		case 1080:
			if (h < 300 || w < 300) {
				OpenFormController.shown = true;
			} else {
				OpenFormController.shown = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// autoClose follows window focus, so it turns false whenever another window takes focus.
		OpenFormController.autoClose = hasWindowFocus;
	}

	/**
	 * monitor window
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case View.VISIBLE:
			SplashAdManager.getInstance().dispatcher.onAdShown();
			break;
		case View.INVISIBLE:
		case View.GONE:
			SplashAdManager.getInstance().dispatcher.onAdClosed();
			break;
		default:
			break;
		}
	}
}
