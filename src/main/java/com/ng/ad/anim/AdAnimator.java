/*
 * Replaces whatever parent holds with the view to, fading it in over durationMs, and then detaches
 * from from whatever still holds it.
 */
package com.ng.ad.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;

/**
 * 在parent中用新视图替换旧视图：parent中原有的视图（调用方交来的from可能已是新视图）移除，新视图淡入。
 */
public class AdAnimator {

	public void animate(ViewGroup parent, View from, View to, int durationMs) {
		if (to != null) {
			// to is detached from its current parent first, because addView refuses a child that
			// still has one.
			ViewParent old = to.getParent();
			if (old instanceof ViewGroup) {
				((ViewGroup) old).removeView(to);
			}
			AlphaAnimation in = new AlphaAnimation(0f, 1f);
			in.setDuration(durationMs);
			// Clears parent completely, so from is removed here too when parent held it.
			parent.removeAllViews();
			parent.addView(to);
			to.startAnimation(in);
		}
		// Skipped when from is to, which would otherwise take away the view just added.
		if (from != null && from != to) {
			ViewParent old = from.getParent();
			if (old instanceof ViewGroup) {
				((ViewGroup) old).removeView(from);
			}
		}
	}
}
