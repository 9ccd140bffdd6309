/*
 * Checks ViewFlow's auto-flow timer and touch swiping with an adapter of Integer.MAX_VALUE
 * positions that cycles three banners, tied to a CircleFlowIndicator. setUp lays out a 300x200
 * flow above the indicator, starts at position 0 and records every switched position. The switch
 * listener also checks that the view passed in shows banner position % 3. The timer test counts
 * switches across 4500-ms periods, and the swipe test checks one page per swipe and nothing when
 * scrolling is off.
 */
package com.ng.custom.view.viewflow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {
    private ViewFlow flow;
    private CircleFlowIndicator indicator;
    /**
     * Positions reported by onSwitched, in order.
     */
    private final List<Integer> switched = new ArrayList<Integer>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        flow = new ViewFlow(activity);
        indicator = new CircleFlowIndicator(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(flow, new LinearLayout.LayoutParams(300, 200));
        root.addView(indicator);
        activity.setContentView(root);
        // Three banners shown as an endless row, like the app's banner adapters.
        flow.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // An almost endless count, so the timer can keep moving forward.
                return Integer.MAX_VALUE;
            }

            @Override
            public Object getItem(int position) {
                return position % 3;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                view.setText("banner " + position % 3);
                return view;
            }
        });
        flow.setFlowIndicator(indicator);
        flow.setSideBuffer(3);
        // The timer period used below: a switch is due 4500 ms after start.
        flow.setTimeSpan(4500L);
        flow.setSelection(0);
        flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                switched.add(position);
                assertEquals("banner " + position % 3, ((TextView) view).getText().toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTimerMovesToTheNextPageAndTheIndicatorFollows() {
        // Restarting makes the first tick count from now.
        flow.stopAutoFlowTimer();
        flow.startAutoFlowTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // At 4000 ms the 4500-ms period has not passed.
        assertEquals(0, switched.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // By 5500 ms exactly one switch, to position 1, has happened.
        assertEquals("[1]", switched.toString());
        assertEquals(1, indicator.activeDot());
        assertEquals(0, flow.getScrollX());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * 4500));
        assertEquals("[1, 2, 3]", switched.toString());
        // Positions 2 and 3 follow, one per period; 3 % 3 = 0 puts the indicator back on dot 0.
        assertEquals(0, indicator.activeDot());

        flow.stopAutoFlowTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        // After stopping, ten seconds pass with no switch.
        assertEquals(3, switched.size());
    }

    private void swipe(float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves, 10 ms apart, 40 px each for a 200-px swipe: fast and long enough to
            // change page.
            flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 100, 0));
        }
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, 100, 0));
        // One second lets the page snap finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipesMovePageByPageButNotWhenScrollingIsOff() {
        swipe(250, 50);
        assertEquals("[1]", switched.toString());
        swipe(50, 250);
        assertEquals("[1, 0]", switched.toString());
        swipe(50, 250);
        // A further swipe right at position 0 stays there; no page before 0 is shown.
        assertEquals("[1, 0]", switched.toString());

        flow.setNoScroll(true);
        swipe(250, 50);
        // With setNoScroll(true) a swipe that moved a page before does nothing.
        assertEquals("[1, 0]", switched.toString());
    }
}
