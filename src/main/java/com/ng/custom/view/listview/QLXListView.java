/*
 * Extends ListView with pull gestures handled in onTouchEvent. Moves with the list at its first
 * row grow the header through QLXListViewHeader.pull(); releasing in the header's ready state
 * starts a refresh, and releasing otherwise animates the header shut. Moves past the last row with
 * load-more enabled build up mPullUp, which starts a load-more on release when it is above
 * PULL_LOAD_MORE_DELTA. The listener gets onRefresh or onLoadMore, and the caller ends these with
 * stopRefresh() or stopLoadMore(). A gesture that pulled the header ends with a cancel sent to the
 * list, so it is not taken as a tap.
 */
package com.ng.custom.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down past its first row and, with load-more enabled, loads
 * more when pulled up past its last row. Its refresh header is its one own header view.
 */
public class QLXListView extends ListView implements QLXView {
    /** Pull (damped pixels) past the last row that loads more. */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger movement is divided by this before it moves the header or adds to mPullUp: a 90 px
     * drag counts as 50.
     */
    private static final float OFFSET_RATIO = 1.8f;

    protected QLXListViewHeader mHeaderView;
    private final TextView mFooterView;
    protected boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing, mPullLoading;
    /**
     * -1 means no last position is known, so the next event sets one before a delta is taken.
     */
    private float mLastY = -1;
    /**
     * Damped pull past the last row in the current gesture, never below 0.
     */
    private float mPullUp;
    /** Whether this gesture pulled the header, which the list must not take as a tap. */
    private boolean mPulledHeader;
    private QLXViewListener mListener;

    public QLXListView(Context context) {
        this(context, null);
    }

    public QLXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new QLXListViewHeader(context);
        // The header is added as not selectable, so it cannot be clicked as an item.
        addHeaderView(mHeaderView, null, false);
        // The TextView is wrapped in its own layout, so hiding the text collapses the footer to no
        // height.
        LinearLayout footer = new LinearLayout(context);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        // Vertical padding is a quarter of the header's content height, which is 15dp.
        mFooterView.setPadding(0, mHeaderView.getContentHeight() / 4, 0, mHeaderView.getContentHeight() / 4);
        footer.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // Load-more starts out off, with the footer hidden.
        setPullLoadEnable(false);
    }

    @Override
    public void setQLXViewListener(QLXViewListener l) {
        mListener = l;
    }

    /** Shows or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        // Turning load-more off also clears a load in progress, so a later release may start a new
        // one.
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            mPullLoading = false;
        }
        mFooterView.setText("加载更多");
    }

    /** Shows the refreshing header and asks the listener to refresh. */
    @Override
    public void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(QLXListViewHeader.STATE_REFRESHING);
        // The full content height is set at once, with no animation, so the spinner shows right
        // away.
        mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void stopRefresh() {
        // Only acts while refreshing, so extra calls leave the header alone.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(QLXListViewHeader.STATE_NORMAL);
            mHeaderView.animateTo(0);
        }
    }

    @Override
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("加载更多");
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers events that arrive before this view has seen a down, so the first delta is 0 and
        // not a jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            mPullUp = 0;
            mPulledHeader = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves down.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The header follows the finger only while the first row shows, no refresh is running,
            // and the header is already open or the finger is moving down. An open header can
            // therefore also be pushed closed by moving up.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                mHeaderView.pull(deltaY / OFFSET_RATIO);
                // Keeps the list pinned to its top while the header grows, and returning true
                // keeps ListView from scrolling by the same move.
                setSelection(0);
                mPulledHeader = true;
                return true;
            } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                    && (mPullUp > 0 || deltaY < 0)) {
                // Moving up makes deltaY negative, so mPullUp grows: a 108 px upward drag gives
                // 60, which is past the threshold of 50.
                mPullUp = Math.max(0, mPullUp - deltaY / OFFSET_RATIO);
                mFooterView.setText(mPullUp > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "加载更多");
            }
            break;
        // Every other action, such as up or cancel, ends the gesture: the header is settled or a
        // load-more is started.
        default:
            mLastY = -1;
            if (mHeaderView.getVisibleHeight() > 0 && !mPullRefreshing) {
                // Releasing past the content height refreshes and animates back to that height;
                // releasing short of it closes the header.
                if (mHeaderView.getState() == QLXListViewHeader.STATE_READY) {
                    mPullRefreshing = true;
                    mHeaderView.setState(QLXListViewHeader.STATE_REFRESHING);
                    mHeaderView.animateTo(mHeaderView.getContentHeight());
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    mHeaderView.animateTo(0);
                }
            } else if (mPullUp > PULL_LOAD_MORE_DELTA && mEnablePullLoad && !mPullLoading) {
                startLoadMore();
            }
            mPullUp = 0;
            if (mPulledHeader) {
                mPulledHeader = false;
                // The list still holds the tap begun on down; a cancel clears it, and returning
                // true keeps the real release from reaching ListView.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // a cancel leaves a scroll the list had begun unreported as ended: this reports it idle
                smoothScrollBy(0, 0);
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
