package smc.ng.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ng.custom.util.TimeUtils;
import com.ng.custom.util.log.DebugLog;
import com.ng.ad.utils.CommonUtils;

import io.vov.vitamio.MediaPlayer;

import java.io.File;

import smc.ng.data.ApiHelper;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.manager.DownloadTaskManager;

// 视频播放器
public class VideoPlayer2 {
	private Context context;
	private MediaPlayer mediaPlayer;
	/**
	 * The wrapper's own view of the player, set before each delegated call and in the callbacks;
	 * it is never read back from the native player.
	 */
	private PlayerState state;
	private String dataSource;
	/**
	 * Unlike state PREPARED, which lasts only until start, this stays true through playing and
	 * pausing until reset or release.
	 */
	private boolean prepared;
	private long duration;
	/**
	 * Set by seekTo and cleared by seek-complete or by open. While it is true, getCurrentPosition
	 * reports seekPosition.
	 */
	private boolean seeking;
	private long seekPosition;
	private boolean error;
	private int videoWidth;
	private int videoHeight;

	public VideoPlayer2(Context context, boolean useHardwareDecoder) {
		this.context = context;
		state = PlayerState.IDLE;
		mediaPlayer = new MediaPlayer(context, useHardwareDecoder);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setBufferSize(256 * 1024);
		// Installs the state-tracking adapters from construction with no caller listener attached.
		clearListeners();
	}

	/**
	 * The error adapter is not among these, so error state is tracked only after setErrorListener
	 * is called.
	 */
	public void clearListeners() {
		setPreparedListener(null);
		setVideoSizeListener(null);
		setSeekListener(null);
		setInfoListener(null);
		setCompletionListener(null);
		setBufferingListener(null);
	}

	public void setDisplay(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	public void setSurface(Surface surface) {
		mediaPlayer.setSurface(surface);
	}

	public void setDataSource(String dataSource) throws Exception {
		// State and dataSource change before the native call, so they already hold the new values
		// if that call throws.
		state = PlayerState.INITIALIZED;
		this.dataSource = dataSource;
		mediaPlayer.setDataSource(this.dataSource);
	}
	/**
	 * A null source does nothing. A finished or ongoing download for the same URL is played from
	 * its local file instead.
	 */
	public void open(String dataSource, int contentId, int contentType) throws Exception {
		// 再校验一次本地是否已有文件
		if(dataSource != null) {
			seeking = false;
			Downloader downloader = DownloadTaskManager.getInstance().getDownloader(dataSource);
			if(downloader != null) {
				dataSource = new File(downloader.getFileDirectory(), downloader.getFileName()).getAbsolutePath();
			}
			switch(contentType) {
			case 1:
			case 2:
			case 3:
			case 4:
				// For content types 1 to 4, only a source containing ':' gets the query
				// parameters, so a plain file path without one is left unchanged.
				if(dataSource.indexOf(":") != -1) {// 是在线流地址
					dataSource = TimeUtils.appendParam(dataSource, "sec", ApiHelper.buildCacheKey(dataSource));
					dataSource = TimeUtils.appendParam(dataSource, "portalId", ApiHelper.portalId);
					dataSource = TimeUtils.appendParam(dataSource, "contentType", contentType == 115 ? 111 : contentType);
					dataSource = TimeUtils.appendParam(dataSource, "pid", contentId);
					dataSource = TimeUtils.appendParam(dataSource, "nettype", CommonUtils.getNetworkType(context));
					dataSource = TimeUtils.appendParam(dataSource, "uac", "android");
					dataSource = TimeUtils.appendParam(dataSource, "rid", ApiHelper.appKey);
					if(dataSource.indexOf("[msisdn]") != -1) {
						dataSource = dataSource.replace("[msisdn]", "9" + System.currentTimeMillis());
					}
				}
				break;
			}
			DebugLog.log("VideoPlayer2", "最终播放 -->" + dataSource);
			// The source passed on here includes the appended parameters, which is why
			// matchesDataSource compares by prefix.
			setDataSource(dataSource);
		}
	}

	public void prepare() {
		state = PlayerState.PREPARING;
		// Returns at once; state stays PREPARING until the prepared adapter sets PREPARED.
		mediaPlayer.prepareAsync();
	}

	public void start() {
		state = PlayerState.PLAYING;
		mediaPlayer.start();
	}

	public void pause() {
		state = PlayerState.PAUSED;
		mediaPlayer.pause();
	}

	/**
	 * The error flag is not cleared here; only completion clears it. The source is forgotten, so
	 * the next open loads it again.
	 */
	public void reset() {
		state = PlayerState.IDLE;
		prepared = false;
		dataSource = null;
		mediaPlayer.reset();
	}

	public void release() {
		state = PlayerState.RELEASE;
		prepared = false;
		mediaPlayer.release();
	}

	public void seekTo(long time) {
		seeking = true;
		seekPosition = time;
		// The native player is paused but state is left as it was. If state is PLAYING, the info
		// adapter restarts playback at buffering end while seeking is still true.
		mediaPlayer.pause();
		mediaPlayer.seekTo(time);
	}

	public long getDuration() {
		// duration is captured in the prepared adapter; before that, and after reset or release,
		// this returns 0.
		return prepared ? duration : 0;
	}

	public long getCurrentPosition() {
		// While paused, the native position is returned. Otherwise a prepared player returns the
		// seek target until the seek completes, for example 60000 right after seekTo(60000), and
		// an unprepared one returns 0.
		return PlayerState.PAUSED == state ? mediaPlayer.getCurrentPosition() :
			prepared ? seeking ? seekPosition : mediaPlayer.getCurrentPosition() : 0;
	}

	public Bitmap getCurrentFrame() {
		return mediaPlayer.getCurrentFrame();
	}

	public boolean isIdle() {
		return PlayerState.IDLE == state;
	}

	public boolean isInitialized() {
		return PlayerState.INITIALIZED == state;
	}

	public boolean isPrepared(boolean checkState) {
		// With checkState the state must be exactly PREPARED, which ends at start; without it the
		// flag stays true while playing or paused.
		return checkState ? PlayerState.PREPARED == state : prepared;
	}

	public boolean isPreparing() {
		return PlayerState.PREPARING == state;
	}

	public boolean isPlaying() {
		return PlayerState.PLAYING == state;
	}

	public boolean isPlayed() {
		return PlayerState.PLAYED == state;
	}

	public boolean isPaused() {
		return PlayerState.PAUSED == state;
	}

	public boolean isError(boolean checkState) {
		// The flag survives reset and state changes and is cleared only on completion, so without
		// checkState a past error still counts.
		return checkState ? PlayerState.ERROR == state : error;
	}

	public boolean isReleased() {
		return PlayerState.RELEASE == state;
	}

	public boolean matchesDataSource(String dataSource) {
		// A prefix match lets the plain URL given to open match the stored URL with its appended
		// parameters. It is false if either side is empty, including after reset or completion,
		// which set the stored source to null.
		return !TextUtils.isEmpty(dataSource) && !TextUtils.isEmpty(this.dataSource) ? this.dataSource.startsWith(dataSource) : false;
	}

	public void setPreparedListener(final PreparedListener listener) {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				state = PlayerState.PREPARED;
				prepared = true;
				// Duration is read here because this is the first point at which the native player
				// knows it.
				duration = mediaPlayer.getDuration();
				if(listener != null) {
					listener.onPrepared(VideoPlayer2.this);
				}
			}
		});
	}

	public interface PreparedListener {
		void onPrepared(VideoPlayer2 player);
	}

	public void setVideoSizeListener(final VideoSizeListener listener) {
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				if(listener != null) {
					listener.onVideoSizeChanged(VideoPlayer2.this, width, height);
				}
			}
		});
	}

	public interface VideoSizeListener {
		void onVideoSizeChanged(VideoPlayer2 player, int width, int height);

	}

	public void setBufferingListener(final BufferingListener listener) {
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
				if(listener != null) {
					listener.onBufferingUpdate(VideoPlayer2.this, percent);
				}
			}
		});
	}

	public interface BufferingListener {
		void onBufferingUpdate(VideoPlayer2 player, int percent);
	}

	public void setInfoListener(final InfoListener listener) {
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
				switch(what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					// Resumes playback that seekTo paused, but only while a seek is pending and
					// the wrapper still counts as playing.
					if(seeking && PlayerState.PLAYING == state) {
						mediaPlayer.start();
					}
					break;
				}
				if(listener != null) {
					listener.onInfo(VideoPlayer2.this, what, extra);
				}
				// Always returns false, whatever the caller's listener returned.
				return false;
			}
		});
	}

	public interface InfoListener {
		boolean onInfo(VideoPlayer2 player, int what, int extra);
	}

	public void setSeekListener(final SeekListener listener) {
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mediaPlayer) {
				seeking = false;
				if(listener != null) {
					listener.onSeekComplete(VideoPlayer2.this);
				}
			}
		});
	}

	public interface SeekListener {
		void onSeekComplete(VideoPlayer2 player);
	}

	public void setCompletionListener(final CompletionListener listener) {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				// State is set before the caller is told and the source is cleared after it, so
				// the listener can still call matchesDataSource on the finished source.
				state = PlayerState.PLAYED;
				if(listener != null) {
					listener.onCompletion(VideoPlayer2.this);
				}
				error = false;
				dataSource = null;
			}
		});
	}

	public interface CompletionListener {
		void onCompletion(VideoPlayer2 player);
	}

	public void setErrorListener(final ErrorListener listener) {
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// State and flag are set before the caller is told, so the listener already sees
				// isError true.
				state = PlayerState.ERROR;
				error = true;
				if(listener != null) {
					listener.onError(VideoPlayer2.this, what, extra);
				}
				return false;
			}
		});
	}

	public interface ErrorListener {
		boolean onError(VideoPlayer2 player, int what, int extra);
	}

	public int getVideoWidth() {
		// These stay 0 until the first size callback arrives.
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * 播放器状态
	 */
	public static enum PlayerState {
		/** 空闲 */IDLE,
		/** 初始化 */INITIALIZED,
		/** 准备中 */PREPARING,
		/** 准备完成 */PREPARED,
		/** 播放中 */PLAYING,
		/** 播放完成 */PLAYED,
		/** 暂停 */PAUSED,
		/** 停止 */STOP,
		/** 异常 */ERROR,
		/** 释放 */RELEASE;
	}
}
