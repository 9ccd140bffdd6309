/*
 * Tests pull-to-refresh and pull-to-load-more on a 480x800 QLXListView with three rows, counting
 * calls to its listener. The drag helper dispatches the touch events directly. Some tests then
 * idle the main looper or advance it by a second, so the header's posted scrolling finishes before
 * its height is read. The header's state and heights are read through the list's mHeaderView
 * field.
 */
package com.ng.custom.view.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QLXListViewTest {
    private QLXListView list;
    /**
     * Incremented by the QLXViewListener in setUp; each test starts from zero.
     */
    private int refreshes, loads;

    /** A straight vertical drag from y0 to y1 in steps, then a release. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        // A down at y0, then ten moves 16 ms apart, then the up at 200 ms. For y0 100 and y1 500
        // each step moves 40 px.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new QLXListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        list.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        android.widget.FrameLayout root = new android.widget.FrameLayout(activity);
        root.addView(list, new android.widget.FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullDownRefreshesOnceUntilStopped() {
        final int[] clicks = {0};
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                clicks[0]++;
            }
        });
        // A 400 px pull down from the top of the list.
        drag(list, 100, 100, 100, 500);
        shadowOf(Looper.getMainLooper()).idle();
        // The pull ends with no item click, even though it started on a row.
        assertEquals("the pull is no tap", 0, clicks[0]);
        assertEquals(1, refreshes);
        // The header stays refreshing, so a second pull does not call onRefresh again.
        assertEquals(QLXListViewHeader.STATE_REFRESHING, list.mHeaderView.getState());
        drag(list, 100, 100, 100, 500);
        assertEquals(1, refreshes);

        // After stopRefresh, one second of looper time lets the header shrink to 0 height. Only
        // then does a new pull refresh again.
        list.stopRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.mHeaderView.getVisibleHeight());
        drag(list, 100, 100, 100, 500);
        assertEquals(2, refreshes);
    }

    /** A pull that starts on a row that takes touches (as a row's picture does) still ends with the list idle. */
    @Test
    public void aPullStartedOnATappableRowEndsIdle() {
        // Clickable rows mean the down lands on a view that takes touches.
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setClickable(true);
                return row;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Starts at -1 so the check at the end sees a state the list actually reported.
        final int[] state = {-1};
        list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                state[0] = scrollState;
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
            }
        });
        drag(list, 100, 100, 100, 500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes);
        assertEquals(android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE, state[0]);
    }

    @Test
    public void shortPullSpringsBackWithoutRefresh() {
        // A 50 px pull is too short to refresh. The header springs back to 0 height within a
        // second.
        drag(list, 100, 100, 100, 150);
        assertEquals(0, refreshes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.mHeaderView.getVisibleHeight());
    }

    @Test
    public void pullUpAtTheEndLoadsMoreOnceUntilStopped() {
        // A 400 px upward pull from y 600. Load more starts out disabled, so it makes no call.
        drag(list, 100, 600, 100, 200);
        assertEquals(0, loads);

        // Idling after enabling load more lets the list settle before the next pull.
        list.setPullLoadEnable(true);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 100, 600, 100, 200);
        assertEquals(1, loads);
        // A repeat pull while loading makes no second call; stopLoadMore allows the next one. None
        // of these upward pulls triggers a refresh.
        drag(list, 100, 600, 100, 200);
        assertEquals(1, loads);

        list.stopLoadMore();
        drag(list, 100, 600, 100, 200);
        assertEquals(2, loads);
        assertEquals(0, refreshes);
    }

    @Test
    public void startRefreshShowsTheHeaderAndRefreshes() {
        // startRefresh calls onRefresh at once and opens the header to its full content height.
        // The header is the list's only header view.
        list.startRefresh();
        assertEquals(1, refreshes);
        assertEquals(list.mHeaderView.getContentHeight(), list.mHeaderView.getVisibleHeight());
        assertEquals(1, list.getHeaderViewsCount());
    }
}
