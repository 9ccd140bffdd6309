/*
 * Turns touches on the player surface into actions: a double tap toggles full screen, a single tap
 * toggles the control bars, and drags change brightness, volume or position. getTouchListener
 * supplies the listener to attach to a view. It passes every event to a GestureDetector built on
 * this object and handles down, up and cancel itself whenever the detector does not report the
 * event handled. gestureMode, lastTouch, seeking and seekSeconds are shared between onScroll and
 * that listener. Down records the start point, onScroll picks a mode and applies per-event deltas,
 * and up or cancel ends the drag by hiding the overlay or committing the seek. The orientation is
 * read again on each event to pick which controller receives the calls.
 */
package app.player.concise;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ng.custom.util.TimeUtils;

import smc.ng.data.ApiHelper;
import smc.ng.player.VideoPlayer;

public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * One of these is latched per drag in gestureMode.
     */
    private final int GESTURE_NONE = 0;
    private final int GESTURE_BRIGHTNESS = 1;
    private final int GESTURE_VOLUME = 2;
    private final int GESTURE_SEEK = 3;

    private Activity activity;
    private GestureDetector gestureDetector;
    private int gestureMode;
    /**
     * Pixel length that brightness and volume deltas are divided by, set when a drag's mode is
     * chosen.
     */
    private int gestureSize;
    /**
     * Holds the previous event's position, so each adjustment is an increment from the last event,
     * not from the drag's start.
     */
    private PointF lastTouch;
    private boolean seeking;
    /**
     * Target position in whole seconds, accumulated across one seek drag.
     */
    private long seekSeconds;
    private long durationSeconds;
    private VideoPlayer player;
    private TextView seekTimeText;
    private LandscapeControls landscapeControls;
    private PortraitControls portraitControls;

    public PlayerGestureListener(Activity activity, VideoPlayer player,
                                 LandscapeControls landscapeControls,
                                 PortraitControls portraitControls, TextView seekTimeText) {
        this.activity = activity;
        this.gestureMode = GESTURE_NONE;
        this.lastTouch = new PointF();
        this.gestureDetector = new GestureDetector(activity, this);
        this.player = player;
        this.landscapeControls = landscapeControls;
        this.portraitControls = portraitControls;
        this.seekTimeText = seekTimeText;
    }

    /**
     * Acts only in portrait with a prepared player. It returns true in every case so the event
     * counts as consumed.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (activity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // 半屏模式下响应双击事件
            if (player.isPrepared()) {
                player.toggleFullScreen();
                return true;
            }
        }
        return true;
    }

    /**
     * The detector passes the tap's down event here, so the action check matches a normal tap.
     * Hiding is immediate, while showing schedules a 3 s auto-hide.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                if (landscapeControls.isBottomBarVisible()) {
                    landscapeControls.hideControls(false);
                } else {
                    landscapeControls.showControls(true);
                }
            } else {
                if (portraitControls.isBottomBarVisible()) {
                    portraitControls.hideControls(false);
                } else {
                    portraitControls.showControls(true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Before the player is prepared, no gesture state is touched.
        if (!player.isPrepared()) return super.onScroll(e1, e2, distanceX, distanceY);

        // Vertical drags adjust brightness (left half) or volume (right half); horizontal drags seek
        if (GESTURE_NONE == gestureMode) {
            // Boundary compared with the drag's starting x. If the orientation is neither value,
            // the boundary stays 0 and gestureSize keeps its previous value.
            int eventSplit = 0;
            if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                eventSplit = player.getScreenHeight() / 2;
                gestureSize = player.getScreenWidth();
            } else if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                eventSplit = player.getScreenWidth() / 2;
                gestureSize = player.getPortraitHeight();
            }

            // The mode is chosen only from the first scroll event of a drag and stays latched
            // until ACTION_UP or ACTION_CANCEL resets it. A drag cannot switch from volume to
            // seeking midway.
            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                // e1 is the drag's down event, so the side is fixed by where the finger first
                // landed.
                if (e1.getX() < eventSplit) {
                    gestureMode = GESTURE_BRIGHTNESS;
                } else {
                    gestureMode = GESTURE_VOLUME;
                }
            } else {
                gestureMode = GESTURE_SEEK;
            }
        }

        if (GESTURE_BRIGHTNESS == gestureMode) {
            if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                // Upward movement is positive. For example, 108 px up with a gestureSize of 1080
                // adds 0.1, so a full-length drag spans the whole brightness range.
                portraitControls.adjustBrightness(activity, (lastTouch.y - e2.getY()) / gestureSize);
            } else if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                landscapeControls.adjustBrightness(activity, (lastTouch.y - e2.getY()) / gestureSize);
            }
        } else if (GESTURE_VOLUME == gestureMode) {
            if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                // gestureSize / 25 is integer division, for example 1080 / 25 = 43, so 86 px up
                // adds 2.0 volume units and a full-length drag is worth about 25.
                portraitControls.adjustVolume((lastTouch.y - e2.getY()) / (gestureSize / 25));
            } else if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                landscapeControls.adjustVolume((lastTouch.y - e2.getY()) / (gestureSize / 25));
            }
        } else if (GESTURE_SEEK == gestureMode) {
            // The first seek event of a drag snapshots position and duration in whole seconds.
            // Later events add to that snapshot until ACTION_UP or ACTION_CANCEL clears seeking.
            if (!seeking) {
                seekSeconds = player.getCurrentPosition() / 1000L;
                durationSeconds = player.getDuration() / 1000L;
            }
            seeking = true;
            // Each pixel of horizontal movement is worth 0.6 s, for example 50 px right adds 30 s.
            // The cast truncates per event, so a 1 px move adds nothing.
            seekSeconds += (long) ((e2.getX() - lastTouch.x) * 0.6);
            if (seekSeconds < 0) seekSeconds = 0;
            else if (seekSeconds > durationSeconds) seekSeconds = durationSeconds;
            // The text size is set only when the label first appears in a drag, using a larger
            // size in portrait.
            if (seekTimeText.getVisibility() != View.VISIBLE) {
                if (activity.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT)
                    seekTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
                else seekTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
                seekTimeText.setVisibility(View.VISIBLE);
            }
            seekTimeText.setText(TimeUtils.formatTime(seekSeconds * 1000));
        }
        // Runs for every scroll event, including the one that picks the mode, so the next delta is
        // measured from here.
        lastTouch.x = e2.getX();
        lastTouch.y = e2.getY();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (player.isPrepared()) {
                boolean res = false;
                // Events the detector consumes skip the manual down/up handling below.
                if (gestureDetector.onTouchEvent(event)) {
                    res = true;
                } else {
                    final int action = event.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Sets the baseline for the first onScroll delta of the drag.
                            lastTouch.x = event.getX();
                            lastTouch.y = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            switch (gestureMode) {
                                case GESTURE_BRIGHTNESS:
                                case GESTURE_VOLUME:
                                    // Hiding the overlay makes the next adjust call see INVISIBLE
                                    // and reseed its value.
                                    if (portraitControls != null && activity.getResources()
                                            .getConfiguration().orientation ==
                                            Configuration.ORIENTATION_LANDSCAPE) {
                                        portraitControls.hideOperationOverlay();
                                    } else if (activity.getResources().getConfiguration()
                                            .orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        landscapeControls.hideOperationOverlay();
                                    }
                                    break;
                                case GESTURE_SEEK:
                                    if (seeking) {
                                        seeking = false;
                                        seekTimeText.setVisibility(View.INVISIBLE);
                                        // seekSeconds is cast to int and then converted back to
                                        // milliseconds for the player.
                                        player.seekTo((int) seekSeconds * 1000);
                                    }
                                    break;
                            }
                            // Every up or cancel clears the mode, so the next drag chooses afresh.
                            gestureMode = GESTURE_NONE;
                            break;
                    }
                    // Events the detector ignores are still reported as consumed so the view keeps
                    // receiving the rest of the stream.
                    res = true;
                }
                return res;
            } else {
                // Returning false lets the view's own touch handling process the event while the
                // player is unprepared.
                return false;
            }
        }
    };

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }
}
