/*
 * Keeps at most three children, the views for positions mCurrent − 1 to mCurrent + 1, laid out
 * side by side with the current one at x 0, so moving between pages is a horizontal scroll. A drag
 * scrolls them. On release snapTo animates the scroll toward a target with mScroller, and when it
 * ends loadViews rebuilds the children around that target and resets the scroll to 0. The
 * auto-flow timer and setSelection take the same path, and loadViews is where the indicator and
 * the switch listener are told.
 */
package com.ng.custom.view.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through an adapter's views one screen at a time, by swipe or, with the timer started,
 * by itself every time span. Only the current view and its neighbours are loaded.
 */
public class ViewFlow extends AdapterView<Adapter> {
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * Fling speed in px per second above which a release moves one page, whatever the scroll
     * distance.
     */
    private static final int SNAP_VELOCITY = 600;

    private Adapter mAdapter;
    private int mCurrent;
    /** Adapter position of the first loaded child. */
    private int mFirstLoaded;
    /**
     * Kept at least 1 by setSideBuffer; the indicator uses it as its dot count.
     */
    private int mSideBuffer = 1;
    /**
     * Auto-flow interval in ms.
     */
    private long mTimeSpan = 3000;
    private boolean mNoScroll, mAutoFlow, mDragging;
    private CircleFlowIndicator mIndicator;
    private ViewSwitchListener mListener;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX;
    /**
     * The page on which the running snap ends; mSnapRunnable compares it with mCurrent.
     */
    private int mTarget;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Reloads around the same page, clamped in case the list got shorter; an empty adapter
            // gives 0.
            loadViews(Math.max(0, Math.min(mCurrent, mAdapter.getCount() - 1)));
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    private final Runnable mAutoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances only when not dragging and not on the last page; on the last page it stops
            // moving but keeps rescheduling itself.
            if (mAdapter != null && mCurrent + 1 < mAdapter.getCount() && !mDragging) {
                snapTo(mCurrent + 1);
            }
            // Reposts itself every mTimeSpan until stopAutoFlowTimer removes it.
            postDelayed(this, mTimeSpan);
        }
    };
    private final Runnable mSnapRunnable = new Runnable() {
        @Override
        public void run() {
            // Each frame applies the scroller's position. When the scroll is done, a changed
            // target is loaded, which also resets the scroll, and an unchanged one is scrolled
            // back to 0.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (mTarget != mCurrent) {
                loadViews(mTarget);
            } else {
                scrollTo(0, 0);
            }
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // A new adapter always starts at position 0.
        loadViews(0);
    }

    /** The number of real items, which is the number of indicator dots. */
    public void setSideBuffer(int sideBuffer) {
        mSideBuffer = Math.max(1, sideBuffer);
        if (mIndicator != null) {
            mIndicator.requestLayout();
            mIndicator.invalidate();
        }
    }

    int getSideBuffer() {
        return mSideBuffer;
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        // The indicator keeps a back reference so it can read the dot count and the current
        // position.
        indicator.setViewFlow(this);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mListener = listener;
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removed first so that repeated starts never leave two timers posted.
        removeCallbacks(mAutoFlowRunnable);
        postDelayed(mAutoFlowRunnable, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        removeCallbacks(mAutoFlowRunnable);
    }

    @Override
    public View getSelectedView() {
        // The current view's child index is its position minus the first loaded position: current
        // 5 with first 4 is child 1.
        return getChildAt(mCurrent - mFirstLoaded);
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrent;
    }

    @Override
    public void setSelection(int position) {
        // Any running snap is stopped so its end cannot load a different page afterwards.
        mScroller.forceFinished(true);
        removeCallbacks(mSnapRunnable);
        loadViews(position);
    }

    /** Makes position the current one, loading it and its neighbours, and reports the switch. */
    private void loadViews(int position) {
        // The old children are collected so that their views can be passed to the adapter as
        // convert views.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        int oldFirst = mFirstLoaded;
        removeAllViewsInLayout();
        scrollTo(0, 0);
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Clamps into the adapter's range; with a count of 0 this gives 0.
        mCurrent = Math.max(0, Math.min(position, count - 1));
        // With 5 items and position 4, first is 3 and last is 4, so two views are loaded; position
        // 0 loads 0 and 1.
        mFirstLoaded = Math.max(0, mCurrent - 1);
        int last = Math.min(count - 1, mCurrent + 1);
        // A view already showing a position is kept for it; the others are reused for new ones.
        View[] converts = new View[Math.max(0, last - mFirstLoaded + 1)];
        for (int i = 0; i < converts.length; i++) {
            // The index of the same position among the old children: moving from current 2 (first
            // 1) to current 3 (first 2) finds old children 1 and 2 for positions 2 and 3, and
            // position 4 finds none.
            int oldIndex = mFirstLoaded + i - oldFirst;
            // old.set returns the view and empties its slot, so each old view is handed out only
            // once.
            converts[i] = oldIndex >= 0 && oldIndex < old.size() ? old.set(oldIndex, null) : null;
        }
        // With a count of 0, converts is empty and the adapter is never asked for a view.
        for (int i = 0; i < converts.length; i++) {
            // A position with no matching view takes any old view still unused.
            for (int j = 0; converts[i] == null && j < old.size(); j++) {
                converts[i] = old.set(j, null);
            }
            View view = mAdapter.getView(mFirstLoaded + i, converts[i], this);
            LayoutParams lp = view.getLayoutParams();
            // Added without a layout request of its own, since one is made after all the children
            // are added; a view with no params fills the flow.
            addViewInLayout(view, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        // Placed at once, so that no frame shows the page half moved.
        if (getWidth() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                // Measured at exactly the flow's size, as onMeasure would do.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            }
            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        }
        requestLayout();
        invalidate();
        // With an empty adapter no switch is reported.
        if (count > 0) {
            if (mIndicator != null) {
                mIndicator.invalidate();
            }
            if (mListener != null) {
                mListener.onSwitched(getSelectedView(), mCurrent);
            }
        }
    }

    private void snapTo(int position) {
        mTarget = position;
        // Distance from the current scroll to the target's slot: a target one page right of
        // current, width 720 and scroll 300 give dx 420.
        int dx = (position - mCurrent) * getWidth() - getScrollX();
        // The duration is 2 ms per pixel plus 1, capped at 600 ms: 420 px takes 600 ms and 100 px
        // takes 201 ms.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) * 2 + 1));
        removeCallbacks(mSnapRunnable);
        // Frames are driven by mSnapRunnable, not by computeScroll.
        postOnAnimation(mSnapRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // If the height is not fixed, the children are measured at the full width and the tallest
        // sets the height, capped by the AT_MOST size.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int childHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                childHeight = Math.max(childHeight, getChildAt(i).getMeasuredHeight());
            }
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, childHeight) : childHeight;
        }
        // Every child then gets exactly the flow's size, so all pages are the same size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Each child's slot is relative to the current page: the previous page at −width, the
            // current at 0, the next at +width; scrollX moves among them.
            int left = (mFirstLoaded + i - mCurrent) * width;
            getChildAt(i).layout(left, 0, left + width, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - mDownX);
            // Takes over only horizontal moves past the touch slop that are wider than they are
            // tall, so vertical gestures stay with the children or the parent.
            if (!mNoScroll && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                startDrag(ev.getX());
            }
            break;
        }
        // Once dragging starts, the following events come to onTouchEvent.
        return mDragging;
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        mScroller.forceFinished(true);
        removeCallbacks(mSnapRunnable);
        // Keeps ancestors, such as a vertical scroll view, from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An empty flow does not handle touches, so they go to the views behind it.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = x;
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A touch that reaches this method directly starts a drag on horizontal distance
            // alone.
            if (!mDragging && !mNoScroll && Math.abs(x - mDownX) > mTouchSlop) {
                startDrag(x);
            }
            if (mDragging) {
                // The scroll is clamped between the first page (−mCurrent widths) and the last;
                // current 0 of 3 at width 720 allows 0 to 1440.
                int maxScroll = (mAdapter.getCount() - 1 - mCurrent) * getWidth();
                int minScroll = -mCurrent * getWidth();
                // A finger moving right lowers scrollX, which shows the previous page.
                scrollTo(Math.max(minScroll, Math.min(maxScroll, getScrollX() + (int) (mLastX - x))), 0);
                mLastX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                int target;
                // A fast enough fling moves one page in its direction, if there is a page there;
                // positive velocity is a rightward swipe toward the previous page.
                if (velocity > SNAP_VELOCITY && mCurrent > 0) {
                    target = mCurrent - 1;
                } else if (velocity < -SNAP_VELOCITY && mCurrent < mAdapter.getCount() - 1) {
                    target = mCurrent + 1;
                } else {
                    // Otherwise the nearest page is chosen: scrollX 400 at width 720 rounds to one
                    // page on.
                    target = mCurrent + Math.round((float) getScrollX() / Math.max(1, getWidth()));
                }
                snapTo(target);
                mDragging = false;
                if (mAutoFlow) {
                    // Restarting the timer allows a full interval after a manual swipe before the
                    // next automatic move.
                    startAutoFlowTimer();
                }
            }
            // The tracker is released on every up or cancel and obtained again on the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }
        return true;
    }
}
