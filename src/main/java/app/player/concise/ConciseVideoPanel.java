/*
 * Runs one inline player that is mounted into a single list item at a time and moved between
 * items. attach moves the shared TextureView, cover image, message view and control panel into the
 * item's screen_panel, builds a VideoPlayerState, and fetches content details over HTTP by video
 * type. Each fetch fills the quality list and URL and then calls playerEngine.play, which calls
 * back into onOpen to open that URL on the surface. The player callbacks drive the play button,
 * the 500 ms progress poll and the cover overlay, and they save play records. detach undoes the
 * mounting and releases the player, and a currentIndex of -1 marks the idle state.
 */
package app.player.concise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gesture.GestureView;
import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.helper.VideoPlayerState;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ConfigCache;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoMedia;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.data.pojo.VideoMedia;
import smc.ng.data.pojo.VideoPicture;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VideoPlayer2;
import smc.ng.player.VideoPlayer2.CompletionListener;
import smc.ng.player.VideoPlayer2.ErrorListener;
import smc.ng.player.VideoPlayer2.PreparedListener;

/**
 * Holds a single set of views and a single VideoPlayer for the whole page; attaching to a new item
 * moves these views rather than creating new ones.
 */
public class ConciseVideoPanel {

	private Activity activity;
	private VideoPlayer playerEngine;
	private LandscapeControls controlPanel;
	/**
	 * Set only by the playback start and pause callbacks; pollHandler keeps rescheduling itself
	 * only while this is true.
	 */
	private boolean playing;
	private GestureViewPager viewPager;

	//当前页启动的位置
	private int currentIndex;

	private GestureView gestureView;
	/**
	 * Item view passed to attach; a non-null value means something is mounted, and detach does
	 * nothing while it is null.
	 */
	private View touchView;
	/**
	 * Container inside the attached item; its height sets the texture size in onPrepared.
	 */
	private ViewGroup screenPanel;
	private TextView messageView;
	private View startButton;

	private TextureView textureView;
	/**
	 * Overlay above the texture that shows either the paused frame or a poster snapshot; it fades
	 * out when playback starts, except for types 112 and 2.
	 */
	private ImageView coverImage;
	private ImageView posterView;

	/**
	 * Replaced on every new attach; the player callbacks read it and assume attach has already
	 * run.
	 */
	private VideoPlayerState playData;

	private PlayerGestureListener gestureHelper;

	/**
	 * playerEngine must exist before initViews, because the control panel wraps it. gestureHelper
	 * is built last because it needs controlPanel and messageView; currentIndex starts at -1, so
	 * isIdle is true.
	 */
	public ConciseVideoPanel(final Activity activity, GestureViewPager viewPager) {
		this.activity = activity;
		this.viewPager = viewPager;
		currentIndex = -1;

		playerEngine = new VideoPlayer(activity, new VideoPlayer.PlayerControllerListener() {
			@Override
			public void onPlayerCreated(VideoPlayer2 player) {
				// Broadcasts a pause command to the music service before a new player begins.
				Intent intent = new Intent("com.android.music.musicservicecommand");
				intent.putExtra("command", "pause");
				activity.sendBroadcast(intent);
				// The three listeners are fields set at construction, so they already exist when
				// the engine reports a player.
				player.setPreparedListener(preparedListener);
				player.setCompletionListener(completionListener);
				player.setErrorListener(errorListener);
			}

			@Override
			public void onPlayerReused(VideoPlayer2 player) {
				if (player != null) {
					player.setPreparedListener(preparedListener);
					player.setCompletionListener(completionListener);
					player.setErrorListener(errorListener);
					
					// A reused player that has already played has its record timestamped and
					// saved, and the item returns to its poster/start-button state before the
					// player is released.
					if (player.isPlayed()) {
						PlayRecordInfo playRecord = playData.getPlayRecord();
						playRecord.setUpdateTime(ApiHelper.currentServerTime());
						ConfigCache.getInstance().saveRecord(playRecord);
						
						startButton.setVisibility(View.VISIBLE);
						posterView.setVisibility(View.VISIBLE);
						VideoPlayer.release();
					} else if (player.isIdle()){
						// An idle reused player keeps no progress, so the record is reloaded from
						// storage instead of being saved.
						playData.reloadPlayRecord();
						startButton.setVisibility(View.VISIBLE);
						posterView.setVisibility(View.VISIBLE);
						VideoPlayer.release();
					}
					
				}
			}

			@Override
			public void onOpen(VideoPlayer2 player) {
				// Opens only when the player is not already on this URL, so a repeated play call
				// does not restart the stream; exceptions from open or the surface are only
				// printed.
				if (!player.matchesDataSource(playData.getUrl())) {
					try {
						player.open(playData.getUrl(), playData.getVideoId(), playData.getVideoType());
						player.setSurface(new Surface(textureView.getSurfaceTexture()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPlaybackStarted() {
				playing = true;
				// Starts the progress loop at once; the handler then repeats every 500 ms until a
				// pause removes the pending message.
				pollHandler.sendEmptyMessage(POLL_PROGRESS);
				controlPanel.getPlayButton().setImageResource(R.drawable.btn_video_player_portrait_concise_pause);

				// For types 112 and 2 the cover keeps the poster snapshot on screen. For other
				// types it fades out and is set INVISIBLE when the animation ends; otherwise it
				// would reappear once the animation's fill is gone.
				if (playData.getVideoType() != 112
						&& playData.getVideoType() != 2
						&& coverImage.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
					anim.setAnimationListener(new AnimationAdapter() {
						@Override
						public void onAnimationEnd(Animation animation) {
							coverImage.setVisibility(View.INVISIBLE);
						}
					});
					coverImage.startAnimation(anim);
				}
			}

			@Override
			public void onPlaybackPaused() {
				playing = false;
				pollHandler.removeMessages(POLL_PROGRESS);
				controlPanel.getPlayButton().setImageResource(R.drawable.btn_video_player_portrait_concise_play);
			}

			@Override
			public void onPlaybackStopped() {
				// Resets the controls first, then reuses the pause handling to clear the flag,
				// stop polling and restore the play icon.
				controlPanel.resetControls();
				onPlaybackPaused();
			}

			@Override
			public void onClosed() {
				// Closing also detaches, and detach releases the player and returns the item to
				// its poster.
				onPlaybackStopped();
				detach();
			}

			@Override
			public void onSaveProgress() {
				savePlayRecord();
			}

			@Override
			public void onToggleFullScreen() {
				// The title depends on the type: types 1 and 2 use the self-media name, 1113 uses
				// its description, 111 the demand name, and 112 the audio name. Any other type
				// sends a null title.
				String title = null;
				switch (playData.getVideoType()) {
					case 1:
					case 2:
						title = playData.getMediaSelfDemandInfo().getContentInfo().getName();
						break;
					case 111:
						title = playData.getDemandInfo().getContentInfo().getName();
						break;
					case 112:
						title = playData.getAudioInfo().getName();
						break;
					case 1113:
						title = playData.getMediaSelfDemandInfo().getContentInfo().getDescription();
						break;
				}
				// Pauses before the landscape activity starts, so the inline player is not left
				// running behind it.
				playerEngine.pause();

				Intent intent = new Intent(activity, VideoPlayerLandscapeConciseActivity.class);
				intent.putExtra("video_name", title);
				activity.startActivity(intent);
			}
		});

		initViews();
		gestureHelper = new PlayerGestureListener(activity, playerEngine, controlPanel, null, messageView);
	}

	/**
	 * Builds the views once; attach adds them to each item's screen_panel and detach removes them,
	 * in the same order.
	 */
	private void initViews() {
		textureView = new TextureView(this.activity);
		textureView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textureView.setSurfaceTextureListener(new SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
				// The buffer is resized to the video's own dimensions only once the player is
				// prepared, because the size is not known before that.
				if (playerEngine.isPrepared()) {
					texture.setDefaultBufferSize(playerEngine.getVideoWidth(), playerEngine.getVideoHeight());
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning false keeps the SurfaceTexture alive after the view is detached,
				// instead of letting TextureView release it.
				return false;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// Fires again each time the texture is re-added to a window, so a prepared player
				// is given a fresh Surface wrapping the new texture.
				playerEngine.prepareSurface();
				if (playerEngine.isPrepared()) {
					playerEngine.setSurface(new Surface(surface));
					surface.setDefaultBufferSize(playerEngine.getVideoWidth(), playerEngine.getVideoHeight());

					// A pause that did not come from the user is resumed. A pause the user made
					// instead shows the last decoded frame in coverImage, except for types 112 and
					// 2.
					if (playerEngine.isPaused()) {
						if (!playerEngine.isUserPaused()) {
							playerEngine.play();
						} else {
							if (playData.getVideoType() != 112 && playData.getVideoType() != 2) {
								coverImage.setImageBitmap(playerEngine.getCurrentFrame());
								coverImage.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		});

		coverImage = new ImageView(activity);
		coverImage.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_CENTER keeps the frame or poster snapshot in its own proportions inside the
		// full-size overlay.
		coverImage.setScaleType(ScaleType.FIT_CENTER);
		coverImage.setVisibility(View.INVISIBLE);

		// Centered black label, shared with the control panel and the gesture listener for status
		// text; it starts hidden.
		messageView = new TextView(activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		messageView.setLayoutParams(layoutParams);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		messageView.setBackgroundColor(Color.BLACK);
		messageView.setVisibility(View.INVISIBLE);

		// 竖屏控制面板
		controlPanel = new LandscapeControls(playerEngine, View.inflate(activity, R.layout.video_player_portrait_concise, null), messageView);
		// The control panel starts with its bottom bar hidden, and detach hides it again.
		controlPanel.hideBottomBarNow();
		View controlPanelPortrait = View.inflate(activity, R.layout.video_player_landscape_concise, null);
		controlPanelPortrait.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		controlPanelPortrait.setVisibility(View.INVISIBLE);
	}

	private PreparedListener preparedListener = new PreparedListener() {
		@Override
		public void onPrepared(VideoPlayer2 vp) {
			// For types 112 and 2 the poster is copied into coverImage. The old drawing cache is
			// destroyed first so the copy comes from the poster as it is now, and the cover stays
			// over the texture.
			if (112 == playData.getVideoType() || 2 == playData.getVideoType()) {
				posterView.destroyDrawingCache();
				if (!posterView.isDrawingCacheEnabled()) {
					posterView.setDrawingCacheEnabled(true);
				}
				coverImage.setImageBitmap(posterView.getDrawingCache());
				coverImage.setVisibility(View.VISIBLE);
			}
			// The poster is hidden only once the player is prepared, so it covers the item until a
			// picture exists.
			posterView.setVisibility(View.INVISIBLE);

			// The width keeps the video's aspect ratio at the panel's height, and the texture is
			// then centered. For example, a 400-pixel-high panel with 1280x720 video gives
			// 400*1280/720 = 711, and a screen 1080 wide gives a left margin of (1080-711)/2 =
			// 184.
			int targetWidth = (int) (screenPanel.getHeight() * (1.0 * playerEngine.getVideoWidth() / playerEngine.getVideoHeight()));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(targetWidth, screenPanel.getHeight());
			layoutParams.leftMargin = (playerEngine.getScreenWidth() - targetWidth) / 2;
			textureView.setLayoutParams(layoutParams);

			long playPosition = playData.getResumePosition();
			// A resume position of 0 means the video starts from the beginning. Any other value is
			// sought before play and announced with a toast.
			if (0 != playPosition) {
				vp.seekTo(playPosition);
				Toast.makeText(activity, "恢复到上次播放位置！", Toast.LENGTH_LONG).show();
			}
			playerEngine.play();

			controlPanel.showControls(true);
			// The buffer size is set after the layout change, so the texture renders at the
			// video's own resolution.
			textureView.getSurfaceTexture().setDefaultBufferSize(playerEngine.getVideoWidth(), playerEngine.getVideoHeight());
		}
	};

	private final CompletionListener completionListener = new CompletionListener() {
		@Override
		public void onCompletion(VideoPlayer2 vp) {
			// playNext returning true means playback goes on with the next item. Only when it
			// returns false is the record timestamped and saved; the watch position is left
			// unchanged.
			if (!playerEngine.playNext(false)) {
				PlayRecordInfo record = playData.getPlayRecord();
				record.setUpdateTime(ApiHelper.currentServerTime());
				ConfigCache.getInstance().saveRecord(record);
			}
			// The item is detached in both branches, so the overlay views and the player are gone
			// after completion.
			detach();
		}
	};

	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public boolean onError(VideoPlayer2 vp, int event, int code) {
			// The only reaction to an error is the toast; the item stays attached, and false is
			// passed back to the player.
			Toast.makeText(activity, "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
			return false;
		}
	};
	
	/**
	 * The message code used only by pollHandler's progress loop.
	 */
	private static final int POLL_PROGRESS = 3;
	
	// 播放中每500毫秒刷新一次进度
	private Handler pollHandler = new Handler() {
		// Progress is updated only while the player is prepared and playing. The loop keeps going
		// as long as playing is true and is ended by onPlaybackPaused removing the pending
		// message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POLL_PROGRESS:
				if (playerEngine.isPrepared() && playerEngine.isPlaying()) {
					controlPanel.updateProgress();
				}
				if (playing) {
					sendEmptyMessageDelayed(POLL_PROGRESS, 500);
				}
				break;
			}
		}
	};

	/**
	 * 将播放画面挂载到指定条目并加载内容，同一条目时继续播放
	 */
	public void attach(int requestIndex, View parent, GestureView gestureView, int videoId, int videoType, int episodeIndex) {
		// A different index saves the previous item's progress, detaches it, and mounts this one.
		// The same index only resumes play.
		if (requestIndex != currentIndex) {
			//保存上次播放进度
			if (playerEngine.isPrepared()) {
				savePlayRecord();
			}
			//去除上次的内容
			detach();
			currentIndex = requestIndex;

			this.gestureView = gestureView;
			// The item is registered with both the gesture view and the pager, which are then
			// given its touch listener; detach unregisters it from both.
			gestureView.addGesturesView(parent);
			if (viewPager != null) {
				viewPager.addGesturesView(parent);
			}
			parent.setOnTouchListener(gestureHelper.getTouchListener());
			touchView = parent;

			// The parent must contain screen_panel, btn_start and video_poster, since detach and
			// onPrepared later dereference all three. Adding the views in this order stacks the
			// texture at the bottom and the controls on top.
			screenPanel = (ViewGroup) parent.findViewById(R.id.screen_panel);
			screenPanel.addView(textureView);
			screenPanel.addView(coverImage);
			screenPanel.addView(messageView);
			screenPanel.addView(controlPanel.getRootView());
			startButton = parent.findViewById(R.id.btn_start);
			posterView = (ImageView) parent.findViewById(R.id.video_poster);

			playData = new VideoPlayerState(activity, videoId, videoType, episodeIndex);
			// Each type has its own loader. Any other type loads nothing, so playback never starts
			// for it.
			switch (playData.getVideoType()) {
                case 1:
                case 2:
                case 1113:
                    loadSelfMediaInfo();
                    break;
                case 111:
                    loadVideoInfo();
                    break;
                case 112:
                    loadAudioInfo();
                    break;
			}
		} else {
			playerEngine.play();
		}
	}

	private void detach() {
		// currentIndex is set back to -1 here, so the next attach mounts again even when it uses
		// the same index.
		if (null != touchView) {
			currentIndex = -1;
			touchView.setOnTouchListener(null);
			gestureView.removeGesturesView(touchView);
			gestureView = null;
			if (viewPager != null) {
				viewPager.removeGesturesView(touchView);
			}
			touchView = null;

			screenPanel.removeView(textureView);
			screenPanel.removeView(coverImage);
			screenPanel.removeView(messageView);
			screenPanel.removeView(controlPanel.getRootView());
			screenPanel = null;

			// The poster goes back to FIT_CENTER and is shown, and the start button is shown
			// again, before both references are dropped.
			if (ScaleType.FIT_XY == posterView.getScaleType()) {
				posterView.setScaleType(ScaleType.FIT_CENTER);
			}
			posterView.setVisibility(View.VISIBLE);
			posterView = null;
			startButton.setVisibility(View.VISIBLE);
			startButton = null;

			// The player is released after the views are removed, and the bottom bar is hidden
			// ready for the next item.
			VideoPlayer.release();
			controlPanel.hideBottomBarNow();
		}
	}

	/**
	 * 获得单个视频的播放信息
	 */
	private void loadVideoInfo() {
		HttpRequest request = new HttpGetRequest(activity);
		request.setDescription("获取单个视频信息");
		request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getContentDetail.to"));
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("contentId", playData.getVideoId());
		param.put("contentType", playData.getVideoType());
		request.setParams(param);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				// A missing or unreadable body ends the request silently, and nothing plays.
				JSONObject result = JsonUtils.parseObject(response.getBody());
				if (null == result) {
					return;
				}
				// Here parameterMap is read as a string and handed to Gson as a whole DemandInfo.
				String parameterMap = JsonUtils.getString(result.get("parameterMap"), "");
				if (!TextUtils.isEmpty(parameterMap)) {
					DemandInfo videoBean = ApiHelper.getGson().fromJson(parameterMap, DemandInfo.class);
					if (videoBean != null) {
						// 构造清晰度列表
						List<Map<String, String>> adapterList = new ArrayList<Map<String, String>>();
						Map<String, String> videoRate;
						// Builds one entry per media item, with its description under "name" and
						// its visit path under "url".
						for (VideoMedia obj : videoBean.getContentMediaList()) {
							videoRate = new HashMap<String, String>();
							videoRate.put("name", obj.getMediausagedesc());
							videoRate.put("url", obj.getVisitpath());
							adapterList.add(videoRate);
						}
						playData.setAdapterList(adapterList);
						// 启动默认清晰度的视频
                        if (!adapterList.isEmpty()) {
                            // The URL comes from the adapter data's default selection; with an
                            // empty list the URL is left unchanged.
                            playData.setUrl(playData.getAdapterData().getVideoUrl2());
                        }
						// 优先使用主海报，否则取最后一张图片
						List<VideoPicture> listPic = videoBean.getContentPictureList();
						String picturePath = null;
						// A picture whose description is the main-poster label wins at once;
						// otherwise the last picture's path is kept. For example, [A, main B, C]
						// gives B, and [A, C] gives C.
						for (VideoPicture picBean : listPic) {
							if (picBean.getDpusagedesc() != null && picBean.getDpusagedesc().equals("主海报")) {
								picturePath = picBean.getVisitpath();
								break;
							} else {
								picturePath = picBean.getVisitpath();
								continue;
							}
						}
						videoBean.setHorizontalPic(picturePath);
						// The info is stored before play is called, so the full-screen title
						// lookup for type 111 can find it.
						playData.setDemandInfo(videoBean);
						// 点播节目信息下载完成，开始播放
						playerEngine.play();
					}
				}
			}
		});
	}

	/**
	 * 获得单个音频的播放信息
	 */
	private void loadAudioInfo() {
		HttpRequest request = new HttpGetRequest(activity);
		request.setDescription("获取单个音频信息");
		request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getContentDetail.to"));
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("contentId", playData.getVideoId());
		param.put("contentType", playData.getVideoType());
		request.setParams(param);

		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject result = JsonUtils.parseObject(response.getBody());
					if (null == result) {
						return;
					}
					// Unlike the video loaders, parameterMap is parsed as an object here, and the
					// audio bean is read from its nested contentInfo string.
					JSONObject parameterMap = JsonUtils.parseObject(result.get("parameterMap"));
					if (parameterMap != null) {
						String contentInfo = JsonUtils.getString(parameterMap.get("contentInfo"), "");
						AudioInfo audioBean = ApiHelper.getGson().fromJson(contentInfo, AudioInfo.class);
						if (audioBean == null) {
							return;
						}
						// Audio has a single source, so the list holds one entry with an empty
						// name and the check below always passes.
						List<Map<String, String>> adapterList = new ArrayList<Map<String, String>>();
						Map<String, String> videoRate = new HashMap<String, String>();
						videoRate.put("name", "");
						videoRate.put("url", audioBean.getSourceurl());
						adapterList.add(videoRate);
						playData.setAdapterList(adapterList);
						// 启动默认清晰度的视频
                        if (!adapterList.isEmpty()) {
                            playData.setUrl(playData.getAdapterData().getVideoUrl2());
                        }
						// Stored before play, so the full-screen title lookup for type 112 can
						// read the audio name.
						playData.setAudioInfo(audioBean);
						// 音频节目信息下载完成，开始播放
						playerEngine.play();
					}
				}
			}
		});
	}

	private void loadSelfMediaInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("contentId", playData.getVideoId());
		param.put("contentType", playData.getVideoType());
		HttpRequest request = new HttpGetRequest(activity);
		request.setDescription("获取自媒体信息");
		request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getContentDetail.to"));
		request.setParams(param);
		request.send(new HttpCallback() {
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject result = JsonUtils.parseObject(response.getBody());
					if (null == result) {
						return;
					}
					String parameterMap = JsonUtils.getString(result.get("parameterMap"), "");
					if (!TextUtils.isEmpty(parameterMap)) {
						MediaSelfDemandInfo videoBean = ApiHelper.getGson().fromJson(parameterMap, MediaSelfDemandInfo.class);
						if (videoBean != null) {
                            // 内容状态异常时提示并解除挂载
                            if (videoBean.getContentInfo() == null
                                    || videoBean.getContentInfo().getStatus() != 1) {
                                Toast.makeText(activity, "播放源有误", Toast.LENGTH_SHORT).show();
                                detach();
                                return;
                            }
                            // 自媒体中的共享连接视频源特殊处理
                            if (playData.getVideoType() == 1113) {
                                if (videoBean.getContentInfo() != null
                                        && !TextUtils.isEmpty(videoBean.getContentInfo().getSourceurl())
                                        && activity != null) {
                                    parseShareLink(videoBean.getContentInfo().getSourceurl());
                                }
                            } else {
                                // 构造清晰度列表
                                List<Map<String, String>> adapterList = new ArrayList<Map<String, String>>();
                                Map<String, String> videoRate;
                                for (MediaSelfVideoMedia obj : videoBean.getContentMediaList()) {
                                    videoRate = new HashMap<String, String>();
                                    videoRate.put("name", obj.getMediausagedesc());
                                    videoRate.put("url", obj.getVisitpath());
                                    adapterList.add(videoRate);
                                }
                                playData.setAdapterList(adapterList);
                                // 启动默认清晰度的视频
                                if (!adapterList.isEmpty()) {
                                    playData.setUrl(playData.getAdapterData().getVideoUrl2());
                                    playerEngine.play();
                                }
                            }
							// 取第一张有地址的图片
							List<MediaSelfVideoPicture> listPic = videoBean.getContentPictureList();
							String picturePath = null;
							// Takes the first picture with a non-empty path; if none has one, the
							// last picture's empty or null path is kept. For example, ["", x, y]
							// gives x.
							for (MediaSelfVideoPicture picBean : listPic) {
								if (!TextUtils.isEmpty(picBean.getVisitpath())) {
									picturePath = picBean.getVisitpath();
									break;
								} else {
									picturePath = picBean.getVisitpath();
									continue;
								}
							}
							videoBean.setHorizontalPic(picturePath);
							
							// Stored even when no media entry started play, since the full-screen
							// title lookup for types 1, 2 and 1113 reads this object.
							playData.setMediaSelfDemandInfo(videoBean);
						}
					}
				}
			}
		});
	}

	/**
	 * 解析共享链接
	 * 
	 * @param shareLink
	 */
	private void parseShareLink(String shareLink) {
		HttpRequest request = new HttpGetRequest(activity);
		request.setDescription("解析链接");
		// Runs without a progress indicator, because this call follows the content request and
		// comes from inside its callback.
		request.setShowProgress(false);
		// The share link is URL-encoded so that it travels as a single query value.
		request.setUrl("http://fx.share-parser.example:8080/actualSnatch/getShareVideo?shareURL=" + Uri.encode(shareLink));
		request.send(new HttpCallback() {
			public void onResponse(HttpResponse2 response) {
				// A null or empty response does nothing at all. Only a parsed result whose isOk is
				// true sets the URL and starts play; anything else shows a toast.
				if (response != null && !TextUtils.isEmpty(response.getBody())) {
					ShareVideoInfo videoBean = ApiHelper.parseShareVideo(response.getBody());
					if (videoBean != null && videoBean.isOk()) {
						playData.setUrl(videoBean.getSourceUrl());
						playerEngine.play();
					} else {
						// 提示异常信息
						Toast.makeText(activity, "该视频暂时无法播放，请稍后再试···", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

    /**
     * 保存播放记录数据
     */
    private void savePlayRecord() {
        // Does nothing before the first attach, for type 4, or while the player is not prepared.
        // Otherwise it stores the current position and the total duration with the server time.
        if (playData != null && playData.getVideoType() != 4 && playerEngine.isPrepared()) {
            PlayRecordInfo playRecord = playData.getPlayRecord();
            playRecord.setUpdateTime(ApiHelper.currentServerTime());
            playRecord.setWatchDuration(playerEngine.getCurrentPosition());
            playRecord.setVideoDuration(playerEngine.getDuration());
            ConfigCache.getInstance().saveRecord(playRecord);
        }
    }

	/**
	 * 启动指定节目播放
	 */
	public void play(int requestIndex, int videoId, int episodeIndex, int videoType) {
		// Leaving a different item saves its progress, detaches it and stops the player before the
		// content screen opens.
		if (currentIndex != requestIndex) {
			// 保存上次播放进度
			if (playerEngine.isPrepared()) {
				savePlayRecord();
			}
			detach();
			VideoPlayer.stop();
		}
		// The player is always paused, so the same mounted item stays paused while the launched
		// screen is in front.
		playerEngine.pause();
		ContentLauncher.launchByType(activity, videoType, videoId, episodeIndex);
	}

	/**
	 * True after construction and after every detach, including those triggered by completion,
	 * closing or rejected content.
	 */
	public boolean isIdle() {
		return -1 == currentIndex;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	/**
	 * Saves first, so the position is read before detach releases the player.
	 */
	public void release() {
		savePlayRecord();
		detach();
	}
}
