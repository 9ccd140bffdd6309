// A plain stand-in for the Vitamio player SDK: its MediaPlayer hands every call on to
// android.media.MediaPlayer, whose callbacks come back as this player's, on the same looper.
// Like the decoder, it reports buffering (info 701, then 702) while its buffer fills: at the
// first start of a source and at each seek, whose 702 comes before the seek's completion.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	private final android.media.MediaPlayer player;
	private String dataSource;
	/** android.media sizes its own buffer; the asked size is kept only for reading. */
	private int bufferSize;
	private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	private OnInfoListener infoListener;
	private OnSeekCompleteListener seekListener;
	/** Whether the buffer holds the source at the current position; a seek empties it. */
	private boolean buffered;
	/** From seekTo until the seek's completion is reported. */
	private boolean seeking;

	/** The platform player picks its decoder itself, hardware where it can. */
	public MediaPlayer(Context context, boolean preferHWDecoder) {
		player = new android.media.MediaPlayer();
		player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(android.media.MediaPlayer mp) {
				if (seeking) {
					buffered = true;
					info(MEDIA_INFO_BUFFERING_END);
					seeking = false;
				}
				if (seekListener != null) {
					seekListener.onSeekComplete(MediaPlayer.this);
				}
			}
		});
	}

	private void info(int what) {
		if (infoListener != null) {
			infoListener.onInfo(this, what, 0);
		}
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	public void setBufferSize(int bufSize) {
		bufferSize = bufSize;
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	public void setDataSource(String path) throws IOException {
		// Sources are limited to what android.media plays, whereas Vitamio's decoder also opens
		// streams such as RTMP and MMS.
		player.setDataSource(path);
		dataSource = path;
		buffered = false;
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	/** The first start of a source (not one during a seek) buffers, and plays once it is full. */
	public void start() {
		player.start();
		if (!buffered && !seeking) {
			info(MEDIA_INFO_BUFFERING_START);
			// The end is posted to the next turn of this looper instead of waiting for data, so
			// 702 follows 701 however slow the source is. A seek or reset before that turn stops
			// the post through the checks below.
			handler.post(new Runnable() {
				public void run() {
					if (dataSource != null && !buffered && !seeking) {
						buffered = true;
						info(MEDIA_INFO_BUFFERING_END);
					}
				}
			});
		}
	}

	/** Pausing a player that is not playing leaves it as it is. */
	public void pause() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	public void reset() {
		dataSource = null;
		seeking = false;
		player.reset();
	}

	public void release() {
		dataSource = null;
		seeking = false;
		player.release();
	}

	public void seekTo(long msec) {
		seeking = true;
		info(MEDIA_INFO_BUFFERING_START);
		player.seekTo((int) msec);
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public long getDuration() {
		return player.getDuration();
	}

	/** The frame at the current position, decoded from the source; null when none can be read. */
	public Bitmap getCurrentFrame() {
		if (dataSource == null) {
			return null;
		}
		try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
			if (dataSource.contains("://")) {
				retriever.setDataSource(dataSource, new HashMap<String, String>());
			} else {
				retriever.setDataSource(dataSource);
			}
			return retriever.getFrameAtTime(getCurrentPosition() * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (Exception e) {
			return null;
		}
	}

	public void setOnPreparedListener(final OnPreparedListener l) {
		player.setOnPreparedListener(l == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
		player.setOnVideoSizeChangedListener(l == null ? null : new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				l.onVideoSizeChanged(MediaPlayer.this, width, height);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
		player.setOnBufferingUpdateListener(l == null ? null : new android.media.MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				l.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener l) {
		infoListener = l;
		player.setOnInfoListener(l == null ? null : new android.media.MediaPlayer.OnInfoListener() {
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return l.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		seekListener = l;
	}

	public void setOnCompletionListener(final OnCompletionListener l) {
		player.setOnCompletionListener(l == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener l) {
		player.setOnErrorListener(l == null ? null : new android.media.MediaPlayer.OnErrorListener() {
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
