/*
 * Hands out a new AdAnimator on every call, so callers never share one.
 */
package com.ng.ad.anim;

/**
 * 生成广告视图切换动画。
 */
public class AdViewFactory {

	public AdAnimator createAnimator() {
		return new AdAnimator();
	}
}
