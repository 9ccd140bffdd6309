/*
 * A hold-to-record audio screen. TapeRecorder records parts while the round button is held, and
 * the screen offers deleting the last part, playing the recording back and publishing it. Recorder
 * events arrive through a RecorderListener that only forwards them as messages to a Handler, which
 * updates the volume bars, the time text and the buttons. Publishing checks the minimum length,
 * stops playback, converts the recording and, on success, opens MediaSelfEditActivity with the
 * output path. Durations are in milliseconds, and the time text counts down the recording time
 * left.
 */
package smc.ng.activity.tape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.TimeUtils;
import com.ng.custom.view.tape.TapeProgress;
import com.ng.custom.view.tape.VolumeView;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class TapeActivity extends Activity {

	private TapeRecorder recorder;
	private TapeProgress progress;
	private ImageView deleteButton, recordButton, auditionButton;
	private VolumeView volumeView;
	private TextView durationText;
	private View loadingView;

	/**
	 * 3000 ms matches the 3-second minimum named in the publish warning. 180000 ms allows three
	 * minutes in all.
	 */
	private final int minDuration = 3000;
	private final int maxDuration = 180000;

	/**
	 * Message codes for the handler. Each recorder callback maps to exactly one of them.
	 */
	private final int MSG_VOLUME = 0;
	private final int MSG_MAX_REACHED = 1;
	private final int MSG_PROGRESS = 2;
	private final int MSG_RESET = 3;

	/**
	 * Close, delete, publish and audition share this listener and are told apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				finish();
				break;
			case R.id.btn_delete:
				// The first tap arms delete mode. The second leaves it, deletes the last part, hides
				// delete and audition when no part is left, and refreshes the remaining time.
				if (progress.isDelete()) {
					if (recorder.deleteLastPart()) {
						deleteButton.setVisibility(View.INVISIBLE);
						auditionButton.setVisibility(View.INVISIBLE);
					}
					deleteButton.setImageResource(R.drawable.btn_tape_delete_default);
					progress.setDelete(false);
					durationText.setText(TimeUtils.formatTime(maxDuration - recorder.getRecordedDuration()));
				} else {
					deleteButton.setImageResource(R.drawable.btn_tape_delete_pressed);
					progress.setDelete(true);
				}
				break;
			case R.id.btn_publish:
				// Per the warning shown, checkDuration(false) is false when the recording is
				// shorter than the minimum, so publishing stops here.
				if (!recorder.checkDuration(false)) {
					Toast.makeText(TapeActivity.this, "请录制最短3秒的音频", Toast.LENGTH_SHORT).show();
					break;
				}
				// Playback is stopped first, so the recorder is not playing while it converts.
				if (recorder.isPlaying()) {
					recorder.stop();
				}
				Toast.makeText(TapeActivity.this, "开始转换音频，请稍后！", Toast.LENGTH_SHORT).show();
				loadingView.setVisibility(View.VISIBLE);
				// The overlay shown above stays up until this callback reports the result.
				recorder.convert(new TapeRecorder.ConvertCallback() {
					
					@Override
					public void onComplete(boolean success, String path) {
						if (success) {
							// View changes are posted to the view, so they run on the UI thread
							// whichever thread calls onComplete.
							loadingView.post(new Runnable() {
								
								@Override
								public void run() {
									loadingView.setVisibility(View.INVISIBLE);
								}
							});
							Intent intent = new Intent(TapeActivity.this, MediaSelfEditActivity.class);
							intent.putExtra("path", path);
							startActivity(intent);
						} else {
							loadingView.post(new Runnable() {
								
								@Override
								public void run() {
									loadingView.setVisibility(View.INVISIBLE);
									Toast.makeText(TapeActivity.this, "格式转换失败！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
				break;
			case R.id.btn_audition:
				// Audition toggles playback. Starting it clears the volume bars, which then show
				// playback levels, and hides delete until MSG_RESET shows it again.
				if (recorder.isPlaying()) {
					auditionButton.setImageResource(R.drawable.btn_tape_play_default);
					recorder.stop();
				} else {
					volumeView.clearVolumes();
					deleteButton.setVisibility(View.INVISIBLE);
					auditionButton.setImageResource(R.drawable.btn_tape_play_pressed);
					recorder.startPlaying();
				}
				break;
			}
		}
	};
	/**
	 * Receives the recorder's events as messages and does all view updates on the thread that
	 * created it, the main thread that constructs the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VOLUME:
				volumeView.addVolume((Float) msg.obj);
				// Remaining time is the maximum minus what is recorded: 45000 ms recorded leaves
				// 180000 - 45000 = 135000 ms to show.
				durationText.setText(TimeUtils.formatTime(maxDuration - recorder.getRecordedDuration()));
				break;
			case MSG_MAX_REACHED:
				Toast.makeText(TapeActivity.this, "已达到录音最大时长", Toast.LENGTH_SHORT).show();
				recordButton.setImageResource(R.drawable.btn_tape_record_default);
				break;
			case MSG_PROGRESS:
				// During playback, arg1 and arg2 hold the played and total time, shown as
				// played/total.
				volumeView.addVolume((Float) msg.obj);
				durationText.setText(TimeUtils.formatTime(msg.arg1) + "/" + TimeUtils.formatTime(msg.arg2));
				break;
			case MSG_RESET:
				// Returns the screen to its idle look: delete visible again, bars cleared,
				// remaining time recomputed and the play icon restored.
				deleteButton.setVisibility(View.VISIBLE);
				volumeView.clearVolumes();
				durationText.setText(TimeUtils.formatTime(maxDuration - recorder.getRecordedDuration()));
				auditionButton.setImageResource(R.drawable.btn_tape_play_default);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tape);

		// The listener only hands values to the handler or returns constants, so no view is
		// touched directly from recorder callbacks.
		recorder = new TapeRecorder(this, new TapeRecorder.RecorderListener() {

			@Override
			public int getMinDuration() {
				return minDuration;
			}

			@Override
			public int getMaxDuration() {
				return maxDuration;
			}

			@Override
			public void onMaxReached() {
				handler.sendEmptyMessage(MSG_MAX_REACHED);
			}

			@Override
			public void onVolume(float volume) {
				handler.sendMessage(handler.obtainMessage(MSG_VOLUME, volume));
			}

			@Override
			public void onProgress(float volume, long playedTime, long totalTime) {
				// Times are cast to int to fit the message's arg fields. Values up to the 180000
				// ms maximum fit easily.
				handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, (int) playedTime, (int) totalTime, volume));
			}

			@Override
			public void onReset() {
				handler.sendEmptyMessage(MSG_RESET);
			}
		});

		int screenWidth = ApiHelper.getScreenWidth(this);

		// Top bar.
		View topBar = findViewById(R.id.top);
		topBar.getLayoutParams().height = screenWidth / 10;
		View closeButton = topBar.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(clickListener);
		// Centres a w/25 icon in the w/10 bar. On a 1000 px screen, that gives (100 - 40) / 2 = 30
		// px top and bottom, and a width of 35 + 40 = 75 px covering the 35 px left padding plus
		// the icon.
		int closeButtonPadding = (screenWidth / 10 - screenWidth / 25) / 2;
		closeButton.setPadding(35, closeButtonPadding, 0, closeButtonPadding);
		((RelativeLayout.LayoutParams) closeButton.getLayoutParams()).width = 35 + screenWidth / 25;
		TextView title = (TextView) topBar.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		title.setText("录制音频");
		TextView publishButton = (TextView) topBar.findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(clickListener);
		publishButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		publishButton.setText("发表");
		((RelativeLayout.LayoutParams) publishButton.getLayoutParams()).rightMargin = 35;

		// Volume and duration.
		volumeView = (VolumeView) findViewById(R.id.audio_volume);
		volumeView.getLayoutParams().height = (int) (screenWidth * 0.75);
		durationText = (TextView) findViewById(R.id.duration_text);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.toScaledSize(this, 0.06f));
		durationText.setText(TimeUtils.formatTime(maxDuration));
		((RelativeLayout.LayoutParams) durationText.getLayoutParams()).topMargin = 20;

		// Progress.
		progress = (TapeProgress) findViewById(R.id.tape_progress);
		progress.setMinDuration(minDuration);
		progress.setMaxDuration(maxDuration);
		// The progress bar draws from the recorder's own list of recorded parts, so it reflects
		// additions and deletions.
		progress.setPCMFiles(recorder.getPcmFiles());
		RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) progress.getLayoutParams();
		parames.height = 18;

		// Bottom bar.
		View bottomBar = findViewById(R.id.bottom);
		bottomBar.getLayoutParams().height = screenWidth / 2;
		deleteButton = (ImageView) bottomBar.findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
		deleteParams.width = screenWidth / 10;
		deleteParams.height = deleteParams.width;
		deleteParams.leftMargin = 40;
		recordButton = (ImageView) bottomBar.findViewById(R.id.btn_tape);
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning false from ACTION_DOWN drops the rest of this gesture. A press
					// that only disarms delete, hits the limit or stops playback therefore never
					// reaches the ACTION_UP branch below.
					if (progress.isDelete()) {
						deleteButton.setImageResource(R.drawable.btn_tape_delete_default);
						progress.setDelete(false);
						return false;
					} else if (recorder.checkDuration(true)) {
						Toast.makeText(TapeActivity.this, "已达到录音最大时长", Toast.LENGTH_SHORT).show();
						return false;
					} else if (recorder.isPlaying()) {
						recorder.stop();
						return false;
					} else {
						deleteButton.setVisibility(View.INVISIBLE);
						recordButton.setImageResource(R.drawable.btn_tape_record_pressed);
						auditionButton.setVisibility(View.INVISIBLE);
						// Recording lasts while the finger stays down. Delete and audition are
						// hidden so they can't be used meanwhile.
						recorder.startRecording();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling the touch ends the current part and brings back delete
					// and audition.
					deleteButton.setVisibility(View.VISIBLE);
					recordButton.setImageResource(R.drawable.btn_tape_record_default);
					auditionButton.setVisibility(View.VISIBLE);
					recorder.stop();
					break;
				}
				// Returning true keeps the later move, up and cancel events of a recording gesture
				// coming.
				return true;
			}
		});
		RelativeLayout.LayoutParams recordLayoutParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		recordLayoutParams.width = screenWidth / 5;
		recordLayoutParams.height = recordLayoutParams.width;
		auditionButton = (ImageView) bottomBar.findViewById(R.id.btn_audition);
		auditionButton.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams auditionParams = (RelativeLayout.LayoutParams) auditionButton.getLayoutParams();
		auditionParams.width = screenWidth / 10;
		auditionParams.height = auditionParams.width;
		auditionParams.rightMargin = 40;
		
		//loading
		loadingView = findViewById(R.id.loadding);
		RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingView.findViewById(R.id.loadding_progress).getLayoutParams();
		loadingParams.width = screenWidth / 5;
		loadingParams.height = loadingParams.width;
	}
	
	@Override
	protected void onDestroy() {
		// Playback is stopped before release, so the recorder is not freed while it plays.
		if (recorder.isPlaying()) {
			recorder.stop();
		}
		recorder.release();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses, the back key among them, are swallowed while the recorder is busy, so the
		// screen can't be left mid-operation.
		if (recorder.isBusy()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
