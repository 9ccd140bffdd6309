/*
 * Drives the player screen's control overlay. It finds and sizes the buttons, the seek bar and the
 * time labels, builds the info, series, recommend and comment panels, and forwards clicks to the
 * player or the activity's play data. Showing and hiding go through messageHandler (what 1 shows,
 * what 2 hides) and start animations; animationEndListener sets the real visibility once each
 * animation ends. The seek bar has two scales: on-demand video uses parts per thousand of the
 * duration, and type 4 uses seconds from its live helper. The clarity popup is built on first use
 * and discarded on each source change.
 */
package smc.ng.activity.player;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.TimeUtils;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.scrollview.QLScrollView;

import java.util.Date;

import smc.ng.activity.player.helper.ClarityAdapter;
import smc.ng.activity.player.helper.ProgramSchedule;
import smc.ng.activity.player.helper.ProgramSchedule.PlayMode;
import smc.ng.activity.player.helper.VideoPlayerState;
import smc.ng.activity.player.portrait.CommentPanel;
import smc.ng.activity.player.portrait.LiveInfoPanel;
import smc.ng.activity.player.portrait.PortraitVideoPanel;
import smc.ng.activity.player.portrait.RecommendPanel;
import smc.ng.activity.player.portrait.SeriesPanel;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;

/**
 * Must be constructed on a thread with a Looper, because the messageHandler field initializer
 * calls the no-argument Handler constructor.
 */
public class PlayerControls {
	/** 视频播放窗口的根视图 */
	private View rootView;
	/** 底部进度条容器 */
	private View bottomBar;
	/** 滚动视图控件 */
    private QLScrollView scrollView;
    /** 发送弹幕按钮 */
    private View barrageEditButton;
    /** 全屏按钮 */
    private View fullScreenButton;
    /** 播放/暂停按钮 */
    private ImageView playButton;
    /** 切换清晰度按钮 */
    private TextView clarityButton;
    /** 视频附加播放信息显示文本框 */
    private TextView seekTimeText;
    /** 进度条 */
    private SeekBar videoSeekBar;
    /** 当前时间/视频长度显示文本框 */
    private TextView videoTimeText;
    /** 启用/禁用弹幕按钮 */
    private ImageView barrageSwitch;
    /** 听音乐/看视频切换按钮 */
    private ImageView listenSwitch;
    /** 点播视频信息面板 */
    private PortraitVideoPanel videoPanel;
    /** 直播信息面板 */
    private LiveInfoPanel livePanel;
    /** 剧集选择面板 */
    private SeriesPanel seriesPanel;
    /** 推荐视频面板 */
    private RecommendPanel recommendPanel;
    /** 评论面板 */
    private CommentPanel commentPanel;
    /** 多清晰度切换弹窗 */
    private PopupWindow clarityPopup;
    /** 多清晰度列表容器 */
    private LinearLayout clarityList;
	/** 视频播放界面引用 */
	private VideoPlayerActivity activity;
	/** 弹幕编辑按钮淡入动画 */
	private Animation barrageFadeInAnim;
	/** 弹幕编辑按钮淡出动画 */
	private Animation barrageFadeOutAnim;
	/** 全屏按钮淡入动画 */
	private Animation fullScreenFadeInAnim;
	/** 全屏按钮淡出动画 */
	private Animation fullScreenFadeOutAnim;
	/** 底部进度条容器上滑入动画 */
	private Animation bottomBarSlideInAnim;
	/** 底部进度条容器下滑出动画 */
	private Animation bottomBarSlideOutAnim;
	/** 视频播放控件对象引用 */
	private VideoPlayer player;
	
	public PlayerControls(VideoPlayerActivity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		// The player reference is read once here, so later player swaps inside the activity are
		// not seen by this class.
		this.player = activity.getPlayer();
		
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Button side is a tenth of the screen width and padding is side divided by 3.5, e.g.
		// width 1080 gives size 108 and padding 30.
		int size = ApiHelper.getScreenWidth(activity) / 10;
		int padding = (int) (size / 3.5);
		// 返回上级按钮
		View backButton = rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		backButton.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		params.width = size;
		params.height = size;
		// 弹幕编辑按钮
		barrageEditButton = rootView.findViewById(R.id.btn_barrage_edit);
		barrageEditButton.setOnClickListener(clickListener);
		params = (RelativeLayout.LayoutParams) barrageEditButton.getLayoutParams();
		params.width = size;
		params.height = size;
		// Margins are raw pixels, not scaled by density, unlike the size above.
		params.setMargins(0, 20, 20, 0);
		// 全屏按钮
		fullScreenButton = rootView.findViewById(R.id.btn_full_screen);
		fullScreenButton.setOnClickListener(clickListener);
		params = (RelativeLayout.LayoutParams) fullScreenButton.getLayoutParams();
		params.width = size;
		params.height = size;
		params.setMargins(0, 20, 20, 0);
		// 视频附加播放信息显示文本框
		seekTimeText = (TextView) rootView.findViewById(R.id.seek_time);
		// 底部进度条容器
		bottomBar = rootView.findViewById(R.id.bottom_bar);
		// 播放/暂停按钮
		playButton = (ImageView) rootView.findViewById(R.id.btn_play);
		playButton.setOnClickListener(clickListener);
		
		// 切换清晰度按钮
		clarityButton = (TextView) rootView.findViewById(R.id.btn_clarity);
        clarityButton.setPadding(20, 0, 20, 0);
        clarityButton.setOnClickListener(clickListener);
        clarityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        ((LinearLayout.LayoutParams) clarityButton.getLayoutParams()).rightMargin = 20;
        // 监听清晰度列表项索引, 更新清晰度按钮显示内容
        activity.getPlayData().getAdapterData().addPositionListener(new ResultCallback<Integer, Integer>() {
			@Override
			public void onResult(Integer adapterIndex, Integer positionIndex) {
				// Only positionIndex is used; the adapterIndex argument is ignored.
				String text = activity.getPlayData().getAdapterData().getVideoInfo(positionIndex).get("name");
				if ("回看".equals(text)) {
					// Shows "看直播" in place of "回看"; the click handler later compares the button
					// text with this exact string to switch back to live.
					text = "看直播";
				}
				clarityButton.setText(text);
			}
		});
        
        // 启用/禁用弹幕按钮
		barrageSwitch = (ImageView) rootView.findViewById(R.id.btn_barrage_switch);
		// The switch is hidden and given no click listener here, so its case in clickListener is
		// reached only if other code attaches one.
		barrageSwitch.setVisibility(View.GONE);
		// 听音乐/看视频切换按钮
		listenSwitch = (ImageView) rootView.findViewById(R.id.btn_listen_switch);
		listenSwitch.setOnClickListener(clickListener);
		
		// 视频播放时间进度条
		videoSeekBar = (SeekBar) rootView.findViewById(R.id.video_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(seekBarListener);
		// 当前时间/视频长度显示文本框
		videoTimeText = (TextView) rootView.findViewById(R.id.video_time);
		videoTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		
		// 主内容区域滚动视图
		scrollView = (QLScrollView) rootView.findViewById(R.id.scroll_view);
		// 返回上级按钮
        rootView.findViewById(R.id.btn_back).setOnClickListener(clickListener);
        // 查看评论按钮
        rootView.findViewById(R.id.btn_comment).setOnClickListener(clickListener);
		
        // 该视频源附加信息面板
        switch (activity.getPlayData().getVideoType()) {
        case 1:
        case 2:
        case 3:
        case 111:
        case 112: 
        case 115:
        case 1113:
			// Which panel exists depends on the type at construction. For any other type, both
			// videoPanel and livePanel stay null. onPlaybackSourceChanged calls into them, so a
			// new source must fall in the same type group.
			videoPanel = new PortraitVideoPanel(activity, this, rootView);
            break;
		case 4: // 直播
			livePanel = new LiveInfoPanel(activity, rootView);
			break;
        }
		// 视频选集面板
		seriesPanel = new SeriesPanel(activity, this, rootView);
		// 推荐面板
		recommendPanel = new RecommendPanel(activity, rootView);
		// 评论面板
		commentPanel = new CommentPanel(activity, rootView);
		// 动画控件初始化
        initAnimations();
	}

	/**
	 * 初始化动画
	 */
	private void initAnimations() {
		// 弹幕编辑按钮淡入动画
		barrageFadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
		// All six animations share one listener, which tells them apart by identity, so each must
		// stay a distinct instance.
		barrageFadeInAnim.setAnimationListener(animationEndListener);
		// 弹幕编辑按钮淡出动画
		barrageFadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
		barrageFadeOutAnim.setAnimationListener(animationEndListener);
		// 全屏按钮淡入动画
		fullScreenFadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
		fullScreenFadeInAnim.setAnimationListener(animationEndListener);
		// 全屏按钮淡出动画
		fullScreenFadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
		fullScreenFadeOutAnim.setAnimationListener(animationEndListener);
		// 底部进度条容器上滑入动画
		bottomBarSlideInAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		bottomBarSlideInAnim.setAnimationListener(animationEndListener);
		// 底部进度条容器下滑出动画
		bottomBarSlideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		bottomBarSlideOutAnim.setAnimationListener(animationEndListener);
	}
	
	/**
	 * 重置进度条, 隐藏控制面板
	 */
	public void resetProgress() {
		videoSeekBar.setProgress(0);
        // Only hides when the whole root is visible and the bar is up; otherwise hideControls
        // would start slide-out animations on a hidden bar.
        if (View.VISIBLE == getRootVisibility() && isBottomBarShowing()) {
        	hideControls();
        }
	}

	/** 监听控制面板动画结束事件 */
	private AnimationAdapter animationEndListener = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Visibility changes only after an animation finishes, so isBottomBarShowing still
			// reports the old state while a slide is running.
			if (barrageFadeInAnim == animation) {
        		barrageEditButton.setVisibility(View.VISIBLE);
        	} else if (barrageFadeOutAnim == animation) {
        		barrageEditButton.setVisibility(View.INVISIBLE);
        	} else if (fullScreenFadeInAnim == animation) {
        		fullScreenButton.setVisibility(View.VISIBLE);
        	} else if (fullScreenFadeOutAnim == animation) {
        		fullScreenButton.setVisibility(View.INVISIBLE);
        	} else if (bottomBarSlideInAnim == animation) {
        		bottomBar.setVisibility(View.VISIBLE);
        	} else {
        		// The fallback branch covers bottomBarSlideOutAnim and any other animation given
        		// this listener.
        		bottomBar.setVisibility(View.INVISIBLE);
        	}
		}
	};
	
	/**
	 * 处理视频源改变事件, 更新界面的布局
	 * @param playerState 视频播放器实例默认状态封装对象
	 */
	public void onPlaybackSourceChanged(VideoPlayerState playerState) {
		// Assumes the panel built in the constructor matches this type group; a type outside both
		// groups skips panel binding entirely.
		switch (playerState.getVideoType()) {
		case 1:
        case 2:
        case 3:
        case 111:
        case 112: 
        case 115:
        case 1113:
            // 绑定视频信息数据
            videoPanel.bindContent(playerState.getVideoType());
            break;
		case 4: // 直播
			livePanel.updateChannelInfo();
			// Passes 0, which matters only in replay mode, where it becomes the bar max unless the
			// mode is fast_rewind; in live mode the argument is ignored.
			updateSeekRange(0);
			break;
        }
        if (115 == playerState.getVideoType() || 3 == playerState.getVideoType()) {
            // Types 115 and 3 show the series picker; every other type shows the comment input
            // hint instead.
            seriesPanel.show();
        } else {
            commentPanel.showInputHint();
        }
        // Clearing the popup makes showClarityPopup rebuild its rows from the new source's clarity
        // list on next use.
        recommendPanel.refresh();
        // 清晰度切换弹窗需重新创建
        clarityPopup = null;
        // 听音乐按钮
        switch (playerState.getVideoType()) {
        case 2:
        case 112:
        	// The listen/watch toggle is offered only for types 2 and 112.
        	listenSwitch.setVisibility(View.VISIBLE);
        	break;
        default:
        	listenSwitch.setVisibility(View.GONE);
        	break;
        }
	}

	/**
	 * 更新视频播放器控件进度条拖拽范围
	 * @param input 回看视频的播放时间参数
	 */
	public void updateSeekRange(int input) {
		// In live mode the bar shows a fixed 1800-step window pinned at its end, and it is visible
		// only when the channel allows replay.
		if (PlayMode.live == activity.getPlayData().getLiveHelper().getPlayMode()) { // 直播
			// 可回看
			if (activity.getPlayData().getChannel().getReplayFlag() != 0) {
				videoSeekBar.setMax(1800);
				if (videoSeekBar.getVisibility() != View.VISIBLE) {
					videoSeekBar.setVisibility(View.VISIBLE);
				}
				// Progress equal to max marks the live edge; the stop-tracking handler treats
				// releasing at max as a request to return to live.
				videoSeekBar.setProgress(1800);
			} else { // 不可回看
				if (videoSeekBar.getVisibility() == View.VISIBLE) {
					videoSeekBar.setVisibility(View.INVISIBLE);
				}
				videoSeekBar.setProgress(0);
			}
			// 视频时间文本框
			videoTimeText.setText("直播中");			
		} else { // 回看
			// 视频可拖拽
			if (videoSeekBar.getVisibility() != View.VISIBLE) {
				videoSeekBar.setVisibility(View.VISIBLE);
			}
			// fast_rewind keeps the fixed 1800 window, while other replay modes take the caller's
			// input as the bar range.
			if (PlayMode.fast_rewind == activity.getPlayData().getLiveHelper().getPlayMode()) {
				videoSeekBar.setMax(1800);
			} else {
				videoSeekBar.setMax(input);
			}
			videoTimeText.setText("回看中");
		}
	}

	/** 处理进度条拖拽事件 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		/** 拖动进度条所对应的回看时间 */
		private long seekStartTime;
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Every handler in this listener does nothing until the player is prepared, so drags
			// before preparation have no effect.
			if (player.isPrepared()) {
				// 移除隐藏控制面板消息
				messageHandler.removeMessages(2);
				// 显示拖动位置的时间文本
				if (seekTimeText != null) {
					if (activity.getPlayData().getVideoType() != 4) {
						seekTimeText.setText(TimeUtils.formatTime(player.getCurrentPosition()));
					} else {
		        		CharSequence currentTime = videoTimeText.getText();
		        		// Shows at most the first 8 characters of the current time label as the
		        		// drag preview.
		        		seekTimeText.setText(currentTime.length() >= 8 ? currentTime.subSequence(0, 8) : currentTime);
		        	}
					seekTimeText.setVisibility(View.VISIBLE);
				}
				// 标记正在拖动
				player.setSeeking(true);
			}
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (player.isPrepared()) {
		        if (activity.getPlayData().getVideoType() != 4) {
		        	// On-demand progress is treated as parts per thousand of the duration, e.g.
		        	// 600000 ms and progress 250 give 150000 ms.
		        	int value = (int) (player.getDuration() * (progress / 1000.0));
		        	if (seekTimeText != null) {
		        		seekTimeText.setText(TimeUtils.formatTime(value));
		        	}
		        } else if (PlayMode.rewind == activity.getPlayData().getLiveHelper().getPlayMode()) {
		        	// Adds the replay start offset and wraps past 24 hours, e.g. offset 86000 plus
		        	// 1000 gives 87000, less 86400 leaves 600, shown as 00:10:00.
		        	long time = progress + activity.getPlayData().getLiveHelper().getStartOffsetSeconds();
		        	if (time > 24 * 3600) {
		        		time -= 24 * 3600;
		        	}
		        	if (seekTimeText != null) {
		        		seekTimeText.setText(String.format("%02d", time / 3600) + ":"
		            			+ String.format("%02d", time % 3600 / 60) + ":"
		            			+ String.format("%02d", time % 60));
		        	}
		        } else {
		        	// The bar's right end is treated as server "now" and each step as one second,
		        	// e.g. max 1800 and progress 1200 give now minus 600 s.
		        	seekStartTime = ApiHelper.currentServerTime() - videoSeekBar.getMax() * 1000 + progress * 1000;
		        	seekTimeText.setText(ApiHelper.timeFormat.format(new Date(seekStartTime)));
		        }
			}
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player.isPrepared()) {
		        if (activity.getPlayData().getVideoType() != 4) {
		        	// Uses the same per-thousand mapping as the preview, so the seek lands on the
		        	// time that was shown.
		        	player.seekTo((int) (player.getDuration() * (seekBar.getProgress() / 1000.0)));
		        } else if (PlayMode.rewind == activity.getPlayData().getLiveHelper().getPlayMode()) {
		        	// Releasing at the far right returns to live instead of seeking to the end of
		        	// the replay.
		        	if (seekBar.getProgress() == seekBar.getMax()) {
		        		activity.getPlayData().getLiveHelper().switchToLive();
		        	} else {
		        		// The elapsed seconds are stored before seeking so that seekToElapsed and
		        		// later updateProgress calls read the new position.
		        		activity.getPlayData().getLiveHelper().setElapsedSeconds(seekBar.getProgress());
		        		activity.getPlayData().getLiveHelper().seekToElapsed();
		        	}
		        } else {
		        	if (seekBar.getProgress() == seekBar.getMax()) {
		        		activity.getPlayData().getLiveHelper().switchToLive();
		        	} else {
		        		activity.getPlayData().getLiveHelper().setElapsedSeconds(seekBar.getProgress());
		        		// Starts replay at the wall-clock time computed during the last
		        		// onProgressChanged call.
		        		activity.getPlayData().getLiveHelper().play(new Date(seekStartTime), null, true);
		        	}
		        }
		        if (seekTimeText != null) {
		        	seekTimeText.setVisibility(View.GONE);
		        }
		        // Clears seeking before rescheduling the auto-hide so progress updates resume
		        // right away.
		        player.setSeeking(false);
		        autoHideControls(true);
			}
		}
	};

	/**
	 * 处理视频播放进度变化事件
	 */
	public void updateProgress() {
        if (!player.isSeeking()) {
        	if (activity.getPlayData().getVideoType() != 4) {
        		// Maps the position to parts per thousand, e.g. 90000 of 600000 ms gives 150.
        		videoSeekBar.setProgress((int) (player.getCurrentPosition() * 1.0 / player.getDuration() * 1000));
        		videoTimeText.setText(TimeUtils.formatTime(player.getCurrentPosition()) + "/" + TimeUtils.formatTime(player.getDuration()));
        	} else if (PlayMode.rewind == activity.getPlayData().getLiveHelper().getPlayMode()) {
        		ProgramSchedule liveHelper = activity.getPlayData().getLiveHelper();
        		videoSeekBar.setProgress(liveHelper.getElapsedSeconds());
        		// In rewind mode the bar tracks the helper's elapsed seconds directly, matching
        		// the seconds scale used while dragging.
        		videoTimeText.setText("回看中" + "   " + liveHelper.formatCurrentTime());
        	} else if (PlayMode.live == activity.getPlayData().getLiveHelper().getPlayMode()) {
        		// In live mode the bar is simply held at max, the live edge.
        		if (videoSeekBar.getProgress() != videoSeekBar.getMax()) {
        			videoSeekBar.setProgress(videoSeekBar.getMax());
        		}
        	} else {
        		// 更新进度
        		int elapsedSeconds = activity.getPlayData().getLiveHelper().getElapsedSeconds();
                // The same now-minus-window formula as the drag preview, so the label and the drag
                // preview agree for a given bar position.
                long currentTime = ApiHelper.currentServerTime() - videoSeekBar.getMax() * 1000 + (elapsedSeconds * 1000);
                videoTimeText.setText("回看中" + "   " + ApiHelper.timeFormat.format(new Date(currentTime)));
                videoSeekBar.setProgress(elapsedSeconds);
        	}
        }
    }
	
	/**
	 * 展示播放控制面板
	 * @param autoHide 是否自动隐藏播放控制面板
	 */
	public void showControls(boolean autoHide) {
		// Removing pending hides first keeps an older delayed hide from closing a panel the user
		// just reopened.
		messageHandler.removeMessages(2);
        if (!isBottomBarShowing()) {
        	// The show message is sent only when the bar is hidden, and the handler checks again
        	// because visibility lags behind the animation.
        	messageHandler.sendEmptyMessage(1);
        }
        if (autoHide) {
        	// Auto-hide fires 3000 ms later, and only if the hide conditions in the handler still
        	// hold then.
        	messageHandler.sendEmptyMessageDelayed(2, 3000);
        }
	}
	
	/**
	 * 重置隐藏控制面板计时
	 * @param showImmediately 为true时3秒后隐藏, 否则在控制面板显示时立即隐藏
	 */
	public void autoHideControls(boolean showImmediately) {
		// True restarts the 3-second hide timer; false hides at once, but only if the bar is
		// currently visible.
		messageHandler.removeMessages(2);
        if (showImmediately) {
        	messageHandler.sendEmptyMessageDelayed(2, 3000);
		} else {
			if (bottomBar.getVisibility() == View.VISIBLE) {
				messageHandler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * 隐藏控制面板
	 */
	public void hideControls() {
		// The full-screen button and bottom bar animate out without the visibility check used by
		// the barrage button.
		if (barrageEditButton.getVisibility() == View.VISIBLE) {
        	barrageEditButton.startAnimation(barrageFadeOutAnim);
        }
        fullScreenButton.startAnimation(fullScreenFadeOutAnim);
        bottomBar.startAnimation(bottomBarSlideOutAnim);
        // The clarity popup is closed together with the panel so it is not left floating over a
        // hidden bar.
        if (clarityPopup != null && clarityPopup.isShowing()) {
        	clarityPopup.dismiss();
        }
	}
	
	/**
	 * 显示附加信息显示文本框内容
	 * @param text 显示文本框内容
	 */
	public void setSeekTimeText(String text) {
		// Null or empty text hides the label; any other text makes it visible again if it was
		// GONE.
		if (TextUtils.isEmpty(text)) {
    		seekTimeText.setVisibility(View.GONE);
    	} else {
    		if (View.GONE == seekTimeText.getVisibility()) {
        		seekTimeText.setVisibility(View.VISIBLE);
        	}
    	}
		seekTimeText.setText(text);
	}
	
	/**
	 * 判断控制面板是否显示
	 * @return 如果控制面板显示则返回true, 否则返回false
	 */
	public boolean isBottomBarShowing() {
		return bottomBar.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 弹出多清晰度切换窗口
	 */
	private void showClarityPopup() {
		ClarityAdapter mAdapter = activity.getPlayData().getAdapterData();
		// Nothing is shown when the play data has no clarity options.
		if (mAdapter != null && !mAdapter.isEmpty()) {
			int width = clarityButton.getWidth();
	        // Each row is two-thirds as tall as the button is wide, e.g. width 120 gives rows 80
	        // high.
	        int height = (int) (width * 0.667);
	        int maxIndex = mAdapter.getVideoCount();
			if (clarityPopup == null) {
				clarityList = new LinearLayout(activity);
		        clarityList.setOrientation(LinearLayout.VERTICAL);
		        // Rows are made for every option except the selected one, so the list holds count
		        // minus one entries, each tagged with its option index.
		        for (int i=0; i<maxIndex; i++) {
		        	if (i != mAdapter.getSelectPosition()) {
		        		TextView textView = new TextView(activity);
			        	textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			        	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
			        	textView.setTextColor(Color.WHITE);
			        	textView.setGravity(Gravity.CENTER);
			        	String text = mAdapter.getVideoInfo(i).get("name");
			        	textView.setText(text);
			        	textView.setTag(i);
			        	textView.setOnClickListener(clarityItemClickListener);
			        	clarityList.addView(textView);
		        	}
		        }
		        
		        // Popup height is one row per unselected option plus 10, e.g. 3 options of height
		        // 80 give 170.
		        clarityPopup = new PopupWindow(clarityList, width, 
		        	height * (maxIndex - 1) + 5 * 2, true);
		        clarityPopup.setBackgroundDrawable(activity.getResources().getDrawable(
		        	R.drawable.img_video_player_clarity_window));
		        // After the popup closes, the hide timer restarts only while video is playing, so
		        // a paused screen keeps its controls.
		        clarityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (player.isPlaying()) {
							autoHideControls(true);
						}
					}
		        });
		        clarityPopup.setOutsideTouchable(true);
			}
			// Places the popup above the button by subtracting the row heights, the seek bar
			// height and 10 from the button's screen Y.
			clarityPopup.update();
			int[] location = new int[2];
			clarityButton.getLocationOnScreen(location);
			int y = location[1] - height * (maxIndex - 1) - videoSeekBar.getHeight() - 5 * 2;
			clarityPopup.showAtLocation(clarityButton, Gravity.NO_GRAVITY, location[0], y);
		}
	}
	
	/** 处理控制面板内按钮的单击事件 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case here handles one button id, and ids with no case are ignored.
			switch (v.getId()) {
			case R.id.btn_back: // 返回上级按钮
				// handleExit runs before finish so the activity can do its exit work while still
				// alive.
				activity.handleExit();
            	activity.finish();
				break;
			case R.id.btn_barrage_switch: // 启用/禁用弹幕按钮
				autoHideControls(true);
				player.toggleBarrage();
				if (player.isBarrageEnabled()) {
		        	barrageEditButton.startAnimation(barrageFadeInAnim);
		        } else {
		        	barrageEditButton.startAnimation(barrageFadeOutAnim);
		        }
				break;
			case R.id.btn_barrage_edit: // 发送弹幕按钮
		        Intent intent = new Intent(activity, BarrageEditActivity.class);
		        intent.putExtra("draft", player.getBarrageDraft());
		        // Request code 1 marks the barrage editor result for the activity's result
		        // handler.
		        activity.startActivityForResult(intent, 1);
		        activity.overridePendingTransition(R.anim.alpha_in, 0);
				break;
			case R.id.btn_play: // 播放/暂停按钮
	        	player.playOrPause(false);
	        	autoHideControls(true);
				break;
			case R.id.btn_listen_switch: // 听音乐/看视频切换按钮
				player.toggleListenMode();
				break;
			case R.id.btn_clarity: // 切换清晰度按钮
				// The "看直播" label comes from the position listener above, set when the selected
				// option is "回看".
				if ("看直播".equals(clarityButton.getText().toString())) { // 切回直播
					activity.getPlayData().getLiveHelper().switchToLive();
				} else {
					// An empty label means no clarity data yet, so no popup is opened.
					if (!clarityButton.getText().toString().isEmpty()) {
						// 显示控制面板
						showControls(false);
						// 弹出多清晰度切换窗口
						showClarityPopup();
					}
				}
				break;
			case R.id.btn_full_screen: // 全屏按钮
				player.toggleFullScreen();
				break;
			}
		}
	};

	/** 处理清晰度切换菜单项的单击事件 **/
	private View.OnClickListener clarityItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        	// Dismissing first triggers the popup's onDismiss, which restarts the hide timer when
        	// playing.
        	clarityPopup.dismiss();
        	ClarityAdapter mAdapter = activity.getPlayData().getAdapterData();
        	// The tag holds the option index set when the row was built or last relabelled.
        	mAdapter.setSelectPosition(Integer.parseInt(v.getTag().toString()));
        	// Playback switches right away to the URL of the newly selected option.
        	activity.playUrl(mAdapter.getVideoInfo(mAdapter.getSelectPosition()).get("url"));
        	int clarityIndex = 0;
        	int maxIndex = mAdapter.getVideoCount();
        	// Relabels the existing rows in order, skipping the new selection, e.g. with 3 options
        	// and 2 chosen the rows become 0 and 1.
        	for (int i=0; i<maxIndex; i++) {
        		if (i != mAdapter.getSelectPosition()) {
        			TextView textView = (TextView) clarityList.getChildAt(clarityIndex++);
        			String text = mAdapter.getVideoInfo(i).get("name");
        			textView.setText(text);
        			textView.setTag(i);
        		}
        	}
        }
	};
	
	/**
	 * 处理UI控制渐变效果
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 shows the controls: it starts the slide-in and fade-in animations, and the
			// listener makes the views visible when they end.
			case 1:
				// 显示控制面板按钮
				if (!isBottomBarShowing()) {
					// The barrage edit button joins the fade only for non-live types with barrage
					// enabled.
					if (activity.getPlayData().getVideoType() != 4 && player.isBarrageEnabled()) {
			        	barrageEditButton.startAnimation(barrageFadeInAnim);
			        }
					fullScreenButton.startAnimation(fullScreenFadeInAnim);
					bottomBar.startAnimation(bottomBarSlideInAnim);
				}
				break;
			case 2:
				// 隐藏控制面板按钮
				if (player.isPlaying() && isBottomBarShowing() && (clarityPopup == null || !clarityPopup.isShowing())) {
					if (activity.getPlayData().getVideoType() != 4 && player.isBarrageEnabled()) {
			        	barrageEditButton.startAnimation(barrageFadeOutAnim);
			        }
					fullScreenButton.startAnimation(fullScreenFadeOutAnim);
					bottomBar.startAnimation(bottomBarSlideOutAnim);
				}
				break;
			default:
			    break;
			}
		}
	};
	
	/**
	 * 获取播放/暂停按钮
	 * @return 播放/暂停按钮实例引用
	 */
	public ImageView getPlayButton() {
		return playButton;
	}

	/**
	 * 获取听音乐/看视频切换按钮
	 * @return 听音乐/看视频切换按钮实例引用
	 */
	public ImageView getListenSwitch() {
		return listenSwitch;
	}
	
	/**
	 * 获取启用/禁用弹幕按钮
	 * @return 启用/禁用弹幕按钮实例引用
	 */
	public ImageView getBarrageSwitch() {
		return barrageSwitch;
	}
	
	/**
	 * 获取根视图窗口的可见性
	 * @return 根视图窗口可见性常量
	 */
	public int getRootVisibility() {
		return rootView.getVisibility();
	}
	
	/**
	 * 设置根视图窗口可见性
	 * @param visibility 根视图窗口可见性常量
	 */
	public void setRootVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}
	
	/**
	 * 将滚动视图控件交给评论面板处理
	 */
	public void attachScrollView() {
		// Hands the shared scroll view to the comment panel, which scrolls it to the comments.
		commentPanel.scrollToComments(scrollView);
	}
	
	/**
	 * 获取点播视频信息面板实例引用
	 * @return 点播视频信息面板实例引用
	 */
	public PortraitVideoPanel getVideoPanel() {
		// Null unless the constructor saw one of the on-demand video types.
		return videoPanel;
	}

	/**
	 * 获取评论面板实例引用
	 * @return 评论面板实例引用
	 */
	public CommentPanel getCommentPanel() {
		return commentPanel;
	}
}
