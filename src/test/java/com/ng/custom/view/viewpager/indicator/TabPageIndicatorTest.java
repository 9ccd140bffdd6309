/*
 * Checks that a TabPageIndicator tied to a three-page ViewPager shows one tab per page title,
 * marks the current page's tab as selected, opens a page when its tab is clicked, follows the
 * pager when the pager changes, and passes selections on to its own page change listener. The tabs
 * sit in the indicator's first child, a LinearLayout. After a title is added, notifying both the
 * pager's adapter and the indicator rebuilds the tabs while keeping the current selection.
 */
package com.ng.custom.view.viewpager.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {
    @Test
    public void titlesFollowThePagerAndOpenTheirPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A mutable list, so adding a title later changes getCount and the titles.
        final List<String> titles = new ArrayList<String>(Arrays.asList("推荐", "直播", "电影"));
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView view = new TextView(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity matches view to
                // object.
                return view == object;
            }
        });
        TabPageIndicator indicator = new TabPageIndicator(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(indicator, new LinearLayout.LayoutParams(300, 60));
        root.addView(pager, new LinearLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        final List<Integer> selected = new ArrayList<Integer>();
        indicator.setTextConfig(15, false);
        indicator.setViewPager(pager);
        // Set on the indicator rather than the pager; the indicator forwards page selections to
        // it.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
        assertEquals("直播", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Page 0 is current at start, so its tab is selected.
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // Clicking the third tab moves the pager there and moves the selection from the first tab.
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());

        // Without smooth scrolling the change and its callbacks happen at once, with no idling
        // needed.
        pager.setCurrentItem(1, false);
        assertTrue(tabs.getChildAt(1).isSelected());
        // Both the tab click and the direct pager change reached the listener.
        assertEquals("[2, 1]", selected.toString());

        titles.add("音乐");
        pager.getAdapter().notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        // Four titles give four tabs, and page 1 stays selected.
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(1).isSelected());
    }
}
