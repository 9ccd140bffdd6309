/*
 * Drives the control layer drawn over a video player: a top bar, a bottom bar with a seek bar, a
 * lock button, a barrage-edit button and a side panel that slides in from the right. Showing and
 * hiding go through a Handler, where message 1 brings controls in and message 2 takes them out,
 * and a delayed message 2 gives a 3-second auto-hide that showControls and scheduleAutoHide
 * restart by first removing any pending one. All six animations share one listener that sets final
 * visibility when each ends and tracks whether the slide panel is moving. updateSeekMode sets the
 * seek bar's range and updateProgress fills it on each refresh.
 */
package smc.ng.activity.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.TimeUtils;
import com.ng.custom.view.animation.AnimationAdapter;

import java.util.Date;

import smc.ng.activity.player.helper.ProgramSchedule;
import smc.ng.activity.player.helper.ProgramSchedule.PlayMode;
import smc.ng.activity.player.helper.VideoPlayerState;
import smc.ng.activity.player.panel.PlayerControlPanel;
import smc.ng.activity.player.panel.PlayerPanel;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;

public class PlayerOverlay {

	private VideoPlayer player;
	private VideoPlayerActivity activity;
	private View root;

	private PlayerPanel topBar;
	private PlayerControlPanel bottomBar;

	private SeekBar seekBar;
	private TextView seekTime;

	private View slidePanel;
	private View slidePanelClose;
	private RelativeLayout slidePanelContent;
	private View barrageEditButton;
	private ImageView lockButton;

	/**
	 * Flipped by the lock button; while true, message 1 does nothing, message 2 leaves the lock
	 * button on screen, and back presses skip playOrPause.
	 */
	private boolean locked;

	public PlayerOverlay(VideoPlayerActivity activity, View root) {
		this.activity = activity;
		this.root = root;
		player = activity.getPlayer();

		initViews();
	}

	private void initViews() {
		seekTime = (TextView) root.findViewById(R.id.seek_time);
		topBar = new PlayerPanel(activity, this, root);
		bottomBar = new PlayerControlPanel(activity, this, root);
		// The seek bar belongs to the bottom panel, so it can only be fetched after that panel is
		// built.
		seekBar = bottomBar.getVideoSeekBar();

		slidePanel = root.findViewById(R.id.slide_panel);
		slidePanelClose = root.findViewById(R.id.slide_panel_colse);
		// clickListener and animationListener are field initializers, which run before the
		// constructor body, so they are already non-null here.
		slidePanelClose.setOnClickListener(clickListener);
		slidePanelContent = (RelativeLayout) root.findViewById(R.id.slide_panel_content);
		
		View barage = root.findViewById(R.id.right_bar);
		barage.setPadding(0, 0, 20, 0);

		barrageEditButton = root.findViewById(R.id.btn_barrage_edit);
		barrageEditButton.setOnClickListener(clickListener);
		lockButton = (ImageView) root.findViewById(R.id.btn_lock_screen);
		lockButton.setOnClickListener(clickListener);

		initAnimations();
	}

	/**
	 * Each view gets its own Animation object, even where two share a resource, because the shared
	 * listener tells them apart by identity.
	 */
	private Animation barrageFadeIn;
	private Animation barrageFadeOut;
	private Animation lockFadeIn;
	private Animation lockFadeOut;
	private Animation panelSlideIn;
	private Animation panelSlideOut;

	private void initAnimations() {
		barrageFadeIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
		barrageFadeIn.setAnimationListener(animationListener);
		barrageFadeOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
		barrageFadeOut.setAnimationListener(animationListener);

		lockFadeIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
		lockFadeIn.setAnimationListener(animationListener);
		lockFadeOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
		lockFadeOut.setAnimationListener(animationListener);

		panelSlideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
		panelSlideIn.setAnimationListener(animationListener);
		panelSlideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
		panelSlideOut.setAnimationListener(animationListener);
	}
	
	/**
	 * Called with true when the slide panel starts moving in or out, and with false when it
	 * finishes.
	 */
	public interface PanelStateListener {
		public void onPanelStateChanged(boolean animating);
	}

	private boolean panelAnimating;
	private PanelStateListener panelListener;

	public void showPanel(View panel, View triggerView, PanelStateListener listener) {
		// Stored before the null check, so later slide events report to this listener even when no
		// panel was passed.
		panelListener = listener;
		if (panel == null) {
			return;
		}

		// already added to panel content
		if (slidePanelContent.getChildAt(0) == panel) {
			slidePanel.startAnimation(panelSlideIn);
		} else {
			slidePanelContent.removeAllViews();
			// The trigger view is kept in the tag so the end of the slide-in can re-enable it.
			slidePanelContent.setTag(triggerView);
			slidePanelContent.addView(panel);

			// wait until the panel content has been laid out with a height
			// before sliding it in
			slidePanelContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Layout passes that still give zero height keep the listener attached; it is
					// removed on the first pass with a real height, so the slide runs once.
					if (slidePanelContent.getHeight() > 0) {
						slidePanelContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						slidePanel.startAnimation(panelSlideIn);
					}
				}
			});
		}
	}

	/**
	 * Relies on showPanel having set panelListener before any slide animation starts, since it is
	 * called without a null check.
	 */
	private AnimationAdapter animationListener = new AnimationAdapter() {

		@Override
		public void onAnimationStart(Animation animation) {
			if (animation == panelSlideIn) {
				panelAnimating = true;
				// Hides the bars at once (if the bottom bar is visible) so they don't sit over the
				// incoming panel.
				scheduleAutoHide(false);
				panelListener.onPanelStateChanged(true);
			}
			else if (animation == panelSlideOut) {
				panelAnimating = true;
				panelListener.onPanelStateChanged(true);
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == barrageFadeIn) {
				barrageEditButton.setVisibility(View.VISIBLE);
			} else if (animation == barrageFadeOut) {
				barrageEditButton.setVisibility(View.INVISIBLE);
			} else if (animation == lockFadeIn) {
				lockButton.setVisibility(View.VISIBLE);
			} else if (animation == lockFadeOut) {
				lockButton.setVisibility(View.INVISIBLE);
			} else if (animation == panelSlideIn) {
				slidePanel.setVisibility(View.VISIBLE);
				// re-enable clickable of trigger view after
				// slide in animation completes
				View clickTrigger = (View) slidePanelContent.getTag();
				// On a replayed slide-in the tag still holds the trigger from the earlier
				// showPanel call.
				clickTrigger.setEnabled(true);
				panelAnimating = false;
				panelListener.onPanelStateChanged(false);
			} else if (animation == panelSlideOut) {
				slidePanel.setVisibility(View.INVISIBLE);
				// re-enable clickable of close button after
				// closing animation ends
				slidePanelClose.setEnabled(true);
				panelAnimating = false;
				panelListener.onPanelStateChanged(false);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_lock_screen: {
					// The icon is picked from the old state before it flips: locking shows the
					// locked image, unlocking the unlock image.
					if (locked) {
						lockButton.setImageResource(R.drawable.selector_video_player_screen_unlock);
					} else {
						lockButton.setImageResource(R.drawable.selector_video_player_screen_locked);
					}
					locked = !locked;
					activity.setLockState(locked);
					// Locking hides visible controls right away; unlocking shows them with the
					// 3-second auto-hide.
					if (locked) {
						scheduleAutoHide(false);
					} else {
						showControls(true);
					}
					break;
				}
				case R.id.btn_barrage_edit: {
					Intent intent = new Intent(activity, BarrageEditActivity.class);
					intent.putExtra("draft", player.getBarrageDraft());
					// Opens the editor with the saved draft under request code 1.
					activity.startActivityForResult(intent, 1);
					activity.overridePendingTransition(R.anim.alpha_in, 0);
					break;
				}
				case R.id.slide_panel_colse: {
					// disable close button until slide out animation ends
					slidePanelClose.setEnabled(false);
					// close slide panel
					slidePanel.startAnimation(panelSlideOut);
					break;
				}
			}
		}
	};

	/**
	 * Message 1 is skipped when locked or when the bottom bar is already visible. Message 2 is
	 * skipped when the player isn't playing, the bar is hidden, or isNoPopupShowing returns false.
	 */
	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (locked || isBarVisible()) {
						break;
					}
					// show barrage and lock
					if (activity.getPlayData().getVideoType() != 4
							&& player.isBarrageEnabled()) {
						barrageEditButton.startAnimation(barrageFadeIn);
					}
					lockButton.startAnimation(lockFadeIn);
					// slide in banner
					topBar.animatePanel(false);

					bottomBar.slideBottomBar(false);
					break;
				case 2:
					if (!player.isPlaying()) {
						break;
					}
					if (!isBarVisible() || !bottomBar.isNoPopupShowing()) {
						break;
					}
					// hide barrage and lock
					if (activity.getPlayData().getVideoType() != 4
							&& player.isBarrageEnabled()) {
						barrageEditButton.startAnimation(barrageFadeOut);
					}
					// When locked, the lock button stays on screen while everything else hides.
					if (!locked) {
						lockButton.startAnimation(lockFadeOut);
					}
					// slide out banner
					topBar.animatePanel(true);

					bottomBar.slideBottomBar(true);

					break;
			}
		}
	};

	/**
	 * Zeroes progress, then closes the slide panel or hides the bars through toggleControls.
	 */
	public void resetSeekBar() {
		seekBar.setProgress(0);
		toggleControls();
	}

	public void applyState(VideoPlayerState state) {
		topBar.updateVideoInfo(state.getVideoType());

		bottomBar.updateNextButtons(state);
		// reset progress of seek bar
		if (activity.getPlayData().getVideoType() != 4
				&& seekBar.getProgress() != 0) {
			seekBar.setProgress(0);
		}
	}

	public void updateSeekMode(int length) {
		ProgramSchedule schedule = activity.getPlayData().getLiveHelper();
		// Live with a non-zero replay flag gives a 1800-step range, which updateProgress treats as
		// seconds; live without replay hides and zeroes the bar. Other modes use 1800 for
		// fast_rewind, otherwise the caller's length.
		if (PlayMode.live == schedule.getPlayMode()) {
			if (activity.getPlayData().getChannel().getReplayFlag() != 0) {
				seekBar.setEnabled(true);
				if (seekBar.getVisibility() != View.VISIBLE) {
					seekBar.setVisibility(View.VISIBLE);
				}
				seekBar.setMax(1800);
			} else {
				if (seekBar.getVisibility() == View.VISIBLE) {
					seekBar.setVisibility(View.INVISIBLE);
				}
				seekBar.setProgress(0);
			}
			bottomBar.setTimeText("直播中");
		} else {
			seekBar.setEnabled(true);
			if (PlayMode.fast_rewind == activity.getPlayData().getLiveHelper().getPlayMode()) {
				seekBar.setMax(1800);
			} else {
				seekBar.setMax(length);
			}
			bottomBar.setTimeText("回看中");
		}
	}

	/**
	 * Skipped while the player is seeking or the bar is disabled, so a drag is not overwritten.
	 */
	public void updateProgress() {
		if (!player.isSeeking() && seekBar.isEnabled()) {
			int currentTime;
			if (activity.getPlayData().getVideoType() != 4) {
				// Progress is in thousandths of the duration: position 30000 of 120000 gives 250.
				seekBar.setProgress((int) (player.getCurrentPosition() * 1d / player.getDuration() * 1000));
				bottomBar.setTimeText(TimeUtils.formatTime(player.getCurrentPosition()) + "/"
						+ TimeUtils.formatTime(player.getDuration()));
			} else {
				if (PlayMode.rewind == activity.getPlayData().getLiveHelper().getPlayMode()) {
					ProgramSchedule schedule = activity.getPlayData().getLiveHelper();
					currentTime = schedule.getElapsedSeconds();
					seekBar.setProgress(currentTime);
					bottomBar.setTimeText("回看中   " + schedule.formatCurrentTime());
				} else {
					if (PlayMode.live == activity.getPlayData()
							.getLiveHelper().getPlayMode()) {
						// In live mode the thumb is pinned to the right end.
						if (seekBar.getProgress() != seekBar.getMax()) {
							seekBar.setProgress(seekBar.getMax());
						}
					} else {
						// The label shows server time minus (max − elapsed) seconds: with max 1800
						// and elapsed 600, it reads 1200 seconds before now.
						currentTime = activity.getPlayData().getLiveHelper()
								.getElapsedSeconds();
						bottomBar.setTimeText("回看中   "
								+ ApiHelper.timeFormat.format(new Date(
								ApiHelper.currentServerTime()
										- seekBar.getMax() * 1000 + currentTime * 1000)));
						seekBar.setProgress(currentTime);
					}
				}
			}
		}
	}

	/**
	 * A pending hide is cancelled first so an earlier timer can't close the controls just after
	 * they reappear.
	 */
	public void showControls(boolean autoHide) {
		hideHandler.removeMessages(2);
		if (bottomBar.getBottomBarVisibility() != View.VISIBLE) {
			hideHandler.sendEmptyMessage(1);
		}
		if (autoHide) {
			hideHandler.sendEmptyMessageDelayed(2, 3000);
		}
	}

	/**
	 * force restarts the 3-second timer; otherwise visible controls are hidden at once, still
	 * subject to message 2's checks.
	 */
	public void scheduleAutoHide(boolean force) {
		hideHandler.removeMessages(2);
		if (force) {
			hideHandler.sendEmptyMessageDelayed(2, 3000);
		} else {
			if (bottomBar.getBottomBarVisibility() == View.VISIBLE) {
				// hide controls panel immediately
				hideHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Only hides: closes the slide panel if it is visible, else animates the bars out directly,
	 * which bypasses message 2's playing check. Popups are dismissed in every case.
	 */
	public void toggleControls() {
		if (slidePanel.getVisibility() == View.VISIBLE) {
			slidePanel.startAnimation(panelSlideOut);
		} else {
			if (this.getVisibility() == View.VISIBLE
					&& isBarVisible()) {
				// slide out banner
				topBar.animatePanel(true);
				if (barrageEditButton.getVisibility() == View.VISIBLE) {
					barrageEditButton.startAnimation(barrageFadeOut);
				}
				if (!locked) {
					lockButton.startAnimation(lockFadeOut);
				}

				bottomBar.slideBottomBar(true);
			}
		}
		bottomBar.dismissPopups();
	}

	public boolean isBarVisible() {
		return bottomBar.getBottomBarVisibility() == View.VISIBLE;
	}

	/**
	 * Priority order: an open popup, then a visible slide panel not mid-animation, then
	 * playOrPause(false) unless locked.
	 */
	public void handleBack() {
		if (!bottomBar.hidePopupIfShowing()) {
			if (slidePanel.getVisibility() == View.VISIBLE && !panelAnimating) {
				slidePanel.startAnimation(panelSlideOut);
			} else {
				if (!locked) {
					player.playOrPause(false);
				}
			}
		}
	}

	/**
	 * Empty or null text hides the label with GONE; other text shows it again only if it was GONE,
	 * so INVISIBLE is left unchanged.
	 */
	public void setTimeText(String text) {
		if (TextUtils.isEmpty(text)) {
			seekTime.setVisibility(View.GONE);
		} else if (View.GONE == seekTime.getVisibility()) {
			seekTime.setVisibility(View.VISIBLE);
		}
		seekTime.setText(text);
	}

	public int getVisibility() {
		return root.getVisibility();
	}

	public void setVisibility(int visibility) {
		root.setVisibility(visibility);
	}

	public ImageView getPlayButton() {
		return bottomBar.getPlayButton();
	}

	public PlayerControlPanel getBottomBar() {
		return bottomBar;
	}

	public PlayerPanel getTopBar() {
		return topBar;
	}

	/**
	 * Unlike the handler, this fades the button without checking the video type.
	 */
	public void animateBarrageEdit() {
		if (player.isBarrageEnabled()) {
			barrageEditButton.startAnimation(barrageFadeIn);
		} else {
			barrageEditButton.startAnimation(barrageFadeOut);
		}
	}
}
