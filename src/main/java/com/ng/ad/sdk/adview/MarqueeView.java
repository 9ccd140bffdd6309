/*
 * Scrolls one line of light grey text sideways by placing two copies in the same relative layout
 * and animating them together. setText gives both copies the same string. startScroll moves the
 * first copy from its place one parent width to the left while the second comes in from one parent
 * width to the right, so the text looks continuous. Scroll bars are hidden because the motion
 * comes from the animations, not from scrolling.
 */
package com.ng.ad.sdk.adview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class MarqueeView extends HorizontalScrollView {

	private TextView firstText;
	private TextView secondText;
	/**
	 * Length in milliseconds of one pass of each animation.
	 */
	private int duration = 8000;

	public MarqueeView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setHorizontalScrollBarEnabled(false);
		RelativeLayout layout = new RelativeLayout(getContext());

		firstText = new TextView(getContext());
		firstText.setTextColor(Color.LTGRAY);
		firstText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		firstText.setSingleLine(true);
		firstText.setGravity(Gravity.TOP);

		RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		textParams1.addRule(RelativeLayout.CENTER_VERTICAL);

		layout.addView(firstText, textParams1);

		secondText = new TextView(getContext());
		secondText.setTextColor(Color.LTGRAY);
		secondText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		secondText.setSingleLine(true);
		secondText.setGravity(Gravity.TOP);

		RelativeLayout.LayoutParams textParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		textParams2.addRule(RelativeLayout.CENTER_VERTICAL);

		layout.addView(secondText, textParams2);

		addView(layout);
	}

	// The first text slides out to the left while the second slides in from the right
	public void startScroll() {
		// Deltas are fractions of the parent's width: 0.0 to -1.0 moves the text one full parent
		// width to the left, and Y stays fixed.
		TranslateAnimation leftAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F);
		leftAnim.setDuration(duration);
		leftAnim.setFillBefore(true);
		// Fill before and after hold each copy at its start position during the delay and at its
		// end position after the last pass.
		leftAnim.setFillAfter(true);
		// 30 repeats after the first run give 31 passes of 8000 ms each; the first pass begins 10
		// seconds after startScroll because of the offset set below.
		leftAnim.setRepeatCount(30);
		leftAnim.setStartOffset(10000L);
		firstText.startAnimation(leftAnim);

		// Mirror of the left animation: the second copy starts one parent width to the right and
		// ends in place, filling the gap the first copy leaves.
		TranslateAnimation rightAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		rightAnim.setDuration(duration);
		rightAnim.setFillBefore(true);
		rightAnim.setFillAfter(true);
		rightAnim.setRepeatCount(30);
		rightAnim.setStartOffset(10000L);
		secondText.startAnimation(rightAnim);
	}

	/**
	 * Both copies need the same text for the hand-over between them to look seamless.
	 */
	public void setText(String text) {
		firstText.setText(text);
		secondText.setText(text);
	}
}
