/*
 * Drives a camera preview and a MediaRecorder from the Activity's lifecycle. The camera opens when
 * the preview surface exists and is released on pause or when the surface goes away.
 * startRecording unlocks the camera for a new MediaRecorder that writes a timestamped mp4, and
 * releaseRecorder locks it back. While recording, tick repaints the remaining time every 100 ms
 * and stops at the limit; duration, measured on the elapsed-time clock, decides whether 发表 may
 * pass the file on. A non-null recorder is the sign that recording is running.
 */
package smc.ng.activity.camera.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.TimeUtils;
import com.yixia.camera.VCamera;

import java.io.File;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

/**
 * Records a video with the camera into VCamera's video cache folder: a tap on the record button
 * starts, the next tap (or the maximum duration) stops. 发表 hands the file to the edit screen.
 */
public class MediaRecorderActivity extends Activity implements SurfaceHolder.Callback {
	/** Durations in ms, as for recorded audio: at least 3 s to publish and at most 180 s. */
	private final int minDuration = 3000;
	/**
	 * Also the starting value of the countdown shown in durationText.
	 */
	private final int maxDuration = 180000;

	private SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder recorder;
	private ImageView recordButton;
	private TextView durationText;

	/**
	 * The last recording's file; null when none was made or stopping failed.
	 */
	private File videoFile;
	private long startTime;
	private long duration;

	/**
	 * Runs on the UI thread through durationText's queue; after 65 s, for example, it shows 115000
	 * ms left.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			duration = SystemClock.elapsedRealtime() - startTime;
			if (duration >= maxDuration) {
				Toast.makeText(MediaRecorderActivity.this, "已达到录制最大时长", Toast.LENGTH_SHORT).show();
				stopRecording();
			} else {
				durationText.setText(TimeUtils.formatTime(maxDuration - duration));
				// Reposts itself; stopRecording removes it so no tick outlives the recording.
				durationText.postDelayed(this, 100);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_close:
					finish();
					break;
				case R.id.btn_tape:
					// The same button toggles: a running recorder is stopped, otherwise a new
					// recording starts.
					if (recorder != null) {
						stopRecording();
					} else {
						startRecording();
					}
					break;
				case R.id.btn_publish:
					// Publishing during a recording stops it first, so the duration and the file
					// are final before the check.
					if (recorder != null) {
						stopRecording();
					}
					if (videoFile == null || duration < minDuration) {
						Toast.makeText(MediaRecorderActivity.this, "请录制最短3秒的视频", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(MediaRecorderActivity.this, MediaSelfEditActivity.class);
						intent.putExtra("path", videoFile.getAbsolutePath());
						startActivity(intent);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_recorder);

		int screenWidth = ApiHelper.getScreenWidth(this);
		View topBar = findViewById(R.id.top);
		// The bar's height is a tenth of the screen width, e.g. 108 px on a 1080 px screen.
		topBar.getLayoutParams().height = screenWidth / 10;
		topBar.findViewById(R.id.btn_close).setOnClickListener(clickListener);
		TextView title = (TextView) topBar.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		title.setText("录制视频");
		TextView publishButton = (TextView) topBar.findViewById(R.id.btn_publish);
		publishButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		publishButton.setText("发表");
		publishButton.setOnClickListener(clickListener);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.screen);
		// A 4:3 preview across the screen.
		surfaceView.getLayoutParams().height = (int) (screenWidth * 0.75);
		holder = surfaceView.getHolder();
		holder.addCallback(this);

		durationText = (TextView) findViewById(R.id.duration_text);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.toScaledSize(this, 0.06f));
		durationText.setText(TimeUtils.formatTime(maxDuration));

		recordButton = (ImageView) findViewById(R.id.btn_tape);
		recordButton.getLayoutParams().width = screenWidth / 5;
		recordButton.getLayoutParams().height = screenWidth / 5;
		recordButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onPause() {
		// Stopped before the camera goes, since releaseRecorder locks the camera again.
		if (recorder != null) {
			stopRecording();
		}
		releaseCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		releaseCamera();
	}

	/**
	 * Returns whether a camera is open; an open one is reused, and a failure leaves camera null
	 * after a toast.
	 */
	private boolean openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				releaseCamera();
				Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			}
		}
		return camera != null;
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecording() {
		// Reopens the camera if a surface change released it.
		if (!openCamera()) {
			return;
		}
		// A new recording replaces the last one.
		if (videoFile != null) {
			videoFile.delete();
		}
		String cachePath = VCamera.getVideoCachePath();
		// Uses a folder in the app's cache when VCamera gives no cache path.
		File directory = cachePath != null ? new File(cachePath) : new File(getCacheDir(), "camera");
		directory.mkdirs();
		videoFile = new File(directory, System.currentTimeMillis() + ".mp4");
		// Reset so the publish check cannot pass on the previous recording's length.
		duration = 0;

		// The recorder can use the camera only after this process unlocks it.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(videoFile.getAbsolutePath());
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			// prepare checks the configuration and must come before start; on failure the recorder
			// is freed and no file is kept for publishing.
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			releaseRecorder();
			videoFile = null;
			Toast.makeText(this, "无法录制视频", Toast.LENGTH_SHORT).show();
			return;
		}
		// The clock starts only once recording has begun, so duration counts recorded time.
		startTime = SystemClock.elapsedRealtime();
		recordButton.setImageResource(R.drawable.btn_tape_record_pressed);
		durationText.post(tick);
	}

	private void stopRecording() {
		durationText.removeCallbacks(tick);
		duration = SystemClock.elapsedRealtime() - startTime;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// Stopped at once: no video was written.
			videoFile = null;
		}
		releaseRecorder();
		recordButton.setImageResource(R.drawable.btn_tape_record_default);
	}

	private void releaseRecorder() {
		recorder.release();
		recorder = null;
		// Gives the camera back to this process for the preview.
		camera.lock();
	}
}
