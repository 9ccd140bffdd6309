/*
 * Layout that hosts a video ad and forwards its work to a VideoAdController, while an
 * AdVideoController is told when the window is shown or hidden. Callers set the notifier, the
 * control buttons and an optional timeout, then call show. show clears the children, makes the
 * view visible and starts the controller. showVideoView adds a prepared container as a child. gone
 * hides the view and finishes the controller, and each measure pass sends the offered size on to
 * the controller.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ng.ad.impl.ControlBtnImpl;
import com.ng.ad.impl.IAdVideoNotifier;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;

/**
 * 
 * 广告视频控件
 *
 */
public class AdVideoView extends LinearLayout {
    public static final int FULL_SCREEN = 1; // 全屏模式
    public static final int LITTLE_SCREEN = 2; // 小窗模式
    private static final String TAG = "Ttgg";
    private IAdVideoNotifier adViewNotifier;

    private int type;

    private AdVideoController adSchedule;
    private VideoAdController mTtggVideoUtil;

    public AdVideoView(Context context) {
        super(context);
        init(context, null);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Both constructors go through here, and mTtggVideoUtil is never reassigned, so the
        // controller exists for the whole life of the view.
        this.adSchedule = new AdVideoController();
        this.mTtggVideoUtil = new VideoAdController(this);

    }

    private boolean isCanErase() {

        return ClientProfile.eraseAdSwitch ? AppDataStore.getScores(getContext()) >= ClientProfile.eraseAd : false;

    }

    public IAdVideoNotifier getAdViewListener() {
        return adViewNotifier;
    }

    public void gone() {
        // The call does nothing only when the view is already GONE and the controller reports
        // finished. In every other case it hides the view and finishes the controller, so a
        // repeated call never finishes it twice.
        if (getVisibility() == View.GONE && mTtggVideoUtil.finished) {

        } else {
            setVisibility(View.GONE);
            if (this.mTtggVideoUtil != null) {
                this.mTtggVideoUtil.finish();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The sizes come from the parent's specs rather than the measured result, so the
        // controller is told the space offered to the view.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (mTtggVideoUtil != null) {
            mTtggVideoUtil.onVideoSizeChanged(getContext(), widthSize, heightSize);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE marks the schedule visible, GONE and INVISIBLE mark it hidden, and any other
        // value is ignored.
        switch (visibility) {
            case View.VISIBLE: {
                adSchedule.markVisible();
                break;
            }
            case View.GONE:
            case View.INVISIBLE: {
                adSchedule.markHidden();
                break;
            }
        }
    }

    public void setAdViewListener(IAdVideoNotifier notifier) {
        // The notifier is kept for getAdViewListener and also handed to the controller.
        this.adViewNotifier = notifier;
        if (this.mTtggVideoUtil != null) {
            this.mTtggVideoUtil.setNotifier(notifier);
        }
    }

    public void setControlBtnImpl(ControlBtnImpl controlBtn) {
        if (mTtggVideoUtil != null) {
            mTtggVideoUtil.setControlBtn(controlBtn);
        }
    }

    public void setLittleBackBtnShow(boolean isVisible) {
        if (mTtggVideoUtil != null) {
            mTtggVideoUtil.setPlayBackVisible(isVisible);
        }
    }

    public void setTimeOutDestory(long timeOut) {
        // A timeout of 0 leaves auto cancel off. A positive value up to 3000 is raised to 3000, so
        // 1500 becomes 3000 and 5000 stays 5000. Negative values pass through unchanged, and any
        // nonzero value turns auto cancel on.
        if (timeOut != 0) {
            // 超时时间最少 3000 毫秒
            if (timeOut > 0 && timeOut <= 3000) {
                timeOut = 3000;
            }
            this.mTtggVideoUtil.setCountDownMillis(timeOut);
            this.mTtggVideoUtil.setAutoCancel(true);
        }

    }

    /**
     * 手动刷新并显示广告
     */
    public void show() {
        // Old children are removed first, so showing the ad again does not stack a second video
        // layout.
        this.removeAllViews();
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        if (mTtggVideoUtil != null) {
            mTtggVideoUtil.start(getContext());
        }

    }

    /**
     * 设置控制按钮的显示状态
     *
     * @param titleState
     */
    public void showControlBtn(int titleState) {

        if (mTtggVideoUtil != null) {
            mTtggVideoUtil.setDisplayState(titleState);
        }

    }

    /**
     * 显示视频布局
     *
     * @param viewContainer
     */
    protected void showVideoView(LinearLayout viewContainer) {
        // A null container is ignored.
        if (viewContainer != null) {
            this.addView(viewContainer);
        }
    }
}
