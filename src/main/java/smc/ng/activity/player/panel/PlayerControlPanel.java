/*
 * Drives the bottom control bar of the video player and its two popups, routing taps on play,
 * next, listen mode, clarity, volume and settings to the player and the activity's play data. The
 * seek bar listener previews and applies positions in one of three ways: a fraction of the
 * duration for ordinary videos, clock time within a rewind for live rewind mode, and an offset
 * back from server time for other live playback. Clarity and volume popups are built lazily, then
 * reused, and placed above the bottom bar using screen coordinates cached on first show. Slide
 * animations set the bar's visibility only when they end. The constructor needs the activity's
 * player and play data to be ready, since binding registers listeners on both.
 */
package smc.ng.activity.player.panel;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.ad.impl.IAdSpotNotifier;
import com.ng.ad.sdk.spot.AdSpotManager;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.TimeUtils;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.seekbar.VerticalSeekBar;

import java.util.Date;

import smc.ng.activity.player.PlayerOverlay;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.helper.ProgramSchedule;
import smc.ng.activity.player.helper.SeriesPanel;
import smc.ng.activity.player.helper.VideoPlayerState;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

/**
 * VideoPlayerActivity's main control panel
 *
 */
public class PlayerControlPanel {
    private VideoPlayerActivity activity;
    private smc.ng.player.VideoPlayer player;
    private PlayerOverlay overlay;
    //views
    private View bottomBar;
    private SeekBar videoSeekBar;
    private ImageView playButton;
    private ImageView nextButton;
    private TextView timeText;
    private ImageView listenSwitch;
    private TextView clarityButton;
    private PopupWindow clarityPopup;
    private LinearLayout clarityList;
    private PopupWindow volumePopup;
    private RelativeLayout volumeLayout;
    private VerticalSeekBar volumeSeekBar;
    private View settingPanel;
    private ImageView wifiAutoSwitch;
    private ImageView noWifiRemindSwitch;
    private TextView barrageCountText;
    private TextView barrageSpeedText;
    private TextView barrageAlphaText;

    /**
     * Shared by every bottom bar button and by both switches in the settings panel. The action is
     * chosen by the clicked view's id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_play: //Play/Pause
                    // The paused state is read after the toggle, so the spot ad appears only when
                    // this click left the player paused.
                    player.playOrPause(false);
                    overlay.scheduleAutoHide(true);
                    if (player.isPaused()) {
                        // Of the ad callbacks, only a failure does anything: it shows the returned
                        // message as a toast.
                        AdSpotManager.showSpotAd(activity, new IAdSpotNotifier() {

                            @Override
                            public void onShowAdCb() {
                            }

                            @Override
                            public void onFailedAdCb(String info) {
                                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onDestoryAdCb() {
                            }

                            @Override
                            public void onCloseAdCb() {
                            }
                        });
                    }
                    break;

                case R.id.btn_listen_switch: //Switch between video and audio listen mode
                    player.toggleListenMode();
                    break;

                case R.id.btn_next:
                    //Switch to play next video
                    switch (activity.getPlayData().getVideoType()) {
                        // Next only acts for types 3 and 115, the same types for which
                        // updateNextButtons makes the button visible.
                        case 3:
                        case 115:
                            activity.getPlayData().getEpisodeHelper().playNext();
                            break;
                        default:
                            //Do nothing
                            break;
                    }
                    break;

                case R.id.btn_clarity: //Clarity options or Direct/Rewind switch
                    // The label "看直播" comes from the position listener registered in bindViews,
                    // which shows it when the selected clarity is named "回看". A click then returns
                    // to live. An empty label opens nothing.
                    if ("看直播".equals(clarityButton.getText().toString())) {
                        activity.getPlayData().getLiveHelper().switchToLive();
                    } else if (!clarityButton.getText().toString().isEmpty()) {
                        overlay.showControls(false);
                        showClarityMenu();
                    }
                    break;

                case R.id.btn_volume:
                    overlay.showControls(false);
                    showVolumePopup();
                    break;

                case R.id.btn_setting:
                    // The setting button is disabled before the panel is shown, so repeated taps
                    // cannot open it again.
                    v.setEnabled(false);
                    overlay.showPanel(settingPanel, v, new PlayerOverlay.PanelStateListener() {
                        @Override
                        public void onPanelStateChanged(boolean isVisible) {
                            //The switches are disabled while the panel is visible
                            wifiAutoSwitch.setEnabled(!isVisible);
                            noWifiRemindSwitch.setEnabled(!isVisible);
                        }
                    });
                    break;

                case R.id.btn_wifi_auto_switch:
                    // Each switch reads the current setting, then flips the setting and its icon
                    // together, so the icon keeps matching the stored value.
                    if (player.getSettings().isWifiAutoPlay()) {
                        wifiAutoSwitch.setImageResource(R.drawable.btn_switch_default);
                        player.getSettings().setWifiAutoPlay(false);
                    } else {
                        wifiAutoSwitch.setImageResource(R.drawable.btn_switch_press);
                        player.getSettings().setWifiAutoPlay(true);
                    }
                    break;

                case R.id.btn_nowifi_remind_switch:
                    if (player.getSettings().isNoWifiPlayRemind()) {
                        noWifiRemindSwitch.setImageResource(R.drawable.btn_switch_default);
                        player.getSettings().setNoWifiPlayRemind(false);
                    } else {
                        noWifiRemindSwitch.setImageResource(R.drawable.btn_switch_press);
                        player.getSettings().setNoWifiPlayRemind(true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    //Item list of ClarityMenu

    private View.OnClickListener clarityItemClickListener = new View.OnClickListener() {
        // Handles a tap on a clarity popup row. The tag is the adapter index that showClarityMenu
        // stored with setTag, so parsing its string form recovers that index.
        @Override
        public void onClick(View v) {
            clarityPopup.dismiss();
            smc.ng.activity.player.helper.ClarityAdapter adapter = activity.getPlayData()
                    .getAdapterData();
            //Get select and play corresponding clarity video
            adapter.setSelectPosition(Integer.parseInt(v.getTag().toString()));
            // Playback switches to the new URL before the rows are refilled, reading the selection
            // back from the adapter after setSelectPosition().
            activity.playUrl(adapter.getVideoInfo(adapter.getSelectPosition()).get("url"));
            //Refill the items with every clarity except the selected one
            int count = adapter.getVideoCount();
            // The popup holds one row fewer than the clarity count, and the selected index is
            // skipped. Example: with three clarities and index 1 chosen, rows 0 and 1 get indexes
            // 0 and 2, and their tags are updated to match.
            for (int i = 0, childIndex = 0; i < count; i++) {
                if (i != adapter.getSelectPosition()) {
                    TextView item = (TextView) clarityList.getChildAt(childIndex);
                    item.setText(adapter.getVideoInfo(i).get("name"));
                    item.setTag(i);
                    childIndex++;
                }
            }
        }
    };

    //Animation listeners
    private AnimationAdapter animationListener = new AnimationAdapter() {
        // The bar is made visible or invisible only when an animation ends, so it stays visible
        // for the whole slide out. INVISIBLE keeps its space in the layout, and
        // getBottomBarVisibility reports the state as it stands after the last finished slide.
        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == slideInAnimation) {
                bottomBar.setVisibility(View.VISIBLE);
            } else if (animation == slideOutAnimation) {
                bottomBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The listener tells the two animations apart by reference, so each must be loaded once and
     * reused, as initAnimations does.
     */
    private Animation slideInAnimation, slideOutAnimation;

    /**
     * Fields are assigned before bindViews because setupSettingPanel reads player settings and the
     * listeners call through activity and overlay.
     */
    public PlayerControlPanel(VideoPlayerActivity parent, PlayerOverlay parentPanel, View layout) {
        activity = parent;
        overlay = parentPanel;
        player = parent.getPlayer();
        bindViews(layout);
    }

    /**
     * Clearing clarityPopup makes the next showClarityMenu rebuild its rows from the new play
     * data. Types 2 and 112 show the listen switch with no next button, and types 3 and 115 show
     * next while keeping the listen switch's space. Any other type hides both.
     */
    public void updateNextButtons(VideoPlayerState playData) {
        clarityPopup = null;
        switch (playData.getVideoType()) {
            case 2:
            case 112:
                nextButton.setVisibility(View.GONE);
                listenSwitch.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 115:
                nextButton.setVisibility(View.VISIBLE);
                listenSwitch.setVisibility(View.INVISIBLE);
                break;
            default:
                nextButton.setVisibility(View.GONE);
                listenSwitch.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // Find or bind views to fields and functions
    private void bindViews(View layout) {
        //Bottom bar
        bottomBar = layout.findViewById(R.id.bottom_bar);
        // progressListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here. The same holds for barrageSettingListener
        // and animationListener.
        videoSeekBar = (SeekBar) layout.findViewById(R.id.video_seekbar);
        videoSeekBar.setOnSeekBarChangeListener(progressListener);
        playButton = (ImageView) layout.findViewById(R.id.btn_play);
        playButton.setOnClickListener(buttonClickListener);
        nextButton = (ImageView) layout.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(buttonClickListener);
        //Tune button view based on series information
        activity.getPlayData().getEpisodeHelper().setListener(new SeriesPanel.SeriesNavListener() {
            @Override
            public void onNavigationChanged(boolean prevExists, boolean nextExists) {
                if (nextExists) {
                    if (!nextButton.isEnabled()) {
                        nextButton.setEnabled(true);
                        nextButton.setImageResource(R.drawable.selector_video_player_next);
                    }
                } else {
                    if (nextButton.isEnabled()) {
                        nextButton.setEnabled(false);
                        nextButton.setImageResource(R.drawable.btn_video_player_cannot_next);
                    }
                }
            }
        });
        timeText = (TextView) layout.findViewById(R.id.video_time);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        listenSwitch = (ImageView) layout.findViewById(R.id.btn_listen_switch);
        listenSwitch.setOnClickListener(buttonClickListener);
        clarityButton = (TextView) layout.findViewById(R.id.btn_clarity);
        clarityButton.setOnClickListener(buttonClickListener);
        clarityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        // Padding and right margin are raw pixel values, not dp.
        clarityButton.setPadding(20, 0, 20, 0);
        ((LinearLayout.LayoutParams) clarityButton.getLayoutParams()).rightMargin = 20;
        //Show the selected clarity, or the switch back to live while rewinding
        activity.getPlayData().getAdapterData().addPositionListener(new ResultCallback<Integer, Integer>() {
            @Override
            public void onResult(Integer previous, Integer selected) {
                String clarityText = activity.getPlayData().getAdapterData()
                        .getVideoInfo(selected).get("name");
                // Swaps the "回看" name for the "看直播" label, and buttonClickListener checks for that
                // label to switch back to live.
                clarityButton.setText("回看".equals(clarityText) ? "看直播" : clarityText);
            }
        });
        layout.findViewById(R.id.btn_volume).setOnClickListener(buttonClickListener);
        layout.findViewById(R.id.btn_setting).setOnClickListener(buttonClickListener);
        //Inflate and bind views of the setting panel
        setupSettingPanel();
        //Init animations
        initAnimations();
    }

    //Seekbar progress change listener
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        // Millisecond timestamp worked out in onProgressChanged for non-rewind type 4 playback,
        // then read again by onStopTrackingTouch to start playback at that moment.
        private long seekTime;

        // Does nothing until the player is prepared. For type 4 the preview starts from the
        // current time label cut to at most eight characters. setSeeking(true) is what lets
        // onProgressChanged update the preview.
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player.isPrepared()) {
                overlay.showControls(false);
                if (activity.getPlayData().getVideoType() != 4) {
                    overlay.setTimeText(TimeUtils.formatTime(player
                            .getCurrentPosition()));
                } else {
                    CharSequence currentTime = timeText.getText();
                    overlay.setTimeText(currentTime.length() >= 8
                            ? currentTime.subSequence(0, 8).toString()
                            : currentTime.toString());
                }
                player.setSeeking(true);
            }
        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (player.isPrepared()) {
                if (activity.getPlayData().getVideoType() != 4) {
                    // Progress is read as thousandths of the duration. Example: duration 600000
                    // with progress 250 gives 150000, which is formatted for the preview.
                    int timeSecond = (int) (player.getDuration() * (progress / 1000.0));
                    if (player.isSeeking()) {
                        overlay.setTimeText(TimeUtils.formatTime(timeSecond));
                    }
                } else {
                    if (ProgramSchedule.PlayMode.rewind == activity.getPlayData().getLiveHelper().getPlayMode()) {
                        // In rewind mode, progress counts seconds from the start offset and the
                        // sum is shown as hours, minutes and seconds. Example: offset 86000 plus
                        // progress 1000 gives 87000, which wraps to 600 and shows "00:10:00". A
                        // sum of exactly 86400 does not wrap and shows "24:00:00".
                        long startTime = progress
                                + activity.getPlayData().getLiveHelper().getStartOffsetSeconds();
                        //Wrap past midnight
                        if (startTime > 86400) {
                            startTime -= 86400;
                        }
                        if (player.isSeeking()) {
                            overlay.setTimeText(String.format("%02d", startTime / 3600)
                                    + ":"
                                    + String.format("%02d", startTime % 3600 / 60)
                                    + ":"
                                    + String.format("%02d", startTime % 60));
                        }
                    } else {
                        // The seek bar's max is the span in seconds back from current server time,
                        // and the right end is now. Example: max 3600 and progress 3000 gives a
                        // time 600 seconds before the server time, in milliseconds.
                        seekTime = ApiHelper.currentServerTime() - videoSeekBar.getMax() * 1000 + progress * 1000;
                        if (player.isSeeking()) {
                            overlay.setTimeText(ApiHelper.timeFormat.format(new Date(seekTime)));
                        }
                    }
                }
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player.isPrepared()) {
                if (activity.getPlayData().getVideoType() != 4) {
                    int newTime = (int) (player.getDuration() * (seekBar.getProgress() / 1000.0));
                    player.seekTo(newTime);
                } else {
                    if (ProgramSchedule.PlayMode.rewind == activity.getPlayData().getLiveHelper().getPlayMode()) {
                        // Dropping the thumb at the right end returns to live instead of seeking.
                        // In both live branches, any other position is recorded as elapsed seconds
                        // first.
                        if (seekBar.getProgress() == seekBar.getMax()) {
                            activity.getPlayData().getLiveHelper().switchToLive();
                        } else {
                            activity.getPlayData().getLiveHelper().setElapsedSeconds(seekBar.getProgress());
                            activity.getPlayData().getLiveHelper().seekToElapsed();
                        }
                    } else {
                        if (seekBar.getProgress() == seekBar.getMax()) {
                            activity.getPlayData().getLiveHelper().switchToLive();
                        } else {
                            activity.getPlayData().getLiveHelper().setElapsedSeconds(seekBar.getProgress());
                            // Relies on seekTime from the last onProgressChanged call. A drag that
                            // never fired a progress change would reuse the previous value.
                            activity.getPlayData().getLiveHelper().play(new Date(seekTime), null, true);
                        }
                    }
                }
                // Clears the preview text, ends seeking so later progress updates stop writing the
                // preview, and restarts the auto hide timer.
                overlay.setTimeText(null);
                player.setSeeking(false);
                overlay.scheduleAutoHide(true);
            }
        }
    };

    private void setupSettingPanel() {
        // Inflated with no parent and given MATCH_PARENT params, because overlay.showPanel
        // attaches it later. Margins and padding below are raw pixel values.
        settingPanel = View.inflate(activity, R.layout.video_player_landscape_setting_panel, null);
        settingPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        settingPanel.setPadding(30, 30, 30, 30);
        TextView tv = (TextView) settingPanel.findViewById(R.id.player_setting_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        tv.setText("播放设置");
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lp.bottomMargin = 30;

        tv = (TextView) settingPanel.findViewById(R.id.barrage_setting_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        tv.setText("弹幕设置");
        lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lp.topMargin = 30;
        //Bind buttons and switches
        tv = (TextView) settingPanel.findViewById(R.id.btn_wifi_auto_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        tv.setText("WIFI环境自动播放");
        wifiAutoSwitch = (ImageView) settingPanel.findViewById(R.id.btn_wifi_auto_switch);
        // Each switch icon starts from the stored setting. The click handlers later keep the icon
        // and the setting in step.
        wifiAutoSwitch.setImageResource(player.getSettings().isWifiAutoPlay() ? R.drawable.btn_switch_press : R.drawable.btn_switch_default);
        wifiAutoSwitch.setOnClickListener(buttonClickListener);

        View v2 = settingPanel.findViewById(R.id.nowifi_remind_panel);
        lp = (LinearLayout.LayoutParams) v2.getLayoutParams();
        lp.setMargins(0, 30, 0, 30);

        tv = (TextView) settingPanel.findViewById(R.id.btn_nowifi_remind_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        tv.setText("移动网络播放提醒");
        noWifiRemindSwitch = (ImageView) settingPanel.findViewById(R.id.btn_nowifi_remind_switch);
        noWifiRemindSwitch.setImageResource(player.getSettings().isNoWifiPlayRemind() ? R.drawable.btn_switch_press : R.drawable.btn_switch_default);
        noWifiRemindSwitch.setOnClickListener(buttonClickListener);
        //Bind danmu controllers
        barrageCountText = (TextView) settingPanel.findViewById(R.id.barrage_count_text);
        barrageCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        // The labels start at 0 and change only when a barrage seek bar moves.
        barrageCountText.setText("同屏最大弹幕数：" + "0" + "条");
        barrageSpeedText = (TextView) settingPanel.findViewById(R.id.barrage_speed_text);
        barrageSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        barrageSpeedText.setText("弹幕速度：" + "0" + "秒");
        barrageAlphaText = (TextView) settingPanel.findViewById(R.id.barrage_alpha_text);
        barrageAlphaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        barrageAlphaText.setText("弹幕透明度：" + "0" + "%");
        // All three barrage bars share one listener, which tells them apart by view id.
        SeekBar barrageBar = (SeekBar) settingPanel.findViewById(R.id.barrage_count);
        barrageBar.setOnSeekBarChangeListener(barrageSettingListener);
        barrageBar = (SeekBar) settingPanel.findViewById(R.id.barrage_speed);
        barrageBar.setOnSeekBarChangeListener(barrageSettingListener);
        barrageBar = (SeekBar) settingPanel.findViewById(R.id.barrage_alpha);
        barrageBar.setOnSeekBarChangeListener(barrageSettingListener);
    }

    private void initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        slideInAnimation.setAnimationListener(animationListener);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
        slideOutAnimation.setAnimationListener(animationListener);
    }

    private SeekBar.OnSeekBarChangeListener barrageSettingListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Speed and alpha append a literal "0" after the progress, so progress 5 shows as 50.
            // The count shows the raw progress, and an unknown id changes nothing.
            switch (seekBar.getId()) {
                case R.id.barrage_count:
                    barrageCountText.setText("同屏最大弹幕数：" + progress + "条");
                    break;
                case R.id.barrage_speed:
                    barrageSpeedText.setText("弹幕速度：" + progress + "0秒");
                    break;
                case R.id.barrage_alpha:
                    barrageAlphaText.setText("弹幕透明度：" + progress + "0%");
                    break;
            }
        }
    };

    //Display and setup the clarity menu when needed
    private void showClarityMenu() {
        // Does nothing when the adapter is null or empty. The popup and its rows are built once
        // and reused until updateNextButtons clears clarityPopup.
        smc.ng.activity.player.helper.ClarityAdapter clarityAdapter = activity.getPlayData().getAdapterData();
        if (clarityAdapter != null && !clarityAdapter.isEmpty()) {
            if (clarityPopup == null) {
                //Text size is scaled to the screen, item size follows the clarity button
                clarityList = new LinearLayout(activity);
                clarityList.setOrientation(LinearLayout.VERTICAL);
                float clarityTextSize = ApiHelper
                        .toScaledSize(activity, 0.045f);
                int itemWidth = clarityButton.getWidth();
                // Row height is two-thirds of the clarity button's width, which is read when the
                // popup is first built. Example: width 120 gives height 80.
                int itemHeight = (int) (itemWidth * 0.667);
                //Insert TextViews
                int count = clarityAdapter.getVideoCount();
                for (int i = 0; i < count; i++) {
                    // The current clarity is left out, so the list offers only the others. Each
                    // row's tag keeps its real adapter index for clarityItemClickListener.
                    if (i != clarityAdapter.getSelectPosition()) {
                        TextView item = new TextView(activity);
                        item.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
                                itemHeight));
                        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, clarityTextSize);
                        item.setTextColor(0xffffffff);
                        item.setGravity(Gravity.CENTER);
                        item.setText(clarityAdapter.getVideoInfo(i).get("name"));
                        item.setTag(i);
                        item.setOnClickListener(clarityItemClickListener);
                        clarityList.addView(item);
                    }
                }
                //Setup content and window
                clarityPopup = new PopupWindow(clarityList, itemWidth,
                        itemHeight * (count - 1) + 10, true);
                clarityPopup.setBackgroundDrawable(activity.getResources()
                        .getDrawable(R.drawable.img_video_player_clarity_window));
                clarityPopup.setOutsideTouchable(true);
                clarityPopup
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Dismissing restarts auto hide only while playing, so a paused
                                // player keeps its controls on screen.
                                if (player.isPlaying()) {
                                    overlay.scheduleAutoHide(true);
                                }
                            }
                        });
                // Screen positions are measured once and cached while still zero. popupY is the
                // bottom bar's top and is shared with the volume popup, so whichever opens first
                // measures it.
                if (clarityPopupX == 0) {
                    int[] location = new int[2];
                    clarityButton.getLocationOnScreen(location);
                    clarityPopupX = location[0];
                    if (popupY == 0) {
                        bottomBar.getLocationOnScreen(location);
                        popupY = location[1];
                    }
                }
            }
            //Show the popup right above the bottom bar
            clarityPopup.update();
            // Subtracting the popup height from the bar's top puts the popup's bottom edge on the
            // top of the bottom bar. update() runs first so the current size is applied.
            clarityPopup.showAtLocation(clarityButton, Gravity.NO_GRAVITY,
                    clarityPopupX, popupY - clarityPopup.getHeight());
        }
    }

    // Screen positions of the popups
    private int clarityPopupX, volumePopupX, popupY;

    /**
     * Built on first use and never cleared, unlike the clarity popup. Only the seek bar position
     * is refreshed on each later show.
     */
    private void showVolumePopup() {
        if (volumePopup == null) {
            // Popup height is a third of the screen height
            int length = (activity.getResources().getDisplayMetrics().heightPixels / 3);
            // width is a third of the height
            int height = length;
            // Example: a screen 1080 pixels high gives a popup 360 high and 120 wide, and the seek
            // bar inside is 310 high.
            length /= 3;
            volumeLayout = new RelativeLayout(activity);
            // Set layout params
            volumeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Set up the SeekBar in middle
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height - 50);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            volumeSeekBar = new VerticalSeekBar(activity);
            volumeSeekBar.setLayoutParams(lp);
            volumeSeekBar.setProgressDrawable(activity.getResources().getDrawable(
                    R.drawable.video_player_volume_seekbar));
            volumeSeekBar.setThumb(activity.getResources().getDrawable(
                    R.drawable.progress_thumb_other));
            volumeSeekBar.setThumbOffset(0);
            // The seek bar's range matches the player's volume range, so progress goes straight to
            // setVolume with no scaling.
            volumeSeekBar.setMax(player.getMaxVolume());
            volumeSeekBar
                    .setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                        }

                        public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                        }

                        public void onProgressChanged(VerticalSeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // Reads progress from the field rather than the callback argument.
                            // Both refer to the same seek bar.
                            player.setVolume((float) volumeSeekBar
                                    .getProgress());
                        }
                    });
            volumeLayout.addView(volumeSeekBar);
            // Generate popup window
            volumePopup = new PopupWindow(volumeLayout, length, height, true);
            volumePopup.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.drawable.img_video_player_clarity_window));
            volumePopup.setOutsideTouchable(true);
            volumePopup
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            if (player.isPlaying()) {
                                overlay.scheduleAutoHide(true);
                            }
                        }
                    });
            if (volumePopupX == 0) {
                int[] location = new int[2];
                // The volume button is looked up inside bottomBar, so it must belong to the bottom
                // bar's layout.
                bottomBar.findViewById(R.id.btn_volume).getLocationOnScreen(location);
                volumePopupX = location[0];
                if (popupY == 0) {
                    bottomBar.getLocationOnScreen(location);
                    popupY = location[1];
                }
            }
        }
        // Apply common config
        volumeSeekBar.setProgress((int) player.getVolume());
        volumePopup.update();
        volumePopup.showAtLocation(bottomBar, Gravity.NO_GRAVITY, volumePopupX,
                popupY - volumePopup.getHeight());
    }

    //Toolbar slide in animations
    public void slideBottomBar(boolean hide) {
        // Only starts the animation. The bar's visibility changes in animationListener when the
        // animation ends.
        if (hide) {
            bottomBar.startAnimation(slideOutAnimation);
        } else {
            bottomBar.startAnimation(slideInAnimation);
        }
    }

    public void setTimeText(String remainTime) {
        timeText.setText(remainTime);
    }

    public SeekBar getVideoSeekBar() {
        return videoSeekBar;
    }

    public int getBottomBarVisibility() {
        return bottomBar.getVisibility();
    }

    /**
     * True when each popup is either not built yet or not showing.
     */
    public boolean isNoPopupShowing() {
        return (volumePopup == null || !volumePopup.isShowing())
                && (clarityPopup == null || !clarityPopup.isShowing());
    }

    /**
     * Dismissing fires each popup's dismiss listener, which restarts auto hide if the player is
     * playing.
     */
    public void dismissPopups() {
        if (volumePopup != null && volumePopup.isShowing()) {
            volumePopup.dismiss();
        }
        if (clarityPopup != null && clarityPopup.isShowing()) {
            clarityPopup.dismiss();
        }
    }

    /**
     * Dismisses at most one popup, checking volume before clarity. Returns whether one was
     * dismissed, so a caller can tell if the event was used.
     */
    public boolean hidePopupIfShowing() {
        if (volumePopup != null && volumePopup.isShowing()) {
            volumePopup.dismiss();
        } else if (clarityPopup != null && clarityPopup.isShowing()) {
            clarityPopup.dismiss();
        } else {
            return false;
        }
        return true;
    }

    public ImageView getPlayButton() {
        return playButton;
    }

    public ImageView getListenSwitch() {
        return listenSwitch;
    }
}
