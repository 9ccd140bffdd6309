/*
 * Measures the grid against an AT_MOST height bound so large that it takes the full height of all
 * its rows instead of scrolling.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for use inside scrolling containers.
 */
public class QLGridView extends GridView {
    public QLGridView(Context context) {
        super(context);
    }

    public QLGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size inside the bits a MeasureSpec allows for it, since its top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
