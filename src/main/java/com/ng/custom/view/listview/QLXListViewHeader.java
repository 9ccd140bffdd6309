/*
 * The refresh header of QLXListView: a vertical layout whose one child, mContainer, holds a
 * spinner and a hint text, and whose visible height is that child's layout height. The list calls
 * pull() while the finger drags, setVisibleHeight() to set a height at once, animateTo() to
 * settle, and setState() to switch the spinner and hint. pull() moves the state between normal and
 * ready by comparing the height with getContentHeight(), and leaves the refreshing state alone.
 * Every change of height cancels a running animation first, so the latest call wins.
 */
package com.ng.custom.view.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull-to-refresh header: its visible height follows the pull, its hint tells whether letting
 * go refreshes, and a spinner shows while refreshing.
 */
public class QLXListViewHeader extends LinearLayout {
    /**
     * STATE_NORMAL: releasing now closes the header.
     */
    public static final int STATE_NORMAL = 0;
    /**
     * STATE_READY: releasing now refreshes.
     */
    public static final int STATE_READY = 1;
    /**
     * STATE_REFRESHING: the spinner shows and pulls leave the state as it is.
     */
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout mContainer;
    private final ProgressBar mProgressBar;
    private final TextView mHintView;
    private int mState;
    private ValueAnimator mAnimator;

    public QLXListViewHeader(Context context) {
        this(context, null);
    }

    public QLXListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mContainer.addView(mProgressBar);
        mHintView = new TextView(context);
        // The text sits a sixth of the content height, 10dp, to the right of the spinner.
        mHintView.setPadding(getContentHeight() / 6, 0, 0, 0);
        mContainer.addView(mHintView);
        // Zero height at first, so the header takes no room until it is pulled or refreshing
        // starts.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    /** The pull beyond which letting go refreshes, and the height kept while refreshing. */
    public int getContentHeight() {
        // 60dp in pixels: at a density of 2 this is 120.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        applyHeight(height);
    }

    private void applyHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Heights below 0 become 0, so pushing up hard only closes the header.
        lp.height = Math.max(0, height);
        mContainer.setLayoutParams(lp);
    }

    /** Moves the visible height to the given one in a short animation. */
    public void animateTo(int height) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current height, so an animation that was cancelled partway continues
        // smoothly.
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), height).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Calls applyHeight and not setVisibleHeight, which would cancel this same
                // animator.
                applyHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        mHintView.setText(state == STATE_REFRESHING ? "正在刷新..." : state == STATE_READY ? "松开刷新" : "下拉刷新");
    }

    /** Follows a pull by delta pixels while not refreshing. */
    public void pull(float delta) {
        // The delta may be negative, closing the header while the finger moves up.
        setVisibleHeight((int) (getVisibleHeight() + delta));
        if (mState != STATE_REFRESHING) {
            // With a content height of 120 px, a height of 121 or more is ready and 120 or less is
            // normal.
            setState(getVisibleHeight() > getContentHeight() ? STATE_READY : STATE_NORMAL);
        }
    }
}
