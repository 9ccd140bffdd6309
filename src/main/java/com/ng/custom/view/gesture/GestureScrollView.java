/*
 * Adds the GestureView rule to RefreshScrollView. Views registered with addGesturesView keep every
 * gesture that starts on them, because onInterceptTouchEvent tests the down event against them and
 * declines to intercept that gesture.
 */
package com.ng.custom.view.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ng.custom.view.scrollview.RefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RefreshScrollView that leaves gestures starting on its registered views to them.
 */
public class GestureScrollView extends RefreshScrollView implements GestureView {
    private final List<View> mGesturesViews = new ArrayList<View>();
    private boolean mOnGesturesView;

    public GestureScrollView(Context context) {
        this(context, null);
    }

    public GestureScrollView(Context context, AttributeSet attrs) {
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided only at ACTION_DOWN and kept for the rest of the gesture, so scrolling never
            // takes over part way through a swipe on a registered view.
            mOnGesturesView = GestureView.isOnGesturesView(mGesturesViews, ev);
        }
        return !mOnGesturesView && super.onInterceptTouchEvent(ev);
    }
}
