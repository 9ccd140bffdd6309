/*
 * Adds pull-to-load-more to the horizontal list. When enabled, a load-more view is attached as a
 * non-selectable footer, and dragging left at the tail widens it. On release, a footer pulled past
 * its stay width is marked loading. resetLoadMore then animates its width with this class's own
 * Scroller, and computeScroll applies the animation and sends onLoadMore when it ends while
 * loading.
 */
package com.ng.custom.view.listview.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.ng.custom.view.listview.QLXView;

public class QLXHorizontalListView extends HorizontalListView implements QLXView {
    private float mLastX;
    private float deltaX;
    private int mScrollBack;
    /**
     * Separate from the inherited super.mScroller. Its x value animates the footer width.
     */
    private Scroller mScroller;
    private QLXLoadMoreView mLoadMoreView;
    
    private QLXViewListener mQLXViewListener;
    boolean mEnableLoadMore;
    
    public QLXHorizontalListView(Context context) {
        this(context, null);
    }
    
    public QLXHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mLoadMoreView = new QLXLoadMoreView(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getRawX();
            break;
        case MotionEvent.ACTION_MOVE:
            deltaX = ev.getRawX() - mLastX;
            mLastX = ev.getRawX();
            // A pull counts only with load-more on, the footer shown as the last item and its
            // right edge inside the view. Once pulled, moves in either direction resize it.
            // Example: deltaX −18 adds 10 px.
            if (mEnableLoadMore &&
                    getLastVisiblePosition() == getAdapter().getCount() - 1 &&
                    (mLoadMoreView.getRight() <= getWidth())) {
                if (mLoadMoreView.getPullDistance() > 0 || (deltaX < 0)) {
                    mScrollBack = 1;
                    mLoadMoreView.setPullDistance(mLoadMoreView.getPullDistance() + (int)(-deltaX / 1.8f));
                }
            }
            break;
        default:
            // Up, cancel and any other action end the pull.
            if (mEnableLoadMore && getLastVisiblePosition() == getAdapter().getCount() - 1) {
                // getWidth() minus the footer's left is its visible width.
                if (getWidth() - mLoadMoreView.getLeft() >= mLoadMoreView.getStayWidth()) {
                    mLoadMoreView.setLoadingMore(true);
                }
                resetLoadMore();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack != 0) {
                mLoadMoreView.setPullDistance(mScroller.getCurrX());
                // The second computeScrollOffset returns false once the first call has reached the
                // end and marked the animation finished.
                boolean isOut = !mScroller.computeScrollOffset();
                if (isOut && mLoadMoreView.isLoadingMore()) {
                    if (mQLXViewListener != null) {
                        mQLXViewListener.onLoadMore();
                    }
                }
            }
            // Keeps computeScroll running each frame until the animation ends.
            postInvalidate();
        }
    }
    
    @Override
    protected boolean scroll(int deltaX) {
        boolean scrollChanged = true;
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return true;
        }
        if (deltaX > 0 && mFirstPosition == 0 && getChildAt(0).getLeft() + deltaX >= 0) {//上拉动到头
            // Example: a first child at left −20 with deltaX 50 gets deltaX 20.
            deltaX = -getChildAt(0).getLeft();
        } else if (deltaX < 0
                && getAdapter().getCount() - 1 == getLastVisiblePosition()
                && getChildAt(getChildCount() - 1).getRight() + deltaX < getWidth()) {//下拉到尾
            // 可加载更多且列表已停止滚动时，允许越过尾部
            if (!mEnableLoadMore || super.mScroller.computeScrollOffset()) {
                // Cuts the delta so the last child's right edge lands on the width.
                deltaX = getWidth() - getChildAt(getChildCount() - 1).getRight();
            }
        } else {
            scrollChanged = false;
        }
        onScroll(deltaX);
        return scrollChanged;
    }
    
    /**
     * Over 400 ms, animates to 0 when not loading, or to the stay width when loading and pulled
     * past it. Example: pulled 300 with stay 200 scrolls from 300 by −100.
     */
    private void resetLoadMore() {
        int distance = mLoadMoreView.getPullDistance();
        if (distance != 0) {
            int stayWidth;
            if (mLoadMoreView.isLoadingMore()) {
                if (distance <= mLoadMoreView.getStayWidth()) {
                    return;
                } else {
                    stayWidth = mLoadMoreView.getStayWidth();
                }
            } else {
                stayWidth = 0;
            }
            mScrollBack = 1;
            mScroller.startScroll(distance, 0, stayWidth - distance, 0, 400);
            invalidate();
        }
    }

    public void setQLXViewListener(QLXViewListener l) {
        this.mQLXViewListener = l;
    }

    public void startRefresh() {
        if (mQLXViewListener != null) {
            mQLXViewListener.onRefresh();
        }
    }

    public void stopLoadMore() {
        // Collapses the footer at once, without animation.
        if (mLoadMoreView.isLoadingMore()) {
            mLoadMoreView.setLoadingMore(false);
            mLoadMoreView.setPullDistance(0);
        }
    }

    public void setEnableLoadMore(boolean loadMore) {
        if (loadMore) {
            // The footer is added or removed only on an actual change, so repeated calls never add
            // it twice.
            if (!mEnableLoadMore) { //原来值为false，设置成true；否则不执行
                addFooterView(mLoadMoreView, null, false);
            }
        } else {
            if (mEnableLoadMore) { //原来值为true，设置成false；否则不执行
                removeFooterView(mLoadMoreView);
            }
        }
        mEnableLoadMore = loadMore;
    }
}
