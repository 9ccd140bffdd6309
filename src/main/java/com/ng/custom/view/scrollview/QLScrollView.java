/*
 * A ScrollView subclass that adds nothing; its two constructors pass straight to ScrollView.
 */
package com.ng.custom.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The app's plain ScrollView.
 */
public class QLScrollView extends ScrollView {
    public QLScrollView(Context context) {
        super(context);
    }

    public QLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
