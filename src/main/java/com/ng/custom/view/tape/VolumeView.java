/*
 * addVolume appends a level, raises the running maximum and trims the oldest levels that no longer
 * fit the width. onDraw draws the levels from the right edge leftward, each as a bar centred
 * vertically and as tall as its share of the maximum. clearVolumes empties both the levels and the
 * maximum.
 */
package com.ng.custom.view.tape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import smc.ng.fristvideo.a.R;

/**
 * The volume of the recording as bars, newest at the right, scaled to the loudest volume so far.
 */
public class VolumeView extends View {
    private static final int BAR_WIDTH = 6, BAR_GAP = 4;

    private final List<Float> mVolumes = new ArrayList<Float>();
    private float mMaxVolume;
    private final Paint mPaint = new Paint();

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.ql_volume_bar));
    }

    public void addVolume(float volume) {
        mVolumes.add(volume);
        mMaxVolume = Math.max(mMaxVolume, volume);
        // Only as many bars as fit are kept.
        int fit = getWidth() / (BAR_WIDTH + BAR_GAP) + 1;
        // Before the view has a width nothing is trimmed, so every level is kept.
        while (getWidth() > 0 && mVolumes.size() > fit) {
            mVolumes.remove(0);
        }
        invalidate();
    }

    public void clearVolumes() {
        mVolumes.clear();
        mMaxVolume = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getHeight() / 2f;
        float right = getWidth();
        // With a maximum of 0 (no levels, or only silent ones) nothing is drawn, which also avoids
        // dividing by 0.
        for (int i = mVolumes.size() - 1; i >= 0 && right > 0 && mMaxVolume > 0; i--) {
            // The half-height is at least 1 px, so quiet levels still show; with centre 50, a
            // level at half the maximum gives 25.
            float half = Math.max(1, centre * mVolumes.get(i) / mMaxVolume);
            canvas.drawRect(right - BAR_WIDTH, centre - half, right, centre + half, mPaint);
            right -= BAR_WIDTH + BAR_GAP;
        }
    }
}
