/*
 * Reads the dot count and the selected position from the ViewFlow it is given, sizes itself to the
 * dots in onMeasure and centres them horizontally in onDraw. The ViewFlow redraws it when its page
 * changes. Setting a flow, a radius or a dot count requests a new layout.
 */
package com.ng.custom.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import smc.ng.fristvideo.a.R;

/**
 * A row of dots, one per real item of a ViewFlow, the current one filled.
 */
public class CircleFlowIndicator extends View {
    private ViewFlow mViewFlow;
    private float mRadius = 4;
    private final Paint mActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActive.setColor(getResources().getColor(R.color.ql_indicator_active));
        mInactive.setColor(getResources().getColor(R.color.ql_indicator_inactive));
    }

    public void setViewFlow(ViewFlow viewFlow) {
        mViewFlow = viewFlow;
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public float getRadius() {
        return mRadius;
    }

    private int count() {
        // The count is the flow's side buffer, which is at least 1 once a flow is set; with no
        // flow it is 0.
        return mViewFlow == null ? 0 : mViewFlow.getSideBuffer();
    }

    /** The index of the filled dot. */
    int activeDot() {
        // The modulo maps every flow position onto a dot: with 3 dots, position 4 fills dot 1.
        return mViewFlow == null ? 0 : mViewFlow.getSelectedItemPosition() % count();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are one diameter apart.
        int width = (int) Math.ceil(count() * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
        // Two radii high plus padding; resolveSize then fits both sizes to the parent's specs.
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        // The dot row is count × 4r − 2r wide (dots 2r wide with 2r gaps, none after the last) and
        // is centred in the padded width: 3 dots of radius 4 need 40 px.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * 4 - 2) * mRadius) / 2;
        float cy = getPaddingTop() + mRadius;
        int active = activeDot();
        for (int i = 0; i < count; i++) {
            // The centre of dot i is one radius in from the row's left edge plus i steps of 4r.
            canvas.drawCircle(left + mRadius + i * 4 * mRadius, cy, mRadius, i == active ? mActive : mInactive);
        }
    }
}
