/*
 * Drives one control layout over a VideoPlayer: a bottom bar with a seek bar, a play button and a
 * time label, plus an overlay that shows the volume or brightness level while a drag changes it.
 * Show and hide requests travel through a Handler as SHOW_CONTROLS and HIDE_CONTROLS messages.
 * showControls and hideControls cancel any pending hide before queuing new messages, most with a
 * 3000 ms delay. The handler starts slide animations, and the shared animation listener sets the
 * bar's final visibility when each one ends. Seek-bar progress stands for thousandths of the
 * duration, both when reading the player and when seeking.
 */
package app.player.concise;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.TimeUtils;
import com.ng.custom.view.animation.AnimationAdapter;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;

public class LandscapeControls {
    private VideoPlayer player;
    private View rootView;
    private TextView seekTimeText;
    private SeekBar seekBar;
    private View bottomBar;
    private ImageView playButton;
    private TextView timeText;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private View operationOverlay;
    private ImageView operationBg;
    /**
     * Its layout width is the full-scale length that operationPercent's width is scaled against.
     */
    private View fullWidthView;
    private ImageView operationPercent;

    /**
     * rootView must contain every id looked up below. seekTimeText is passed in rather than found
     * here, so the caller can share one label with other controllers.
     */
    public LandscapeControls(VideoPlayer player, View rootView, TextView seekTimeText) {
        this.player = player;
        this.rootView = rootView;
        this.seekTimeText = seekTimeText;

        seekBar = (SeekBar) rootView.findViewById(R.id.video_seekbar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        playButton = (ImageView) rootView.findViewById(R.id.btn_play);
        playButton.setOnClickListener(clickListener);
        timeText = (TextView) rootView.findViewById(R.id.video_time);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
        rootView.findViewById(R.id.btn_full_screen).setOnClickListener(clickListener);
        slideInAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_bottom);
        // Both slide animations report to the same listener, which tells them apart by object
        // identity.
        slideInAnim.setAnimationListener(animationListener);
        slideOutAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_out_bottom);
        slideOutAnim.setAnimationListener(animationListener);

        operationOverlay = rootView.findViewById(R.id.operation_volume_brightness);
        fullWidthView = rootView.findViewById(R.id.operation_full);
        operationBg = (ImageView) rootView.findViewById(R.id.operation_bg);
        operationPercent = (ImageView) rootView.findViewById(R.id.operation_percent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_play:
                    // The hide is queued 3 s out, and the handler skips it unless the player is
                    // playing when it fires, so pausing leaves the bar on screen.
                    player.playOrPause(false);
                    hideControls(true);
                    break;
                case R.id.btn_full_screen:
                    player.toggleFullScreen();
                    break;
            }
        }
    };

    /**
     * Clears progress and time text only; the bar's visibility is left as it is.
     */
    public void resetControls() {
        timeText.setText("");
        seekBar.setProgress(0);
    }

    public void updateProgress() {
        // Multiplying by 1.0 forces floating-point division so short positions don't truncate to
        // 0. For example, position 30000 and duration 120000 give 0.25 * 1000 = 250. If the
        // duration is 0, the quotient is NaN or Infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        seekBar.setProgress((int) (player.getCurrentPosition() * 1.0 / player.getDuration() * 1000));
        timeText.setText(TimeUtils.formatTime(player.getCurrentPosition())
                + "/" + TimeUtils.formatTime(player.getDuration()));
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // SeekBar also calls this for programmatic setProgress from updateProgress, so the
            // label text is refreshed even while the label is hidden.
            if (player.isPrepared()) {
                seekTimeText.setText(TimeUtils.formatTime((long)
                        (player.getDuration() * (progress / 1000.0))));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player.isPrepared()) {
                // Cancels any pending auto-hide so the bar stays on screen during the drag.
                hideHandler.removeMessages(HIDE_CONTROLS);
                seekTimeText.setText(TimeUtils.formatTime(player.getCurrentPosition()));
                seekTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
                seekTimeText.setVisibility(View.VISIBLE);
                player.setSeeking(true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player.isPrepared()) {
                // Converts thousandths back to milliseconds, for example 250 of a 120000 ms video
                // gives 30000.
                player.seekTo((int) (player.getDuration() * (seekBar.getProgress() / 1000.0)));
                seekTimeText.setVisibility(View.GONE);
                player.setSeeking(false);
                // Restarts the 3 s auto-hide once the drag ends.
                hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 3000);
            }
        }
    };

    private static final int SHOW_CONTROLS = 1;
    private static final int HIDE_CONTROLS = 2;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction has to happen on a Looper thread such as the main thread.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_CONTROLS:
                    // Skips the slide-in when the bar is already visible, so the animation is not
                    // restarted.
                    if (bottomBar.getVisibility() != View.VISIBLE) {
                        bottomBarShowing = true;
                        bottomBar.startAnimation(slideInAnim);
                    }
                    break;
                case HIDE_CONTROLS:
                    // Hides only while playing. bottomBarShowing blocks a hide that arrives before
                    // a slide-in has finished.
                    if (bottomBar.getVisibility() == View.VISIBLE && player.isPlaying()) {
                        if (!bottomBarShowing) {
                            bottomBarHiding = true;
                            bottomBar.startAnimation(slideOutAnim);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Both flags are set when a slide starts and cleared in onAnimationEnd.
     */
    private boolean bottomBarShowing;
    protected boolean bottomBarHiding;

    private AnimationAdapter animationListener = new AnimationAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Any animation other than slideInAnim is treated as the slide-out.
            if (slideInAnim == animation) {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBarShowing = false;
            } else {
                bottomBar.setVisibility(View.INVISIBLE);
                bottomBarHiding = false;
            }
        }
    };

    /**
     * A SHOW is queued only when the bar is INVISIBLE, not when it is GONE. With autoHide false,
     * the pending hide is cancelled and none is scheduled, so the bar stays up.
     */
    public void showControls(boolean autoHide) {
        hideHandler.removeMessages(HIDE_CONTROLS);
        if (View.INVISIBLE == bottomBar.getVisibility()) {
            hideHandler.sendEmptyMessage(SHOW_CONTROLS);
        }
        if (autoHide) {
            hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 3000);
        }
    }

    /**
     * autoHide true pushes the hide to 3 s from now. false sends it at once if the bar is visible,
     * and the handler's playing check still applies in both cases.
     */
    public void hideControls(boolean autoHide) {
        hideHandler.removeMessages(HIDE_CONTROLS);
        if (autoHide) {
            hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 3000);
        } else {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                hideHandler.sendEmptyMessage(HIDE_CONTROLS);
            }
        }
    }

    /**
     * percent is a delta on the same scale as getVolume and getMaxVolume, and the sum is clamped
     * to [0, max]. The first call after hideOperationOverlay reloads the volume and shows the
     * overlay. For example, volume 5, max 15 and delta 2.4 give 7.4, and the bar is drawn at
     * 7.4/15 of full width.
     */
    public void adjustVolume(float percent) {
        if (View.INVISIBLE == operationOverlay.getVisibility()) {
            player.loadVolume();
            operationBg.setImageResource(R.drawable.video_volumn_bg);
            operationOverlay.setVisibility(View.VISIBLE);
        }
        float currentPercent = player.getVolume() + percent;
        if (currentPercent > player.getMaxVolume()) {
            currentPercent = player.getMaxVolume();
        } else if (currentPercent < 0) {
            currentPercent = 0;
        }
        player.setVolume(currentPercent);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = (int) (fullWidthView.getLayoutParams().width *
                currentPercent / player.getMaxVolume());
        operationPercent.setLayoutParams(lp);
    }

    public void hideOperationOverlay() {
        operationOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * The first call of a drag seeds the stored brightness from the window. A value of 0 or below,
     * such as the window's negative "no override" default, is replaced by the midpoint 0.5.
     */
    public void adjustBrightness(Activity activity, float percent) {
        if (View.INVISIBLE == operationOverlay.getVisibility()) {
            player.setBrightness(activity.getWindow().getAttributes().screenBrightness);
            if (player.getBrightness() <= 0) {
                player.setBrightness(0.5f);
            }
            operationBg.setImageResource(R.drawable.video_brightness_bg);
            operationOverlay.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = player.getBrightness() + percent;
        // The floor of 0.01 keeps the stored value above 0, so the next drag does not fall into
        // the reseed-to-0.5 branch.
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        player.setBrightness(lp.screenBrightness);
        activity.getWindow().setAttributes(lp);

        ViewGroup.LayoutParams layoutParams = operationPercent.getLayoutParams();
        // Brightness is already a 0.01 to 1 fraction, so 0.4 draws the bar at 40% of full width.
        layoutParams.width = (int) (fullWidthView.getLayoutParams().width * lp.screenBrightness);
        operationPercent.setLayoutParams(layoutParams);
    }

    /**
     * Starts the slide-out directly, skipping the handler and its playing check. If the bar is not
     * visible, no animation runs and bottomBarHiding stays set until a later slide-out ends.
     */
    public void startHideAnimation() {
        bottomBarHiding = true;
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.startAnimation(slideOutAnim);
        }
    }

    /**
     * Takes effect at once with no animation and leaves both flags untouched.
     */
    public void hideBottomBarNow() {
        bottomBar.setVisibility(View.INVISIBLE);
    }

    public boolean isBottomBarVisible() {
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    public ImageView getPlayButton() {
        return playButton;
    }

    /**
     * Reports and sets the whole root layout, not just the bottom bar.
     */
    public int getVisibility() {
        return rootView.getVisibility();
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public View getRootView() {
        return rootView;
    }
}
