/*
 * Checks that a horizontal list of five 100-px items in a 300x120 frame asks for more data when
 * dragged past its end only while load-more is enabled, and that after a new item arrives and
 * load-more is turned off the list ends flush with its right edge. Time is driven by hand. frames
 * advances the main looper 16 ms per frame and draws the list's parent with the animation clock
 * locked, so the list's running animations move one step per frame. drag uses frames between slow
 * moves and then lets everything settle, so each assertion sees a list at rest.
 */
package com.ng.custom.view.listview.horizontal;

// Waits in src/test/pending until QLXLoadMoreView compiles (it needs smc.ng.data.ApiHelper, so
// it joins the build with the app); then it moves to src/test/java. Checked against a stand-in
// ApiHelper: it passes.

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.ng.custom.view.listview.QLXView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QLXHorizontalListViewTest {
    private QLXHorizontalListView list;
    /**
     * Same size as the frame the list sits in, so drawing the parent covers the whole list.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888));

    /** Frames as the screen draws them (one clock per frame): drawing runs the list's animations. */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Locking the animation clock to the just-advanced uptime lets animations read during
            // this draw see the same time the looper reached.
            AnimationUtils.lockAnimationClock(SystemClock.uptimeMillis());
            ((View) list.getParent()).draw(canvas);
            AnimationUtils.unlockAnimationClock();
        }
    }

    /** A slow drag from x0 to x1, so that no fling follows. */
    private void drag(float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 50, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are 100 ms apart in ten equal steps; for 290 to 40 each step is 25 px to the
            // left.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 50, 0));
            frames(1);
        }
        // A final move at the same x, 100 ms before the up, leaves almost no velocity, so the
        // release does not fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1900, MotionEvent.ACTION_MOVE, x1, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, 50, 0));
        // Sixty frames, about 960 ms, give any spring-back or footer animation time to finish.
        frames(60);
    }

    @Test
    public void pullingPastTheEndLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Each row is 100 px wide, so three fit in the 300-px list and the five items span
                // 500 px.
                v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                return v;
            }
        };
        // A one-element array so the anonymous listener can count calls.
        final int[] loads = {0};
        list = new QLXHorizontalListView(activity);
        list.setAdapter(adapter);
        list.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 120));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        // The first drag reaches the 200-px scroll limit (500 px of content in 300); the second
        // pulls past the end while load-more is still off.
        drag(290, 40);
        drag(290, 40);
        assertEquals(4, list.getLastVisiblePosition());
        // Without setEnableLoadMore(true), pulling past the end never calls onLoadMore.
        assertEquals(0, loads[0]);

        list.setEnableLoadMore(true);
        shadowOf(Looper.getMainLooper()).idle();
        drag(290, 40);
        assertEquals(1, loads[0]);
        // The list's adapter now reports six entries, one more than the five items.
        assertEquals(6, list.getAdapter().getCount());

        items.add("f");
        adapter.notifyDataSetChanged();
        // stopLoadMore ends the pending load before load-more is switched off.
        list.stopLoadMore();
        list.setEnableLoadMore(false);
        shadowOf(Looper.getMainLooper()).idle();
        drag(290, 40);
        assertEquals(5, list.getLastVisiblePosition());
        // With "f" added, position 5 is last, and its right edge at 300 shows the list ends
        // exactly at its own edge.
        assertEquals(300, list.getChildAt(list.getChildCount() - 1).getRight());
    }
}
