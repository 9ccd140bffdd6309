/*
 * Adds the GestureView rule to QLXListView. The down event is tested against the views added with
 * addGesturesView, and a hit stops this list from intercepting the rest of that gesture.
 * setPullLoadEnable also takes a second flag, stored in the inherited mEnablePullRefresh.
 */
package com.ng.custom.view.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ng.custom.view.listview.QLXListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A QLXListView that leaves gestures starting on its registered views to them.
 */
public class GestureQLXListView extends QLXListView implements GestureView {
    private final List<View> mGesturesViews = new ArrayList<View>();
    private boolean mOnGesturesView;

    public GestureQLXListView(Context context) {
        this(context, null);
    }

    public GestureQLXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addGesturesView(View view) {
        mGesturesViews.add(view);
    }

    @Override
    public void removeGesturesView(View view) {
        mGesturesViews.remove(view);
    }

    public void setPullLoadEnable(boolean pullLoad, boolean pullRefresh) {
        setPullLoadEnable(pullLoad);
        mEnablePullRefresh = pullRefresh;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once at ACTION_DOWN and kept for the later events, so a finger that drifts
            // off the registered view is still not intercepted.
            mOnGesturesView = GestureView.isOnGesturesView(mGesturesViews, ev);
        }
        return !mOnGesturesView && super.onInterceptTouchEvent(ev);
    }
}
