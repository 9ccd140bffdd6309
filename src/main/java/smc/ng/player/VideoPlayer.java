/*
 * Controls one media engine shared by the whole process and hands the same playback between the
 * in-list, full-screen and player pages. The engine and its owner are static; each instance keeps
 * its own activity, listener, drafts, seek flag, volume and brightness. attach() makes the caller
 * the owner and tells its listener whether the engine is new or taken over, so only the latest
 * owner gets engine events. play() drives the open/prepare/start cycle and calls onOpen so the
 * listener can set a source before prepare(). The static stop, pause and release act on whichever
 * controller owns the engine at that moment.
 */
package smc.ng.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import smc.ng.AppContext;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.helper.SeriesPanel;
import smc.ng.settings.PlaySettings;

/**
 * 播放控制器：整个进程共用一个 VideoPlayer2，列表内播放、全屏页和播放页之间交接同一路播放。
 * 最近一次取得播放器的控制器收到播放器的事件。
 */
public class VideoPlayer {
	/**
	 * Null until prepare() or the first attach(). release() sets it back to null.
	 */
	private static VideoPlayer2 engine;
	/**
	 * Null while a pre-created engine is still unclaimed, and after release(). attach() treats
	 * null as "newly created".
	 */
	private static VideoPlayer owner;
	/**
	 * Static, so every controller sees a user pause. play() always clears it.
	 */
	private static boolean userPaused;
	private static boolean listenMode;

	private Activity activity;
	private PlayerControllerListener listener;
	private AudioManager audioManager;
	private float volume;
	private float brightness;
	private boolean seeking;
	/**
	 * Set by playNext() or setAutoPlay(). It is cleared only when play() starts an already
	 * prepared engine.
	 */
	private boolean autoPlay;
	private String barrageDraft;
	private String commentDraft;

	public VideoPlayer(Activity activity, PlayerControllerListener listener) {
		this.activity = activity;
		this.listener = listener;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	/** 是否在播放前插播视频广告 */
	public static boolean isAdEnabled() {
		return com.ng.ad.sdk.video.AdVideoController.enabled;
	}

	/** 共用播放器是否已创建 */
	public static boolean isReady() {
		return engine != null;
	}

	/** 预先创建共用播放器，之后第一个播放的控制器接管它 */
	public static void prepare() {
		if (engine == null) {
			engine = new VideoPlayer2(AppContext.getContext(), true);
		}
	}

	/** 没有正在加载或播放的内容 */
	public static boolean isIdle() {
		return engine == null || engine.isIdle();
	}

	/** 切换页面时，只有听音模式下的播放继续 */
	public static boolean shouldKeepPlaying() {
		return listenMode && engine != null && engine.isPlaying();
	}

	/** 从外部停止共用播放：当前控制器先保存进度，再收到关闭通知 */
	public static void stop() {
		if (engine != null) {
			// Captured once so the same controller gets both callbacks, in this order:
			// onSaveProgress before reset(), then onClosed after it.
			VideoPlayer current = owner;
			if (current != null) {
				current.listener.onSaveProgress();
			}
			engine.reset();
			if (current != null) {
				current.listener.onClosed();
			}
		}
	}

	public static void pause() {
		if (engine != null && engine.isPlaying()) {
			engine.pause();
			if (owner != null) {
				owner.listener.onPlaybackPaused();
			}
		}
	}

	/** 释放共用播放器，下次播放时重新创建 */
	public static void release() {
		if (engine != null) {
			// engine is nulled before the listener runs, so a callback sees isReady() false and a
			// nested release() does nothing. The old engine is released last.
			VideoPlayer2 old = engine;
			engine = null;
			if (owner != null) {
				owner.listener.onSaveProgress();
			}
			owner = null;
			old.release();
		}
	}

	/** 取得共用播放器：没有时创建，属于别的控制器时接管并通知重新挂监听；预先创建、无人用过的算新建 */
	private VideoPlayer2 attach() {
		if (engine != null && owner != this) {
			// Taking over from no owner (a pre-created engine) is reported as creation, not reuse.
			boolean fresh = owner == null;
			owner = this;
			if (fresh) {
				listener.onPlayerCreated(engine);
			} else {
				listener.onPlayerReused(engine);
			}
		}
		// 接管时监听器可能已释放了播放器
		if (engine == null) {
			// Uses the application context, so the engine does not hold this activity.
			engine = new VideoPlayer2(activity.getApplicationContext(), true);
			owner = this;
			listener.onPlayerCreated(engine);
		}
		return engine;
	}

	public boolean hasMediaPlayer() {
		return engine != null;
	}

	/** 打开当前源并准备；已准备好的从暂停处继续 */
	public void play() {
		userPaused = false;
		VideoPlayer2 mp = attach();
		// Start directly only when the engine is prepared, not isPlayed and not in error.
		// Otherwise open afresh, unless a prepare is already running.
		if (mp.isPrepared(false) && !mp.isPlayed() && !mp.isError(true)) {
			if (!mp.isPlaying()) {
				mp.start();
				autoPlay = false;
				listener.onPlaybackStarted();
			}
		} else if (!mp.isPreparing()) {
			// The engine goes back to idle before onOpen so the listener can set a new source.
			// prepare() runs only if the listener left it initialized; an onOpen that sets nothing
			// leaves it idle.
			if (!mp.isIdle()) {
				mp.reset();
			}
			listener.onOpen(mp);
			if (mp.isInitialized()) {
				mp.prepare();
			}
		}
	}

	/** 用户点击播放/暂停；silent 为 true 时暂停不算用户暂停 */
	public void playOrPause(boolean silent) {
		if (engine != null && engine.isPlaying()) {
			// This is the static pause, so the owner's listener gets onPlaybackPaused. silent=true
			// then leaves userPaused false.
			pause();
			userPaused = !silent;
		} else {
			play();
		}
	}

	/** 停止当前播放；release 为 true 时同时释放播放器 */
	public void stop(boolean release) {
		if (engine != null) {
			if (!engine.isIdle()) {
				engine.reset();
			}
			// This controller's listener gets onPlaybackStopped even if another controller owns
			// the engine. release() then sends onSaveProgress to the owner.
			listener.onPlaybackStopped();
			if (release) {
				release();
			}
		}
	}

	/** 用新的源重新打开 */
	public void reload() {
		if (engine != null && !engine.isIdle()) {
			engine.reset();
		}
		play();
	}

	/** 播放器已持有该地址时直接继续播放，返回 false 表示需要重新打开 */
	public boolean playUrl(String url) {
		if (engine != null && engine.matchesDataSource(url) && engine.isPrepared(false)) {
			play();
			return true;
		}
		return false;
	}

	/** 专辑播放下一集，返回 false 表示没有下一集；prompt 为 true 时最后一集也给出提示 */
	public boolean playNext(boolean prompt) {
		if (activity instanceof VideoPlayerActivity) {
			int type = ((VideoPlayerActivity) activity).getPlayData().getVideoType();
			// Only types 3 and 115 use the episode panel. Any other type returns false and leaves
			// autoPlay unchanged.
			if (3 == type || 115 == type) {
				SeriesPanel series = ((VideoPlayerActivity) activity).getPlayData().getEpisodeHelper();
				// Compares the current index with the last adapter position. Example: index 4 of 5
				// episodes gives false, and the panel's playNext still runs only when prompt is
				// true.
				boolean hasNext = series.getCurrentIndex() < series.getTextAdapter().getCount() - 1;
				if (hasNext || prompt) {
					series.playNext();
				}
				// 下一集加载完后自动开始
				autoPlay = hasNext;
				return hasNext;
			}
		}
		return false;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/** 切换内容前在播放，内容加载完后应接着播放 */
	public boolean isReplayPending() {
		return autoPlay;
	}

	public void seekTo(int ms) {
		if (engine != null) {
			engine.seekTo(ms);
		}
	}

	public long getCurrentPosition() {
		return engine == null ? 0 : engine.getCurrentPosition();
	}

	public long getDuration() {
		return engine == null ? 0 : engine.getDuration();
	}

	public boolean isPlaying() {
		return engine != null && engine.isPlaying();
	}

	public boolean isPaused() {
		return engine != null && engine.isPaused();
	}

	public boolean isPreparing() {
		return engine != null && engine.isPreparing();
	}

	public boolean isPrepared() {
		return engine != null && engine.isPrepared(false);
	}

	public boolean isUserPaused() {
		return userPaused;
	}

	public boolean isSeeking() {
		return seeking;
	}

	public void setSeeking(boolean seeking) {
		this.seeking = seeking;
	}

	/** 进度需要刷新：已准备、未拖动，force 为 false 时还要求正在播放 */
	public boolean refreshProgress(boolean force) {
		// isPrepared() checks for a null engine first, so engine.isPlaying() is never reached
		// without one. Example: paused and not seeking gives false unless force is set.
		return isPrepared() && !seeking && (force || engine.isPlaying());
	}

	public void toggleFullScreen() {
		listener.onToggleFullScreen();
	}

	/** 画面挂到新的 Surface 前调用：取回共用播放器 */
	public void prepareSurface() {
		// Only reclaims ownership of an existing engine; unlike play(), it never creates one.
		if (engine != null) {
			attach();
		}
	}

	public void setDisplay(SurfaceHolder holder) {
		if (engine != null) {
			engine.setDisplay(holder);
		}
	}

	public void setSurface(Surface surface) {
		if (engine != null) {
			engine.setSurface(surface);
		}
	}

	public Bitmap getCurrentFrame() {
		return engine == null ? null : engine.getCurrentFrame();
	}

	public int getVideoWidth() {
		return engine == null ? 0 : engine.getVideoWidth();
	}

	public int getVideoHeight() {
		return engine == null ? 0 : engine.getVideoHeight();
	}

	/** 屏幕短边 */
	public int getScreenWidth() {
		// Independent of orientation: a 1920x1080 landscape display still gives 1080 here and 1920
		// below.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	/** 屏幕长边 */
	public int getScreenHeight() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	/** 竖屏时播放区域高度（16:9） */
	public int getPortraitHeight() {
		// Integer math truncates: 1080 * 9 / 16 = 607.
		return getScreenWidth() * 9 / 16;
	}

	public PlaySettings getSettings() {
		// A new PlaySettings on each call, so barrage state is read fresh every time.
		return new PlaySettings(activity);
	}

	public boolean isBarrageEnabled() {
		return getSettings().isBarrageEnabled();
	}

	/** 监听器看到的是切换前的状态 */
	public void toggleBarrage() {
		listener.onToggleBarrage();
		PlaySettings settings = getSettings();
		settings.setBarrageEnabled(!settings.isBarrageEnabled());
	}

	public String getBarrageDraft() {
		return barrageDraft;
	}

	public void setBarrageDraft(String barrageDraft) {
		this.barrageDraft = barrageDraft;
	}

	public String getCommentDraft() {
		return commentDraft;
	}

	public void setCommentDraft(String commentDraft) {
		this.commentDraft = commentDraft;
	}

	public boolean isListenMode() {
		return listenMode;
	}

	/** 监听器看到的是切换前的状态 */
	public void toggleListenMode() {
		listener.onToggleListen();
		listenMode = !listenMode;
	}

	/** 从系统读取当前音量 */
	public void loadVolume() {
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public float getVolume() {
		return volume;
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void setVolume(float volume) {
		this.volume = volume;
		// The stream only takes whole steps, so 7.5 becomes 8. Flags 0 shows no system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume), 0);
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		// Only stored; nothing here applies it to the window.
		this.brightness = brightness;
	}

	/** 播放器事件；只需覆盖用到的 */
	public static abstract class PlayerControllerListener {
		/** 新建的播放器：挂监听和画面 */
		public void onPlayerCreated(VideoPlayer2 player) {
		}

		/** 从别的控制器接管的播放器：重新挂监听 */
		public void onPlayerReused(VideoPlayer2 player) {
		}

		/** 需要打开源：源不同时调用 open/setDataSource */
		public void onOpen(VideoPlayer2 player) {
		}

		/**
		 * play() calls this only when it starts a prepared engine, not when it opens a source.
		 */
		public void onPlaybackStarted() {
		}

		public void onPlaybackPaused() {
		}

		public void onPlaybackStopped() {
		}

		/** 播放被外部关闭 */
		public void onClosed() {
		}

		/** 播放即将被外部停止或释放，保存进度 */
		public void onSaveProgress() {
		}

		public void onToggleFullScreen() {
		}

		public void onToggleBarrage() {
		}

		public void onToggleListen() {
		}
	}
}
