package com.ng.custom.view.gesture;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A container that leaves to its registered children every gesture that starts on them, so that a
 * banner or a horizontal list inside it keeps its own swipes.
 */
public interface GestureView {
    void addGesturesView(View view);

    void removeGesturesView(View view);

    /**
     * True when the event lies on one of the views as they are shown on the screen.
     */
    static boolean isOnGesturesView(List<View> views, MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : views) {
            if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
