/*
 * Runs a landscape video screen that hands playback to a VideoPlayer controller, shows the picture
 * on a SurfaceView and keeps the on-screen controls in step with the player. onCreate builds the
 * controller with a listener, sizes and centres the surface, and wires up the controls and the
 * touch gestures. When the surface is created, playback starts if the media is prepared and the
 * user has not paused it, or the current frame is repainted if the player is paused. The playback
 * started and paused callbacks switch a 500 ms progress loop on the handler on and off and swap
 * the play button icon. The back key and the full-screen toggle stop the controller, and the end
 * of the video pauses it.
 */
package app.player.concise;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VideoPlayer2;

/**
 * 横屏播放器精简版activity
 */
public class VideoPlayerLandscapeConciseActivity extends Activity {
	/**
	 * Shared by the handler loop, the surface callback, the controls and the gesture listener, so
	 * all of them act on the same playback.
	 */
	private VideoPlayer playerController;

	private View screenParent;
	private SurfaceView surfaceView;
	private PortraitControls playbackControls;
	private PlayerGestureListener gestureListener;
	
	/**
	 * Set only by the playback started and paused callbacks; the progress loop keeps posting
	 * itself while this is true.
	 */
	private boolean playing;
	
	/**
	 * Message 3 polls progress every 500 ms while playing is true. onPlaybackPaused removes pending
	 * messages, which ends the loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 3:
				// The loop keeps running during buffering or seeking but only moves the progress
				// bar while the controller reports playing.
				if(playerController.isPlaying()) {
					playbackControls.updateProgress();
				}
				if(playing) {
					sendEmptyMessageDelayed(3, 500);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player_landscape_concise);
		playerController = new VideoPlayer(this, new VideoPlayer.PlayerControllerListener() {
			public void onPlayerCreated(VideoPlayer2 player) {
			}
			// Reattaches completionListener each time a player is reused, so the end of playback
			// still pauses the controller; a null player is skipped.
			public void onPlayerReused(VideoPlayer2 player) {
				if(player != null) {
					player.setCompletionListener(completionListener);
				}
			}
			public void onPlayerReleased(VideoPlayer2 player) {
			}
			
			public void onPlaybackStarted() {
				playing = true;
				handler.sendEmptyMessage(3);
				playbackControls.getPlayButton().setImageResource(R.drawable.selector_video_player_pause);
			}
			public void onPlaybackPaused() {
				playing = false;
				handler.removeMessages(3);
				playbackControls.getPlayButton().setImageResource(R.drawable.selector_video_player_play);
			}
			public void onSeekStart() {
			}
			public void onBufferEnd() {
			}
			public void onFullscreen() {
			}
			public void onBufferStart() {
			}
			public void onBack() {
			}
			public void onToggleFullScreen() {
				// Stops playback before finishing so the controller does not keep playing after
				// this screen is gone.
				playerController.stop();
				finish();
			}
		});

		screenParent = findViewById(R.id.screen_parent);
		surfaceView = (SurfaceView) findViewById(R.id.screen);
		surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		// Fixes the buffer to the controller's video size as it is known at creation time.
		surfaceView.getHolder().setFixedSize(playerController.getVideoWidth(), playerController.getVideoHeight());
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
			public void surfaceCreated(SurfaceHolder holder) {
				// The surface is prepared first, and the display is attached only once the media
				// is prepared.
				playerController.prepareSurface();
				if(playerController.isPrepared()) {
					playerController.setDisplay(holder);
					if(playerController.isPrepared()) {
						// The user-paused check stops a recreated surface, for example after
						// returning to the screen, from overriding a pause the user chose.
						if(!playerController.isPlaying() && !playerController.isUserPaused()) {// 播放未开始时
							playerController.play();
						}
					}
					if(playerController.isPaused()) {
						// While paused nothing new is rendered, so the current frame is drawn at
						// the top-left corner to avoid an empty surface.
						Canvas canvas = holder.lockCanvas();
						canvas.drawBitmap(playerController.getCurrentFrame(), 0, 0, new Paint());
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
		// The 1d forces floating-point division so the aspect ratio is not cut to an integer.
		// Example: screen width 720 and a 480x640 video give 720 * 0.75 = 540.
		int surfaceWidth = (int) (playerController.getScreenWidth() * (playerController.getVideoWidth() * 1d / playerController.getVideoHeight()));
		RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		surfaceParams.width = surfaceWidth;
		// Centres the surface horizontally: with the numbers above, (720 - 540) / 2 = 90.
		surfaceParams.leftMargin = (playerController.getScreenWidth() - surfaceWidth) / 2;

		TextView seekTipView = (TextView) findViewById(R.id.seek_time);
		// The controls and the gesture listener share seekTipView, so a seek gesture can show its
		// time in the same view.
		playbackControls = new PortraitControls(playerController, findViewById(R.id.video_player_landscape), seekTipView);
		playbackControls.setTitle(getIntent().getStringExtra("video_name"));
		playbackControls.hideControls(true);
		gestureListener = new PlayerGestureListener(this, playerController, null, playbackControls, seekTipView);
		screenParent.setOnTouchListener(gestureListener.getTouchListener());
	}

	@Override
	protected void onPause() {
		// Pausing only when playing avoids changing a player that is idle, paused or finished.
		if(playerController.isPlaying()) {
			playerController.pause();
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Stops the player and then still passes the key to the default handling.
			playerController.stop();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * At the end of the video the controller is paused rather than stopped. This listener is
	 * attached in onPlayerReused.
	 */
	private VideoPlayer2.CompletionListener completionListener = new VideoPlayer2.CompletionListener() {
		public void onCompletion(VideoPlayer2 player) {
			playerController.pause();
		}
	};
}
