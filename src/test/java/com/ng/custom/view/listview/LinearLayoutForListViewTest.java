/*
 * Checks that LinearLayoutForListView creates its rows again when the adapter changes, and that
 * one tap reaches both its own click listener and an AdapterView.OnItemClickListener.
 */
package com.ng.custom.view.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinearLayoutForListViewTest {
    @Test
    public void rebuildsOnChangeAndReportsTapsToBothListenerKinds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = new ArrayList<String>(Arrays.asList("a", "b"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
        final List<String> taps = new ArrayList<String>();
        LinearLayoutForListView list = new LinearLayoutForListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                taps.add("own " + position);
            }
        });
        // Setting the second kind of listener does not replace the first. Both run, and the own
        // listener runs first.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                taps.add("adapterView " + position + " parent " + parent);
            }
        });
        // An item inserted at the front makes three rows, and child 2 is position 2.
        items.add(0, "z");
        adapter.notifyDataSetChanged();
        assertEquals(3, list.getChildCount());
        list.getChildAt(2).performClick();
        // The AdapterView listener receives null as its parent argument.
        assertEquals("[own 2, adapterView 2 parent null]", taps.toString());
    }
}
