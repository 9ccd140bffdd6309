/*
 * Drives the second control layout over a VideoPlayer: a top bar with a title and back button, and
 * a bottom bar with a seek bar, play button and time label, plus a volume or brightness overlay.
 * As in the other controller, a Handler turns SHOW_CONTROLS and HIDE_CONTROLS messages into slide
 * animations, and the animation listener sets visibility when each one ends. Here each message
 * starts a pair of animations, top and bottom together. One pair of flags, topBarShowing and
 * topBarHiding, covers both bars. SHOW is gated on the top bar's visibility and HIDE on the bottom
 * bar's. resetControls also brings the controls back into view.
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

public class PortraitControls {
    /**
     * Set when a pair of slides starts and cleared when either animation of the pair ends, so they
     * can clear before the other bar finishes.
     */
    private boolean topBarShowing;
    private boolean topBarHiding;
    private VideoPlayer player;
    private View rootView;
    private TextView seekTimeText;
    private View topBar;
    private TextView videoName;
    private View operationOverlay;
    private View fullWidthView;
    private ImageView operationBg;
    private ImageView operationPercent;
    private View bottomBar;
    private SeekBar seekBar;
    private ImageView playButton;
    private TextView timeText;
    private Animation slideInTopAnim;
    private Animation slideOutTopAnim;
    private Animation slideInBottomAnim;
    private Animation slideOutBottomAnim;

    /**
     * rootView must contain every id looked up below. seekTimeText is supplied by the caller so it
     * can be shared with other controllers.
     */
    public PortraitControls(VideoPlayer player, View rootView, TextView seekTimeText) {
        this.player = player;
        this.rootView = rootView;
        this.seekTimeText = seekTimeText;

        topBar = rootView.findViewById(R.id.top_bar);
        videoName = (TextView) rootView.findViewById(R.id.video_name);
        videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        operationOverlay = rootView.findViewById(R.id.operation_volume_brightness);
        fullWidthView = rootView.findViewById(R.id.operation_full);
        operationBg = (ImageView) rootView.findViewById(R.id.operation_bg);
        operationPercent = (ImageView) rootView.findViewById(R.id.operation_percent);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        seekBar = (SeekBar) rootView.findViewById(R.id.video_seekbar);
        seekBar.setOnSeekBarChangeListener(seekListener);

        // The back button calls the same full-screen toggle the gesture listener uses on double
        // tap.
        rootView.findViewById(R.id.btn_back).setOnClickListener(clickListener);
        playButton = (ImageView) rootView.findViewById(R.id.btn_play);
        playButton.setOnClickListener(clickListener);
        timeText = (TextView) rootView.findViewById(R.id.video_time);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        slideInTopAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_top);
        slideInTopAnim.setAnimationListener(animationListener);
        slideOutTopAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_out_top);
        slideOutTopAnim.setAnimationListener(animationListener);
        slideInBottomAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_bottom);
        slideInBottomAnim.setAnimationListener(animationListener);
        slideOutBottomAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_out_bottom);
        slideOutBottomAnim.setAnimationListener(animationListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_play:
                    // The 3 s hide only runs if playback is active when it fires, so a pause keeps
                    // both bars visible.
                    player.playOrPause(false);
                    hideControls(true);
                    break;
                case R.id.btn_back:
                    player.toggleFullScreen();
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This also runs for programmatic setProgress calls, so the label text follows
            // updateProgress while hidden.
            if (player.isPrepared()) {
                seekTimeText.setText(TimeUtils.formatTime((long)
                        (player.getDuration() * (progress / 1000.0))));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player.isPrepared()) {
                // Cancels any pending auto-hide so the bars stay up while the thumb is dragged.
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
                // Converts thousandths back to milliseconds, for example 500 of a 60000 ms video
                // seeks to 30000.
                player.seekTo((int) (player.getDuration() * (seekBar.getProgress() / 1000.0)));
                seekTimeText.setVisibility(View.GONE);
                player.setSeeking(false);
                hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 3000);
            }
        }
    };

    private static final int SHOW_CONTROLS = 1;
    private static final int HIDE_CONTROLS = 2;
    /**
     * Built with no Looper argument, it runs on the Looper of the constructing thread, which must
     * have one.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_CONTROLS:
                    // Only the top bar's visibility is checked, yet both bars are animated.
                    if (topBar.getVisibility() != View.VISIBLE) {
                        topBarShowing = true;
                        topBar.startAnimation(slideInTopAnim);
                        bottomBar.startAnimation(slideInBottomAnim);
                    }
                    break;
                case HIDE_CONTROLS:
                    // Requires a visible bottom bar and active playback, and skips the hide while
                    // a slide-in is still running.
                    if (bottomBar.getVisibility() == View.VISIBLE && player.isPlaying()) {
                        if (!topBarShowing) {
                            topBarHiding = true;
                            topBar.startAnimation(slideOutTopAnim);
                            bottomBar.startAnimation(slideOutBottomAnim);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Matches all four animations by identity. Both "in" animations clear topBarShowing and both
     * "out" animations clear topBarHiding.
     */
    private AnimationAdapter animationListener = new AnimationAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (slideInTopAnim == animation) {
                topBar.setVisibility(View.VISIBLE);
                topBarShowing = false;
            } else if (slideOutTopAnim == animation) {
                topBar.setVisibility(View.INVISIBLE);
                topBarHiding = false;
            } else if (slideInBottomAnim == animation) {
                bottomBar.setVisibility(View.VISIBLE);
                topBarShowing = false;
            } else if (slideOutBottomAnim == animation) {
                bottomBar.setVisibility(View.INVISIBLE);
                topBarHiding = false;
            }
        }
    };

    /**
     * A SHOW is queued only if the top bar is INVISIBLE. With autoHide false, the pending hide is
     * cancelled and none is rescheduled.
     */
    public void showControls(boolean autoHide) {
        hideHandler.removeMessages(HIDE_CONTROLS);
        if (View.INVISIBLE == topBar.getVisibility()) {
            hideHandler.sendEmptyMessage(SHOW_CONTROLS);
        }
        if (autoHide) {
            hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 3000);
        }
    }

    /**
     * The immediate path checks the root's visibility rather than a bar's, and the handler then
     * applies its own bottom-bar and playing checks.
     */
    public void hideControls(boolean autoHide) {
        hideHandler.removeMessages(HIDE_CONTROLS);
        if (autoHide) {
            hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 3000);
        } else {
            if (rootView.getVisibility() == View.VISIBLE) {
                hideHandler.sendEmptyMessage(HIDE_CONTROLS);
            }
        }
    }

    public boolean isBottomBarVisible() {
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    /**
     * percent is a delta on the getVolume scale, clamped to [0, getMaxVolume]. For example, volume
     * 10, max 15 and delta -12 clamps to 0, which draws an empty bar. The first call after
     * hideOperationOverlay reloads the volume and shows the overlay.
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

    public void adjustBrightness(Activity activity, float percent) {
        if (View.INVISIBLE == operationOverlay.getVisibility()) {
            // A window value of 0 or below, such as its negative default, is replaced by 0.5
            // before the delta is applied.
            player.setBrightness(activity.getWindow().getAttributes().screenBrightness);
            if (player.getBrightness() <= 0) {
                player.setBrightness(0.5f);
            }
            operationBg.setImageResource(R.drawable.video_brightness_bg);
            operationOverlay.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = player.getBrightness() + percent;
        // Clamped to [0.01, 1], and the floor keeps the stored value out of the reseed branch on
        // the next drag.
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        player.setBrightness(lp.screenBrightness);
        activity.getWindow().setAttributes(lp);

        ViewGroup.LayoutParams layoutParams = operationPercent.getLayoutParams();
        // Width equals full width times brightness, for example 0.75 of 400 px gives 300 px.
        layoutParams.width = (int) (fullWidthView.getLayoutParams().width * lp.screenBrightness);
        operationPercent.setLayoutParams(layoutParams);
    }

    /**
     * Zeroes the progress and text. If the bottom bar is hidden, the controls are shown with no
     * auto-hide. If a slide-out is still marked in progress, the root's animation is cleared and
     * another SHOW is queued.
     */
    public void resetControls() {
        timeText.setText("");
        seekBar.setProgress(0);
        if (!isBottomBarVisible()) {
            showControls(false);
        }
        if (topBarHiding) {
            rootView.clearAnimation();
            hideHandler.sendEmptyMessage(SHOW_CONTROLS);
        }
    }

    public void updateProgress() {
        // Uses floating-point division scaled to thousandths, for example 45000 of 90000 ms gives
        // 500. A zero duration yields NaN or Infinity, which the cast turns into 0 or
        // Integer.MAX_VALUE.
        seekBar.setProgress((int) (player.getCurrentPosition() * 1.0 / player.getDuration() * 1000));
        timeText.setText(TimeUtils.formatTime(player.getCurrentPosition())
                + "/" + TimeUtils.formatTime(player.getDuration()));
    }

    public void setTitle(String title) {
        videoName.setText(title);
    }

    /**
     * Covers the whole root layout, both bars included.
     */
    public int getVisibility() {
        return rootView.getVisibility();
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public ImageView getPlayButton() {
        return playButton;
    }
}
