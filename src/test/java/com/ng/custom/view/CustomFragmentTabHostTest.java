/*
 * Drives a CustomFragmentTabHost inside a Robolectric activity and checks which fragments are
 * added, detached or reused as tabs change. The test first builds the view tree the host needs: a
 * fragment container, a frame with the platform tabcontent id and a TabWidget with the tabs id. It
 * then registers three tabs, and the middle one has no fragment class. That tab is bound with
 * setEmptyTab before addTab, and selecting it runs its listener instead of switching tabs. The
 * main looper is idled after each switch because fragment transactions are committed later on the
 * looper.
 */
package com.ng.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTabHostTest {
    /**
     * Public and static with no constructor of its own, so the fragment manager can create it from
     * its class. It returns a fresh TextView so the test can check which parent the fragment's
     * view is placed in.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getContext());
        }
    }

    /**
     * A separate subclass, so instanceof can tell the third tab's fragment apart from the first
     * tab's.
     */
    public static class OtherFragment extends PageFragment {
    }

    @Test
    public void opensEachTabsFragmentAndRunsTheEmptyTabsListenerInstead() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CustomFragmentTabHost host = new CustomFragmentTabHost(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        // Width -1, height 0 and weight 1 make the container fill the column. The tabcontent frame
        // below is sized 0x0 and takes no space, because the fragments are placed in this
        // container instead.
        column.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        FrameLayout tabContent = new FrameLayout(activity);
        tabContent.setId(android.R.id.tabcontent);
        column.addView(tabContent, new LinearLayout.LayoutParams(0, 0));
        TabWidget tabs = new TabWidget(activity);
        tabs.setId(android.R.id.tabs);
        column.addView(tabs);
        host.addView(column);
        activity.setContentView(host);

        // A one-element array lets the anonymous listener change a captured counter.
        final int[] emptySelected = {0};
        final List<String> changes = new ArrayList<String>();
        host.setup(activity, activity.getSupportFragmentManager(), container.getId());
        host.setEmptyTab("Tab2", new CustomFragmentTabHost.OnEmptyTabSelectedListener() {
            @Override
            public void onSelected() {
                emptySelected[0]++;
            }
        });
        host.addTab(host.newTabSpec("Tab1").setIndicator("1"), PageFragment.class, null);
        host.addTab(host.newTabSpec("Tab2").setIndicator("2"), null, null);
        host.addTab(host.newTabSpec("Tab3").setIndicator("3"), OtherFragment.class, null);
        // The change listener is set only after the tabs are added. The record at the end holds
        // just Tab3 and Tab1, so neither selection of Tab2 counts as a change.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                changes.add(tabId);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = host.getFragment(0);
        assertTrue(first instanceof PageFragment && first.isAdded());
        assertSame(container, first.getView().getParent());
        // Tab3's fragment does not exist until that tab is selected for the first time.
        assertNull(host.getFragment(2));

        host.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment third = host.getFragment(2);
        assertTrue(third instanceof OtherFragment && third.isAdded());
        assertSame(container, third.getView().getParent());
        // Leaving Tab1 detaches its fragment rather than destroying it, which is why the same
        // instance comes back later.
        assertTrue(first.isDetached());

        host.setCurrentTabByTag("Tab2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, emptySelected[0]);
        // Selecting the empty tab runs its listener once, keeps Tab3 current and leaves the single
        // fragment view in the container.
        assertEquals("Tab3", host.getCurrentTabTag());
        assertEquals(1, container.getChildCount());

        host.setCurrentTabByTag("Tab1");
        shadowOf(Looper.getMainLooper()).idle();
        // Returning to Tab1 reattaches the same fragment instance and detaches Tab3's fragment.
        assertSame(first, host.getFragment(0));
        assertTrue(first.isAdded() && !first.isDetached() && third.isDetached());
        // No looper idle is needed before the count: the empty-tab listener runs during the
        // setCurrentTab call itself.
        host.setCurrentTab(1);
        assertEquals(2, emptySelected[0]);
        assertEquals("[Tab3, Tab1]", changes.toString());
    }
}

