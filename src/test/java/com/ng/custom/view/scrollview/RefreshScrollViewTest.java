/*
 * Checks that a GestureScrollView with a QLXListViewHeader as its refresh view calls its refresh
 * listener when pulled down far enough at the top, ignores pulls while refreshing, and closes the
 * header on its own after a while without the test ending the refresh. pull sends a down at y=50,
 * ten evenly spaced moves 16 ms apart and an up at 200 ms, so one call makes one complete downward
 * gesture.
 */
package com.ng.custom.view.scrollview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.view.gesture.GestureScrollView;
import com.ng.custom.view.listview.QLXListViewHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RefreshScrollViewTest {
    private int refreshes;

    private void pull(GestureScrollView view, float distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 100, 50 + distance * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
    }

    @Test
    public void pullingDownAtTheTopRefreshesAndTheHeaderClosesByItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        QLXListViewHeader header = new QLXListViewHeader(activity);
        GestureScrollView scrollView = new GestureScrollView(activity);
        // A single short TextView keeps the scroll view at its top, where pulling can refresh.
        scrollView.addView(new TextView(activity));
        root.addView(header);
        root.addView(scrollView, new LinearLayout.LayoutParams(300, 500));
        activity.setContentView(root);
        scrollView.setRefreshView(header);
        scrollView.setOnRefreshListener(new RefreshScrollView.OnRefreshListener() {
            @Override
            public void refresh() {
                refreshes++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        pull(scrollView, 50);
        // A 50-px pull is too short to refresh.
        assertEquals(0, refreshes);
        pull(scrollView, 400);
        assertEquals(1, refreshes);
        assertEquals(QLXListViewHeader.STATE_REFRESHING, header.getState());
        pull(scrollView, 400);
        // A pull during the refresh does not call the listener again.
        assertEquals(1, refreshes);

        // Two seconds of looper time let the header return to normal with zero visible height by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(QLXListViewHeader.STATE_NORMAL, header.getState());
        assertEquals(0, header.getVisibleHeight());
        pull(scrollView, 400);
        // Once closed, a new pull refreshes again.
        assertEquals(2, refreshes);
    }
}
