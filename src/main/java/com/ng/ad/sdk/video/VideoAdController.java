/*
 * Runs one video ad session, from loading its data to tearing the player down. start checks the
 * network and resets the counters. loadAd then either fetches the ad info through VideoInfoTask or
 * posts message 0 to handler, and showVideo builds the layout, plays the first entry that has a
 * URL and opens its form. When each clip ends, VideoCompletionListener walks the list through
 * nextVideo using the shared videoIndex and videoCount. A countdown timer, a repeating progress
 * task and the listeners of the control buttons all receive this controller, and release clears
 * its state so that a later start begins again from index zero.
 */
package com.ng.ad.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.ad.form.FormElement;
import com.ng.ad.impl.ControlBtnImpl;
import com.ng.ad.impl.IAdVideoNotifier;
import com.ng.ad.model.AdVideoInfo;
import com.ng.ad.model.SingleVideoInfo;
import com.ng.ad.sdk.adview.AspectVideoView;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.AlertDialogHelper;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.ImageDownloadTask;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class VideoAdController {
	static final String logTag = "Ttgg";
	AdVideoInfo adVideoInfo;// 当前显示的视频广告
	private AdVideoView videoContainer;
	/**
	 * Created by createVideoView and set to null in release, so start, pausePlayback and
	 * resumePlayback test it for null first.
	 */
	protected AspectVideoView videoView;
	MediaPlayer mediaPlayer;
	ImageView voiceButton;
	
	//存储语音开 关图标资源
	Bitmap voiceOnBitmap;
	/**
	 * Both icons are decoded from the cache in loadVoiceIcons during construction, and
	 * addControlButtons decodes again the one that matches the voice setting. When the cached file
	 * is absent the field stays null until a download callback fills it.
	 */
	Bitmap voiceCloseBitmap;

	private LinearLayout rootLayout;

	private TextView detailButton;
	private ImageView playBackButton;
	private ImageView enlargeButton;

	ProgressBar loadingBar;
	private final int timeoutMillis = 10000;

	protected boolean stopped = false;
	int retryCount = 0;// 恢复计数器
	/**
	 * Shared with VideoCompletionListener, which adds one after each clip. nextVideo also moves it
	 * past entries whose URL is empty, and start and release set it back to 0.
	 */
	int videoIndex = 0;// 当前视频在列表中的索引
	/**
	 * Set from the list size in showVideo. While it is 0, nextVideo returns null whatever
	 * videoIndex holds.
	 */
	private int videoCount = 0;// 视频资源的数量
	private String[] videoUrls = new String[] {
			"http://media.example:8800/10.215.136.69,63195,7/320x180.m3u8",
			"http://media.example:8800/10.215.136.69,63195,8/320x180.m3u8",
			"http://media.example:8800/10.215.136.69,63195,9/320x180.m3u8" };// 视频资源地址 数组
	private int urlIndex = 0;// 当前视频资源的地址 索引
	/**
	 * When countDownMillis is non-zero, this makes start launch the TimeoutTimer countdown.
	 */
	boolean autoCancel = false;
	private Context receiverContext = null;
	private int receiverState = 2;
	private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	long lastPlayTime = 0L;
	/**
	 * release removes any pending post of this runnable from handler.
	 */
	Runnable progressRunnable = new ShowViewRunnable(this);

	/**
	 * Receives the form open and close reports through its formListener, and the close report that
	 * handleVideoClick sends before it opens a link.
	 */
	public AdVideoController adReporter;
	CountdownHandler handler;

	/**
	 * Leaves adReporter, handler and videoContainer null. loadAd, release and showVideo
	 * dereference these, so only the other constructor gives a controller those methods can run
	 * on.
	 */
	public VideoAdController(){
		super();
	}
	/**
	 * Creates the reporter and handler that later steps use, and preloads both voice icons from
	 * the cache, starting a download for any icon that is missing.
	 */
	public VideoAdController(AdVideoView container) {
		adReporter = new AdVideoController();
		handler = new CountdownHandler(this);
		videoContainer=container;
		
		loadVoiceIcons();
	}

	/**
	 * Cleared by start and set as the last step of release.
	 */
	protected boolean finished;
	/**
	 * Decides whether the back button shows in LITTLE_SCREEN state; FULL_SCREEN always shows it.
	 */
	private boolean playBackVisible;
	int displayState;
	private Timer timer;
	private CountdownTask progressTask;

	/**
	 * The entry now playing. showVideo and VideoCompletionListener set it, and it becomes null
	 * once the list is used up or after release.
	 */
	SingleVideoInfo currentVideo;
	List<SingleVideoInfo> videoList;
	ControlBtnImpl controlBtn;
	private FormElement currentForm;
	/**
	 * openForm replaces this with a new one-element list on each call, so closeForm reports only
	 * the latest form.
	 */
	private List<FormElement> openedForms;
	/**
	 * A value of zero turns off the auto-cancel countdown in start.
	 */
	private long countDownMillis;
	TextView countDownText;

	/*************************************************
	 * 倒计时是否已经开始
	 */
	boolean countDownRunning;

	IAdVideoNotifier notifier;

	/**
	 * 倒计时
	 */
	CountDownTimer countDownTimer;

	/**
	 * playVideo sets this to 0 and pausePlayback sets it to the paused position; resumePlayback
	 * only logs it.
	 */
	int currentPosition;

	/**
	 * Set when start finds no network. finish then skips onCloseAdCb, because onFailedAdCb has
	 * already been sent.
	 */
	protected boolean networkFailed;
	long elapsedMillis;
	/**
	 * Holds the total ad duration from showVideo, or, after a clip change, the time that remains
	 * from the new clip's start. createCountDownText shows it in rounded seconds.
	 */
	long durationMillis;

	public void setCountDownMillis(long countDownMillis) {
		this.countDownMillis = countDownMillis;
	}

	public void setControlBtn(ControlBtnImpl controlBtn) {
		this.controlBtn = controlBtn;
	}

	protected void setNotifier(IAdVideoNotifier notifier) {
		this.notifier = notifier;
	}

	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}

	private void createVideoView(Context context) {
		// Each call replaces videoView and attaches new completion, error and prepared listeners
		// that point back at this controller.
		videoView = new AspectVideoView(context);
		onVideoSizeChanged(context, 0, 0);
		videoView.requestFocus();
		videoView.setOnCompletionListener(new VideoCompletionListener(this,context));
		videoView.setOnErrorListener(new PlayerErrorListener(this));
		videoView.setOnPreparedListener(new PlayerPreparedListener(this,context));
	}

	/**
	 * 检查网络后重置播放状态并加载广告
	 */
	protected void start(Context context) {
		// With no network, the failure is reported through notifier and the session is torn down,
		// so notifier must already be set.
		if (!new NetworkDialogHelper(context).isNetworkAvailable()) {
			TtggLog.logError(logTag, "网路连接失败！");
			networkFailed = true;
			notifier.onFailedAdCb("网络连接失败！");
			release();
		} else if (videoView != null && videoView.isPlaying()) {
			TtggLog.logError(logTag, "视频正在播放，请稍后再试。");
		} else {
			// Resets the walk through the clip list before loading, so a repeated start begins
			// again at the first clip.
			retryCount = 0;
			videoIndex = 0;
			videoCount = 0;
			finished = false;
			networkFailed = false;
			loadAd(context);
			// The countdown starts as soon as loading is requested, not when playback begins.
			if (countDownMillis != 0L && autoCancel) {
				startCountDown();
			}
		}
	}

	private void addControlButtons(Context context, RelativeLayout parentView) {
		// The back, voice and enlarge buttons are 60 toHalfPx units square and the detail button
		// is 166 by 60. The back button sits at the top left of parentView, and the other three
		// share a horizontal LinearLayout pinned to the bottom right.
		int buttonSize = CommonUtils.toHalfPx(context, 60);
		// 包含详情、音量、全屏的线性布局
	    LinearLayout roundLayout=new LinearLayout(context);
	    
		// All four controls start GONE, and setDisplayState makes them visible once a display
		// state is set.
		playBackButton = new ImageView(context);
		playBackButton.setVisibility(View.GONE);
		playBackButton.setScaleType(ScaleType.CENTER_INSIDE);
		playBackButton.setOnClickListener(new BackClickListener(this));
		String backIconPath = CommonUtils.getCacheRootPath() + "play-back.png";
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		backButtonParams.setMargins(CommonUtils.toHalfPx(context, 22),
				CommonUtils.toHalfPx(context, 26), 0, 0);
		parentView.addView(playBackButton, backButtonParams);
		loadImage("http://203.0.113.10/play-back.png", backIconPath,
				playBackButton);

		/*******************************************************************
		 * 查看详情按钮
		 */

		detailButton = new TextView(context);
		detailButton.setVisibility(View.GONE);
		detailButton.setText("查看详情");
		detailButton.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		detailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		detailButton.setTextColor(Color.WHITE);
		detailButton.setGravity(Gravity.CENTER);
		
		int pxXY=CommonUtils.toHalfPx(context, 30);
		// Eight equal radii give every corner the same x and y rounding.
		float Xy[] = { pxXY, pxXY, pxXY, pxXY, pxXY, pxXY, pxXY, pxXY };
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setShape(new RoundRectShape(Xy, null, null));
		// The paint starts as transparent black, and setting its alpha to 102 of 255 gives black
		// at about 40% opacity behind the white text.
		drawable.getPaint().setColor(Color.argb(0, 0, 0, 0));
		drawable.getPaint().setAlpha(102);
		detailButton.setBackgroundDrawable(drawable);
		
		detailButton.setOnClickListener(new PlayClickListener(this, context));
		/*************************************************************************/

		LinearLayout.LayoutParams playButtonParams = new LinearLayout.LayoutParams(CommonUtils.toHalfPx(context, 166),
				CommonUtils.toHalfPx(context, 60));
		playButtonParams.setMargins(0, 0, CommonUtils.toHalfPx(context, 30), CommonUtils.toHalfPx(context, 16));
		// From left to right the row is the detail, voice and enlarge buttons.
		roundLayout.addView(detailButton,playButtonParams);
		
		voiceButton = new ImageView(context);
		voiceButton.setVisibility(View.GONE);
		voiceButton.setOnClickListener(new VolumeClickListener(this, context));
		
		
		LinearLayout.LayoutParams volumeButtonParams = new LinearLayout.LayoutParams(
				buttonSize, buttonSize);
		volumeButtonParams.setMargins(0, 0,CommonUtils.toHalfPx(context, 30),
				CommonUtils.toHalfPx(context, 16));
		roundLayout.addView(voiceButton, volumeButtonParams);

		enlargeButton = new ImageView(context);
		enlargeButton.setVisibility(View.GONE);
		enlargeButton.setOnClickListener(new EnlargeClickListener(this));
		String enlargeIconPath = CommonUtils.getCacheRootPath()
				+ "enlarge.png";
		LinearLayout.LayoutParams enlargeButtonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		enlargeButtonParams.setMargins(0, 0,
				CommonUtils.toHalfPx(context, 16),
				CommonUtils.toHalfPx(context, 16));
		roundLayout.addView(enlargeButton,enlargeButtonParams);
		loadImage("http://203.0.113.10/enlarge.png", enlargeIconPath,
				enlargeButton);
		//布局 参数设置 并显示到 明确位置
		RelativeLayout.LayoutParams roundLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		roundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        roundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parentView.addView(roundLayout,roundLayoutParams);
		
		// A stored voice key of 1 selects the sound-on icon and any other value the sound-off
		// icon. These reloads overwrite the bitmaps from the constructor, and a missing file is
		// downloaded with a callback instead of straight into the view.
		if (AppDataStore.getKeyOfVideoVoice(context) == 1) {
			String voiceIconPath = CommonUtils.getCacheRootPath()
					+ "voice.png";
			voiceOnBitmap = BitmapFactory.decodeFile(voiceIconPath);
			if (voiceOnBitmap == null) {
				new ImageDownloadTask("http://203.0.113.10/voice.png",
						voiceIconPath, null, new SoundOnIconCallback(
								this)).execute();
			} else {
				voiceButton.setImageBitmap(voiceOnBitmap);
			}
		} else {
			String voiceCloseIconPath = CommonUtils.getCacheRootPath()
					+ "voice-close.png";
			voiceCloseBitmap = BitmapFactory.decodeFile(voiceCloseIconPath);
			if (voiceCloseBitmap == null) {
				new ImageDownloadTask(
						"http://203.0.113.10/voice-close.png",
						voiceCloseIconPath, null, new SoundOffIconCallback(
								this)).execute();
			} else {
				voiceButton.setImageBitmap(voiceCloseBitmap);
			}
		}
	}

	/**
	 * 点击查看详情
	 * 
	 * @param video
	 */
	@SuppressWarnings("deprecation")
	void handleVideoClick(Context context,SingleVideoInfo video) {
		TtggLog.logDebug(logTag, "点击视频 。。。。"+video.getVideoUrl());

		// An http click URL goes to AdUrlHandler after the form close is reported. Any other click
		// URL is treated as an app to launch by package name.
		int networkType = CommonUtils.getNetworkType(context);
		if (video.getClickUrl().startsWith("http")) {
			// With network type 0, only the network dialog is shown and nothing is opened.
			if (networkType == 0) {
				CommonUtils.showNetworkDialog(context);
			} else {
				adReporter.onFormClosed(currentForm);
				AdUrlHandler urlHandler = new AdUrlHandler(context,notifier);
				urlHandler.handleUrl(video.getClickUrl());
			}
		} else {
			PackageManager manager = context.getPackageManager();
			Intent intent = manager.getLaunchIntentForPackage(video.getPackageName());
			if (intent != null) {
				// FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (networkType == 2) {
				AlertDialogHelper.showConfirmDialog(context, "确定下载该应用？",video.getClickUrl(), notifier);
			}
		}
	}

	/*******
	 * 设置视频地址并从头开始播放
	 */
	void playVideo(Context mCtx, String url) {
		// The view is created only if it is absent. Coming from showVideo it already exists,
		// because createPlayerLayout made it.
		if (videoView == null) {
			createVideoView(mCtx);
		}
		currentPosition = 0;
		// An empty URL leaves the previous source on the view and starts nothing.
		if (TextUtils.isEmpty(url)) {
			TtggLog.logError(logTag, "播放地址为空...");
		} else {
			videoView.setVideoURI(Uri.parse(url));
			// A new touch listener is attached for each clip.
			videoView.setOnTouchListener(new SegmentTouchListener(this,mCtx));
			videoView.start();
		}
	}

	private void loadImage(String imageUrl, String picturePath,
			ImageView imageView) {
		// Cache first: a file at picturePath that decodes is shown at once, and otherwise
		// ImageDownloadTask receives the view and no callback.
		Bitmap playIconBitmap = BitmapFactory.decodeFile(picturePath);
		if (playIconBitmap == null) {
			new ImageDownloadTask(imageUrl, picturePath, imageView, null)
					.execute();
		} else {
			imageView.setImageBitmap(playIconBitmap);
		}
	}

	final FormElement openForm(Context context, SingleVideoInfo video) {
		// The form id, click target, package and priority all come from the video entry; priority
		// is taken from the clip's delay.
		FormElement form = new NullVideoInfo(this);
		form.setId(video.getFormId());	
		form.clickEffect = video.getClickUrl();
		form.packageName = video.getPackageName();
		form.priority = video.getDelay();
		
		currentForm = form;
		// A new list is made on each call, so earlier forms are dropped.
		openedForms = new ArrayList<FormElement>();
		openedForms.add(currentForm);
		adReporter.formListener.onOpenForms(openedForms);
		
	    TtggLog.logDebug("开始显示" + form.id + "包名："
				+ form.packageName, new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
				.format(new Date()));
		// Stores the open time in AppDataStore.
		AppDataStore.setVideoLastTimeAlt(context, System.currentTimeMillis());
		
		return form;
	}

	/**
	 * 加载广告视频信息，已有信息时通知开始展示
	 */
	final void loadAd(final Context context) {
		// The config is initialized from the store only if it has no app context yet.
		if(TtggConfig.getInstance().getAppContext() == null){
			TtggConfig.getInstance().initFromStore(context);
		}
		if (adVideoInfo == null) {
			// A VideoInfoTask is started only while VideoInfoLoader.loading is false.
			if (!VideoInfoLoader.loading) {
				final VideoInfoTask videoInfoTask = new VideoInfoTask(this, context, true);
				videoInfoTask.execute();
			}
		}else if(adVideoInfo != null){
            // When the info is already present, message 0 carrying the context is posted to
            // handler instead of fetching again.
            Message msg=new Message();
            msg.what=0;
            msg.obj=context;
            handler.sendMessage(msg);
		}
	}

	/**
	 * Returns the first entry at or after videoIndex whose URL is not empty, and moves videoIndex
	 * past each empty entry so it ends on the returned one. It returns null when videoCount is not
	 * above videoIndex or no playable entry remains. For example, with videoIndex 0 and URLs
	 * empty, empty, u, videoIndex goes to 1, then 2, and the third entry is returned.
	 */
	final SingleVideoInfo nextVideo() {
		int count = videoCount ;
		SingleVideoInfo video = null;
	
		if (count > videoIndex) {
		
			for (int i = 0; i < videoCount; i++) {
				if (i >= videoIndex) {
					String url = videoList.get(i).getVideoUrl();
					if (TextUtils.isEmpty(url)) {
						videoIndex = videoIndex + 1;
						continue;
					} else {
						video = videoList.get(i);
						return video;
					}
				}
			}
		}
		return video;
	}

	/***********************************************************************
	 * 根据广告视频信息创建播放界面并播放第一个可用视频
	 */
	final void showVideo(Context context) {
		// durationMillis must be set before createPlayerLayout, because that method writes it into
		// the countdown text.
		durationMillis = adVideoInfo.getDuration();
		videoList = adVideoInfo.getSingleVideoInfos();
		if (ListUtils.isEmpty(videoList)) {
			TtggLog.logError(logTag, "视频信息为空！");
			return;
		} else {
			// videoCount must be set before nextVideo, which returns null while it is 0.
			videoCount = videoList.size();
			currentVideo = nextVideo();
			if (currentVideo == null) {
				TtggLog.logError(logTag, "无视频可播放！");
				return;
			}
		}

		// The layout is built only after a playable clip is found. playVideo runs after
		// createPlayerLayout so that it reuses that layout's videoView.
		rootLayout = createRootLayout(context);
		RelativeLayout playerLayout = createPlayerLayout(context);
		rootLayout.addView(playerLayout);
		playVideo(context, currentVideo.getVideoUrl());
		
		// openForm follows the start of playback, and then the finished layout is handed to
		// videoContainer.
		openForm(context, currentVideo);
		videoContainer.showVideoView(rootLayout);
		
	}
    
	/*************************************************************************
	 * 创建显示广告剩余时间的文本
	 *************************************************************************/
	private TextView createCountDownText(Context context) {
		TextView countDownText = new TextView(context);
		countDownText
				.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		// Seconds are durationMillis rounded: 15400 ms shows 15, and 15500 ms shows 16.
		countDownText.setText(Html
				.fromHtml("广告剩余  <font color='#ff4242'><B>"
						+ Math.round(durationMillis / 1000.0F)
						+ "</B></font> 秒"));
		countDownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		countDownText.setTextColor(Color.WHITE);
		countDownText.setGravity(Gravity.CENTER);
		
		// Uses the same 40% black rounded background as the detail button.
		int pxXY=CommonUtils.toHalfPx(context, 30);
		float Xy[] = { pxXY, pxXY, pxXY, pxXY, pxXY, pxXY, pxXY, pxXY };
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setShape(new RoundRectShape(Xy, null, null));
		drawable.getPaint().setColor(Color.argb(0, 0, 0, 0));
		drawable.getPaint().setAlpha(102);
		countDownText.setBackgroundDrawable(drawable);
		
		return countDownText;
	}


	/**
	 * 预先加载音量开启和关闭的图标
	 */
	private void loadVoiceIcons() {
		String ttggVoiceImg = CommonUtils.getCacheRootPath()
				+ "voice.png";
		// Each icon is decoded from its cache file. A missing or undecodable file starts a
		// download whose callback supplies the bitmap later, so either field may still be null
		// just after construction.
		voiceOnBitmap = BitmapFactory.decodeFile(ttggVoiceImg);
		if (voiceOnBitmap == null) {
			new ImageDownloadTask("http://203.0.113.10/voice.png",
					ttggVoiceImg, null, new SoundOnIconCacheCallback(this)).execute();
		}

		String ttggVoiceClose = CommonUtils.getCacheRootPath()
				+ "voice-close.png";
		voiceCloseBitmap = BitmapFactory.decodeFile(ttggVoiceClose);
		if (voiceCloseBitmap == null) {
			new ImageDownloadTask("http://203.0.113.10/voice-close.png",ttggVoiceClose, null,new VoiceCloseCallback(this)).execute();
		}
	}

	final void startProgressTimer() {
		// The two null checks make repeat calls harmless: only the first call schedules a task,
		// which first runs after 1000 ms and then every 500 ms until stopProgressTimer clears
		// both.
		if (timer == null) {
			timer = new Timer();
		}
		if (progressTask == null) {
			progressTask = new CountdownTask(this);
			timer.schedule(progressTask, 1000, 500);
		}
	}

	private void unregisterScreenReceiver() {
		try {
			// Acts only when a context is saved and receiverState is not 2. The context is dropped
			// after unregistering so this runs once, and any exception, such as the one for a
			// receiver that is not registered, is swallowed.
			if (receiverContext != null && receiverState != 2) {
				receiverContext.unregisterReceiver(screenReceiver);
				receiverContext = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 根据显示状态切换控制按钮的显示
	 */
	protected void setDisplayState(int state) {
		displayState = state;
		// The buttons are null until addControlButtons runs. Voice and detail show in every state,
		// and a state other than FULL_SCREEN or LITTLE_SCREEN leaves back and enlarge as they
		// were.
		if (voiceButton != null) {
			voiceButton.setVisibility(View.VISIBLE);
		}
		if (detailButton != null) {
			detailButton.setVisibility(View.VISIBLE);
		}
		
		switch (state) {
		case AdVideoView.FULL_SCREEN:
			if (playBackButton != null) {
				playBackButton.setVisibility(View.VISIBLE);
			}
			if (enlargeButton != null) {
				enlargeButton.setVisibility(View.GONE);
			}
			break;
		case AdVideoView.LITTLE_SCREEN:
			if (playBackButton != null) {
				if (playBackVisible == true) {
					playBackButton.setVisibility(View.VISIBLE);
				} else {
					playBackButton.setVisibility(View.GONE);
				}
			}
			if (enlargeButton != null) {
				enlargeButton.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void stopProgressTimer() {
		// Both references are set to null because a cancelled java.util.Timer accepts no new
		// tasks, so the next startProgressTimer must build new ones.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	protected void onVideoSizeChanged(Context context, int width, int height) {
		if (videoView != null && width != 0 && height == 0) {
		}
	}

	protected void onOrientationChanged(Context context) {
		
		TtggLog.logDebug(logTag, "横竖屏切换！！！");
	}

	protected void pausePlayback() {
		if (videoView != null && videoView.isPlaying()) {
			// The position is saved before pausing. resumePlayback only logs it and calls start,
			// leaving the position to the view.
			currentPosition = videoView.getCurrentPosition();
			videoView.pause();
			TtggLog.logDebug(logTag, "暂停视频播放。。。。。当前位置： " + currentPosition);
		}
	}

	protected void resumePlayback() {
		if (videoView != null && !videoView.isPlaying()) {
			videoView.start();
			TtggLog.logDebug(logTag, "播放视频。。。。。当前位置： " + currentPosition);
		}
	}

	private void startCountDown() {
		// countDownRunning becomes true only after start returns, and release cancels the timer
		// only while it is true; 1000 ms is the tick interval.
		countDownRunning = false;
		countDownTimer = new TimeoutTimer(this, countDownMillis,
				1000L);
		countDownTimer.start();
		countDownRunning = true;
	}

	public void setPlayBackVisible(boolean visible) {

		playBackVisible = visible;
	}

	final void closeForm() {
		// openForm must have run first so that currentForm is non-null. The report covers
		// openedForms, which holds only the latest form.
		TtggLog.logDebug("视频播放完成：" + currentForm.id + "包名："
				+ currentForm.packageName, new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
				.format(new Date()));
		adReporter.formListener.onCloseForms(openedForms);
	}

	/**
	 * 创建视频播放区域及其上的倒计时、控制按钮和加载进度
	 */
	protected RelativeLayout createPlayerLayout(Context context) {
		// RelativeLayout draws children in the order they are added, so the video goes first. The
		// countdown text, the controls and then the centred loading bar are drawn over it.
		RelativeLayout playerLayout = null;
		
		loadingBar=new ProgressBar(context);

		playerLayout = new VideoContainerView(context, this);
		playerLayout.setBackgroundColor(0);

		// Always makes a new videoView, replacing any earlier one.
		createVideoView(context);
		playerLayout.addView(videoView);

		RelativeLayout.LayoutParams countDownTextParams = new RelativeLayout.LayoutParams(
				CommonUtils.toHalfPx(context, 230),
				CommonUtils.toHalfPx(context, 50));
		countDownTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		countDownTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countDownTextParams.topMargin = CommonUtils.toHalfPx(context, 13);
		countDownTextParams.rightMargin = CommonUtils.toHalfPx(context, 20);
		countDownText = createCountDownText(context);
		playerLayout.addView(countDownText, countDownTextParams);
		// The countdown text starts hidden.
		countDownText.setVisibility(View.INVISIBLE);

		
		addControlButtons(context, playerLayout);
        //加载进度
		RelativeLayout.LayoutParams loadingBarParams = new RelativeLayout.LayoutParams(
				 LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		playerLayout.addView(loadingBar,loadingBarParams);	
		return playerLayout;
	}

	protected void release() {

		// The countdown is cancelled only while it is running.
		if (countDownTimer != null && countDownRunning) {
			countDownTimer.cancel();
			countDownRunning = false;
		}
        // handler must be non-null, as the container constructor sets it.
        handler.removeCallbacks(progressRunnable);
		stopProgressTimer();
		unregisterScreenReceiver();
		// Clearing the index, count and data means the next loadAd fetches the ad info again,
		// because it fetches when adVideoInfo is null.
		videoCount = 0;
		videoIndex = 0;
		adVideoInfo = null;
		videoList = null;
		currentVideo = null;
		currentForm = null;
		openedForms = null;

		if (videoView != null) {

			// Playback is stopped only if it is playing. The view is then hidden, loses focus and
			// is dropped, so the next session builds a new one.
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}
			videoView.setVisibility(View.GONE);
			videoView.clearFocus();
			videoView = null;
		}
		
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}

		// The container stays attached but is hidden.
		if (videoContainer != null) {
			videoContainer.setVisibility(View.GONE);
		}

		finished = true;	
	}

	protected LinearLayout createRootLayout(Context mCtx) {
		// Fills its parent with black and centres the player layout vertically.
		LinearLayout rootLayout = new LinearLayout(mCtx);
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setBackgroundColor(Color.BLACK);
		return rootLayout;
	}

	protected void finish() {
		// release runs first. onCloseAdCb follows unless notifier is unset or start already
		// reported a network failure through onFailedAdCb.
		release();
		if (notifier != null && !networkFailed) {
			notifier.onCloseAdCb();
		}
	}

}
