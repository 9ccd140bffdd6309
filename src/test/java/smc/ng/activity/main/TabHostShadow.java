package smc.ng.activity.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under Robolectric: its built-in TabHost shadow keeps tabs in
 * a list and adds each tab's indicator to the host itself, over the content, instead of to the
 * TabWidget below it.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

    /** Likewise for the tab specs, whose built-in shadow keeps the indicator to itself. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
