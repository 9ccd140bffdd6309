/*
 * Lets ImageView measure itself as usual, then keeps only the measured width and replaces the
 * height with width times mProportion. Each setter stores its value and requests a new layout, so
 * onMeasure runs again with it.
 */
package com.ng.custom.view.proportion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height is its width times a proportion (16:9 unless set), whatever height
 * its layout params ask for.
 */
public class ProportionImageView extends ImageView {
    public enum ProportionType {
        /** The height is derived from the other border, the measured width. */
        anotherBorder
    }

    /**
     * Height over width: 0.5625 is 9/16, so a view 320 px wide measures 180 px high.
     */
    private float mProportion = 0.5625f;
    private ProportionType mType = ProportionType.anotherBorder;

    public ProportionImageView(Context context) {
        this(context, null);
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeightProportion(float proportion) {
        mProportion = proportion;
        requestLayout();
    }

    public void setHeightProportionType(ProportionType type) {
        mType = type;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mType == ProportionType.anotherBorder) {
            int width = getMeasuredWidth();
            // The cast truncates: 100 px × 0.5625 = 56.25 gives 56. The height spec is not
            // consulted here, so the result can be larger than the parent offered.
            setMeasuredDimension(width, (int) (width * mProportion));
        }
    }
}
