/*
 * Base for horizontal lists: handles touch in onTouchEvent and turns horizontal drags past the
 * touch slop into scroll() calls. A release in the touch scroll state either starts a fling or
 * goes idle, and a release before any drag becomes an item click. A fling runs mScroller, and
 * computeScroll() feeds the change in its x position into scroll() each frame until it finishes or
 * meets an end. scroll() keeps the content from moving past either end and then hands the move to
 * the subclass's onScroll(). Subclasses fill and place the children in layoutChildren(), keeping
 * mFirstPosition and mDisplayOffset current.
 */
package com.ng.custom.view.listview.horizontal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Base of the horizontal lists: turns horizontal drags into {@link #scroll(int)} calls and flings
 * into {@link #mScroller}, reports taps on items and the scroll state. Subclasses lay out and move
 * the children.
 */
public abstract class HabsListView<T extends Adapter> extends ViewGroup {
    public interface OnItemClickListener {
        void onItemClick(HabsListView<?> parent, View view, int position, long id);
    }

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(HabsListView<?> view, int scrollState);
    }

    /** Adapter position of the first child. */
    protected int mFirstPosition;
    /** Left edge of the first child, 0 or less. */
    protected int mDisplayOffset;
    /**
     * Set by the observer when the adapter changes; layoutChildren() can then refill the children.
     */
    protected boolean mDataChanged;
    /** Whether the content is at least as wide as the view. */
    protected boolean mScrollable;
    /**
     * A data change requests a layout, which reaches layoutChildren() through onLayout().
     */
    protected DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    protected Scroller mScroller;

    private OnItemClickListener mOnItemClickListener;
    private OnScrollListener mOnScrollListener;
    /**
     * Listeners hear only actual changes of this value, through setScrollState().
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop, mMinFlingVelocity, mMaxFlingVelocity;
    private float mDownX, mLastX;
    /**
     * Last x position read from the fling scroller; the fling always starts at 0.
     */
    private int mLastFlingX;

    public HabsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** Fills and positions the children from the adapter. */
    protected abstract void layoutChildren();

    /** Moves the content by delta pixels, delta &gt; 0 to the right. */
    protected abstract void onScroll(int delta);

    /**
     * Moves the content, but never past either end.
     *
     * @return true when an end was reached
     */
    protected boolean scroll(int deltaX) {
        T adapter = getAdapter();
        // No adapter or no children counts as being at an end, which also stops a fling.
        if (adapter == null || getChildCount() == 0) {
            return true;
        }
        boolean edge = false;
        // Content moving right stops with the first item's left edge at 0: a left edge of -30 and
        // a delta of 50 become a delta of 30.
        if (deltaX > 0 && mFirstPosition == 0 && getChildAt(0).getLeft() + deltaX >= 0) {
            deltaX = -getChildAt(0).getLeft();
            edge = true;
        } else if (deltaX < 0 && getLastVisiblePosition() == adapter.getCount() - 1
                && getChildAt(getChildCount() - 1).getRight() + deltaX <= getWidth()) {
            // A last right edge of 420 in a 400 px view limits the move to -20; min(0, ...) means
            // content narrower than the view never moves right here.
            deltaX = Math.min(0, getWidth() - getChildAt(getChildCount() - 1).getRight());
            edge = true;
        }
        onScroll(deltaX);
        return edge;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All placement happens in layoutChildren(); the given bounds are not used.
        layoutChildren();
    }

    public void resetList() {
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mDisplayOffset = 0;
        // Stops any fling so it no longer scrolls content that has been cleared.
        mScroller.forceFinished(true);
        invalidate();
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public int getLastVisiblePosition() {
        // Assumes the children are consecutive adapter positions from mFirstPosition on.
        return mFirstPosition + getChildCount() - 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tracker is created for each gesture and released on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A touch stops a running fling; switching straight to the touch scroll state lets the
            // next moves scroll with no slop and keeps the release from counting as a click.
            mScroller.forceFinished(true);
            if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            mDownX = mLastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // Scrolling starts only once the finger has moved more than the slop from where it
            // went down.
            if (mScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && Math.abs(x - mDownX) > mTouchSlop) {
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                // From here on the parent may not take the gesture, for example as a vertical
                // scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // Content narrower than the view still tracks the drag state, but does not move.
                if (mScrollable) {
                    scroll((int) (x - mLastX));
                }
                // mLastX moves on even when nothing scrolls, so later deltas stay small.
                mLastX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // Velocity is in pixels per second, capped at the system's maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getXVelocity();
                if (mScrollable && Math.abs(velocity) > mMinFlingVelocity) {
                    mLastFlingX = 0;
                    // The fling starts at 0 with an unbounded range; scroll() enforces the real
                    // ends.
                    mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                    postInvalidateOnAnimation();
                } else {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
            } else {
                // A release that never passed the slop counts as a tap at its x position.
                performItemClick(x);
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        case MotionEvent.ACTION_CANCEL:
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }
        // Every event is consumed, so the list gets the whole gesture from down to up.
        return true;
    }

    private void performItemClick(float x) {
        T adapter = getAdapter();
        // The loop ends at once without a listener, so no hit is looked for.
        for (int i = 0; i < getChildCount() && mOnItemClickListener != null; i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                int position = mFirstPosition + i;
                // Only a ListAdapter can mark items disabled; with any other adapter every item is
                // clickable.
                if (!(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position)) {
                    mOnItemClickListener.onItemClick(this, child, position, adapter.getItemId(position));
                }
                // The first child containing x decides the click, even when it is disabled.
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        // Only a fling moves the content here; a drag scrolls from onTouchEvent.
        if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
            if (mScroller.computeScrollOffset()) {
                int x = mScroller.getCurrX();
                // The scroller reports a total distance, so only the change since the last frame
                // is passed on.
                int delta = x - mLastFlingX;
                mLastFlingX = x;
                // Reaching an end stops the fling, and the next frame finds the scroller finished
                // and sets the idle state.
                if (scroll(delta)) {
                    mScroller.forceFinished(true);
                }
                postInvalidateOnAnimation();
            } else {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    }
}
