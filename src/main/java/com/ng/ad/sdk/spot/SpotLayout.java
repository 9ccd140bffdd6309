/*
 * Layout for the spot ad that writes its state into AdSpotSchedule's static flags. After
 * measuring, it decides whether its size is too small for the current screen bucket. It also
 * records window focus and forwards window visibility to the controller's dispatcher.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ng.ad.utils.CommonUtils;

public class SpotLayout extends RelativeLayout {
	private Context context;

	public SpotLayout(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onMeasure(int MeasureSpecWidth, int MeasureSpecHeight) {
		super.onMeasure(MeasureSpecWidth, MeasureSpecHeight);
		// Both height and width must reach the bucket's minimum: 180 for bucket 240, 240 for 320,
		// and 300 for 480, 720 and 1080. Example: bucket 320 at 300 by 200 sets screenTooSmall to
		// true. Any other bucket leaves the flag as it was.
		int i = View.MeasureSpec.getSize(MeasureSpecHeight);
		int j = View.MeasureSpec.getSize(MeasureSpecWidth);

		// 根据屏幕密度判断插屏尺寸是否过小
		switch (CommonUtils.getScreenBucket(this.context)) {
		default:
			return;
		case 240:
			if ((i >= 180) && (j >= 180)) {
				AdSpotSchedule.screenTooSmall = false;
				break;
			}
			AdSpotSchedule.screenTooSmall = true;
			break;
		case 320:
			if ((i >= 240) && (j >= 240)) {
				AdSpotSchedule.screenTooSmall = false;
				break;
			}
			AdSpotSchedule.screenTooSmall = true;
			break;
		case 480:
		case 720:
		case 1080:
			if ((i >= 300) && (j >= 300)) {
				AdSpotSchedule.screenTooSmall = false;
				break;
			}
			AdSpotSchedule.screenTooSmall = true;
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// ScheduleFormListener reads this flag, so losing focus stops play from being reported.
		AdSpotSchedule.windowFocused = hasWindowFocus;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// 0 marks the dispatcher shown, 4 and 8 mark it hidden, and other values are ignored.
		switch (visibility) {
		default:
			return;
		case 0:
			SpotAdController.getInstance().dispatcher
					.markShown();
			return;
		case 4:
		case 8:
			SpotAdController.getInstance().dispatcher
					.markHidden();
		}
	}
}
