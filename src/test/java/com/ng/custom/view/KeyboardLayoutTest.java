/*
 * Checks that KeyboardLayout infers the keyboard opening and closing from changes in its height
 * between layout passes, and reports each change to its listener as a state code.
 */
package com.ng.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutTest {
    /**
     * Measures and lays out the view at 480 wide with exactly h high, imitating the window
     * shrinking or growing as the keyboard opens or closes.
     */
    private static void size(View v, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, h);
    }

    @Test
    public void tellsWhenTheKeyboardOpensAndCloses() {
        KeyboardLayout layout = new KeyboardLayout(RuntimeEnvironment.getApplication());
        final List<Integer> states = new ArrayList<Integer>();
        layout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                states.add(state);
            }
        });
        size(layout, 800);
        // A 20 px drop from 800 to 780 does not count as the keyboard opening, but the later drop
        // to 450 does.
        size(layout, 780);
        assertFalse(layout.isKeyboardShown());
        size(layout, 450);
        assertTrue(layout.isKeyboardShown());
        size(layout, 800);
        assertFalse(layout.isKeyboardShown());
        // Only the two real changes are reported: -3 when the keyboard opens and -2 when it
        // closes. The first layout and the small 20 px change report nothing.
        assertEquals("[-3, -2]", states.toString());
    }
}
