/*
 * Container view that hosts a spot ad. It owns an AdSpotPresenter that loads the ad and hands back
 * a built layout through showSpotView, which adds the layout, clears the presenter's closed flag
 * and fires onShowAdCb. show and gone toggle visibility and start or close the presenter, and the
 * presenter's closed flag decides whether show starts a new load. Window visibility changes are
 * forwarded to the view's own AdSpotSchedule.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ng.ad.impl.IAdSpotNotifier;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;

public class AdSpotView extends RelativeLayout {
	private static final String TAG = "AdSdk";

	private AdSpotSchedule adSchedule;

	private IAdSpotNotifier iAdSpotNotifier;

	private AdSpotPresenter mTtggSpotUtil;

	public AdSpotView(Context context) {
		super(context);
		init(context, null);
	}

	public AdSpotView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		init(context, attrSet);
	}

	public AdSpotView(Context context, AttributeSet attrSet,
			int defStyle) {
		super(context, attrSet, defStyle);
		init(context, attrSet);
	}

	private void init(Context context, AttributeSet attrSet) {
		adSchedule = new AdSpotSchedule();
		mTtggSpotUtil = new AdSpotPresenter(this);
	}

	/**
	 * True when the erase switch is on and the stored score has reached the eraseAd threshold.
	 */
	private boolean isCanErase() {
		return (ClientProfile.eraseAdSwitch)
				&& (AppDataStore.getScores(getContext()) >= ClientProfile.eraseAd);
	}

	public void gone() {
		// Does nothing only when the view is already GONE and the presenter is closed; otherwise
		// it closes the presenter, drops the ad layout and hides the view.
		if ((getVisibility() == View.GONE) && mTtggSpotUtil.closed)
			;
		else {
			if (mTtggSpotUtil != null) {
				mTtggSpotUtil.close();
			}
			removeAllViews();
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a square that uses the smaller side: a 1080 by 600 space is measured with the
		// height spec for both dimensions, giving 600 by 600.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (w > h) {
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE; any other value is ignored.
		switch (visibility) {
		default:
			return;
		case 0:
			adSchedule.markShown();
			return;
		case 4:
		case 8:
			adSchedule.markHidden();

		}

	}

	public void setAdViewListener(IAdSpotNotifier iAdSpotNotifier) {
		this.iAdSpotNotifier = iAdSpotNotifier;
		if (mTtggSpotUtil != null) {
			mTtggSpotUtil.setNotifier(iAdSpotNotifier);
		}
	}

	public void show() {
		if (getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
		// A new load starts only when the presenter is closed. The notifier is applied again
		// first, so it receives this load's callbacks.
		if (mTtggSpotUtil != null && mTtggSpotUtil.closed) {
			mTtggSpotUtil.setNotifier(this.iAdSpotNotifier);
			mTtggSpotUtil.start(getContext());
		}
	}

	/**
	 * A null layout is ignored, which leaves closed unchanged and sends no show callback.
	 */
	protected void showSpotView(RelativeLayout layout) {
		if (layout != null) {
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			addView(layout, layoutParams);
			mTtggSpotUtil.closed = false;
			if (this.iAdSpotNotifier != null) {
				iAdSpotNotifier.onShowAdCb();
			}
		}
	}
}
