/*
 * Joins the GestureView interception rule with access to page fragments. onInterceptTouchEvent
 * leaves gestures that start on registered views to them, and getFragmentByIndex returns the
 * fragment of a page near the current one when the adapter is a FragmentStatePagerAdapter.
 */
package com.ng.custom.view.gesture;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of fragments that leaves gestures starting on its registered views to them, and
 * hands out the fragments it holds.
 */
public class GestureViewPager extends ViewPager implements GestureView {
    private final List<View> mGesturesViews = new ArrayList<View>();
    private boolean mOnGesturesView;

    public GestureViewPager(Context context) {
        this(context, null);
    }

    public GestureViewPager(Context context, AttributeSet attrs) {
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
            // Checked on ACTION_DOWN only and kept for the later events, so a swipe that starts on
            // a registered view never turns pages.
            mOnGesturesView = GestureView.isOnGesturesView(mGesturesViews, ev);
        }
        return !mOnGesturesView && super.onInterceptTouchEvent(ev);
    }

    /**
     * The fragment of a page the pager holds (the current page and those within the offscreen
     * limit), or null for any other page.
     */
    public Fragment getFragmentByIndex(int index) {
        PagerAdapter adapter = getAdapter();
        if (!(adapter instanceof FragmentStatePagerAdapter) || index < 0 || index >= adapter.getCount()
                || Math.abs(index - getCurrentItem()) > getOffscreenPageLimit()) {
            return null;
        }
        // For a page it holds, the adapter hands back the fragment it already made.
        return (Fragment) adapter.instantiateItem(this, index);
    }

    public Fragment getCurrentFragment() {
        return getFragmentByIndex(getCurrentItem());
    }
}
