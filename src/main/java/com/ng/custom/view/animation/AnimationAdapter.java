/*
 * Abstract though it has no abstract methods, so it is used by subclassing, for instance by an
 * anonymous class that overrides only onAnimationEnd.
 */
package com.ng.custom.view.animation;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener with empty bodies, so that a listener overrides only what it needs.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
