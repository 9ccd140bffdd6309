/*
 * Tracks vertical drags in onTouchEvent and drives the header given by setRefreshView. While the
 * view is scrolled to the top, a downward drag pulls the header open. Release in the ready state
 * switches the header to refreshing, calls the listener once and posts mCloseRefresh. The header
 * is not one of this view's children; the caller places it and passes it in.
 */
package com.ng.custom.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ng.custom.view.listview.QLXListViewHeader;

/**
 * A ScrollView that, pulled down at its top, opens a refresh header placed outside it and asks its
 * listener to refresh when let go past the header's height. The header closes by itself a moment
 * later.
 */
public class RefreshScrollView extends ScrollView {
    public interface OnRefreshListener {
        void refresh();
    }

    /**
     * How long the refreshing header stays open, in ms, whatever the listener does.
     */
    private static final long REFRESH_SHOWN_MS = 1000;

    private QLXListViewHeader mRefreshView;
    private OnRefreshListener mListener;
    private float mLastY = -1;
    /**
     * Returns the header to its normal state and animates it shut.
     */
    private final Runnable mCloseRefresh = new Runnable() {
        @Override
        public void run() {
            mRefreshView.setState(QLXListViewHeader.STATE_NORMAL);
            mRefreshView.animateTo(0);
        }
    };

    public RefreshScrollView(Context context) {
        this(context, null);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshView(QLXListViewHeader view) {
        mRefreshView = view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a header, or while it shows the refresh, touches go straight to ScrollView.
        if (mRefreshView == null || mRefreshView.getState() == QLXListViewHeader.STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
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
            // Pulls only at scroll position 0; once the header is partly open, upward moves shrink
            // it again.
            if (getScrollY() == 0 && (mRefreshView.getVisibleHeight() > 0 || deltaY > 0)) {
                // Damped by 1.8: 90 px of finger movement pulls 50 px.
                mRefreshView.pull(deltaY / 1.8f);
                return true;
            }
            break;
        default:
            mLastY = -1;
            if (mRefreshView.getState() == QLXListViewHeader.STATE_READY) {
                mRefreshView.setState(QLXListViewHeader.STATE_REFRESHING);
                mRefreshView.animateTo(mRefreshView.getContentHeight());
                if (mListener != null) {
                    mListener.refresh();
                }
                // The close runs on a timer and does not wait for the listener to finish.
                postDelayed(mCloseRefresh, REFRESH_SHOWN_MS);
            } else if (mRefreshView.getVisibleHeight() > 0) {
                mRefreshView.animateTo(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
