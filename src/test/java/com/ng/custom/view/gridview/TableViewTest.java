/*
 * Builds a TableView over a five-item ArrayAdapter with 3 columns and 10 px spacing, measured at
 * 320 wide. It checks the rows it builds, the cell widths and offsets, the positions it reports
 * for taps, and that it builds its rows again when the adapter changes. Cell width is (320 - 2 *
 * 10) / 3 = 100, so the second cell's left edge is 100 + 10 = 110.
 */
package com.ng.custom.view.gridview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableViewTest {
    @Test
    public void buildsRowsFromTheAdapterAgainOnEveryChangeAndReportsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
        final List<String> taps = new ArrayList<String>();
        TableView table = new TableView(activity);
        table.setNumColumns(3);
        table.setHorizontalSpacing(10);
        table.setAdapter(adapter);
        table.setOnItemClickListener(new TableView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                taps.add(position + ((TextView) itemView).getText().toString());
            }
        });
        table.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        table.layout(0, 0, 320, table.getMeasuredHeight());
        // Five items in three columns round up to two rows.
        assertEquals(2, table.getChildCount());
        ViewGroup second = (ViewGroup) table.getChildAt(1);
        // The second row holds three children even though only "d" and "e" remain, so the row is
        // filled out to the column count.
        assertEquals(3, second.getChildCount());
        assertEquals(100, second.getChildAt(0).getWidth());
        assertEquals(110, second.getChildAt(1).getLeft());

        second.getChildAt(1).performClick();
        // Seven items need three rows. The first cell of the new third row is position 6, "g".
        items.add("f");
        items.add("g");
        // notifyDataSetChanged on its own brings the new rows, with no new measure or layout pass.
        adapter.notifyDataSetChanged();
        assertEquals(3, table.getChildCount());
        ((ViewGroup) table.getChildAt(2)).getChildAt(0).performClick();
        // The listener gets the absolute position, not the index within the row: 4 for "e" and 6
        // for "g".
        assertEquals("[4e, 6g]", taps.toString());
    }
}
