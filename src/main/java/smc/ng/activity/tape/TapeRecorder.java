/*
 * Records audio as a series of PCM files on a worker thread, plays them back as one stream, and
 * joins them into a WAV file. Durations are worked out from file sizes, so the part being written
 * counts while it grows. The volatile flags link the caller's thread with the worker: they start
 * and stop the loops, and they keep recording and playing from overlapping. pcmFiles is locked for
 * each change, and playback and conversion work on a copy of it.
 */
package smc.ng.activity.tape;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records audio in parts, one PCM file (16-bit mono 44.1 kHz) for each press of the record
 * button, plays the parts back in a row and converts them into one WAV file. Listener calls come
 * from the recording and playing threads.
 */
public class TapeRecorder {
	private static final int SAMPLE_RATE = 44100;
	/** Bytes of 16-bit mono PCM per millisecond. */
	private static final float BYTES_PER_MS = SAMPLE_RATE * 2 / 1000f;

	public interface RecorderListener {
		int getMinDuration();

		int getMaxDuration();

		void onMaxReached();

		void onVolume(float volume);

		void onProgress(float volume, long playedTime, long totalTime);

		void onReset();
	}

	public interface ConvertCallback {
		void onComplete(boolean success, String path);
	}

	private final RecorderListener listener;
	private final File directory;
	private final List<File> pcmFiles = new ArrayList<File>();
	/**
	 * Volatile, so a flag set by the caller is seen by the worker loop on its next pass.
	 */
	private volatile boolean recording, playing, converting;
	/**
	 * Holds only the latest recording or playing thread. stop() joins it.
	 */
	private Thread worker;

	public TapeRecorder(Context context, RecorderListener listener) {
		this.listener = listener;
		directory = new File(context.getCacheDir(), "tape");
		directory.mkdirs();
	}

	/** The recorded parts in order; the progress bar reads the same list. */
	public List<File> getPcmFiles() {
		// The same list object is returned, not a copy, so other readers see parts as they are
		// added or removed.
		return pcmFiles;
	}

	public long getRecordedDuration() {
		long bytes = 0;
		synchronized (pcmFiles) {
			for (File file : pcmFiles) {
				bytes += file.length();
			}
		}
		// Example: 882,000 bytes in total divided by 88.2 gives 10,000 ms.
		return (long) (bytes / BYTES_PER_MS);
	}

	/** false: at least the minimum is recorded; true: the maximum is reached. */
	public boolean checkDuration(boolean max) {
		return getRecordedDuration() >= (max ? listener.getMaxDuration() : listener.getMinDuration());
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Recording or converting: the screen must not be left meanwhile. */
	public boolean isBusy() {
		return recording || converting;
	}

	/** Deletes the last recorded part; true when no part is left. */
	public boolean deleteLastPart() {
		synchronized (pcmFiles) {
			if (!pcmFiles.isEmpty()) {
				// The file is removed from the list and also deleted from the cache directory.
				pcmFiles.remove(pcmFiles.size() - 1).delete();
			}
			return pcmFiles.isEmpty();
		}
	}

	public void startRecording() {
		if (recording || playing) {
			return;
		}
		// The part is listed before its thread starts, so its growing length counts towards the
		// duration from the first buffer.
		final File file = new File(directory, System.currentTimeMillis() + ".pcm");
		synchronized (pcmFiles) {
			pcmFiles.add(file);
		}
		recording = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				record(file);
			}
		});
		worker.start();
	}

	private void record(File file) {
		// The platform minimum, but never below 4096 bytes.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 4096);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		byte[] buffer = new byte[bufferSize];
		boolean maxReached = false;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				audioRecord.startRecording();
				while (recording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read > 0) {
						out.write(buffer, 0, read);
						// Flushing after each buffer keeps file.length() current, which the
						// duration check below depends on.
						out.flush();
						listener.onVolume(volume(buffer, read));
					}
					// Checked after every buffer, so recording stops within one buffer of the
					// maximum. The partly filled file is kept.
					if (checkDuration(true)) {
						maxReached = true;
						break;
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			audioRecord.stop();
			audioRecord.release();
			// Cleared in the finally block, so the flag drops even after an I/O error, which lets
			// startRecording run again.
			recording = false;
		}
		if (maxReached) {
			// Called only after the recorder has been released and the flag cleared, so the
			// listener can start new work right away.
			listener.onMaxReached();
		}
	}

	/** Plays all parts in a row; onReset tells when it has ended or was stopped. */
	public void startPlaying() {
		if (recording || playing) {
			return;
		}
		playing = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		});
		worker.start();
	}

	private void play() {
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 4096);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		byte[] buffer = new byte[bufferSize];
		// The total is fixed at the start, so the progress reports share one denominator.
		long total = getRecordedDuration();
		long playedBytes = 0;
		List<File> files;
		synchronized (pcmFiles) {
			// A copy, so parts deleted or added during playback do not disturb this loop.
			files = new ArrayList<File>(pcmFiles);
		}
		try {
			track.play();
			for (File file : files) {
				InputStream in = new FileInputStream(file);
				try {
					int read;
					// The flag is read before each buffer, so stop() takes effect within one
					// buffer.
					while (playing && (read = in.read(buffer)) > 0) {
						track.write(buffer, 0, read);
						playedBytes += read;
						listener.onProgress(volume(buffer, read), (long) (playedBytes / BYTES_PER_MS), total);
					}
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			track.stop();
			track.release();
			playing = false;
		}
		// Reached after a normal end, a stop or an I/O error, so the listener is always told that
		// playing is over.
		listener.onReset();
	}

	/** Ends the recording or the playing. */
	public void stop() {
		// Clearing both flags ends whichever loop is running. The join then waits until the
		// recorder or track has been released.
		recording = false;
		playing = false;
		Thread thread = worker;
		// Skips the join when called on the worker itself, for example from a listener callback,
		// because a thread cannot wait for itself to end.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Joins the parts into one WAV file off the calling thread. */
	public void convert(final ConvertCallback callback) {
		// Set before the thread starts, so isBusy() is true as soon as this returns.
		converting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File wav = new File(directory, System.currentTimeMillis() + ".wav");
				boolean success = false;
				try {
					List<File> files;
					synchronized (pcmFiles) {
						files = new ArrayList<File>(pcmFiles);
					}
					long length = 0;
					for (File file : files) {
						length += file.length();
					}
					OutputStream out = new FileOutputStream(wav);
					try {
						// The header carries the data length summed beforehand from the copied
						// list, so it matches the bytes appended below.
						out.write(wavHeader(length));
						byte[] buffer = new byte[8192];
						for (File file : files) {
							InputStream in = new FileInputStream(file);
							try {
								for (int read; (read = in.read(buffer)) > 0; ) {
									out.write(buffer, 0, read);
								}
							} finally {
								in.close();
							}
						}
					} finally {
						out.close();
					}
					// With no recorded bytes, the result is a header-only file that is reported as
					// a failure with a null path.
					success = length > 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
				converting = false;
				// The callback runs on this conversion thread, not on the caller's thread.
				callback.onComplete(success, success ? wav.getAbsolutePath() : null);
			}
		}).start();
	}

	/** Stops and deletes the parts. */
	public void release() {
		// Stopping first makes sure no worker is still writing a file when it is deleted.
		stop();
		synchronized (pcmFiles) {
			for (File file : pcmFiles) {
				file.delete();
			}
			pcmFiles.clear();
		}
	}

	/** The RMS level of 16-bit samples, 0 to 1. */
	private static float volume(byte[] buffer, int length) {
		double sum = 0;
		int samples = length / 2;
		for (int i = 0; i < samples; i++) {
			// Samples are little-endian: the low byte is masked, the high byte keeps its sign.
			// Example: bytes 0x34 and 0x12 give 0x1234.
			short sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
			sum += sample * sample;
		}
		// The root mean square is divided by 32767, so a full-scale signal comes close to 1, and
		// silence or an empty buffer gives 0.
		return samples == 0 ? 0 : (float) (Math.sqrt(sum / samples) / Short.MAX_VALUE);
	}

	private static byte[] wavHeader(long dataLength) {
		int byteRate = SAMPLE_RATE * 2;
		byte[] h = new byte[44];
		put(h, 0, "RIFF");
		// RIFF size is the data plus the 36 header bytes after this field: 44 minus the 8 bytes of
		// "RIFF" and the size field itself.
		putInt(h, 4, (int) (dataLength + 36));
		put(h, 8, "WAVEfmt ");
		// 16 is the size of a plain PCM format chunk.
		putInt(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = 1; // mono
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		h[32] = 2; // block align
		h[34] = 16; // bits per sample
		put(h, 36, "data");
		putInt(h, 40, (int) dataLength);
		return h;
	}

	private static void put(byte[] h, int at, String text) {
		for (int i = 0; i < text.length(); i++) {
			h[at + i] = (byte) text.charAt(i);
		}
	}

	private static void putInt(byte[] h, int at, int value) {
		for (int i = 0; i < 4; i++) {
			// Writes the lowest byte first, which is the little-endian order that WAV fields use.
			h[at + i] = (byte) (value >> (8 * i));
		}
	}
}
