/*
 * Stores a title size in sp. addTab applies it by giving each new tab a centred TextView, and
 * setTabTextSize also applies it to titles already made. Until a positive size is set, tabs keep
 * TabLayout's default views.
 */
package com.ng.custom.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TabLayout whose titles take a set text size, also on the tabs that setupWithViewPager makes.
 */
public class CustomTabLayout extends TabLayout {
    private float mTextSize;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The titles' size in sp. */
    public void setTabTextSize(float textSize) {
        mTextSize = textSize;
        for (int i = 0; i < getTabCount(); i++) {
            // Only TextView custom views change; tabs added before any size was set keep their
            // default view.
            if (getTabAt(i).getCustomView() instanceof TextView) {
                ((TextView) getTabAt(i).getCustomView()).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
    }

    /** A tab gets a title view of the set size, coloured by the tab's selected state. */
    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        if (mTextSize > 0 && tab.getCustomView() == null) {
            TextView title = new TextView(getContext());
            // TabLayout puts the tab's text into the android.R.id.text1 view of a custom view, so
            // the title needs no other wiring.
            title.setId(android.R.id.text1);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            if (getTabTextColors() != null) {
                // A ColorStateList, so the title colour follows the tab's selected state.
                title.setTextColor(getTabTextColors());
            }
            tab.setCustomView(title);
        }
        super.addTab(tab, position, setSelected);
    }
}
