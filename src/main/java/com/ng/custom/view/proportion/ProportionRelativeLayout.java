/*
 * Rewrites the height spec before RelativeLayout measures, so its children are measured and laid
 * out in a box whose height is width times mProportion. The setter stores the proportion and
 * requests a layout.
 */
package com.ng.custom.view.proportion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height is its width times a proportion (16:9 unless set); its children
 * are laid out in that height.
 */
public class ProportionRelativeLayout extends RelativeLayout {
    private float mProportion = 0.5625f;

    public ProportionRelativeLayout(Context context) {
        this(context, null);
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeightProportion(float proportion) {
        mProportion = proportion;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width or a width of 0 there is no size to scale, so the parent's
        // height spec is kept as given.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            // EXACTLY makes RelativeLayout take this height: a 720 px width gives 405 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mProportion), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
