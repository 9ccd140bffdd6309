/*
 * Declares the registration of child views whose gestures a container must leave alone. It also
 * holds the hit test that GestureQLXListView, GestureScrollView and GestureViewPager run on
 * ACTION_DOWN.
 */
package com.ng.custom.view.gesture;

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
        int[] location = new int[2];
        for (View v : views) {
            v.getLocationOnScreen(location);
            // Raw screen coordinates are compared with each view's screen position, so scrolling
            // and nesting are taken into account; hidden views never match.
            float x = ev.getRawX() - location[0], y = ev.getRawY() - location[1];
            if (v.isShown() && x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight()) {
                return true;
            }
        }
        return false;
    }
}
