/*
 * Tests QLRecyclerAdapter through an anonymous subclass whose underscore methods supply
 * contentCount items of view type 3 as 100-px-high TextViews, recording bound positions and the
 * view types of attached holders. The first test checks how the wrapper places a header and a
 * footer around the content and which calls it passes down. The other two build a 30-item
 * QLRecyclerView with showList and check when the listener's onRefresh and onLoadMore run:
 * load-more waits for refresh to end, fires once per load and stops once there is no more, and
 * pull-to-refresh works only at the top.
 */
package com.ng.custom.view.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QLRecyclerAdapterTest {
    /**
     * Content positions passed to _onBindViewHolder, in call order.
     */
    private final List<Integer> bound = new ArrayList<Integer>();
    /**
     * View types of holders passed to _onViewAttachedToWindow.
     */
    private final List<Integer> attached = new ArrayList<Integer>();
    /**
     * Read on every _getItemCount call, so changing it and notifying the adapter changes the list.
     */
    private int contentCount = 3;

    private final QLRecyclerAdapter adapter = new QLRecyclerAdapter() {
        @Override
        public int _getItemCount() {
            return contentCount;
        }

        @Override
        public int _getItemViewType(int position) {
            return 3;
        }

        @Override
        public RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setHeight(100);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void _onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        public void _onViewRecycled(RecyclerView.ViewHolder holder) {
        }

        @Override
        public void _onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            attached.add(holder.getItemViewType());
        }
    };

    @Test
    public void countsItsHeaderAndFooterAroundTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QLRecyclerView list = new QLRecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 1000));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        // Three contents plus a header and a footer give five.
        assertEquals(5, adapter.getItemCount());
        // The header at position 0 uses Integer.MAX_VALUE - 1 and the footer Integer.MAX_VALUE, so
        // neither clashes with content types like 3.
        assertEquals(Integer.MAX_VALUE - 1, adapter.getItemViewType(0));
        assertEquals(3, adapter.getItemViewType(1));
        assertEquals(Integer.MAX_VALUE, adapter.getItemViewType(4));
        // Positions arrive without the header, so the three contents bind as 0, 1, 2 rather than
        // 1, 2, 3.
        assertEquals("[0, 1, 2]", bound.toString());
        // Only the three content holders reach _onViewAttachedToWindow; the header and footer are
        // not reported.
        assertEquals("[3, 3, 3]", attached.toString());
        // The footer spans both columns of the staggered grid.
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) adapter.mFooterView.getLayoutParams()).isFullSpan());

        contentCount = 0;
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // With no content, the header and footer stay and the footer moves to position 1.
        assertEquals(2, adapter.getItemCount());
        assertEquals(Integer.MAX_VALUE, adapter.getItemViewType(1));
    }

    @Test
    public void scrollingToTheFooterLoadsMoreUntilThereIsNoMore() {
        final int[] calls = new int[2];
        QLRecyclerView list = showList(1, calls);
        list.startRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);

        list.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to the footer while a refresh is running does not start a load.
        assertEquals("refreshing: no load", 0, calls[1]);
        list.stopRefresh();
        // Scrolling up and back brings the footer into view again after the refresh stopped; that
        // triggers one load.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals(1, calls[1]);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        // A second pass while the first load is still pending does not call again.
        assertEquals(1, calls[1]);

        list.stopLoadMore();
        list.setNoMore(true);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        // After stopLoadMore and setNoMore(true), reaching the footer no longer loads.
        assertEquals(1, calls[1]);
        // The footer then shows its no-more text.
        assertEquals("没有更多了", adapter.mFooterView.getText().toString());
    }

    /** A pull down past the header's height refreshes at the top of a staggered grid, and only there. */
    @Test
    public void pullingDownAtTheTopRefreshes() {
        final int[] refreshes = new int[2];
        QLRecyclerView list = showList(2, refreshes);
        shadowOf(Looper.getMainLooper()).idle();
        // In two columns the 30 rows of 100 px are about 1500 px tall, so 1000 px leaves the list
        // well below its top.
        list.scrollBy(0, 1000);
        pull(list);
        assertEquals("below the top: no refresh", 0, refreshes[0]);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(list);
        assertEquals(1, refreshes[0]);
    }

    /** A list of 30 contents in a staggered grid of the given columns on a 300x500 screen; counts refreshes and loads. */
    private QLRecyclerView showList(int columns, final int[] calls) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before setAdapter so the first layout already sees 30 items.
        contentCount = 30;
        QLRecyclerView list = new QLRecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(adapter);
        list.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 500));
        activity.setContentView(root);
        // The caller idles the looper when it needs the layout done.
        return list;
    }

    private static void pull(QLRecyclerView list) {
        // One gesture of eleven events, 20 ms apart: down at y=50, moves of 40 px each, up at
        // y=450, a 400-px pull down in the list's middle.
        for (int i = 0; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 150, 50 + i * 40, 0));
        }
    }
}
