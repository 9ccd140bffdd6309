/*
 * Runs GestureViewPager over a FragmentStatePagerAdapter of five fragment pages in a 300x300
 * frame. It checks how the pager hands out the fragments of the pages it currently holds, and
 * checks that views registered with addGesturesView keep horizontal drags from being intercepted.
 * setUp gives the pager an id before setting the adapter, because the fragment adapter adds its
 * pages into the pager by that id. Each test idles the main looper so the pending fragment
 * transactions run.
 */
package com.ng.custom.view.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureViewPagerTest {
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getContext());
        }
    }

    private GestureViewPager pager;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        pager = new GestureViewPager(activity);
        pager.setId(View.generateViewId());
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        pager.setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new PageFragment();
            }

            @Override
            public int getCount() {
                return 5;
            }
        });
    }

    @Test
    public void handsOutTheFragmentsOfThePagesItHolds() {
        // The fragment for index 0 is asked for before the looper runs. After idling, the same
        // object is the current fragment and its view sits in the pager.
        Fragment first = pager.getFragmentByIndex(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, pager.getCurrentFragment());
        assertSame(pager, first.getView().getParent());
        // With the pager at page 0, only pages 0 and 1 are held. Page 3 has no fragment yet, and
        // index 5 lies past the five pages, so both return null.
        assertTrue(pager.getFragmentByIndex(1).isAdded());
        assertNull(pager.getFragmentByIndex(3));
        assertNull(pager.getFragmentByIndex(5));

        // A jump to page 3 without animation leaves pages 2, 3 and 4 held, which gives three
        // children. Page 0's fragment is dropped, so asking for it returns null.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pager.getFragmentByIndex(0));
        assertSame(pager, pager.getCurrentFragment().getView().getParent());
        assertEquals(3, pager.getChildCount());
    }

    @Test
    public void leavesGesturesStartingOnARegisteredViewToIt() {
        shadowOf(Looper.getMainLooper()).idle();
        View banner = pager.getCurrentFragment().getView();
        // The down event is at the pager's centre and the move goes to x 20, a 130 px leftward
        // drag. That is far enough for the pager to intercept it.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 150, 0);
        // The result for the down event is ignored; the pager's decision to intercept comes on the
        // move.
        pager.onInterceptTouchEvent(down);
        assertTrue(pager.onInterceptTouchEvent(move));

        // The registered view is the current page's own view, so the down at the centre lands on
        // it and the pager leaves the drag alone.
        pager.addGesturesView(banner);
        pager.onInterceptTouchEvent(down);
        assertFalse(pager.onInterceptTouchEvent(move));

        // After the view is unregistered, the same drag is intercepted again.
        pager.removeGesturesView(banner);
        pager.onInterceptTouchEvent(down);
        assertTrue(pager.onInterceptTouchEvent(move));
    }
}
