/*
 * Shows a carousel of focus ads in a ViewPager, with wrap-around copies and a row of indicator
 * dots. notifierOneAdsReached builds one AdView per form, plus a copy of the last form at the
 * front and of the first at the back, then posts AD_REFRESH so FocusHandler calls
 * notifyDataSetChanged. Auto-scroll is a message chain: FocusHandler moves to getNextPosition, the
 * pager goes idle, and onPageScrollStateChanged swaps a wrap copy for its real page and posts the
 * next step. Window visibility pauses and resumes the FocusViewSchedule.
 */
package com.ng.ad.sdk.focus;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ng.ad.form.AdSizeUtil;
import com.ng.ad.form.FormElement;
import com.ng.ad.impl.IAdFocusViewNotifier;
import com.ng.ad.sdk.AdvBaseLayout;
import com.ng.ad.sdk.adview.AdView;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;
import java.util.List;

public class AdFocusView extends AdvBaseLayout implements ViewPager.OnPageChangeListener{
    private static final int AD_AUTO_SCROLL_WHAT = 0;
    private static final int AD_REFRESH = 1;
    private static final String TAG = "Ttgg";
    public static final int DURATION_INTERVAL = 3000;
    /**
     * Package-visible so FocusClickRunnable can mark a clicked form through it.
     */
    FocusViewSchedule adSchedule;
    private LinearLayout adTipsLinearLayout;
    /**
     * Package-visible so FocusHandler can move pages.
     */
    ViewPager adViewPager;
    private List<AdView> adViews;
    private Context mContext;
    /**
     * Last page the pager selected, counting the wrap copies, so real pages are 1 to size-2 when
     * wrapping.
     */
    private int currentPosition;
    private IAdFocusViewNotifier adViewNotifier;
    private FocusPagerAdapter adFocusViewPagerAdapter;
    /**
     * Forms behind the current views; their count sets the number of indicator dots.
     */
    private List<FormElement> formElements;
    private FocusHandler mAdFocusViewHandler;

    public AdFocusView(Context context) {
        super(context);
        mContext = context;
        init(context);
        initViewPager(context);
    }

    public AdFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
        initViewPager(context);
    }

    public AdFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
        initViewPager(context);
    }

    private void addViewPager() {
        if (getChildCount() == 0) {
            // The pager is added only while the layout has no children.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);//设置布局
            addView(adViewPager, layoutParams);
        }
    }

    /**
     * Maps pager position to dot index position-1: with three forms, pages 1, 2 and 3 light dots
     * 0, 1 and 2, and an out-of-range position lights dot 0.
     */
    private void changeAdTips() {
        if (adTipsLinearLayout != null) {
            for (int i = 0; i < adTipsLinearLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) adTipsLinearLayout.getChildAt(i);
                imageView.setBackgroundResource(android.R.drawable.radiobutton_off_background);
            }
            int index = 0;
            if (currentPosition - 1 >= 0 && currentPosition - 1 <= adTipsLinearLayout.getChildCount() - 1)
                index = currentPosition - 1;
            adTipsLinearLayout.getChildAt(index).setBackgroundResource(android.R.drawable.presence_invisible);
        }
    }

    /**
     * Each view gets its own FocusClickRunnable bound to its form, so a wrap copy opens the same
     * target as its real page.
     */
    private AdView getAdView(FormElement adForm) {
        TtggLog.logDebug(TAG, "[AdFocusView]notifierOneAdsReached() aForm=" + adForm.id);
        //noinspection ResourceType
        AdView adView = AdView.createFocus(getContext(), adForm, this.adViewNotifier);
        adView.setEnabled(true);
        adView.setClickable(true);
        adView.setClickRunnable(new FocusClickRunnable(this, adForm));
        return adView;
    }

    /**
     * Steps one page forward only from a real page of a wrapped list. With five views, position 3
     * gives 4, the trailing copy, which the idle handler then swaps for 1. Every other case,
     * including three or fewer views, gives 0.
     */
    final int getNextPosition() {
        int nextIndex = 0;
        if (adViews.size() > 3 && currentPosition >= 1 && currentPosition <= adViews.size() - 2)
            nextIndex = currentPosition + 1;
        return nextIndex;
    }

    /**
     * Runs before initViewPager in every constructor; the handler binds to the looper of the
     * thread that constructs the view.
     */
    private void init(Context context) {
        adSchedule = new FocusViewSchedule(this);
        mAdFocusViewHandler = new FocusHandler(this);
    }

    // 初始化AdView集合提示布局
    private void initAdViewTipsLayout(Context context) {
        // The dots layout is created and attached once; later calls only rebuild the dots, one per
        // form, with the first lit to match pager item 1.
        if (adTipsLinearLayout == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adTipsLinearLayout = new LinearLayout(context);
            adTipsLinearLayout.setGravity(Gravity.CENTER);
            adTipsLinearLayout.setPadding(0, 0, 0, 20);
            addView(adTipsLinearLayout, layoutParams);
        }
        if (adTipsLinearLayout.getChildCount() != 0)
            adTipsLinearLayout.removeAllViews();
        for (int i = 0; i < formElements.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setPadding(2, 2, 2, 2);
            if (i == 0)
                imageView.setBackgroundResource(android.R.drawable.presence_invisible);
            else
                imageView.setBackgroundResource(android.R.drawable.radiobutton_off_background);
            adTipsLinearLayout.addView(imageView);
        }
    }

    private void initViewPager(Context context) {
        adViewPager = new ViewPager(context);
        adFocusViewPagerAdapter = new FocusPagerAdapter(adViewPager);
        adViewPager.setAdapter(adFocusViewPagerAdapter);
        adViewPager.addOnPageChangeListener(this);
    }

    /**
     * True only when the erase switch is on and the stored score reaches the threshold; for
     * example, a threshold of 100 is met by 100 points.
     */
    private boolean isCanErase() {
        int points = AppDataStore.getScores(getContext());
        boolean result = ClientProfile.eraseAdSwitch && points >= ClientProfile.eraseAd;
        return result;
    }

    /**whitch is update Ads** */
    final void notifyDataSetChanged() {
        // Reloads the adapter with the current views and sets it again so the pager rebuilds its
        // pages. Auto-scroll and dots start only with more than three views, meaning at least two
        // forms; a single form gives one still page.
        if (adFocusViewPagerAdapter != null) {
            adFocusViewPagerAdapter.updateAdViews(adViews);
            adViewPager.setAdapter(adFocusViewPagerAdapter);
            addViewPager();
            if (adViews.size() > 3) {
                // Item 1 is the first real form, just past the leading copy.
                adViewPager.setCurrentItem(1, false);
                startAutoScroll();
                initAdViewTipsLayout(mContext);
            }
        }
    }

    private void removeMessages(int what) {
        mAdFocusViewHandler.removeMessages(what);
    }

    private void sendScrollMessage() {
        // The auto-scroll step is sent after DURATION_INTERVAL (3000 ms).
        mAdFocusViewHandler.sendEmptyMessageDelayed(AD_AUTO_SCROLL_WHAT, DURATION_INTERVAL);
    }

    public int getAdViewHeight() {
        int focusHeight = AdSizeUtil.getSizeForTypeAlt(3);
        return focusHeight;
    }

    public IAdFocusViewNotifier getAdViewListener() {
        return adViewNotifier;
    }

    public int getAdViewWidth() {
        int focusWidth = AdSizeUtil.getSizeForType(3);
        return focusWidth;
    }

    public void notifierOneAdsReached(List<FormElement> adForms) {
        // When ads may be erased, the whole view is hidden and no views are built.
        if (isCanErase())
            setVisibility(View.GONE);
        else if (!ListUtils.isEmpty(adForms)) {
            formElements = adForms;
            adViews = new ArrayList<AdView>();
            // Forms A, B, C give views C, A, B, C, A; a single form gives just one view with no
            // copies. Null forms are skipped in the loop but not for the two copies.
            AdView adView = getAdView(adForms.get(adForms.size() - 1));
            adViews.add(adView);
            if (adForms.size() > 1) {
                for (FormElement adForm : adForms)
                    if (adForm != null) {
                        adView = getAdView(adForm);
                        adViews.add(adView);
                    }
                adView = getAdView(adForms.get(0));
                adViews.add(adView);
            }
            // The pager update runs later through the handler (AD_REFRESH), not inside this call.
            if (!ListUtils.isEmpty(adViews))
                mAdFocusViewHandler.sendEmptyMessage(AD_REFRESH);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //AdView变换	

        superOnLayout(true, left, top, right, bottom);
    }

    /**
     * Ignores the given horizontal bounds and centers the ad-sized area in the parent: a parent
     * width of 1080 and an ad width of 720 give 180 to 900. The height comes from AdSizeUtil,
     * starting at the given top.
     */
    private void superOnLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = AdSizeUtil.getSizeForTypeAlt(3);
        int width = AdSizeUtil.getSizeForType(3);
        int parentWidth = ((ViewGroup) getParent()).getWidth();
        int start = (parentWidth - width) / 2;
        int end = start + width;
        super.onLayout(true, start, top, end, top + height);
    }

    /**
     * Caps the width at the screen width and the height at the ad height from AdSizeUtil.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AdSizeUtil.getSizeForTypeAlt(3);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(CommonUtils.getScreenWidth(getContext()), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    public void onPageScrollStateChanged(int state) {
        // Dragging stops auto-scroll while the user drags. Idle swaps wrap copies for their real
        // pages and restarts the timer. Other states are ignored.
        switch (state) {
            default:
                return;
            case ViewPager.SCROLL_STATE_DRAGGING:
                removeMessages(AD_AUTO_SCROLL_WHAT);
                return;
            case ViewPager.SCROLL_STATE_IDLE:
        }
        TtggLog.logDebug(TAG, "adViewPager.getAdapter().getCount() ： " + adViewPager.getAdapter().getCount());
        TtggLog.logDebug(TAG, "onPageScrollStateChanged : currentPosition ---- " + currentPosition);
        // The wrap swap needs more than three pages. With five pages, landing on 4 jumps without
        // animation to 1, and landing on 0 jumps to 3; these real pages hold the same forms as the
        // copies.
        if (adViewPager.getAdapter().getCount() > 3) {
            if (currentPosition >= adViewPager.getAdapter().getCount() - 1) {
                adViewPager.setCurrentItem(1, false);
                currentPosition = 1;
            } else if (currentPosition <= 0) {
                adViewPager.setCurrentItem(adViewPager.getAdapter().getCount() - 2, false);
                currentPosition = adViewPager.getAdapter().getCount() - 2;
            }
            changeAdTips();
            // Restarting here keeps auto-scroll running, because each finished scroll posts the
            // next step; removing first leaves at most one step queued.
            removeMessages(AD_AUTO_SCROLL_WHAT);
            sendScrollMessage();
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Only records the position; the wrap swap waits for the idle state so the animation can
     * finish first.
     */
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE resumes the schedule; INVISIBLE and GONE pause it.
        switch (visibility) {
            default:
                return;
            case View.VISIBLE:
                adSchedule.resume();
                return;
            case View.INVISIBLE:
            case View.GONE:
        }
        adSchedule.pause();
    }

    public void setAdViewListener(IAdFocusViewNotifier notifier) {
        adViewNotifier = notifier;
    }

    /**
     * Clears any queued step first, so repeated calls do not speed up the scrolling.
     */
    public void startAutoScroll() {
        removeMessages(AD_AUTO_SCROLL_WHAT);
        sendScrollMessage();
    }
}
