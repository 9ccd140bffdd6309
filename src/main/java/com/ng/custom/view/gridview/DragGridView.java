/*
 * Adds drag-to-reorder to QLGridView. dispatchTouchEvent records the finger and arms a long press,
 * or in immediate mode waits for movement past the touch slop. startDrag snapshots the pressed
 * item and sets mDragPosition; from then on the grid intercepts events, and onTouchEvent asks the
 * OnSortChangeListener to move the item whenever the finger enters another non-fixed cell.
 * layoutChildren dims the target cell, dispatchDraw paints the snapshot, and up or cancel ends the
 * drag.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * A grid whose items are dragged to new places: a long press (or, when set immediately, a drag)
 * lifts an item, which then follows the finger and takes the place of each item it passes over.
 * Fixed positions never move.
 */
public class DragGridView extends QLGridView {
    public interface OnSortChangeListener {
        void notifyDataSetChanged(ListAdapter adapter);

        /** Moves the item at from to to, shifting the items between by one place. */
        void change(ListAdapter adapter, int from, int to);
    }

    public interface OnDragStatusChangeListener {
        /** Asked before a drag starts; true keeps the drag from starting. */
        boolean change(ListAdapter adapter, boolean start);
    }

    /**
     * Positions that can neither be lifted nor dropped onto; the array passed in is kept as it is.
     */
    private int[] mFixedPositions = new int[0];
    private boolean mImmediately;
    private OnSortChangeListener mSortListener;
    private OnDragStatusChangeListener mStatusListener;
    private final int mTouchSlop;
    /** The position of the item being dragged, or INVALID_POSITION. */
    private int mDragPosition = INVALID_POSITION;
    /**
     * Adapter position under the first touch, or INVALID_POSITION when the touch missed an item or
     * the drag was refused.
     */
    private int mDownPosition = INVALID_POSITION;
    /**
     * mX and mY hold the latest coordinates, set on every dispatched event before anything reads
     * them.
     */
    private float mDownX, mDownY, mX, mY;
    /**
     * Where the dragged child sat when lifted; the snapshot is drawn there plus the finger's
     * travel since the down event.
     */
    private int mDragLeft, mDragTop;
    private Bitmap mDragBitmap;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFixedPostions(int... positions) {
        mFixedPositions = positions;
    }

    public boolean isFixedPostions(int position) {
        for (int p : mFixedPositions) {
            if (p == position) {
                return true;
            }
        }
        return false;
    }

    public void setOnSortChangeListener(OnSortChangeListener listener) {
        mSortListener = listener;
    }

    public void setOnDragStatusChangeListener(OnDragStatusChangeListener listener) {
        mStatusListener = listener;
    }

    /** true: a drag starts as soon as the finger moves; false: after a long press. */
    public void setImmediately(boolean immediately) {
        mImmediately = immediately;
    }

    private void startDrag() {
        // The child index is the adapter position minus the first visible one; a child scrolled
        // out of view gives null.
        View child = getChildAt(mDownPosition - getFirstVisiblePosition());
        // The press that lifts the item, or that the listener keeps from lifting it, is no tap.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mX, mY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // A null child, or a true answer from the listener, clears mDownPosition, so no later move
        // can start a drag for this touch.
        if (child == null || (mStatusListener != null && mStatusListener.change(getAdapter(), true))) {
            mDownPosition = INVALID_POSITION;
            return;
        }
        mDragPosition = mDownPosition;
        mDragLeft = child.getLeft();
        mDragTop = child.getTop();
        // A zero-sized child gets no snapshot; the drag still runs, with only the dimmed cell
        // showing.
        if (child.getWidth() > 0 && child.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
            child.draw(new Canvas(mDragBitmap));
        }
        // Stops parent containers from taking the gesture once the item is lifted.
        getParent().requestDisallowInterceptTouchEvent(true);
        // requestLayout reruns layoutChildren, which dims the lifted cell.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, every event reaches this view's onTouchEvent instead of a child.
        return mDragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mX = ev.getX();
        mY = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mX;
            mDownY = mY;
            mDownPosition = pointToPosition((int) mX, (int) mY);
            // Misses and fixed items arm no long press; in immediate mode the start waits for
            // movement instead.
            if (mDownPosition != INVALID_POSITION && !isFixedPostions(mDownPosition) && !mImmediately) {
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Movement past the slop disarms the long press, so a scroll never lifts an item; in
            // immediate mode the same movement starts the drag.
            if (mDragPosition == INVALID_POSITION && Math.hypot(mX - mDownX, mY - mDownY) > mTouchSlop) {
                removeCallbacks(mLongPress);
                if (mImmediately && mDownPosition != INVALID_POSITION && !isFixedPostions(mDownPosition)) {
                    startDrag();
                }
            }
            break;
        default:
            // Every other action, including up and cancel, disarms the long press so it cannot
            // fire after the finger has gone.
            removeCallbacks(mLongPress);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            int to = pointToPosition((int) mX, (int) mY);
            // Each cell crossed moves the item one step: dragging from 2 over 3 to 4 calls
            // change(2, 3) and then change(3, 4). Without a sort listener, only the dimmed cell
            // moves.
            if (to != INVALID_POSITION && to != mDragPosition && !isFixedPostions(to)) {
                if (mSortListener != null) {
                    mSortListener.change(getAdapter(), mDragPosition, to);
                    mSortListener.notifyDataSetChanged(getAdapter());
                }
                mDragPosition = to;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragPosition = INVALID_POSITION;
            mDownPosition = INVALID_POSITION;
            // Clearing the bitmap ends the overlay; requestLayout lets layoutChildren restore full
            // alpha.
            mDragBitmap = null;
            requestLayout();
            invalidate();
            break;
        }
        return true;
    }

    /** Dims the cell the dragged item will land in. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            // Alpha is set on every child on each pass, so recycled views do not keep the dim once
            // the drag ends.
            getChildAt(i).setAlpha(getFirstVisiblePosition() + i == mDragPosition ? 0.3f : 1f);
        }
    }

    /** Draws the dragged item under the finger. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null && mDragPosition != INVALID_POSITION) {
            // A child lifted at (100, 200), with the finger moved 30 right and 10 up, is drawn at
            // (130, 190).
            canvas.drawBitmap(mDragBitmap, mDragLeft + mX - mDownX, mDragTop + mY - mDownY, null);
        }
    }
}
