/*
 * Shows one tappable title per page of a ViewPager in a horizontal strip and keeps the strip in
 * step with the pager. setViewPager subscribes the indicator to the pager, and
 * notifyDataSetChanged rebuilds the TextViews from the adapter. Every selection, by tap or by
 * swipe, goes through select, which recolours the tabs, records mSelected, schedules a centring
 * scroll and asks for a redraw. dispatchDraw then reads mSelected to paint the underline. The
 * size, fill and margin setters reach existing tabs only by rebuilding them.
 */
package com.ng.custom.view.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smc.ng.fristvideo.a.R;

/**
 * A strip of page titles for a ViewPager: a tap opens the page, the current page's title is
 * coloured and underlined and scrolled into the middle. It listens to the pager and passes the
 * page changes on to its own listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Sole child of the scroll view; it holds the tab TextViews in page order, so a child index
     * equals a page index.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private float mTextSize = 16;
    /** Whether the tabs share the whole width instead of scrolling. */
    private boolean mFill;
    private int mMargin = 20;
    /**
     * Index of the underlined tab; select writes it and dispatchDraw reads it.
     */
    private int mSelected;
    private final Paint mLinePaint = new Paint();

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mLinePaint.setColor(getResources().getColor(R.color.ql_tab_selected));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so that pager no longer drives this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * @param textSize the titles' size in sp
     * @param fill     true: the tabs share the whole width; false: they keep their own width
     *                 and scroll
     */
    public void setTextConfig(float textSize, boolean fill) {
        mTextSize = textSize;
        mFill = fill;
        notifyDataSetChanged();
    }

    /** The space around each title, in px. */
    public void setMargin(int margin) {
        mMargin = margin;
        notifyDataSetChanged();
    }

    /** Makes the tabs again from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        // With no pager or no adapter, the strip stays empty after the removal above.
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // In fill mode the layout is stretched to the viewport and each tab gets width 0 with
        // weight 1, so n tabs split the width equally; otherwise tabs keep their text width and
        // the strip scrolls.
        setFillViewport(mFill);
        mTabLayout.getLayoutParams().width = mFill ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener opens its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            // Half the margin goes on each side; dispatchDraw insets the underline by the same
            // half, so the line spans only the text area.
            tab.setPadding(mMargin / 2, 0, mMargin / 2, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(mFill ? 0 : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, mFill ? 1 : 0));
        }
        // Reapplies the pager's current page, since the rebuilt tabs start unselected.
        select(mViewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // Also selected directly; if the page changes, the pager's onPageSelected calls select
        // again with the same index, which repeats the same work.
        select(item);
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.ql_tab_selected : R.color.ql_tab_text));
        }
        // For an index outside the tabs this is null, so nothing scrolls and dispatchDraw draws no
        // underline.
        final View tab = mTabLayout.getChildAt(position);
        if (tab != null) {
            // Deferred because freshly added tabs have no position until they are laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls so the tab's centre meets the strip's centre: a strip 400 px wide
                    // and a tab at left 500, 100 wide, give 500 − 150 = 350, which puts the tab at
                    // 150..250 on screen; the scroll view clamps targets past either end.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    /** Underlines the current tab. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = mTabLayout.getChildAt(mSelected);
        if (tab != null) {
            // The line is a sixteenth of the height but at least 2 px: height 48 gives 3 px,
            // height 20 gives 2.
            int line = Math.max(2, getHeight() / 16);
            // Drawn after the children so it lies on top; with margin 20, a tab from 100 to 200
            // gets a line from 110 to 190 along the bottom edge.
            canvas.drawRect(tab.getLeft() + mMargin / 2, getHeight() - line, tab.getRight() - mMargin / 2, getHeight(), mLinePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the listener hears of the change.
        select(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
