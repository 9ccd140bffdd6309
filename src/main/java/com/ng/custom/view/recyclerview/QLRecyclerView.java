/*
 * Drives a QLRecyclerAdapter's header and footer from touch and scroll events. A downward drag at
 * the top pulls the header, and letting go in its ready state calls startRefresh; the caller ends
 * the refresh with stopRefresh. Scrolling down while the footer shows sets mLoading and calls
 * onLoadMore until stopLoadMore, and setNoMore(true) stops further loads. Touches that start on a
 * registered gesture view are not intercepted, so those views keep them.
 */
package com.ng.custom.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ng.custom.view.gesture.GestureView;
import com.ng.custom.view.listview.QLXListViewHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView over a QLRecyclerAdapter that refreshes when pulled down at its top and loads
 * more when scrolled to its footer, until told there is no more.
 */
public class QLRecyclerView extends RecyclerView implements GestureView {
    public interface QLRecyclerViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Views registered through GestureView; a touch that starts on one of them is left to it.
     */
    private final List<View> mGesturesViews = new ArrayList<View>();
    private boolean mOnGesturesView;
    private QLRecyclerViewListener mListener;
    private QLRecyclerAdapter mAdapter;
    private boolean mEnablePullRefresh = true;
    private boolean mRefreshing, mLoading, mNoMore;
    /**
     * -1 means no last position is known; the value returns to -1 whenever a gesture ends.
     */
    private float mLastY = -1;

    public QLRecyclerView(Context context) {
        this(context, null);
    }

    public QLRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header and footer are single views: a changed item keeps its holder.
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves mAdapter null, which turns off pull refresh and load more.
        mAdapter = adapter instanceof QLRecyclerAdapter ? (QLRecyclerAdapter) adapter : null;
        if (mAdapter != null) {
            // Made here, before any row is bound, so the footer text and header state can be set
            // at once.
            mAdapter.createFixedViews(getContext());
            updateFooter();
        }
    }

    public void setQLRecyclerViewListener(QLRecyclerViewListener listener) {
        mListener = listener;
    }

    public void setEnablePullRefresh(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /** Shows the refreshing header and asks the listener to refresh. */
    public void startRefresh() {
        mRefreshing = true;
        if (mAdapter != null) {
            mAdapter.mHeaderView.setState(QLXListViewHeader.STATE_REFRESHING);
            // Opens the header to its full content height while refreshing.
            mAdapter.mHeaderView.setVisibleHeight(mAdapter.mHeaderView.getContentHeight());
        }
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /** Also shows the adapter's items as they are now: callers set them, then stop the refresh. */
    public void stopRefresh() {
        if (mAdapter != null) {
            // Runs even when no refresh is in progress, so calling it after changing data always
            // redraws the list.
            mAdapter.notifyDataSetChanged();
        }
        if (mRefreshing) {
            mRefreshing = false;
            if (mAdapter != null) {
                mAdapter.mHeaderView.setState(QLXListViewHeader.STATE_NORMAL);
                mAdapter.mHeaderView.animateTo(0);
            }
        }
    }

    public void stopLoadMore() {
        mLoading = false;
        updateFooter();
    }

    /** true: the server has no more pages, so no more are loaded. */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        updateFooter();
    }

    private void updateFooter() {
        if (mAdapter != null) {
            // The no-more text takes precedence over the loading text, which takes precedence over
            // the default text.
            mAdapter.mFooterView.setText(mNoMore ? "没有更多了" : mLoading ? "正在加载..." : "加载更多");
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Loads only on a downward scroll, one load at a time, not while refreshing, and only when
        // the footer is attached to this list with its top above the bottom edge, that is, on
        // screen.
        if (dy > 0 && mAdapter != null && !mLoading && !mNoMore && !mRefreshing && mListener != null
                && mAdapter.mFooterView.getParent() == this && mAdapter.mFooterView.getTop() < getHeight()) {
            mLoading = true;
            updateFooter();
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        QLXListViewHeader header = mAdapter == null ? null : mAdapter.mHeaderView;
        // While refreshing, touches behave as in a plain RecyclerView.
        if (header == null || !mEnablePullRefresh || mRefreshing) {
            return super.onTouchEvent(ev);
        }
        // If no down event was seen, the first event seen becomes the starting point.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // At the top when the header is laid out at it: a staggered grid's canScrollVertically(-1)
            // stays true past a header of no height.
            if (header.getParent() == this && header.getTop() >= getPaddingTop() && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                // The drag is damped: a 90 px finger move pulls the header 50 px. Returning true
                // keeps the list from also scrolling by the same move.
                header.pull(deltaY / 1.8f);
                return true;
            }
            break;
        default:
            // Up, cancel and every other action end the gesture: a header in its ready state
            // starts a refresh, and a partly pulled one springs closed.
            mLastY = -1;
            if (header.getState() == QLXListViewHeader.STATE_READY) {
                startRefresh();
            } else if (header.getVisibleHeight() > 0) {
                header.animateTo(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void addGesturesView(View view) {
        mGesturesViews.add(view);
    }

    @Override
    public void removeGesturesView(View view) {
        mGesturesViews.remove(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once at the down event and kept for the whole gesture.
            mOnGesturesView = GestureView.isOnGesturesView(mGesturesViews, ev);
        }
        // Returning false for such a gesture lets the child view keep every event.
        return !mOnGesturesView && super.onInterceptTouchEvent(ev);
    }
}
