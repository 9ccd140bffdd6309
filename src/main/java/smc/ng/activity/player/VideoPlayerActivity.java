/*
 * Plays content chosen by the numeric video type in VideoPlayerState, using an episode helper for
 * the album types and a live helper for type 4. A per-type HTTP fetch fills that state with
 * metadata, a source list and a play URL, and updateLoadingState then starts an ad, shows the
 * start button, or waits. VideoPlayer owns the media player and reports lifecycle events back
 * through a listener. The activity's own prepared, info, completion and error listeners handle
 * resume position, buffering, play records and up to five retries, and a Handler refreshes
 * progress every 500 ms while playing. Orientation changes swap the portrait and landscape control
 * sets, and applyLayoutMode resizes the surface, ad view and screen area to match. Drags on the
 * screen area adjust brightness or volume, or set up a seek that is applied when the finger lifts.
 */
package smc.ng.activity.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.ad.impl.ControlBtnImpl;
import com.ng.ad.impl.IAdVideoNotifier;
import com.ng.ad.sdk.spot.AdSpotManager;
import com.ng.ad.sdk.video.AdVideoView;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.TimeUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpPostRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.ad.utils.CommonUtils;
import com.ng.custom.util.image.ImageLoader;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.helper.ClarityAdapter;
import smc.ng.activity.player.helper.ProgramSchedule;
import smc.ng.activity.player.helper.VideoPlayerState;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ConfigCache;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoMedia;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.data.pojo.VideoMedia;
import smc.ng.data.pojo.VideoPicture;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VideoPlayer2;

/**
 * All state lives in fields shared by the anonymous listeners below. The two control sets mirror
 * each other, and many callbacks decide between portrait and landscape by checking which control
 * root is visible rather than by reading the configuration.
 */
public class VideoPlayerActivity extends FragmentActivity {

    /**
     * Current content: type, id, section, resolved URL, source list and the fetched info objects.
     * Every loader writes into it before the controls read from it, and the episode, live and
     * comment helpers reached through it are used only for the types that need them.
     */
    private VideoPlayerState playData;
    private VideoPlayer player;
    /**
     * Runs once the player has prepared a source. It clears the retry counter, so a later failure
     * gets a full set of retries again. It reapplies the layout for the current orientation and
     * unlocks the controller before starting playback.
     */
    private VideoPlayer2.PreparedListener preparedListener = new VideoPlayer2.PreparedListener() {

        @Override
        public void onPrepared(VideoPlayer2 mp) {
            retryCount = 0;

            // 恢复到上次播放位置
            long pos = playData.getResumePosition();
            // A zero resume position means there is nothing to restore, so both the seek and its
            // toast are skipped.
            if (pos != 0) {
                mp.seekTo(pos);
                Toast.makeText(VideoPlayerActivity.this, "恢复到上次播放位置！", Toast.LENGTH_LONG).show();
            }

            // The visible control root tells which orientation is active. Mode 1 is the portrait
            // layout and mode 12 the landscape layout fitted to the height.
            if (portraitControls.getRootVisibility() == View.VISIBLE) {
                applyLayoutMode(1);
                portraitControls.showControls(true);
            } else {
                applyLayoutMode(12);
                landscapeControls.showControls(true);
            }
            lockController.setMode(LockController.LockMode.NORMAL);
            player.play();
        }

    };
    /**
     * Toggles the loading panel between the start and the end of buffering. It returns false for
     * every info event, including the two it reacts to.
     */
    private VideoPlayer2.InfoListener infoListener = new VideoPlayer2.InfoListener() {

        @Override
        public boolean onInfo(VideoPlayer2 mp, int what, int extra) {
            switch (what) {
                // buffering started
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    loadingPanel.setVisibility(View.VISIBLE);
                    break;
                // buffering ended
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    loadingPanel.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            return false;
        }

    };
    /**
     * Runs at the end of a source. It first asks the player for a next item, and only when there
     * is none does it wrap up. Type 4 returns to live through the live helper. Every other type
     * saves a play record, leaves full screen, locks the controller, stops the player with the
     * flag set, and shows the start button.
     */
    private VideoPlayer2.CompletionListener completionListener = new VideoPlayer2.CompletionListener() {

        @Override
        public void onCompletion(VideoPlayer2 mp) {
            if (!player.playNext(false)) {
                // Stays null for types other than 3 and 115, so the completion event then carries
                // a null type label.
                String type = null;
                if (playData.getVideoType() == 4) {
                    playData.getLiveHelper().switchToLive();
                } else {
                    // The update time comes from ApiHelper.currentServerTime rather than the
                    // device clock, the same source saveRecord uses.
                    PlayRecordInfo record = playData.getPlayRecord();
                    record.setUpdateTime(ApiHelper.currentServerTime());
                    switch (playData.getVideoType()) {
                        case 3:
                        case 115:
                            type = "多媒体专辑 ";
                            // For album types the record points at the current episode: its cover,
                            // its name and its index in the episode helper.
                            AlbumItem current = playData.getEpisodeHelper().getCurrentAlbum();

                            record.setPoster(current.getCover());
                            record.setSeriesName(current.getName());
                            record.setSeriesIndex(playData.getEpisodeHelper().getCurrentIndex());
                            break;
                        default:
                            break;
                    }
                    ConfigCache.getInstance().saveRecord(record);

                    // A visible landscape overlay means full screen is on, so the toggle requests
                    // portrait before playback is stopped.
                    if (landscapeControls.getVisibility() == View.VISIBLE) {
                        player.toggleFullScreen();
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", type);
                    com.a.a.b_2.a(VideoPlayerActivity.this, "paly_Completion", params, 12000);
                    // Locking here and unlocking again in onPrepared or onShowAdCb keeps drags
                    // ignored while nothing is loaded, because onScroll checks isLocked.
                    lockController.setMode(LockController.LockMode.LOCK);
                    player.stop(true);
                    startButton.setVisibility(View.VISIBLE);
                }
            }
        }

    };
    /**
     * Counts consecutive errors retried since the last successful prepare. The error listener caps
     * it at 5 and resets it when it gives up.
     */
    private int retryCount;
    /**
     * Retries a failing source up to five times, each one second later, through MSG_RETRY_PLAY. On
     * the next error, when retryCount is already 5, it resets the counter, tells the user the
     * program cannot play, stops the player and offers the start button. Example: errors at 0, 1,
     * 2, 3 and 4 s each schedule a retry, and the sixth error gives up.
     */
    private VideoPlayer2.ErrorListener errorListener = new VideoPlayer2.ErrorListener() {

        @Override
        public boolean onError(VideoPlayer2 mp, int what, int extra) {
            if (retryCount < 5) {
                retryCount++;
                Log.i("信息", "尝试播放次数：" + retryCount);
                handler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, 1000);
            } else {
                retryCount = 0;
                Toast.makeText(VideoPlayerActivity.this, "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
                startButton.setVisibility(View.VISIBLE);
                player.stop(true);
                startButton.setVisibility(View.VISIBLE);
            }

            return false;
        }

    };
    private ImageLoader imageLoader;
    private ImageView posterView;
    /**
     * Views looked up in initViews. screenParent receives the touches that feed the gesture
     * listener. volumeBrightnessPanel is the overlay shown while brightness or volume is being
     * dragged.
     */
    private View startButton, loadingPanel, screenParent, volumeBrightnessPanel, operationFull;
    private SurfaceView surfaceView;
    private PlayerControls portraitControls;
    private PlayerOverlay landscapeControls;
    private ImageView operationBg, operationPercent;
    /**
     * Gates gestures: onScroll ignores drags while it is locked. The prepare, ad, completion and
     * setLockState paths switch it between LOCK and NORMAL.
     */
    private LockController lockController;

    /**
     * Message codes for handler. One drives the periodic progress refresh; the other restarts
     * playback after an error.
     */
    private static final int MSG_UPDATE_CONTROLS = 3;
    private static final int MSG_RETRY_PLAY = 4;
    /**
     * Created during field initialisation on the activity's thread with that thread's looper, so
     * its messages can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CONTROLS:
                    // refreshProgress reports whether there is progress to show. Only then is the
                    // visible control set updated.
                    if (player.refreshProgress(false)) {
                        if (portraitControls.getRootVisibility() == View.VISIBLE) {
                            portraitControls.updateProgress();
                        } else {
                            landscapeControls.updateProgress();
                        }
                    }
                    // Reschedules itself every 500 ms while playing. onPlaybackPaused clears
                    // isPlaying and removes pending messages, which ends the loop.
                    if (isPlaying) {
                        sendEmptyMessageDelayed(MSG_UPDATE_CONTROLS, 500);
                    }
                    break;
                // A non-error stop followed by play reopens the current URL from the start of the
                // open path.
                case MSG_RETRY_PLAY:
                    player.stop(false);
                    player.play();
                    break;
            }
        }
    };

    private GestureDetector gestureDetector;
    private PlayerGestureListener gestureListener;
    /**
     * Snapshot of whether ads are off. It decides the initial lock mode and whether
     * updateLoadingState does anything. It also decides whether handleExit stops or saves a
     * record, and whether onDestroy releases the player.
     */
    private boolean adDisabled;
    /**
     * Mirrors playback state from onPlaybackStarted and onPlaybackPaused. Only the progress loop
     * reads it.
     */
    private boolean isPlaying;
    /**
     * Makes the logged-in user binding in onResume happen at most once per activity.
     */
    private boolean userChecked;
    /**
     * Set from outside through setCommentPending. While it is true, onPause leaves playback
     * running. A comment result with code 1 clears it.
     */
    private boolean commentPending;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup below runs only when the Vitamio library check passes.
        if (LibsChecker.checkVitamioLibs(this)) {
            // Keeps the screen on for the whole life of this window, not only while media plays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // The no-title feature has to be requested before setContentView, because Android
            // rejects window features once content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_video_player);

            // playData must exist before the player listener can fire, since almost every callback
            // reads the video type from it.
            playData = new VideoPlayerState(this);
            // VideoPlayer reports lifecycle and UI events through this listener. The activity
            // answers by wiring its own listeners into each new or reused VideoPlayer2 and by
            // syncing icons, poster and the progress loop.
            player = new VideoPlayer(this, new VideoPlayer.PlayerControllerListener() {

                @Override
                public void onPlayerCreated(VideoPlayer2 mp) {
                    // 通知关闭系统音乐播放器
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    // Sends the standard music service command broadcast asking the platform music
                    // player to pause before video playback begins.
                    i.putExtra("command", "pause");
                    sendBroadcast(i);

                    mp.setInfoListener(infoListener);
                    mp.setPreparedListener(preparedListener);
                    mp.setCompletionListener(completionListener);
                    mp.setErrorListener(errorListener);
                    // Only a newly created player gets the display here. onPlayerReused attaches
                    // listeners only, and surfaceCreated hands the current holder to any existing
                    // player.
                    mp.setDisplay(surfaceView.getHolder());
                }

                @Override
                public void onPlayerReused(VideoPlayer2 mp) {
                    // The listeners are attached only when a reused instance is passed in; on null
                    // nothing changes.
                    if (mp != null) {
                        mp.setInfoListener(infoListener);
                        mp.setPreparedListener(preparedListener);
                        mp.setCompletionListener(completionListener);
                        mp.setErrorListener(errorListener);
                    }
                }

                @Override
                public void onOpen(VideoPlayer2 mp) {
                    loadingPanel.setVisibility(View.VISIBLE);
                    // Opening is skipped when the player already holds this URL, so resuming does
                    // not restart the stream. Type 4 is reopened every time, even with the same
                    // URL. Exceptions from open are only printed, and the loading panel then stays
                    // visible.
                    if (!mp.matchesDataSource(playData.getUrl()) || 4 == playData.getVideoType()) {
                        try {
                            mp.open(playData.getUrl(), playData.getVideoId(), playData.getVideoType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onPlaybackStarted() {
                    // isPlaying must be true before the first refresh message runs, because the
                    // handler reschedules only while it is set.
                    isPlaying = true;
                    handler.sendEmptyMessage(MSG_UPDATE_CONTROLS);

                    portraitControls.getPlayButton().setImageResource(R.drawable.selector_video_player_portrait_pause);
                    landscapeControls.getPlayButton().setImageResource(R.drawable.selector_video_player_pause);
                    startButton.setVisibility(View.INVISIBLE);
                    // For types 115 and 3 the poster decision follows the current episode's type;
                    // for the rest it follows the top-level type. Types 112 and 2 keep the poster
                    // up, and all other types hide it.
                    if (115 == playData.getVideoType() || 3 == playData.getVideoType()) {
                        final AlbumItem item = playData.getEpisodeHelper().getCurrentAlbum();
                        // audio items keep their poster visible
                        if (item.getType() != 112 && item.getType() != 2) {
                            posterView.setVisibility(View.INVISIBLE);
                        }
                    } else if (playData.getVideoType() != 112 && playData.getVideoType() != 2) {
                        posterView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPlaybackPaused() {
                    // Ends the progress loop by clearing the flag and dropping any pending refresh
                    // message.
                    isPlaying = false;
                    handler.removeMessages(MSG_UPDATE_CONTROLS);

                    portraitControls.getPlayButton().setImageResource(R.drawable.selector_video_player_portrait_play);
                    landscapeControls.getPlayButton().setImageResource(R.drawable.selector_video_player_play);
                }

                @Override
                public void onPlaybackStopped() {
                    // Picks the image shown after a stop, relying on fall-through. Type 115 with a
                    // 112 episode shows the album cover; otherwise it falls into case 2, which
                    // loads the horizontal picture from the self-media info for type 2 and from
                    // the demand info for 115. Type 3 with a type 2 episode shows the self-album
                    // image; otherwise it falls into default, which only makes the poster visible.
                    // Type 112 shows the audio cover, even though its case comes after default.
                    switch (playData.getVideoType()) {
                        case 115:
                            if (112 == playData.getEpisodeHelper().getCurrentAlbum().getType()) {
                                loadPoster(playData.getAlbumInfo().getCover());
                                break;
                            }
                            // falls through
                        case 2:
                            loadPoster(2 == playData.getVideoType() ? playData.getMediaSelfDemandInfo().getHorizontalPic()
                                    : playData.getDemandInfo().getHorizontalPic());
                            break;
                        case 3:
                            if (2 == playData.getEpisodeHelper().getCurrentAlbum().getType()) {
                                loadPoster(playData.getMediaSelfAlbumInfo().getImgpath());
                                break;
                            }
                            // falls through
                        default:
                            posterView.setVisibility(View.VISIBLE);
                            break;
                        case 112:
                            loadPoster(playData.getAudioInfo().getCover());
                            break;
                    }
                    // Progress is zeroed in both control sets. The paused handling then stops the
                    // loop and puts back the play icons.
                    portraitControls.resetProgress();
                    landscapeControls.resetSeekBar();
                    onPlaybackPaused();
                }

                @Override
                public void onToggleFullScreen() {
                    // Only requests an orientation. The layout and control swap happen in
                    // onConfigurationChanged once the system applies it.
                    if (landscapeControls.getVisibility() == View.VISIBLE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }

                @Override
                public void onToggleBarrage() {
                    // The icon pair follows the flag as read here: enabled selects the default
                    // images and disabled selects the pressed ones, in both control sets.
                    if (player.isBarrageEnabled()) {
                        portraitControls.getBarrageSwitch().setImageResource(R.drawable.btn_video_player_portrait_barrage_default);
                        landscapeControls.getTopBar().getBarrageSwitch().setImageResource(R.drawable.btn_video_player_barrage_default);
                    } else {
                        portraitControls.getBarrageSwitch().setImageResource(R.drawable.btn_video_player_portrait_barrage_press);
                        landscapeControls.getTopBar().getBarrageSwitch().setImageResource(R.drawable.btn_video_player_barrage_press);
                    }
                }

                @Override
                public void onToggleListen() {
                    // Same pattern as the barrage switch, applied to listen mode in the portrait
                    // controls and the landscape bottom bar.
                    if (player.isListenMode()) {
                        portraitControls.getListenSwitch().setImageResource(R.drawable.btn_video_player_portrait_listen_default);
                        landscapeControls.getBottomBar().getListenSwitch().setImageResource(R.drawable.btn_video_player_listen_default);
                    } else {
                        portraitControls.getListenSwitch().setImageResource(R.drawable.btn_video_player_portrait_listen_press);
                        landscapeControls.getBottomBar().getListenSwitch().setImageResource(R.drawable.btn_video_player_listen_press);
                    }
                }
            });

            // The ad setting is read once, and everything keyed on adDisabled later uses this
            // snapshot.
            adDisabled = !VideoPlayer.isAdEnabled();
            this.lockController = new LockController(this);
            // The controller starts unlocked only when ads are off and a media player already
            // exists. In every other case it stays locked until a prepare or an ad display unlocks
            // it.
            if (adDisabled && player.hasMediaPlayer()) {
                lockController.setMode(LockController.LockMode.NORMAL);
            } else {
                lockController.setMode(LockController.LockMode.LOCK);
            }
            this.lockController.enable();

            this.imageLoader = new ImageLoader(this);
            this.gestureListener = new PlayerGestureListener();
            this.gestureDetector = new GestureDetector(this, gestureListener);

            // Both control sets must exist before initViews and loadContent run, because their
            // listeners and callbacks call into them.
            this.portraitControls = new PlayerControls(this, findViewById(R.id.video_player_portrait));
            this.landscapeControls = new PlayerOverlay(this, findViewById(R.id.video_player_landscape));

            initViews();
            // Loading comes last because its HTTP callbacks use the views set up in initViews.
            loadContent();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only request code 1 is handled. Result 1 clears commentPending, keeps the comment draft,
        // and reloads comments when a comment came back. Result 2 keeps the draft and adds the
        // returned comment, parsed from JSON, straight into the panel. Result 12 keeps a barrage
        // draft, and other result codes are ignored.
        if (requestCode == 1) {
            switch (resultCode) {
                case 1:
                    commentPending = false;
                    player.setCommentDraft(data.getStringExtra("draft"));

                    if (!TextUtils.isEmpty(data.getStringExtra("comment_info"))) {
                        playData.getCommentLoader().reload(VideoPlayerActivity.this);
                    }
                    break;
                case 2:
                    String data1 = data.getStringExtra("comment_info");
                    player.setCommentDraft(data.getStringExtra("draft"));
                    portraitControls.getCommentPanel().addComment(ApiHelper.getGson().fromJson(data1, CommentInfo.class));
                    break;
                case 12:
                    player.setBarrageDraft(data.getStringExtra("draft"));
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is read from the resources' current configuration. Any value other than
        // portrait or landscape changes nothing.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitControls.setRootVisibility(View.VISIBLE);
            landscapeControls.setVisibility(View.GONE);

            applyLayoutMode(1);
            portraitControls.showControls(true);
            if (playData.getVideoType() != 4) {
                portraitControls.getVideoPanel().updateActionButtons();
            }

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeControls.setVisibility(View.VISIBLE);
            portraitControls.setRootVisibility(View.GONE);

            applyLayoutMode(12);
            landscapeControls.showControls(true);
            // The collect icon in the landscape top bar is refreshed on every switch into
            // landscape.
            landscapeControls.getTopBar().updateCollectIcon();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // In landscape, back only requests portrait and consumes the key. In portrait it runs
        // handleExit and then, with no break, falls into default, so the superclass still handles
        // the back key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (landscapeControls.getVisibility() == View.VISIBLE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ret = true;
                    break;
                }
                handleExit();
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        // Playback continues after the activity returns unless the user paused it. isUserPaused is
        // what separates that case from the pause done in onPause.
        if (player.hasMediaPlayer() && !player.isUserPaused()) {
            player.play();
        }
        // Type 4 resyncs the server clock on each resume, since its seek window and records read
        // ApiHelper.currentServerTime.
        if (4 == playData.getVideoType()) {
            ApiHelper.syncServerTime();
        }
        // Binds the user to the panels once, on the first resume that finds a logged-in user. A
        // user who logs in later from another screen is bound on that later resume.
        if (!userChecked && AccountManager.getInstance().isLoggedIn()) {
            userChecked = true;
            UserInfo user = AccountManager.getInstance().getCurrentUser();
            if (playData.getVideoType() != 4 && user != null) {
                portraitControls.getVideoPanel().bindUser(user, playData.getVideoType());

                if (!TextUtils.isEmpty(user.getUserImg())) {
                    portraitControls.getCommentPanel().loadPortrait(user.getUserImg());
                }
            }
        }
        super.onResume();
        com.a.a.b_2.a(VideoPlayerActivity.this, "VideoPlayer");
        com.a.a.b_2.b(VideoPlayerActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.a.a.b_2.a(VideoPlayerActivity.this);
        // For types 2 and 112 in listen mode, the break leaves audio playing in the background;
        // otherwise these types fall into default. In default, playback is also left running while
        // a comment screen is pending.
        switch (playData.getVideoType()) {
            case 2:
            case 112:
                // audio keeps playing in listen mode
                if (player.isListenMode()) {
                    break;
                }
            default:
                if (player.isPlaying() && !commentPending) {
                    player.pause();
                }
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released here only when ads are enabled. With ads off, the player is
        // stopped in handleExit.
        if (!adDisabled) {
            player.release();
        }
        // The null check covers an activity whose onCreate skipped setup. Type 4 also has a live
        // timer to cancel.
        if (playData != null && 4 == playData.getVideoType()) {
            playData.getLiveHelper().cancelTimer();
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        lockController.disable();
        AdSpotManager.onDestory();
        super.onDestroy();
    }

    /**
     * Called on back in portrait. With ads off it stops the player; with ads on it only saves a
     * play record.
     */
    public void handleExit() {
        if (adDisabled) {
            player.stop();
        } else {
            saveRecord();
        }
    }

    private void saveRecord() {
        // Nothing is saved for type 4 or when no media player exists. Watch position and duration
        // are taken from the player; for album types the current episode's cover, name and index
        // are stored as well.
        if (playData.getVideoType() != 4 && player.hasMediaPlayer()) {
            PlayRecordInfo record = playData.getPlayRecord();
            record.setUpdateTime(ApiHelper.currentServerTime());
            record.setWatchDuration(player.getCurrentPosition());
            record.setVideoDuration(player.getDuration());

            switch (playData.getVideoType()) {
                case 3:
                case 115:
                    AlbumItem current = playData.getEpisodeHelper().getCurrentAlbum();
                    record.setPoster(current.getCover());
                    record.setSeriesName(current.getName());
                    record.setSeriesIndex(playData.getEpisodeHelper().getCurrentIndex());
                    break;
            }
            ConfigCache.getInstance().saveRecord(record);
        }
    }

    /**
     * Ad player shown in the screen area before content plays. Its control buttons and listener
     * are set in initViews.
     */
    private AdVideoView adView;

    /**
     * Set in switchToVideo just before the ad view is hidden. While it is true, a close callback
     * does not start playback. Showing an ad or closing one clears it.
     */
    private boolean adShown = false;

    private void initViews() {
        loadingPanel = findViewById(R.id.video_loading_panel);
        View loading = loadingPanel.findViewById(R.id.video_loading_icon);
        // The loading icon is a square 5% of the screen width, for example 54 px on a 1080 px wide
        // screen.
        int wh = (int) (ApiHelper.getScreenWidth(this) * 0.05);
        LinearLayout.LayoutParams tightlp = (LinearLayout.LayoutParams) loading.getLayoutParams();
        tightlp.width = wh;
        tightlp.height = wh;
        TextView loadText = (TextView) loadingPanel.findViewById(R.id.video_loading_text);
        loadText.setPadding(30, 0, 0, 0);
        loadText.setText("加载中，请稍后");
        loadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        posterView = (ImageView) findViewById(R.id.video_poster);
        // 设置 app_logo参数
        View app_logo = findViewById(R.id.app_logo);
        RelativeLayout.LayoutParams tightlp2 = (RelativeLayout.LayoutParams) app_logo.getLayoutParams();
        tightlp2.setMargins(0, 20, 20, 0);
        // The logo is a fifth of the screen width, with a height of 0.46 of that: 1080 px gives
        // 216 x 99 after the int cast.
        tightlp2.width = ApiHelper.getScreenWidth(this) / 5;
        tightlp2.height = (int) (tightlp2.width * 0.46);

        startButton = findViewById(R.id.btn_start);
        wh = (int) (ApiHelper.getScreenWidth(this) / 10 / 3.5);

        adView = (AdVideoView) findViewById(R.id.adView);

        // The ad view uses the LITTLE_SCREEN controls outside full screen and FULL_SCREEN after
        // enlarging.
        adView.showControlBtn(AdVideoView.LITTLE_SCREEN);
        adView.setLittleBackBtnShow(true);
        // Enlarge goes full screen and switches the ad to its full-screen button set; narrow goes
        // back to the small set. Back leaves full screen in landscape and closes the activity in
        // portrait.
        adView.setControlBtnImpl(new ControlBtnImpl() {
            @Override
            public void enlargeClick() {
                player.toggleFullScreen();
                adView.setLittleBackBtnShow(true);
                adView.showControlBtn(AdVideoView.FULL_SCREEN);
            }

            @Override
            public void backClick() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    player.toggleFullScreen();
                    adView.showControlBtn(AdVideoView.LITTLE_SCREEN);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    finish();
                }

            }

            @Override
            public void narrowClick() {
                player.toggleFullScreen();
                adView.showControlBtn(AdVideoView.LITTLE_SCREEN);

            }
        });

        adView.setTimeOutDestory(5 * 1000L);
        // Content playback is started from these callbacks. A failed ad shows the surface and
        // plays at once. A closed ad plays unless adShown is set. A shown ad unlocks the
        // controller and hides the loading panel.
        adView.setAdViewListener(new IAdVideoNotifier() {

            @Override
            public void onShowAdCb() {
                adShown = false;
                lockController.setMode(LockController.LockMode.NORMAL);
                loadingPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailedAdCb(String reason) {
                surfaceView.setVisibility(View.VISIBLE);
                player.play();
            }

            @Override
            public void onCloseAdCb() {
                surfaceView.setVisibility(View.VISIBLE);
                if (!adShown)
                    player.play();
                adShown = false;
            }
        });

        // The start button does not play anything itself. It hides itself, the surface and the
        // poster, then shows the ad view with the small controls, leaving playback to the ad
        // listener's fail or close callback.
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE);
                surfaceView.setVisibility(View.INVISIBLE);
                posterView.setVisibility(View.INVISIBLE);
                adView.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.VISIBLE);
                adView.showControlBtn(AdVideoView.LITTLE_SCREEN);
                adView.show();
            }
        });

        // With ads off, the poster is hidden from the start, except for types 112 and 2.
        if (adDisabled) {
            if (playData.getVideoType() != 112 && playData.getVideoType() != 2) {
                posterView.setVisibility(View.INVISIBLE);
            }
        }

        screenParent = findViewById(R.id.video_screen_parent);
        // The screen area starts at the player's portrait size; applyLayoutMode resizes it later.
        screenParent.setLayoutParams(new RelativeLayout.LayoutParams(player.getScreenWidth(), player.getPortraitHeight()));
        screenParent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the start button is visible, touches are consumed and no gesture is
                // processed.
                if (startButton.getVisibility() == View.VISIBLE) {
                    return true;
                }

                // The gesture detector gets every event first, and down, up and cancel are handled
                // here only when it did not consume them. Down records the start point that
                // onScroll measures from.
                if (!gestureDetector.onTouchEvent(event)) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            gestureListener.startPoint.x = event.getX();
                            gestureListener.startPoint.y = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Finger up ends the gesture. scrollMode goes back to undecided so the
                            // next drag picks a new mode, and a pending seek is applied now rather
                            // than during the drag.
                            gestureListener.scrollMode = 0;
                            if (gestureListener.seeking) {
                                gestureListener.seeking = false;
                                portraitControls.setSeekTimeText("");
                                landscapeControls.setTimeText("");
                                // For types other than 4, seekPosition is in seconds and seekTo
                                // takes milliseconds, so 95 s becomes 95000.
                                if (playData.getVideoType() != 4) {
                                    player.seekTo((int) gestureListener.seekPosition * 1000);
                                } else {
                                    // In rewind mode positions are schedule seconds. Releasing at
                                    // the window end returns to live; any other position becomes
                                    // an elapsed offset from the window start.
                                    if (ProgramSchedule.PlayMode.rewind == playData.getLiveHelper().getPlayMode()) {
                                        if (gestureListener.seekMax == gestureListener.seekPosition) {
                                            playData.getLiveHelper().switchToLive();
                                        } else {
                                            // Example: a start offset of 3600 and a position of
                                            // 3900 give 300 elapsed seconds.
                                            int value = (int) (gestureListener.seekPosition -
                                                    playData.getLiveHelper().getStartOffsetSeconds());
                                            playData.getLiveHelper().setElapsedSeconds(value);
                                            playData.getLiveHelper().seekToElapsed();
                                        }
                                    } else {
                                        // In the other modes positions are server-time
                                        // milliseconds. At the right edge nothing happens except
                                        // in fast_rewind, which returns to live. Elsewhere the
                                        // elapsed seconds and the play time both come from the
                                        // chosen instant: 90000 ms after seekMin gives 90 s.
                                        if (gestureListener.seekPosition == gestureListener.seekMax) {
                                            if (ProgramSchedule.PlayMode.fast_rewind == playData.getLiveHelper().getPlayMode()) {
                                                playData.getLiveHelper().switchToLive();
                                            }
                                        } else {
                                            playData.getLiveHelper().setElapsedSeconds((int) ((gestureListener.seekPosition - gestureListener.seekMin) / 1000));
                                            playData.getLiveHelper().play(
                                                    new Date(gestureListener.seekPosition)
                                                    , null, true);
                                        }
                                    }

                                }
                            }
                            // The overlay hides on every up or cancel, whatever the gesture was.
                            // Its INVISIBLE state is also what adjustVolume and adjustBrightness
                            // read as the start of a new gesture.
                            volumeBrightnessPanel.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                // Every path returns true, so the whole touch sequence keeps coming to this
                // listener.
                return true;
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.video_screen);
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            // Starts true when ads are off, so the first surface creation applies the portrait
            // layout once and later creations skip it.
            private boolean pendingMediaSwitch = adDisabled;

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (pendingMediaSwitch) {
                    pendingMediaSwitch = false;
                    applyLayoutMode(1);
                }
                // prepareSurface runs on every creation, even when no media player exists yet.
                player.prepareSurface();
                if (player.hasMediaPlayer()) {
                    player.setDisplay(holder);
                    if (playData.getVideoType() != 112 && playData.getVideoType() != 2) {
                        // redraw the last frame while paused
                        if (player.isPaused() && player.isUserPaused()) {
                            // The frame is drawn at the origin without scaling. lockCanvas and
                            // unlockCanvasAndPost must be paired so the frame is posted and the
                            // canvas released.
                            Canvas canvas = holder.lockCanvas();
                            canvas.drawBitmap(player.getCurrentFrame(), 0, 0, new Paint());
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

        });

        volumeBrightnessPanel = findViewById(R.id.operation_volume_brightness);
        operationFull = findViewById(R.id.operation_full);
        operationBg = (ImageView) findViewById(R.id.operation_bg);
        operationPercent = (ImageView) findViewById(R.id.operation_percent);

        // The ad view starts at the same portrait size as the screen area.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(player.getScreenWidth(), player.getPortraitHeight()));
    }

    /**
     * Stops whatever is loaded and returns whether it was playing or preparing just before, so
     * switchMedia can carry that state over as auto-play. A record is saved only when something
     * was playing or paused and the type is not 4, 115 or 3.
     */
    private boolean stopCurrent(boolean fromError) {
        boolean prevPlaying = player.isPreparing() ? true : player.isPlaying();
        boolean playing = player.isPlaying() || player.isPaused();
        if (playing) {
            if (playData.getVideoType() != 4
                    && playData.getVideoType() != 115
                    && playData.getVideoType() != 3) {
                saveRecord();
            }
        }
        // fromError is passed straight to player.stop. switchToVideo passes true; the URL and
        // media switches pass false.
        player.stop(fromError);
        return prevPlaying;
    }

    /**
     * The URL is stored first, so onOpen sees a new data source when play runs.
     */
    public void playUrl(String url) {
        playData.setUrl(url);
        stopCurrent(false);
        player.play();
    }

    public void playUrlAt(String url, int pos) {
        playData.setUrl(url);
        stopCurrent(false);
        player.play();
        // pos sets the seek range or mode in both control sets; loadBroadcast calls the same pair
        // with 0.
        portraitControls.updateSeekRange(pos);
        landscapeControls.updateSeekMode(pos);
    }

    /**
     * Replaces the content: stop, show the placeholder poster, store the new ids, suppress
     * playback from the next ad close, hide the ad, then fetch by the new type.
     */
    public void switchToVideo(int sectionId, int videoType, int videoId) {
        stopCurrent(true);

        this.startButton.setVisibility(View.INVISIBLE);
        this.posterView.setImageResource(R.drawable.img_nodata_loading_small);
        this.posterView.setVisibility(View.VISIBLE);
        this.loadingPanel.setVisibility(View.INVISIBLE);

        playData.updateVideo(sectionId, videoId, videoType);
        startButton.setVisibility(View.INVISIBLE);
        adShown = true;
        adView.gone();
        loadContent();
    }

    /**
     * Switches to another item within the current content. Types 1 and 2 load self-media, 111
     * loads video info and 112 loads audio info. Any other type only stops playback and stores the
     * id.
     */
    public void switchMedia(int mediaId, int mediaType) {
        startButton.setVisibility(View.INVISIBLE);

        // If the previous item was playing or preparing, the next one starts on its own once it is
        // loaded.
        player.setAutoPlay(stopCurrent(false));
        playData.setVideoId(mediaId);
        switch (mediaType) {
            case 1:
            case 2:
                loadSelfMedia(mediaId, mediaType);
                break;
            case 111:
                loadVideoInfo(mediaId);
                break;
            case 112:
                loadAudioInfo(mediaId);
                break;
        }
    }

    // 1: portrait; 12: landscape fitted to height; 13: landscape fitted to width; 14: stretched to the screen
    private void applyLayoutMode(int layoutType) {
        // Modes 12 and 13 treat getScreenWidth as the landscape height and getScreenHeight as the
        // landscape width. Mode 12 fits the height and centres horizontally, mode 13 fits the
        // width and centres vertically, and mode 14 stretches. Any other value changes only the
        // shared part below.
        RelativeLayout.LayoutParams lp = null;
        switch (layoutType) {
            case 1:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(player.getScreenWidth(), player.getPortraitHeight()));
                screenParent.setLayoutParams(new RelativeLayout.LayoutParams(player.getScreenWidth(), player.getPortraitHeight()));
                adView.setLayoutParams(new RelativeLayout.LayoutParams(player.getScreenWidth(), player.getPortraitHeight()));
                break;
            case 12:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (player != null) {
                    // Example: a screen of 1080 x 1920 and a video of 640 x 480 give realWidth
                    // 1080 * 4/3 = 1440 and a left margin of (1920 - 1440) / 2 = 240. A 1280 x 720
                    // video gives 1920 and a margin of 0.
                    int realWidth = (int) (player.getScreenWidth() * (player.getVideoWidth() * 1.0 / player.getVideoHeight()));
                    lp = new RelativeLayout.LayoutParams(realWidth, player.getScreenWidth());
                    lp.leftMargin = (player.getScreenHeight() - realWidth) / 2;
                    surfaceView.setLayoutParams(lp);
                    adView.setLayoutParams(new RelativeLayout.LayoutParams(player.getScreenHeight(), player.getScreenWidth()));
                }
                break;
            case 13:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (player != null) {
                    // Example: a landscape width of 1920 and a video of 640 x 480 give realHeight
                    // 1440 and a top margin of (1080 - 1440) / 2 = -180, so the overflow is split
                    // evenly above and below.
                    int realHeight = (int) (player.getScreenHeight() * (player.getVideoHeight() * 1.0 / player.getVideoWidth()));
                    lp = new RelativeLayout.LayoutParams(player.getScreenHeight(), realHeight);
                    lp.topMargin = (player.getScreenWidth() - realHeight) / 2;
                    surfaceView.setLayoutParams(lp);
                    adView.setLayoutParams(new RelativeLayout.LayoutParams(player.getScreenHeight(), player.getScreenWidth()));
                }
                break;
            case 14:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (player != null) {
                    lp = new RelativeLayout.LayoutParams(player.getScreenHeight(), player.getScreenWidth());
                    surfaceView.setLayoutParams(lp);
                }
                break;
            default:
                break;
        }

        // The screen area fills the window in every landscape mode.
        if (layoutType != 1) {
            // Leaving portrait hides the portrait controls; returning to portrait toggles the
            // landscape overlay.
            screenParent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            portraitControls.hideControls();
        } else {
            landscapeControls.toggleControls();
        }

        // The surface buffer is fixed to the video's own size, and the view scales it to the
        // layout size set above.
        if (player.hasMediaPlayer()) {
            surfaceView.getHolder().setFixedSize(player.getVideoWidth(), player.getVideoHeight());
        }
    }

    private void loadContent() {
        // Picks the first fetch by type. Types 115 and 3 fetch an album or an episode list rather
        // than a single item, and unknown types fetch nothing.
        switch (playData.getVideoType()) {
            case 1:
            case 2:
            case 1113:
                loadSelfMedia(playData.getVideoId(), playData.getVideoType());
                break;
            case 3:
                loadSelfAlbum();
                break;
            case 4:
                loadBroadcast();
                break;
            case 111:
                loadVideoInfo(playData.getVideoId());
                break;
            case 112:
                loadAudioInfo(playData.getVideoId());
                break;
            case 115:
                loadAlbum();
                break;
        }
    }

    /**
     * Fetches detail for content type 111. It builds one name and URL source map per media entry
     * and takes the play URL from the adapter when there is at least one source. It then picks a
     * poster and updates the controls.
     */
    private void loadVideoInfo(int videoId) {
        HttpRequest request = new HttpGetRequest(this);
        request.setDescription("获取单个视频信息");
        request.setShowProgress(false);
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getContentDetail.to"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("contentId", videoId);
        map.put("contentType", 111);
        request.setParams(map);
        request.send(new HttpCallback() {

            @Override
            public void onResponse(HttpResponse2 response) {
                JSONObject data = JsonUtils.parseObject(response.getBody());
                if (data != null) {
                    String jsonStr = JsonUtils.getString(data.get("parameterMap"), "");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        DemandInfo video = ApiHelper.getGson().fromJson(jsonStr, DemandInfo.class);
                        if (video != null) {
                            List<Map<String, String>> sources = new ArrayList<Map<String, String>>();
                            // Sources keep the server's order, and the adapter built from this
                            // list supplies getVideoUrl2.
                            for (VideoMedia m : video.getContentMediaList()) {
                                Map<String, String> info = new HashMap<String, String>();
                                info.put("name", m.getMediausagedesc());
                                info.put("url", m.getVisitpath());
                                sources.add(info);
                            }
                            playData.setAdapterList(sources);
                            if (!sources.isEmpty()) {
                                playData.setUrl(playData.getAdapterData().getVideoUrl2());
                            }
                            List<VideoPicture> pictures = video.getContentPictureList();
                            String posterUrl = null;
                            // posterUrl ends as the picture marked with the main-poster label if
                            // there is one, otherwise the last picture's path. It is null for an
                            // empty list, and loadPoster then does nothing.
                            for (VideoPicture p : pictures) {
                                posterUrl = p.getVisitpath();
                                if (p.getDpusagedesc() != null && p.getDpusagedesc().equals("主海报")) {
                                    posterUrl = p.getVisitpath();
                                    break;
                                }
                            }
                            loadPoster(posterUrl);
                            video.setHorizontalPic(posterUrl);
                            playData.setDemandInfo(video);
                            // Inside type 115, only the episode-specific parts are refreshed, and
                            // playback starts if a replay was requested. Standalone content pushes
                            // the whole state to both control sets.
                            if (115 == playData.getVideoType()) {
                                AlbumItem item = playData.getEpisodeHelper().getCurrentAlbum();

                                portraitControls.getVideoPanel().bindContent(item.getType());
                                landscapeControls.getTopBar().updateVideoInfo(item.getType());

                                if (player.isReplayPending()) {
                                    // 点击重放后，加载完后开始播放
                                    player.play();

                                }
                            } else {
                                portraitControls.onPlaybackSourceChanged(playData);
                                landscapeControls.applyState(playData);
                            }

                            // With the URL known, this chooses between ad, start button and
                            // waiting.
                            updateLoadingState();
                        }
                    }
                }
            }
        });
    }

    private void loadAudioInfo(int audioId) {
        HttpRequest request = new HttpGetRequest(this);
        request.setDescription("获取单个音频信息");
        request.setShowProgress(false);
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getContentDetail.to"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("contentId", audioId);
        map.put("contentType", 112);
        request.setParams(map);
        request.send(new HttpCallback() {

            @Override
            public void onResponse(HttpResponse2 response) {
                // Audio detail sits one level deeper, under parameterMap.contentInfo, and yields a
                // single source.
                if (response == null) {
                    return;
                }

                JSONObject data = JsonUtils.parseObject(response.getBody());
                if (data != null) {
                    JSONObject result = JsonUtils.parseObject(data.get("parameterMap"));
                    if (result != null) {
                        String jsonStr = JsonUtils.getString(result.get("contentInfo"), "");
                        AudioInfo audio = ApiHelper.getGson().fromJson(jsonStr, AudioInfo.class);
                        if (audio == null) {
                            return;
                        }

                        List<Map<String, String>> sources = new ArrayList<Map<String, String>>();
                        // The one source gets an empty name and the audio's source URL.
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("name", "");
                        info.put("url", audio.getSourceurl());
                        sources.add(info);
                        playData.setAdapterList(sources);
                        if (!sources.isEmpty()) {
                            playData.setUrl(playData.getAdapterData().getVideoUrl2());
                        }
                        loadPoster(audio.getCover());
                        playData.setAudioInfo(audio);
                        if (115 == playData.getVideoType()) {
                            AlbumItem item = playData.getEpisodeHelper().getCurrentAlbum();

                            portraitControls.getVideoPanel().bindContent(item.getType());
                            landscapeControls.getTopBar().updateVideoInfo(item.getType());

                            if (player.isReplayPending()) {
                                // 点击重放后，加载完后开始播放
                                player.play();
                            }
                        } else {
                            portraitControls.onPlaybackSourceChanged(playData);
                            landscapeControls.applyState(playData);
                        }

                        updateLoadingState();
                    }
                }
            }
        });
    }

    /**
     * Loads album info for type 115. The album must be stored before the controls read playData,
     * and the episode helper then fetches the album's items by the same id.
     */
    private void loadAlbum() {
        HttpRequest request = new HttpGetRequest(this);
        request.setDescription("获取专辑信息");
        request.setShowProgress(false);
        request.setUrl(ApiHelper.toApiUrl("/topic-service/albuminfo/get.to"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("albumId", playData.getVideoId());
        request.setParams(map);
        request.send(new HttpCallback() {

            @Override
            public void onResponse(HttpResponse2 response) {
                if (response == null) {
                    return;
                }
                JSONObject data = JsonUtils.parseObject(response.getBody());
                if (data != null) {
                    JSONObject result = JsonUtils.parseObject(data.get("parameterMap"));
                    if (result != null) {
                        String albumJson = JsonUtils.getString(result.get("albumInfo"), "");
                        playData.setAlbumInfo(ApiHelper.getGson().fromJson(albumJson, AlbumInfo.class));

                        portraitControls.onPlaybackSourceChanged(playData);
                        landscapeControls.applyState(playData);
                        playData.getEpisodeHelper().loadAlbum(playData.getVideoId());
                    }
                }
            }
        });
    }

    /**
     * Fetches self-media detail; empty or {} payloads are ignored. Content that lacks content info
     * or has a status other than 1 ends in a dialog whose callback finishes the activity.
     */
    private void loadSelfMedia(int mediaId, int mediaType) {
        HttpRequest request = new HttpGetRequest(this);
        request.setDescription("获取自媒体信息");
        request.setShowProgress(false);
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getContentDetail.to"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("contentId", mediaId);
        map.put("contentType", mediaType);
        request.setParams(map);
        request.send(new HttpCallback() {

            @Override
            public void onResponse(HttpResponse2 response) {
                if (response == null) {
                    return;
                }

                JSONObject data = JsonUtils.parseObject(response.getBody());
                if (data != null) {
                    String jsonStr = JsonUtils.getString(data.get("parameterMap"), "");
                    if (!TextUtils.isEmpty(jsonStr) && !"{}".equals(jsonStr)) {
                        MediaSelfDemandInfo video = ApiHelper.getGson().fromJson(jsonStr, MediaSelfDemandInfo.class);
                        if (video != null) {
                            if (video.getContentInfo() != null && video.getContentInfo().getStatus() == 1) {
                                // Type 1113 has no direct media list. Its source URL goes through
                                // parseShareUrl, which sets the URL and calls updateLoadingState
                                // itself. Other types build their sources the way loadVideoInfo
                                // does.
                                if (playData.getVideoType() != 1113) {
                                    List<Map<String, String>> sources = new ArrayList<Map<String, String>>();
                                    for (MediaSelfVideoMedia m : video.getContentMediaList()) {
                                        Map<String, String> info = new HashMap<String, String>();
                                        info.put("name", m.getMediausagedesc());
                                        info.put("url", m.getVisitpath());
                                        sources.add(info);
                                    }
                                    playData.setAdapterList(sources);
                                    if (!sources.isEmpty()) {
                                        playData.setUrl(playData.getAdapterData().getVideoUrl2());
                                    }
                                    updateLoadingState();
                                } else {
                                    // parse url.
                                    if (video.getContentInfo() != null && !TextUtils.isEmpty(video.getContentInfo().getSourceurl())) {
                                        if (VideoPlayerActivity.this != null)
                                            parseShareUrl(video.getContentInfo().getSourceurl());
                                    }
                                }
                                List<MediaSelfVideoPicture> pictures = video.getContentPictureList();
                                String posterUrl = null;
                                // Takes the first picture with a non-empty path. If none has one,
                                // posterUrl is left at the last picture's path.
                                for (MediaSelfVideoPicture p : pictures) {
                                    posterUrl = p.getVisitpath();
                                    if (!TextUtils.isEmpty(p.getVisitpath())) {
                                        posterUrl = p.getVisitpath();
                                        break;
                                    }
                                }
                                loadPoster(posterUrl);
                                video.setHorizontalPic(posterUrl);
                                playData.setMediaSelfDemandInfo(video);
                                // Type 3 episodes refresh only the episode-specific controls;
                                // other types push the full state.
                                if (3 == playData.getVideoType()) {
                                    AlbumItem item = playData.getEpisodeHelper().getCurrentAlbum();

                                    portraitControls.getVideoPanel().bindContent(item.getType());
                                    landscapeControls.getTopBar().updateVideoInfo(item.getType());

                                    if (player.isReplayPending()) {
                                        player.play();
                                    }
                                } else {
                                    portraitControls.onPlaybackSourceChanged(playData);
                                    landscapeControls.applyState(playData);
                                }
                            } else {
                                ApiHelper.showExitDialog(VideoPlayerActivity.this, "播放源有误", new ResultCallback<Boolean, Void>() {
                                    @Override
                                    public void onResult(Boolean success, Void param) {
                                        finish();
                                    }
                                });
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * POSTs the URL-encoded share link to a resolving service. A result whose isOk is true sets
     * the play URL and continues the normal loading flow. Any other parsed result shows a toast,
     * and an empty response is ignored.
     */
    private void parseShareUrl(String videoUrl) {
        HttpRequest request = new HttpPostRequest(this);
        request.setDescription("解析链接");
        request.setShowProgress(false);
        request.setUrl("http://share.example:8080/actualSnatch/getShareVideo?shareURL=" + Uri.encode(videoUrl));

        request.send(new HttpCallback() {

            @Override
            public void onResponse(HttpResponse2 response) {
                if (response != null && !TextUtils.isEmpty(response.getBody())) {
                    ShareVideoInfo info = ApiHelper.parseShareVideo(response.getBody());
                    if (info != null && info.isOk()) {
                        playData.setUrl(info.getSourceUrl());
                        updateLoadingState();
                    } else {
                        Toast.makeText(VideoPlayerActivity.this, "该视频暂时无法播放，请稍后再试···", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Loads a self-media album's items in one page: start 1, up to 1000 entries, ordered by
     * createTime. The album details are stored and pushed to the controls before the list goes to
     * the episode helper.
     */
    private void loadSelfAlbum() {
        HttpRequest request = new HttpGetRequest(this);
        request.setDescription("获取自媒体专辑内容列表");
        request.setShowProgress(false);
        request.setUrl(ApiHelper.toApiUrl("/topic-service/original/getVideoInfoByAlbum.to"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", playData.getVideoId());
        map.put("start", 1);
        map.put("limit", 1000);
        map.put("orderBy", "createTime");
        request.setParams(map);
        request.send(new HttpCallback() {

            @Override
            public void onResponse(HttpResponse2 response) {
                if (response == null) {
                    return;
                }

                JSONObject data = JsonUtils.parseObject(response.getBody());
                if (data != null) {
                    JSONObject result = JsonUtils.parseObject(data.get("parameterMap"));
                    if (result != null) {
                        String detailsJson = JsonUtils.getString(result.get("albumDetai"), "");
                        playData.setMediaSelfAlbumInfo(ApiHelper.getGson().fromJson(detailsJson, MediaSelfAlbumInfo.class));

                        portraitControls.onPlaybackSourceChanged(playData);
                        landscapeControls.applyState(playData);

                        // A missing contentList falls back to an empty JSON array, which yields an
                        // empty episode list.
                        String strEvents = JsonUtils.getString(result.get("contentList"), "[]");
                        List<AlbumItem> events = ApiHelper.getGson().fromJson(strEvents, new TypeToken<List<AlbumItem>>() {
                        }.getType());
                        playData.getEpisodeHelper().setAlbums(events);
                    }
                }
            }
        });
    }

    /**
     * Loads the channel for type 4 from the CDN host, passing id, type and section. A body that
     * starts with an opening bracket is taken as no channel, and nothing happens.
     */
    private void loadBroadcast() {
        HttpRequest request = new HttpGetRequest(this);
        request.setUrl(ApiHelper.toCdnUrl("/pms-service/broadcast/broadcast_detail"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", playData.getVideoId() + "");
        map.put("contentType", playData.getVideoType());
        map.put("sectionId", playData.getSectionId());
        request.setParams(map);
        request.setShowProgress(false);
        request.send(new HttpCallback() {

            @Override
            public void onResponse(HttpResponse2 response) {
                if (response.getJson() != null && !response.getBody().startsWith("[")) {
                    playData.setChannel(ApiHelper.getGson().fromJson(response.getJson().toString(), BroadcastChannel.class));
                    if (playData.getChannel() != null) {
                        // The poster is the channel logo when there is no screenshot URL.
                        // Otherwise it is the screenshot with a timestamp query, so the URL
                        // differs on every load. If that image fails, loadPoster falls back to the
                        // logo.
                        if (TextUtils.isEmpty(playData.getChannel().getScreenshotURL())) {
                            loadPoster(playData.getChannel().getChannelLogo());
                        }
                        else {
                            loadPoster(playData.getChannel().getScreenshotURL() + "?flag=" + System.currentTimeMillis());
                        }
                        portraitControls.onPlaybackSourceChanged(playData);
                        landscapeControls.applyState(playData);

                        // Clarity 1 resolves the URL asynchronously. The callback then stores it,
                        // resets both seek controls to 0 and runs updateLoadingState.
                        loadResource(1, new ClarityAdapter.UrlCallback() {

                            @Override
                            public void onUrlReady(String url) {
                                playData.setUrl(url);
                                // live starts with the time-shift window, as playUrlAt sets it
                                portraitControls.updateSeekRange(0);
                                landscapeControls.updateSeekMode(0);
                                updateLoadingState();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs only with ads on. On network type 2 with wifi auto-play set and nothing playing, it
     * shows the loading panel, starts the ad and hides the surface. Otherwise on type 2, it offers
     * the start button if no media player exists. On other networks it warns about data use when
     * that setting is on and shows the start button either way.
     */
    private void updateLoadingState() {
        if (!adDisabled) {
            if (CommonUtils.getNetworkType(getApplicationContext()) == 2) {
                // wifi
                if (player.getSettings().isWifiAutoPlay() && !player.isPlaying()) {
                    // 打开AD
                    this.loadingPanel.setVisibility(View.VISIBLE);
                    this.adView.show();
                    this.surfaceView.setVisibility(View.INVISIBLE);
                } else {
                    if (!player.hasMediaPlayer()) {
                        // 不需要打开AD
                        this.startButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // 如果是手机网络需要提示用户
                if (player.getSettings().isNoWifiPlayRemind()) {
                    Toast.makeText(VideoPlayerActivity.this, "非wifi网络，请注意流量费用！", Toast.LENGTH_LONG).show();
                }
                this.startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the channel's sources for the given clarity. Clarity 1 loads the URL through the
     * adapter and reports it to callback. Clarity 2 sets the URL at once and ignores callback. A
     * null list shows a no-resource toast, an empty list is stored without setting a URL, and
     * other clarity values do nothing.
     */
    public void loadResource(int clarity, final ClarityAdapter.UrlCallback callback) {
        switch (clarity) {
            case 1:
                List<Map<String, String>> sources = TableSchema.toSources(playData.getChannel(), clarity);
                if (sources != null) {
                    playData.setAdapterList(sources);
                    if (sources.size() > 0 && callback != null) {
                        playData.getAdapterData().loadVideoUrl(this, callback);
                    }
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                sources = TableSchema.toSources(playData.getChannel(), clarity);
                if (sources != null) {
                    playData.setAdapterList(sources);
                    if (sources.size() > 0) {
                        playData.setUrl(playData.getAdapterData().getVideoUrl2());
                    }
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shows the placeholder, then loads the image through the proxy at screen width, passing a
     * 9/16 ratio. A null URL leaves the poster untouched.
     */
    public void loadPoster(String posterUrl) {
        if (posterUrl != null) {
            this.posterView.setImageResource(R.drawable.img_nodata_loading_small);
            // The proxy URL is final so the callback can compare it with the URL the loader
            // reports back.
            final String proxyUrl = ApiHelper.proxyImageUrl(posterUrl, ApiHelper.getScreenWidth(this), 0);
            this.imageLoader.load(proxyUrl, 9.0 / 16, new ImageLoader.ImageLoadCallback() {

                @Override
                public void onImageLoaded(final Bitmap bitmap, String url) {
                    if (bitmap != null) {
                        VideoPlayerActivity.this.posterView.setImageBitmap(bitmap);
                    } else {
                        // a failed channel screenshot falls back to the channel logo
                        if (4 == playData.getVideoType() && !proxyUrl.equals(url)) {
                            // For type 4, when no bitmap came back and the reported URL differs
                            // from the proxy URL, the channel's screenshot URL is cleared and the
                            // logo is loaded instead. Other failures show the placeholder.
                            playData.getChannel().setScreenshotURL("");
                            loadPoster(playData.getChannel().getChannelLogo());
                        } else {
                            VideoPlayerActivity.this.posterView.setImageResource(R.drawable.img_nodata_loading_small);
                        }
                    }
                }
            });
        }
    }

    public VideoPlayerState getPlayData() {
        return playData;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void setCommentPending(boolean paused) {
        commentPending = paused;
    }

    /**
     * Lets other parts of the screen lock or unlock drags; a locked controller makes onScroll
     * ignore them.
     */
    public void setLockState(boolean v) {
        if (v) {
            this.lockController.setMode(LockController.LockMode.LOCK);
        } else {
            this.lockController.setMode(LockController.LockMode.NORMAL);
        }
    }

    /**
     * Turns taps and drags on the screen area into control actions. The kind of drag is fixed on
     * its first scroll step and kept until the touch listener resets it on up or cancel. Seek
     * state carries across the steps of one drag and is applied on release.
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        private int scrollMode = 0; // 1=亮度，2=音量，3=进度
        /**
         * Last touch point seen. It is set on down, then moved to each scroll position, so every
         * step measures only the movement since the previous one.
         */
        private PointF startPoint = new PointF();
        /**
         * Distance that maps to a full brightness change: the portrait height in portrait, the
         * video width in landscape. Volume divides it by 25.
         */
        private float scrollRange;

        /**
         * Seek bounds and position, in units that depend on the case. They are seconds for types
         * other than 4 and for live rewind (schedule offsets), and server-time milliseconds for
         * the 30-minute live window.
         */
        private long seekMin;
        private long seekMax;
        private long seekPosition;
        /**
         * True once a seek drag has set its bounds, after which further steps only move
         * seekPosition. The touch listener clears it when it applies the seek.
         */
        private boolean seeking;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap enters landscape only from portrait and only with a media player. It
            // returns true either way.
            if (portraitControls.getRootVisibility() == View.VISIBLE) {

                if (player.hasMediaPlayer()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Toggles the visible control set: showing bars are scheduled to hide, and hidden ones
            // are shown.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (player.hasMediaPlayer()) {
                    if (portraitControls.getRootVisibility() == View.VISIBLE) {
                        if (portraitControls.isBottomBarShowing()) {
                            portraitControls.autoHideControls(false);
                        } else {
                            portraitControls.showControls(true);
                        }
                    } else {
                        if (landscapeControls.isBarVisible()) {
                            landscapeControls.scheduleAutoHide(false);
                        } else {
                            landscapeControls.showControls(true);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            boolean consumed = true;
            if (player.hasMediaPlayer() && !lockController.isLocked()) {
                // The mode is chosen from the first scroll step of a drag. A mostly vertical drag
                // starting on the left half sets brightness (1), on the right half volume (2); a
                // mostly horizontal drag seeks (3). Example: in portrait on a 1080 px wide screen,
                // a vertical drag starting at x 300 adjusts brightness.
                if (scrollMode == 0) {
                    int midX;
                    if (portraitControls.getRootVisibility() == View.VISIBLE) {
                        midX = player.getScreenWidth() / 2;
                        scrollRange = player.getPortraitHeight();
                    } else {
                        midX = player.getScreenHeight() / 2;
                        scrollRange = player.getVideoWidth();
                    }
                    if (Math.abs(distanceX) < Math.abs(distanceY)) {
                        if (e1.getX() < midX) {
                            scrollMode = 1;
                        } else {
                            scrollMode = 2;
                        }
                    } else {
                        scrollMode = 3;
                    }
                }

                // Upward movement raises the value, since startPoint.y minus the current y is
                // positive when the finger moves up.
                if (1 == scrollMode) {
                    adjustBrightness((startPoint.y - e2.getY()) / scrollRange);
                } else if (2 == scrollMode) {
                    // Example: a scrollRange of 600 makes 24 px one volume unit, so a 48 px upward
                    // step adds 2.
                    adjustVolume((startPoint.y - e2.getY()) / (scrollRange / 25));
                } else if (3 == scrollMode) {
                    // For type 4, seeking needs a channel whose replay flag is 1; otherwise the
                    // horizontal drag does nothing.
                    if (playData.getVideoType() == 4) {
                        if (1 == playData.getChannel().getReplayFlag()) {
                            if (ProgramSchedule.PlayMode.rewind == playData.getLiveHelper().getPlayMode()) {
                                // Rewind works in schedule seconds. The window runs from the start
                                // offset to the offset plus the duration, and the drag starts from
                                // the current elapsed position.
                                if (!seeking) {
                                    seekMin = playData.getLiveHelper().getStartOffsetSeconds();
                                    seekMax = seekMin + playData.getLiveHelper().getDurationSeconds();
                                    seekPosition = seekMin + playData.getLiveHelper().getElapsedSeconds();
                                }
                                seeking = true;
                                // Moves 0.6 s per pixel, so a 100 px step to the right adds 60 s.
                                // The result is clamped to the window.
                                seekPosition += (long) ((e2.getX() - startPoint.x) * 0.6);
                                if (seekPosition < seekMin) {
                                    seekPosition = seekMin;
                                } else if (seekPosition > seekMax) {
                                    seekPosition = seekMax;
                                }
                                long absPos = seekPosition;
                                // Positions past one day are shown modulo a day, so 90000 s
                                // displays as 01:00:00.
                                if (absPos > 24 * 60 * 60) {
                                    absPos -= 24 * 60 * 60;
                                }
                                if (portraitControls.getRootVisibility() == View.VISIBLE) {
                                    portraitControls.setSeekTimeText(
                                            String.format("%02d", absPos / 3600) + ":"
                                                    + String.format("%02d", absPos % 3600 / 60) + ":"
                                                    + String.format("%02d", absPos % 60));
                                } else {
                                    landscapeControls.setTimeText(String.format("%02d", absPos / 3600) + ":"
                                            + String.format("%02d", absPos % 3600 / 60) + ":"
                                            + String.format("%02d", absPos % 60));
                                }
                            } else {
                                // Outside rewind, the window is the last 30 minutes of server time
                                // in milliseconds. The drag starts at the live edge in live mode,
                                // and otherwise at the elapsed position inside the window.
                                if (!seeking) {
                                    seekMax = ApiHelper.currentServerTime();
                                    seekMin = seekMax - 30 * 60 * 1000L;
                                    if (ProgramSchedule.PlayMode.live == playData.getLiveHelper().getPlayMode()) {
                                        seekPosition = seekMax;
                                    } else {
                                        seekPosition = seekMin + playData.getLiveHelper().getElapsedSeconds() * 1000;
                                    }
                                }
                                seeking = true;
                                // Moves 600 ms per pixel, so a 100 px step moves one minute,
                                // clamped to the window.
                                seekPosition += (long) ((e2.getX() - startPoint.x) * 10 * 60);
                                if (seekPosition < seekMin) {
                                    seekPosition = seekMin;
                                } else if (seekPosition > seekMax) {
                                    seekPosition = seekMax;
                                }
                                if (portraitControls.getRootVisibility() == View.VISIBLE) {
                                    portraitControls.setSeekTimeText(ApiHelper.timeFormat.format(new Date(seekPosition)));
                                } else {
                                    landscapeControls.setTimeText(ApiHelper.timeFormat.format(new Date(seekPosition)));
                                }
                            }
                        }
                    } else {
                        // Types other than 4 seek in seconds from the player's current position,
                        // bounded by 0 and the duration, at the same 0.6 s per pixel as rewind.
                        if (!seeking) {
                            seekPosition = player.getCurrentPosition() / 1000;
                            seekMax = player.getDuration() / 1000;
                        }
                        seeking = true;
                        seekPosition += (long) ((e2.getX() - startPoint.x) * 0.6);
                        if (seekPosition < 0) {
                            seekPosition = 0;
                        } else if (seekPosition > seekMax) {
                            seekPosition = seekMax;
                        }
                        if (portraitControls.getRootVisibility() == View.VISIBLE) {
                            portraitControls.setSeekTimeText(TimeUtils.formatTime(seekPosition * 1000));
                        } else {
                            landscapeControls.setTimeText(TimeUtils.formatTime(seekPosition * 1000));
                        }
                    }
                }

                // Updating the start point after every step makes each delta incremental, so the
                // changes add up over the drag.
                startPoint.x = e2.getX();
                startPoint.y = e2.getY();

                consumed = super.onScroll(e1, e2, distanceX, distanceY);
            } else {
                consumed = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return consumed;
        }
    }

    // 设置音量
    private void adjustVolume(float delta) {
        // The first step of a gesture re-reads the current volume and shows the panel.
        if (View.INVISIBLE == volumeBrightnessPanel.getVisibility()) {
            player.loadVolume();
            operationBg.setImageResource(R.drawable.video_volumn_bg);
            volumeBrightnessPanel.setVisibility(View.VISIBLE);
        }
        // Volume is clamped to 0..max, and the bar gets the same fraction of the full bar: volume
        // 5 of a maximum of 15 on a 300 px bar gives 100 px.
        float volume = player.getVolume() + delta;
        if (volume > player.getMaxVolume()) {
            volume = player.getMaxVolume();
        } else if (volume < 0) {
            volume = 0;
        }
        player.setVolume(volume);
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = (int) (volume * operationFull.getLayoutParams().width / player.getMaxVolume());
        operationPercent.setLayoutParams(lp);
    }

    // 调节亮度
    private void adjustBrightness(float deltaBrightness) {
        if (View.INVISIBLE == volumeBrightnessPanel.getVisibility()) {
            // At the start of a gesture, the window's current brightness override becomes the
            // base. A value at or below 0, such as the -1 the platform uses for no override,
            // becomes 0.5, so the drag starts at mid-scale.
            player.setBrightness(getWindow().getAttributes().screenBrightness);
            if (player.getBrightness() <= 0) {
                player.setBrightness(0.5F);
            }
            operationBg.setImageResource(R.drawable.video_brightness_bg);
            volumeBrightnessPanel.setVisibility(View.VISIBLE);
        }

        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = player.getBrightness() + deltaBrightness;
        // The value is clamped to 0.01..1, so the window is never set to 0. Example: a base of 0.5
        // and a step of 0.2 give 0.7.
        if (lpa.screenBrightness > 1) {
            lpa.screenBrightness = 1;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        player.setBrightness(lpa.screenBrightness);
        // The new level is stored in the player as the base for the next step and applied to this
        // window only.
        getWindow().setAttributes(lpa);
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        float factor = operationFull.getLayoutParams().width;
        // The bar gets the brightness fraction of the full bar, so 0.7 on a 300 px bar gives 210
        // px.
        lp.width = (int) (lpa.screenBrightness * factor);
        operationPercent.setLayoutParams(lp);
    }
}
