/*
 * Infers keyboard state from this layout's height changes in onSizeChanged. It keeps the result
 * for isKeyboardShown and reports it to one listener as KEYBOARD_STATE_SHOW or
 * KEYBOARD_STATE_HIDE.
 */
package com.ng.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that tells when the soft keyboard opens or closes, from the change of its own
 * height (the window resizes for the keyboard).
 */
public class KeyboardLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private onKybdsChangeListener mListener;
    private boolean mShowKeyboard;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    public boolean isKeyboardShown() {
        return mShowKeyboard;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of less than a fifth of the height is no keyboard.
        if (oldh == 0 || Math.abs(h - oldh) < oldh / 5) {
            return;
        }
        // Shrinking means shown and growing means hidden; any large height change, whatever its
        // cause, is reported this way.
        mShowKeyboard = h < oldh;
        if (mListener != null) {
            mListener.onKeyBoardStateChange(mShowKeyboard ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
    }
}
