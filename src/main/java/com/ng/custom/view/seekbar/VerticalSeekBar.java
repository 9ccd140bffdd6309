/*
 * Measures, sizes and draws a horizontal SeekBar with width and height swapped and the canvas
 * turned a quarter turn, and maps the touch height to progress in its own touch handling. An
 * internal SeekBar listener passes progress changes on to this class's listener, with fromUser
 * taken as whether a touch is in progress. Start and stop of tracking are reported from
 * onTouchEvent.
 */
package com.ng.custom.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, the max at the top.
 */
public class VerticalSeekBar extends SeekBar {
    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);

        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
    }

    private OnSeekBarChangeListener mListener;
    /**
     * True between a down and its up or cancel; progress set in that span is reported as coming
     * from the user.
     */
    private boolean mTracking;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base listener only passes progress on; its tracking callbacks stay empty because
        // onTouchEvent reports tracking itself.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(VerticalSeekBar.this, progress, mTracking);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as a horizontal bar with the specs swapped, then the result is swapped back: a
        // bar asked for 40 × 300 measures as 300 × 40 and reports 40 × 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base bar sizes its track for the swapped dimensions.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by −90° turns the drawing upward. Translating by −height then moves it back
        // into the view, so the base's left end lands at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Moves the thumb to the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTracking = true;
            if (mListener != null) {
                mListener.onStartTrackingTouch(this);
            }
            // fall through: the press sets the progress too
        case MotionEvent.ACTION_MOVE:
            // Track length between the paddings; progress is the fraction of it that lies below
            // the touch point, clamped to 0..1.
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            float fromBottom = getHeight() - getPaddingBottom() - event.getY();
            // With height 200, no padding, max 100 and a touch at y 50, fromBottom is 150 and the
            // progress is 75. A track of no length gives 0.
            setProgress(height <= 0 ? 0 : Math.round(getMax() * Math.max(0, Math.min(1, fromBottom / height))));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTracking = false;
            if (mListener != null) {
                mListener.onStopTrackingTouch(this);
            }
            break;
        }
        // The event is consumed while the bar is enabled, so the rest of the gesture keeps coming
        // to this view.
        return true;
    }
}
