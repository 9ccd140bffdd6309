/*
 * Hosts a rotating banner ad. Each form passed to notifierOneAdsReached becomes a new ad view, and
 * a posted AdShowRunnable animates from the previous view to the new one. currentView and preView
 * are the pair that runnable reads, and the BannerSchedule follows the window's visibility. Size
 * comes from AdSizeUtil's type-0 values rather than the parent's specs, and the banner is centred
 * horizontally in its parent.
 */
package com.ng.ad.sdk.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ng.ad.anim.AdAnimator;
import com.ng.ad.anim.AdViewFactory;
import com.ng.ad.form.AdSizeUtil;
import com.ng.ad.form.FormElement;
import com.ng.ad.impl.IAdBannerViewNotifier;
import com.ng.ad.sdk.adview.AdView;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.TtggLog;

public class AdBannerView extends RelativeLayout {
	/**
	 * Shared by every banner instance; each ad switch gets a fresh animator from it.
	 */
	private static AdViewFactory factory;
	static final String TAG = "Ttgg";
	public static final int DURATION_INTERVAL = 10000;

	public static final int DURATION_ANIMATION = 1000;
	 View currentView;
	View preView;
	BannerSchedule adSchedule;
	private IAdBannerViewNotifier adViewNotifier;

	static {
		factory = new AdViewFactory();
	}

	public AdBannerView(Context context) {
		super(context);
		init(context);
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.adSchedule = new BannerSchedule(this);
		// A blank placeholder, so the first real ad still has a preView to animate from.
		this.currentView = new ImageView(context);
	}

	private boolean isCanErase() {
		// Banners are hidden once the erase switch is on and the stored score reaches the eraseAd
		// threshold; for example, a threshold of 100 with a score of 100 hides them.
		boolean bErase = (ClientProfile.eraseAdSwitch
				&& AppDataStore.getScores(getContext()) >= ClientProfile.eraseAd);
		return bErase;
	}

	public int getAdViewHeight() {
		return AdSizeUtil.getSizeForTypeAlt(0);
	}

	public IAdBannerViewNotifier getAdViewListener() {
		return this.adViewNotifier;
	}

	public int getAdViewWidth() {
		return AdSizeUtil.getSizeForType(0);
	}

	public void notifierOneAdsReached(FormElement form) {
		TtggLog.logDebug(TAG, "[AdBannerView]notifierOneAdsReached() aForm="
				+ (form == null ? "null" : form.id));
		// Hiding returns before any view is built, so the form is neither shown nor wired for
		// clicks.
		if (isCanErase()) {
			setVisibility(GONE);
			return;
		}
		if (form != null) {
			this.preView = currentView;
						
			this.currentView = AdView.create(getContext(), form,
					this.adViewNotifier);

			if(currentView == null){
				TtggLog.logError(TAG, "banner 广告view is null");
			}else{
				this.currentView.setEnabled(true);
				this.currentView.setClickable(true);
				((AdView) this.currentView).setClickRunnable(new AdClickRunnable(this,form));
				
				if (this.currentView != null) {
					AdAnimator animator = factory.createAnimator();
					// Posting defers the animation to the UI thread's queue, after this call has
					// returned.
					post(new AdShowRunnable(this,animator, this));
				}
			}
		}
	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = AdSizeUtil.getSizeForTypeAlt(0);
		int width = AdSizeUtil.getSizeForType(0);
		// Centres the ad horizontally: a parent width of 1080 and an ad width of 720 give left 180
		// and right 900. The parent must be a ViewGroup.
		int left = (((ViewGroup) getParent()).getWidth() - width) / 2;
	
		super.onLayout(true, left, t, left + width, t + height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int adHeight = AdSizeUtil.getSizeForTypeAlt(0);
		int screenWidth = CommonUtils.getScreenWidth(getContext());

		// The incoming specs are ignored; the width is capped at the screen width and the height
		// at the type-0 ad height.
		int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(screenWidth,
				MeasureSpec.AT_MOST);
		int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(adHeight,
				MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec2,
				heightMeasureSpec2);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		// 0 is VISIBLE, while 4 and 8 are INVISIBLE and GONE, and those two pause the schedule.
		case 0:
			this.adSchedule.resume();
			break;
		case 4:
		case 8:
			this.adSchedule.pause();
			break;
		}
	}

	public void setAdViewListener(IAdBannerViewNotifier adViewListener) {
		this.adViewNotifier = adViewListener;
	}

}
