/*
 * Backs each tab with a fragment in a container, created on first show and then swapped by detach
 * and attach, so hidden tabs keep their instance. setup(context, manager, containerId) must run
 * before addTab. Every selection passes through setCurrentTab, and showTab commits one transaction
 * per switch.
 */
package com.ng.custom.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabHost whose tabs show fragments in a container. One tab may be an empty tab: selecting it
 * does not switch tabs but runs its listener.
 */
public class CustomFragmentTabHost extends TabHost {
    public interface OnEmptyTabSelectedListener {
        void onSelected();
    }

    /**
     * The fragment stays null until the tab is first shown and is kept afterwards, detached or
     * attached.
     */
    private static class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    private final List<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private TabInfo mLastTab;
    private String mEmptyTag;
    private OnEmptyTabSelectedListener mEmptyListener;

    public CustomFragmentTabHost(Context context) {
        this(context, null);
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
    }

    public void setEmptyTab(String tag, OnEmptyTabSelectedListener listener) {
        mEmptyTag = tag;
        mEmptyListener = listener;
    }

    /** Adds a tab showing a fragment of the class (made when first shown), or nothing if null. */
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // A blank placeholder; the visible content is the fragment in the container.
                return new View(mContext);
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // A fragment the manager restored is taken back, hidden until its tab is shown.
        info.fragment = mFragmentManager.findFragmentByTag(info.tag);
        // Detaching hides a restored fragment without destroying it, so showTab attaches it again
        // instead of adding a second one under the same tag.
        if (info.fragment != null && !info.fragment.isDetached()) {
            mFragmentManager.beginTransaction().detach(info.fragment).commit();
        }
        mTabs.add(info);
        addTab(tabSpec);
        // The first tab becomes the current one.
        if (getCurrentTab() == mTabs.size() - 1) {
            showTab(info);
        }
    }

    /** The fragment of the tab at index, or null if it has none yet. */
    public Fragment getFragment(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index).fragment : null;
    }

    @Override
    public void setCurrentTab(int index) {
        // Selecting the empty tab runs its listener, and the previous tab stays current. Without a
        // listener it is selected like any other tab.
        if (index >= 0 && index < mTabs.size() && mTabs.get(index).tag.equals(mEmptyTag) && mEmptyListener != null) {
            mEmptyListener.onSelected();
            return;
        }
        super.setCurrentTab(index);
        if (index >= 0 && index < mTabs.size()) {
            showTab(mTabs.get(index));
        }
    }

    @Override
    public void setCurrentTabByTag(String tag) {
        // Going through setCurrentTab keeps the empty-tab rule; an unknown tag does nothing.
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).tag.equals(tag)) {
                setCurrentTab(i);
                return;
            }
        }
    }

    private void showTab(TabInfo tab) {
        if (mLastTab == tab) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (tab.fragment != null) {
            ft.attach(tab.fragment);
        } else if (tab.clss != null) {
            tab.fragment = Fragment.instantiate(mContext, tab.clss.getName(), tab.args);
            ft.add(mContainerId, tab.fragment, tab.tag);
        }
        mLastTab = tab;
        // commit runs later on the main thread, so the swap is not done when this method returns.
        ft.commit();
    }
}
