/*
 * Exercises DragGridView as a 3-column grid of six 100 px-tall cells in a 300x400 frame. The test
 * feeds it synthetic touch sequences and checks the order that its sort listener writes back into
 * items. Each cell is 100x100, so cell index = row * 3 + column: (150,50) is cell 1, (150,150)
 * cell 4, (250,50) cell 2 and (250,150) cell 5. The change callback moves one entry within items,
 * and notifyDataSetChanged refreshes the adapter. The status listener records every start request,
 * and the drag goes ahead only while editMode is true.
 */
package com.ng.custom.view.gridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {
    private DragGridView grid;
    /**
     * The mutable list behind the adapter. The sort listener reorders it in place, so the
     * assertions read the grid's order from it.
     */
    private final List<String> items = new ArrayList<String>(Arrays.asList("0", "1", "2", "3", "4", "5"));
    private final List<Boolean> asked = new ArrayList<Boolean>();
    private boolean editMode = true;
    /**
     * The event clock for touch. Each event is 20 ms after the one before.
     */
    private long time;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new DragGridView(activity);
        grid.setNumColumns(3);
        // Marks cell 0 as fixed. The second test shows it neither moves nor accepts another cell.
        grid.setFixedPostions(0);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setLayoutParams(new AbsListView.LayoutParams(-1, 100));
                return v;
            }
        });
        grid.setOnSortChangeListener(new DragGridView.OnSortChangeListener() {
            @Override
            public void notifyDataSetChanged(ListAdapter adapter) {
                ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
            }

            @Override
            public void change(ListAdapter adapter, int from, int to) {
                items.add(to, items.remove(from));
            }
        });
        grid.setOnDragStatusChangeListener(new DragGridView.OnDragStatusChangeListener() {
            @Override
            public boolean change(ListAdapter adapter, boolean start) {
                asked.add(start);
                // When the listener returns true the drag is kept from starting, as the third test
                // shows with editMode false.
                return !editMode;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(grid, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        time += 20;
        // Every event shares a down time of 0, and the event time rises. The looper is idled after
        // each event so that work the grid posts runs in order.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the cell at (x0, y0), lifts it after a long press, moves it to (x1, y1) and lets go. */
    private void longPressDrag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Advances the clock just past the long-press timeout so the grid lifts the pressed cell
        // before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves from the start point to the target. For (150,50)→(150,150)
            // the y values are 70, 90, 110, 130 and 150.
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void longPressDragReportsTheNewOrder() {
        // Cell 1 is dragged onto cell 4. "1" is moved to index 4 and "2", "3" and "4" shift left
        // one place. The status listener is asked only once, at the start.
        longPressDrag(150, 50, 150, 150);
        assertEquals(Arrays.asList(true), asked);
        assertEquals(Arrays.asList("0", "2", "3", "4", "1", "5"), items);
        // After notifyDataSetChanged, the fifth child on screen shows the moved item.
        assertEquals("1", ((android.widget.TextView) grid.getChildAt(4)).getText().toString());
    }

    @Test
    public void fixedPositionsNeitherMoveNorTakeOthers() {
        // The first drag tries to move fixed cell 0 onto cell 5. The second drags cell 3 onto cell
        // 0. Neither changes the order.
        longPressDrag(50, 50, 250, 150);
        longPressDrag(50, 150, 50, 50);
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5"), items);
    }

    /** A long press the listener keeps from lifting the item, let go in place, is no tap either. */
    @Test
    public void theStatusListenerCanKeepTheDragFromStarting() {
        // From here the status listener returns true, which blocks every drag.
        editMode = false;
        final List<Integer> clicks = new ArrayList<Integer>();
        grid.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
        longPressDrag(150, 50, 150, 150);
        // The second press is released in place. The third assertion shows that a blocked long
        // press does not turn into a click.
        longPressDrag(150, 50, 150, 50);
        // Both long presses still ask the listener, and both ask with start set to true.
        assertEquals(Arrays.asList(true, true), asked);
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5"), items);
        assertEquals(Arrays.asList(), clicks);
    }

    @Test
    public void setImmediatelyDragsWithoutALongPress() {
        // With setImmediately the drag starts on touch down, without a long press. Cell 2 at
        // (250,50) is dropped on cell 5 at (250,150) and moves to the end.
        grid.setImmediately(true);
        touch(MotionEvent.ACTION_DOWN, 250, 50);
        touch(MotionEvent.ACTION_MOVE, 250, 80);
        touch(MotionEvent.ACTION_MOVE, 250, 150);
        touch(MotionEvent.ACTION_UP, 250, 150);
        assertEquals(Arrays.asList("0", "1", "3", "4", "5", "2"), items);
    }
}
