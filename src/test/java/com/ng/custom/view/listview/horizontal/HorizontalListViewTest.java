/*
 * Drives HorizontalListView with 20 items, each 100 px wide, in a 300x120 frame, plus a 50 px
 * footer that cannot be selected. Clicks and scroll-state changes are recorded as strings in
 * events. The tests scroll it by slow drags and by a fling, and check the visible positions, taps,
 * removal of a header or footer while it is shown, and resetList. getAdapter returns a
 * FixedViewListAdapter wrapping the ArrayAdapter, so the tests notify the wrapped adapter to make
 * data changes show.
 */
package com.ng.custom.view.listview.horizontal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
    private HorizontalListView list;
    private View footer;
    /**
     * Backs the ArrayAdapter. An item added here shows up only after the wrapped adapter is
     * notified.
     */
    private final List<String> items = new ArrayList<String>();
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            items.add("item " + i);
        }
        list = new HorizontalListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // A fixed 100 px width means three items fill the 300 px list (positions 0 to 2).
                // MATCH_PARENT makes each item 120 high.
                v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                return v;
            }
        });
        footer = new FrameLayout(activity);
        footer.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
        // The false argument makes the footer not selectable, so a tap on it reports no click.
        list.addFooterView(footer, null, false);
        list.setOnItemClickListener(new HabsListView.OnItemClickListener() {
            @Override
            public void onItemClick(HabsListView<?> parent, View view, int position, long id) {
                events.add("click " + position + " " + ((TextView) view).getText());
            }
        });
        list.setOnScrollListener(new HabsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(HabsListView<?> view, int scrollState) {
                events.add("state " + scrollState);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 120));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A slow drag, so that no fling follows. */
    private void drag(float x0, float x1) {
        // Ten moves 100 ms apart, then one more move at x1 900 ms later, then the up. The finger
        // is still when it lifts, so no fling follows.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 50, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 50, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1900, MotionEvent.ACTION_MOVE, x1, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, 50, 0));
    }

    @Test
    public void aFlingGoesOnAfterTheFingerLeaves() {
        long t = SystemClock.uptimeMillis();
        // The fling moves 200 px left in 50 ms and lifts at 60 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 290, 50, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 290 - 40 * i, 50, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 90, 50, 0));
        // The position when the finger lifts, which the fling must carry past.
        int afterFinger = list.getFirstVisiblePosition();
        // Frames as the screen would draw them: drawing the parent advances the fling.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(300, 120, android.graphics.Bitmap.Config.ARGB_8888));
        // 300 frames of 16 ms each, about 4.8 s, is enough time for the fling to run out.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            ((View) list.getParent()).draw(canvas);
        }
        // The fling adds state 2 between the 1 and the 0 that a slow drag reports.
        assertEquals("[state 1, state 2, state 0]", events.toString());
        org.junit.Assert.assertTrue(list.getFirstVisiblePosition() > afterFinger);
    }

    @Test
    public void draggingBringsInTheItemsUpToTheFooterAndStopsAtTheEnd() {
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(2, list.getLastVisiblePosition());
        assertEquals(120, list.getChildAt(0).getHeight());

        // A 200 px drag moves two 100 px items off the left edge, so the visible positions change
        // from 0–2 to 2–4.
        drag(290, 90);
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals(4, list.getLastVisiblePosition());
        assertEquals("[state 1, state 0]", events.toString());

        // Twelve more drags ask for 2400 px, far beyond the 2000 + 50 - 300 = 1750 px the content
        // can scroll. The list stops at the end, with position 20, the footer, showing flush
        // against the right edge.
        for (int i = 0; i < 12; i++) {
            drag(290, 90);
        }
        assertEquals(20, list.getLastVisiblePosition());
        assertEquals(300, list.getChildAt(list.getChildCount() - 1).getRight());

        // Taps: on the last item, then on the footer, which is not selectable.
        events.clear();
        long t = SystemClock.uptimeMillis();
        // At the end, item 19 spans x 150–250 and the footer spans 250–300. A tap at 200 hits the
        // item and a tap at 280 hits the footer.
        for (float x : new float[] {200, 280}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 50, 0));
        }
        assertEquals("[click 19 item 19]", events.toString());

        // A footer removed while shown is no item afterwards.
        items.add("item 20");
        list.removeFooterView(footer);
        ((ArrayAdapter<?>) ((FixedViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getLastVisiblePosition());
        assertEquals("item 20", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void aHeaderRemovedWhileShownIsNoItem() {
        View header = new FrameLayout(list.getContext());
        header.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
        // After a layout pass the header is the first child. Once it is removed, the first child
        // is item 0 again.
        list.addHeaderView(header);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(header, list.getChildAt(0));

        list.removeHeaderView(header);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("item 0", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void resetListGoesBackToTheStart() {
        drag(290, 90);
        // resetList followed by a data change brings the list back to position 0 with its first
        // child at left 0.
        list.resetList();
        ((ArrayAdapter<?>) ((FixedViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(0, list.getChildAt(0).getLeft());
    }
}
