/*
 * Draws the track, then one block per file in the list, laid left to right with each as wide as
 * its file's duration over mMaxDuration, then the minimum mark. Durations come from file sizes at
 * every draw, so a file still growing widens its block. While a list is set, onDraw reposts itself
 * every REDRAW_MS to pick that growth up.
 */
package com.ng.custom.view.tape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.List;

import smc.ng.fristvideo.a.R;

/**
 * The recording bar: one part per recorded PCM file (16-bit mono 44.1 kHz), scaled to the maximum
 * duration, with a mark at the minimum duration. Armed for deletion, the last part turns red. It
 * follows the shared file list by itself while shown.
 */
public class TapeProgress extends View {
    /** Bytes of 16-bit mono 44.1 kHz PCM per millisecond. */
    private static final float BYTES_PER_MS = 44100 * 2 / 1000f;
    private static final long REDRAW_MS = 100;

    private List<?> mFiles;
    /**
     * mMaxDuration starts at 1 and setMaxDuration keeps it at least 1, so the divisions in onDraw
     * never divide by 0.
     */
    private int mMinDuration, mMaxDuration = 1;
    private boolean mDelete;
    private final Paint mPaint = new Paint();

    public TapeProgress(Context context) {
        this(context, null);
    }

    public TapeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The recorder's own list of PCM files (File or path), read at every redraw. */
    public void setPCMFiles(List<?> files) {
        mFiles = files;
        invalidate();
    }

    public void setMinDuration(int ms) {
        mMinDuration = ms;
        invalidate();
    }

    public void setMaxDuration(int ms) {
        mMaxDuration = Math.max(1, ms);
        invalidate();
    }

    public boolean isDelete() {
        return mDelete;
    }

    public void setDelete(boolean delete) {
        mDelete = delete;
        invalidate();
    }

    /** The duration of a PCM file in ms. */
    static float duration(Object file) {
        // Anything that is not a File is turned into a path with String.valueOf. A file that does
        // not exist has length 0, so its duration is 0 ms.
        File f = file instanceof File ? (File) file : new File(String.valueOf(file));
        return f.length() / BYTES_PER_MS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        mPaint.setColor(getResources().getColor(R.color.ql_tape_track));
        canvas.drawRect(0, 0, w, h, mPaint);
        float left = 0;
        int count = mFiles == null ? 0 : mFiles.size();
        for (int i = 0; i < count; i++) {
            // At width 600 px with a 60000 ms maximum, a file of 882000 bytes is 10000 ms, so 100
            // px. Blocks past the end are clamped to the width.
            float right = Math.min(w, left + duration(mFiles.get(i)) * w / mMaxDuration);
            // Only the last block takes the delete color, and only when deletion is armed.
            mPaint.setColor(getResources().getColor(mDelete && i == count - 1 ? R.color.ql_tape_delete : R.color.ql_tape_part));
            // A 2 px gap keeps the parts apart.
            canvas.drawRect(left, 0, Math.max(left, right - 2), h, mPaint);
            left = right;
        }
        mPaint.setColor(getResources().getColor(R.color.ql_tape_min_mark));
        // The mark sits at min over max of the width and is 3 px wide: min 3000 ms with max 60000
        // ms on 600 px puts it at 30 px.
        float mark = (float) mMinDuration * w / mMaxDuration;
        canvas.drawRect(mark, 0, mark + 3, h, mPaint);
        if (mFiles != null) {
            // The redraw loop runs only while a list is set; setting null stops it after the next
            // draw.
            postInvalidateDelayed(REDRAW_MS);
        }
    }
}
