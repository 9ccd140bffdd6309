/*
 * Drives VideoPlayerActivity end to end under Robolectric, opening it the way the app's lists, web
 * pages and bridge do, then acting on its views and asserting on its play data, player, toasts and
 * started activities. The open helper keeps the activity and its controller in fields that the
 * other helpers and tests read. waitFor is the single polling loop: it lets background work finish
 * and drains the main looper until a condition holds. A @Before step resets the ad setup, media
 * durations, player and login, because the singletons behind them keep their state from one test
 * to the next.
 */
package smc.ng.activity.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.ng.ad.AdStand;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.LateAnswers;

import smc.ng.activity.main.HomeTests;
import smc.ng.activity.player.helper.ProgramSchedule;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ConfigCache;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.BroadcastProgram;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.activity.web.WebPlayerActivity;
import smc.ng.player.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	/**
	 * Lifecycle handle of the activity last built by open; tests use it to pause, resume, destroy
	 * or rotate the player.
	 */
	private ActivityController<VideoPlayerActivity> controller;
	/**
	 * The same activity as controller.get(), kept so lambdas inside waitFor can read it.
	 */
	private VideoPlayerActivity activity;

	/**
	 * Runs before every test, since AccountManager, VideoPlayer and the media provider are static
	 * or singletons that carry over between tests.
	 */
	@Before
	public void media() throws Exception {
		// on Wi-Fi, with an ad product the ad stand-in doesn't know: the pre-roll fails and playback starts
		AdStand.start("no-such-product");
		// Every media source reports a 60000 ms duration and a 0 ms preparation delay, so a video
		// prepares at once and ends after 60 s of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoPlayer.release();
		// Tests that call login would otherwise leave the next test logged in, and the
		// login-required toasts would not appear.
		if (AccountManager.getInstance().isLoggedIn()) {
			AccountManager.getInstance().logout();
		}
	}

	/**
	 * Polls up to 2000 times with a 10 ms sleep, about 20 s in all, idling the main looper after
	 * each sleep so posted callbacks run. The final assert turns a timeout into a test failure
	 * instead of a silent pass.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the player as the app's lists do, through ContentLauncher. */
	VideoPlayerActivity open(int type, int sectionId, int id) throws InterruptedException {
		// A plain activity acts as the launching screen; the intent it starts is only recorded by
		// its shadow, not run.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		ContentLauncher.launchByType(list, type, sectionId, id);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Confirms the launcher chose the player for these type, section and id values before the
		// player is built from that very intent.
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// setup() drives create, start and resume, so the activity is visible when open returns.
		controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** Taps start once the play address is loaded (a tap before that plays nothing). */
	void startPlayback() throws InterruptedException {
		// The start button can be visible before the play address arrives, so both conditions are
		// awaited.
		waitFor(() -> activity.getPlayData().getUrl() != null && activity.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.btn_start).performClick();
		waitFor(() -> activity.getPlayer().isPlaying());
	}

	static void login() throws InterruptedException {
		// A one-element array lets the anonymous callback set a flag the enclosing method can
		// read.
		final boolean[] done = new boolean[1];
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		AccountManager.getInstance().login(any, "13800000001", "123456", new ResultCallback<Integer, UserInfo>() {
			@Override
			public void onResult(Integer status, UserInfo user) {
				// Set on any status; whether the login worked is checked afterwards through
				// isLoggedIn.
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		// the favorite, reservation and play record syncs that follow a login
		LateAnswers.settle();
		assertTrue(AccountManager.getInstance().isLoggedIn());
	}

	static BroadcastProgram programme(long start) {
		// Only startTime is set, formatted with the app's own dateTimeFormat so Gson parses it
		// back into the same instant.
		return ApiHelper.getGson().fromJson("{\"startTime\":\"" + ApiHelper.dateTimeFormat.format(new Date(start)) + "\"}", BroadcastProgram.class);
	}

	String text(int id) {
		// Looks inside the portrait panel only, so a view with the same id elsewhere in the layout
		// cannot be picked.
		return ((TextView) activity.findViewById(R.id.video_player_portrait).findViewById(id)).getText().toString();
	}

	@Test
	public void playsOnDemandVideoInPreferredClarity() throws Exception {
		open(111, 10, 101);
		// Waits for the title to load rather than asserting at once, as the details arrive
		// asynchronously.
		waitFor(() -> "山海之间".equals(text(R.id.video_name)));
		assertEquals("1200次播放", text(R.id.video_watch));
		startPlayback();
		// The _hd stream is chosen without any clarity tap.
		assertTrue(activity.getPlayData().getUrl().endsWith("c101_hd.m3u8"));
	}

	@Test
	public void featuredSelfMediaAndShortVideosPlay() throws Exception {
		// a featured 推荐 banner video, with its author
		open(1, 14, 302);
		startPlayback();
		assertTrue(activity.getPlayData().getUrl().contains("/vod/c302.m3u8"));
		assertEquals("老周", activity.getPlayData().getPlayRecord().getPublisher());
		// The first activity is torn down before the second open overwrites the controller and
		// activity fields.
		controller.pause().stop().destroy();
		// a 短片 video
		open(111, 13, 311);
		startPlayback();
		assertTrue(activity.getPlayData().getUrl().endsWith("/vod/c311.m3u8"));
	}

	@Test
	public void aLiveChannelListsTheChannelsOfItsSection() throws Exception {
		open(4, 4010, 4001);
		// Waits for the recommendation list to hold exactly two items; the second must be channel
		// 4002.
		waitFor(() -> activity.getPlayData().getRecommendPager().getItems().size() == 2);
		assertEquals(4002, activity.getPlayData().getRecommendPager().getItems().get(1).getId());
	}

	@Test
	public void playsSharedLinkThroughTheParser() throws Exception {
		open(1113, 857, 206);
		startPlayback();
		assertEquals("http://cdn.videoapp.example:2080/shared/sunset.mp4", activity.getPlayData().getUrl());
	}

	@Test
	public void audioKeepsPlayingInListenModeOnly() throws Exception {
		open(112, 12, 103);
		startPlayback();
		// The listen switch is tapped twice in total: playback must survive a pause with it on and
		// stop on a pause with it off.
		activity.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_listen_switch).performClick();
		controller.pause();
		assertTrue(activity.getPlayer().isPlaying());
		// Resumed before the second tap so that the second pause is a real lifecycle transition.
		controller.resume();
		activity.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_listen_switch).performClick();
		controller.pause();
		assertFalse(activity.getPlayer().isPlaying());
	}

	@Test
	public void albumPlaysNextEpisodeUntilTheLast() throws Exception {
		open(115, 12, 104);
		startPlayback();
		assertEquals(103, activity.getPlayData().getEpisodeHelper().getCurrentAlbum().getId());
		// the episode ends: the next one loads and starts by itself
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		// Index 1 with the player playing shows the next episode started without a tap.
		waitFor(() -> activity.getPlayData().getEpisodeHelper().getCurrentIndex() == 1 && activity.getPlayer().isPlaying());
		assertEquals(105, activity.getPlayData().getEpisodeHelper().getCurrentAlbum().getId());
		// at the last episode nothing follows
		assertFalse(activity.getPlayer().playNext(true));
		assertEquals("没有下一集了，请返回上一级选择其他集数播放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selfMediaAlbumPlaysItsEpisode() throws Exception {
		open(3, 0, 204);
		startPlayback();
		assertEquals(203, activity.getPlayData().getEpisodeHelper().getCurrentAlbum().getId());
	}

	@Test
	public void resumesFromTheSavedPositionAndKeepsHistory() throws Exception {
		open(111, 10, 102);
		startPlayback();
		// Seeks to 20 s; the idle lets the seek land before exiting so the saved record holds it.
		activity.getPlayer().seekTo(20000);
		shadowOf(Looper.getMainLooper()).idle();
		// handleExit runs before destroy so the position gets written to ConfigCache.
		activity.handleExit();
		controller.pause().stop().destroy();
		// Record lookup is keyed by section 10, id 102 and type 111, the same values the player
		// was opened with.
		assertTrue(ConfigCache.getInstance().getRecord(10, 102, 111).getWatchDuration() >= 20000);
		open(111, 10, 102);
		startPlayback();
		assertEquals("恢复到上次播放位置！", ShadowToast.getTextOfLatestToast());
		// On the second open the player resumes at 20 s or later instead of from the start.
		assertTrue(activity.getPlayer().getCurrentPosition() >= 20000);
	}

	@Test
	public void liveChannelReplaysTimeShiftsAndReturnsToLive() throws Exception {
		open(4, 4010, 4001);
		startPlayback();
		ProgramSchedule schedule = activity.getPlayData().getLiveHelper();
		waitFor(() -> !schedule.getTodayAdapter().isEmpty());
		// Each of the seven day adapters, indices 0 to 6, must hold programmes.
		for (int day = 0; day < 7; day++) {
			assertFalse(schedule.getDayAdapter(day).isEmpty());
		}
		long now = ApiHelper.currentServerTime();
		// A range from one hour ago to half an hour ago gives rewind mode with a begin parameter
		// in the address.
		schedule.play(new Date(now - 3600000L), new Date(now - 1800000L), false);
		assertEquals(ProgramSchedule.PlayMode.rewind, schedule.getPlayMode());
		assertTrue(activity.getPlayData().getUrl().contains("/rewind/ch4001.m3u8?begin="));
		// A start 10 minutes ago with no end and true as the last argument gives fast_rewind mode
		// instead.
		schedule.play(new Date(now - 600000L), null, true);
		assertEquals(ProgramSchedule.PlayMode.fast_rewind, schedule.getPlayMode());
		schedule.switchToLive();
		assertEquals(ProgramSchedule.PlayMode.live, schedule.getPlayMode());
		assertTrue(activity.getPlayData().getUrl().contains("/live/ch4001_hd.m3u8"));
	}

	/** The threads of java.util.Timer that are running now. */
	static java.util.Set<Thread> timerThreads() {
		// java.util.Timer names its threads "Timer-" followed by a number, which is how they are
		// picked out here.
		java.util.Set<Thread> timers = new java.util.HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	@Test
	public void theReplayTimerEndsWithTheLivePlayer() throws Exception {
		// only the Timer threads that this player starts count, not those other tests left
		java.util.Set<Thread> before = timerThreads();
		open(4, 4010, 4001);
		startPlayback();
		long now = ApiHelper.currentServerTime();
		activity.getPlayData().getLiveHelper().play(new Date(now - 3600000L), new Date(now - 1800000L), false);
		java.util.Set<Thread> started = timerThreads();
		started.removeAll(before);
		// The replay call must have started at least one new Timer thread, or the test would prove
		// nothing.
		assertFalse(started.isEmpty());
		controller.pause().stop().destroy();
		for (Thread thread : started) {
			// Waits up to 5 s per thread after destroy; a thread still alive then fails with its
			// name.
			thread.join(5000);
			assertFalse(thread.getName() + " still runs", thread.isAlive());
		}
	}

	@Test
	public void onlyTheLiveRowsAreMarkedLive() throws Exception {
		open(4, 4010, 4001);
		ProgramSchedule schedule = activity.getPlayData().getLiveHelper();
		// Waits until all seven day adapters and the today adapter are filled, so no row is missed
		// by the scan.
		waitFor(() -> java.util.stream.IntStream.range(0, 7).allMatch(day -> !schedule.getDayAdapter(day).isEmpty()) && !schedule.getTodayAdapter().isEmpty());
		java.util.List<String> live = new java.util.ArrayList<>();
		// Runs to 7 inclusive: values 0 to 6 read the day adapters and 7 reads the today adapter.
		for (int day = 0; day <= 7; day++) {
			ProgramSchedule.ProgramAdapter adapter = day < 7 ? schedule.getDayAdapter(day) : schedule.getTodayAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Inflates each row without a parent or recycled view, as the list itself would on
				// first display.
				View row = adapter.getView(i, null, null);
				if (row.findViewById(R.id.living).getVisibility() == View.VISIBLE) {
					live.add(day + " " + i + " " + ((TextView) row.findViewById(R.id.state)).getText());
				}
			}
		}
		// Exactly two rows may show the live marker: the current programme in the day list for
		// today, and row 0 of the today list, both with the state text 从头看. For example, today
		// index 3 and current index 5 give "[3 5 从头看, 7 0 从头看]".
		assertEquals("[" + schedule.getTodayIndex() + " " + schedule.getCurrentProgramIndex() + " 从头看, 7 0 从头看]", live.toString());
	}

	@Test
	public void backOnLiveTheRowsReadAsBeforeTheReplay() throws Exception {
		open(4, 4010, 4001);
		ViewGroup rows = activity.findViewById(R.id.live_program_list);
		waitFor(() -> activity.getPlayData().getChannel() != null && rows.getChildCount() > 0);
		// Collects the state texts of every row currently shown, in order, as one string for
		// comparison.
		java.util.function.Supplier<String> states = () -> java.util.stream.IntStream.range(0, rows.getChildCount())
				.mapToObj(i -> ((TextView) rows.getChildAt(i).findViewById(R.id.state)).getText().toString()).toList().toString();
		String live = states.get();
		// Clicking the first row starts a replay, which must change at least one state text.
		rows.getChildAt(0).performClick(); // 从头看
		assertEquals(ProgramSchedule.PlayMode.rewind, activity.getPlayData().getLiveHelper().getPlayMode());
		assertNotEquals(live, states.get());
		activity.getPlayData().getLiveHelper().switchToLive();
		// After returning to live the texts must match the snapshot taken before the replay.
		assertEquals(live, states.get());
	}

	@Test
	public void replayOnlyInsideTheReplayWindow() throws Exception {
		open(4, 4010, 4001);
		ProgramSchedule schedule = activity.getPlayData().getLiveHelper();
		waitFor(() -> activity.getPlayData().getChannel() != null);
		// 73 hours back is refused and 71 hours back accepted, so the window edge lies between the
		// two.
		assertFalse(schedule.isReplayable(programme(ApiHelper.currentServerTime() - 73 * 3600000L)));
		assertTrue(schedule.isReplayable(programme(ApiHelper.currentServerTime() - 71 * 3600000L)));
	}

	@Test
	public void commentsNeedLoginAndPostedOnesAreListed() throws Exception {
		open(1, 1122, 201);
		// One comment is loaded before anything is posted; after posting there must be two.
		waitFor(() -> activity.getPlayData().getCommentLoader().getComments().size() == 1);
		View edit = activity.findViewById(R.id.mobile_edit);
		edit.performClick();
		assertEquals("请登录后使用评论功能", ShadowToast.getTextOfLatestToast());
		login();
		// The second tap comes only after a pause and resume, so anything the activity refreshes
		// on resume has seen the new login.
		controller.pause().resume();
		edit.performClick();
		// Once logged in, the tap opens the comment editor instead of showing the toast.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(smc.ng.activity.player.portrait.CommentEditActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<smc.ng.activity.player.portrait.CommentEditActivity> editor =
				Robolectric.buildActivity(smc.ng.activity.player.portrait.CommentEditActivity.class, intent).setup();
		((TextView) editor.get().findViewById(R.id.input_box)).setText("拍得真好");
		editor.get().findViewById(R.id.btn_send).performClick();
		waitFor(() -> editor.get().isFinishing());
		Intent result = shadowOf(editor.get()).getResultIntent();
		// Robolectric does not deliver activity results by itself, so the editor's result code and
		// intent are handed to the player here.
		shadowOf(activity).receiveResult(intent, shadowOf(editor.get()).getResultCode(), result);
		waitFor(() -> activity.getPlayData().getCommentLoader().getComments().size() == 2);
		// The posted comment is expected at index 0, ahead of the one that was already there.
		assertEquals("拍得真好", activity.getPlayData().getCommentLoader().getComments().get(0).getContent());
	}

	@Test
	public void praiseAndFavoriteNeedLogin() throws Exception {
		open(111, 10, 101);
		// Taps before the demand info loads could hit buttons with nothing to act on, so the info
		// is awaited first.
		waitFor(() -> activity.getPlayData().getDemandInfo() != null);
		View panel = activity.findViewById(R.id.video_player_portrait);
		panel.findViewById(R.id.btn_praise).performClick();
		assertEquals("请登录后使用点赞功能", ShadowToast.getTextOfLatestToast());
		panel.findViewById(R.id.btn_collect).performClick();
		assertEquals("请登录后使用收藏功能", ShadowToast.getTextOfLatestToast());
		login();
		// Only the favorite is retried after login, and its success toast is awaited since the
		// request is asynchronous.
		panel.findViewById(R.id.btn_collect).performClick();
		waitFor(() -> "添加收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.getPlayData().isFavorite());
	}

	/** Plays a video whose pre-roll starts; returns the ad's view once its video is prepared. */
	View preRoll() throws Exception {
		// Restarted with another product so the pre-roll loads instead of failing as in media().
		AdStand.start("YOUR_APP_ID");
		open(111, 10, 101);
		waitFor(() -> activity.getPlayData().getUrl() != null && activity.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
		// Tapped directly rather than through startPlayback, because the player must not start
		// while the ad runs.
		activity.findViewById(R.id.btn_start).performClick();
		View adView = activity.findViewById(R.id.adView);
		// The ad's VideoView appears inside adView asynchronously, so the search is polled.
		waitFor(() -> find(adView) != null);
		assertFalse(activity.getPlayer().isPlaying());
		// Robolectric's VideoView does not prepare media by itself; the stored listener is fired
		// by hand with a fresh MediaPlayer.
		shadowOf(find(adView)).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
		return adView;
	}

	@Test
	public void preRollAdPlaysBeforeTheVideo() throws Exception {
		View adView = preRoll();
		// Firing the ad's completion listener by hand ends the ad, after which the main video has
		// to start.
		shadowOf(find(adView)).getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
		waitFor(() -> activity.getPlayer().isPlaying());
	}

	/** A tap on the pre-roll's picture opens the ad's page once, and the player's 全屏 under it stays untouched. */
	@Test
	public void aTapOnThePreRollStaysOnIt() throws Exception {
		View adView = preRoll();
		// The tap is aimed at the full-screen button, which lies under the ad.
		HomeTests.tap(activity.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_full_screen));
		shadowOf(Looper.getMainLooper()).idle();
		// The first started activity is the ad's page and the next is null, so the tap opened it
		// exactly once.
		assertEquals(com.ng.ad.sdk.activity.TtggActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The orientation request stayed off landscape, so the full-screen button never got the
		// tap.
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		shadowOf(find(adView)).getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
		waitFor(() -> activity.getPlayer().isPlaying());
	}

	/** In full screen the pre-roll lies over the player's bars: a tap on its 查看详情 opens the ad's page. */
	@Test
	public void fullScreenPreRollTakesTheTapOnItsDetails() throws Exception {
		View adView = preRoll();
		// Rotation is simulated in two steps: the player switches mode, then the qualifiers and
		// configuration change stand in for the device turning.
		activity.getPlayer().toggleFullScreen();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the ad shows its controls 2 s in
		// Picks the first TextView under the ad whose text is 查看详情; get() throws if none is found,
		// failing the test.
		HomeTests.tap(HomeTests.findAll(adView, TextView.class).stream().filter(t -> "查看详情".contentEquals(t.getText())).findFirst().get());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(com.ng.ad.sdk.activity.TtggActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the ad ends, and its countdown timer with it, so that no tick reaches a later test
		shadowOf(find(adView)).getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
		waitFor(() -> activity.getPlayer().isPlaying());
	}

	static VideoView find(View v) {
		// Depth-first search that returns the first VideoView in child order, or null if the tree
		// holds none.
		if (v instanceof VideoView) {
			return (VideoView) v;
		}
		// A non-ViewGroup fails the loop condition at once, so leaves end the search on their
		// branch.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			VideoView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void timeShiftStaysInsideTheLastHalfHour() throws Exception {
		open(4, 4010, 4001);
		startPlayback();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.video_player_landscape).findViewById(R.id.video_seekbar);
		// The bar spans 1800 steps, one per second of the last 30 minutes.
		assertEquals(1800, bar.getMax());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// Dragging to 0, the left end, should shift playback to 30 minutes ago.
		bar.setProgress(0);
		drag.onProgressChanged(bar, 0, true);
		drag.onStopTrackingTouch(bar);
		ProgramSchedule schedule = activity.getPlayData().getLiveHelper();
		assertEquals(ProgramSchedule.PlayMode.fast_rewind, schedule.getPlayMode());
		String url = activity.getPlayData().getUrl();
		// Reads the text between "begin=" (6 characters long) and "&end=" in the address and
		// parses it as the shift's start time.
		long begin = new java.text.SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").parse(url.substring(url.indexOf("begin=") + 6, url.indexOf("&end="))).getTime();
		// The start must be within 5 s of now minus 1800000 ms, allowing for time passed during
		// the test.
		assertTrue(Math.abs(ApiHelper.currentServerTime() - 1800000L - begin) < 5000);
		waitFor(() -> activity.getPlayer().isPlaying());
		// dropped at the right end: back to live
		drag.onStartTrackingTouch(bar);
		// Dropping at 1800, the right end, returns to live.
		bar.setProgress(1800);
		drag.onProgressChanged(bar, 1800, true);
		drag.onStopTrackingTouch(bar);
		assertEquals(ProgramSchedule.PlayMode.live, schedule.getPlayMode());
	}

	@Test
	public void reservingAFutureProgrammeNeedsLogin() throws Exception {
		open(4, 4010, 4001);
		ProgramSchedule schedule = activity.getPlayData().getLiveHelper();
		waitFor(() -> activity.getPlayData().getChannel() != null && !schedule.getDayAdapter(6).isEmpty());
		int day = schedule.getTodayIndex(), position = -1;
		// Scans from today's index forward for the first row whose state is 预约. The outer loop
		// still adds one to day after the row is found, so day - 1 is the day that held it.
		for (; day < 7 && position < 0; day++) {
			for (int i = 0; i < schedule.getDayAdapter(day).getCount() && position < 0; i++) {
				View row = schedule.getDayAdapter(day).getView(i, null, null);
				if ("预约".equals(((TextView) row.findViewById(R.id.state)).getText().toString())) {
					position = i;
				}
			}
		}
		assertTrue(position >= 0);
		// Selects that day so the click listener resolves position against its adapter.
		schedule.setSelectedDay(day - 1);
		ListView list = new ListView(activity);
		// A fresh ListView serves as the parent; the listener is called with a null view and id 0.
		schedule.itemClickListener.onItemClick(list, null, position, 0);
		assertEquals("请登录后使用预约功能", ShadowToast.getTextOfLatestToast());
		login();
		// The same click after login has to succeed, shown by the success toast arriving
		// asynchronously.
		schedule.itemClickListener.onItemClick(list, null, position, 0);
		waitFor(() -> "预约成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sectionVideosWithASourceOpenTheWebPlayerPage() throws Exception {
		// Given a sourceUrl, ContentLauncher.launch opens the web player page rather than the
		// native player.
		SectionContentInfo info = ApiHelper.getGson().fromJson("{\"id\":101,\"type\":111,\"sectionId\":10,"
				+ "\"sourceUrl\":\"http://cdn.videoapp.example:2080/vod/c101.m3u8\"}", SectionContentInfo.class);
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		ContentLauncher.launch(list, info);
		WebPlayerActivity page = Robolectric.buildActivity(WebPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The page's WebView must have loaded exactly the item's sourceUrl.
		assertEquals(info.getSourceUrl(), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		page.findViewById(R.id.btn_close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void webPageBridgeOpensThePlayer() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), smc.ng.activity.web.BrowserActivity.class);
		page.putExtra("web_url", "http://www.videoportal.example/portal/event.jsp");
		Activity browser = Robolectric.buildActivity(smc.ng.activity.web.BrowserActivity.class, page).setup().get();
		// The bridge is called directly with type, section and id, as a page script would call it.
		new smc.ng.activity.web.PlayerJsBridge(browser).play(111, 10, 101);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent carries the id and section as extras named videoId and sectionId; the
		// default 0 would show a missing extra.
		assertEquals(101, intent.getIntExtra("videoId", 0));
		assertEquals(10, intent.getIntExtra("sectionId", 0));
	}

	@Test
	public void clarityPopupSwitchesTheStream() throws Exception {
		open(111, 10, 101);
		startPlayback();
		TextView clarity = (TextView) activity.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_clarity);
		assertEquals("高清", clarity.getText().toString());
		clarity.performClick();
		// Robolectric records the latest popup on the application's shadow; its content view holds
		// one row per clarity.
		ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("标清", ((TextView) rows.getChildAt(0)).getText().toString());
		rows.getChildAt(0).performClick();
		// Choosing 标清 switches the address to the _sd stream and the button label follows.
		assertTrue(activity.getPlayData().getUrl().endsWith("c101_sd.m3u8"));
		assertEquals("标清", clarity.getText().toString());
		waitFor(() -> activity.getPlayer().isPlaying());
	}

	/** A drag on the video from (x0, y0) to (x1, y1), in two moves. */
	static void drag(View screen, float x0, float y0, float x1, float y1) {
		// All four events share the same down time; the event times step by 100 ms.
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// The midpoint move comes first, so the gesture sees movement before reaching the end
		// point.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x1, y1, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void dragsSeekAndSetTheVolumeInFullScreenUntilLocked() throws Exception {
		open(111, 10, 101);
		startPlayback();
		View screen = activity.findViewById(R.id.video_screen_parent);
		// sideways seeks 0.6 s a pixel
		drag(screen, 100, 100, 150, 102);
		waitFor(() -> activity.getPlayer().getCurrentPosition() >= 30000);
		// the decoder buffers for the seek and plays on from there, with the loading panel gone
		long seeked = activity.getPlayer().getCurrentPosition();
		// Two seconds of looper time must move the position past the seek point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.getPlayer().getCurrentPosition() > seeked);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_loading_panel).getVisibility());
		// up on the right half raises the volume
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// The volume starts at 1 so a rise is measurable.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// Moves 100 px up and only 2 px sideways at x = 300, so the gesture reads as vertical.
		drag(screen, 300, 150, 302, 50);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 1);
		// full screen turns to landscape, where the lock stops the drags
		activity.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		View landscape = activity.findViewById(R.id.video_player_landscape);
		assertEquals(View.VISIBLE, landscape.getVisibility());
		// Locking first, then repeating the 30 s sideways drag, checks that the lock blocks it.
		landscape.findViewById(R.id.btn_lock_screen).performClick();
		long position = activity.getPlayer().getCurrentPosition();
		drag(screen, 100, 100, 150, 102);
		shadowOf(Looper.getMainLooper()).idle();
		// it plays on, but no 30 s jump
		assertTrue(activity.getPlayer().getCurrentPosition() < position + 5000);
	}

	@Test
	public void wifiAutoPlaySetInThePlayerStartsTheNextVideoByItself() throws Exception {
		open(111, 10, 101);
		startPlayback();
		activity.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_full_screen).performClick();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		View landscape = activity.findViewById(R.id.video_player_landscape);
		landscape.findViewById(R.id.btn_setting).performClick();
		// One second of looper time lets the settings panel show before its switch is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		landscape.findViewById(R.id.btn_wifi_auto_switch).performClick();
		// The setting lives in the player's settings and carries over to the next activity.
		assertTrue(activity.getPlayer().getSettings().isWifiAutoPlay());
		controller.pause().stop().destroy();
		// Qualifiers persist across activities in a test, so portrait is restored before the next
		// open.
		RuntimeEnvironment.setQualifiers("+port");
		open(111, 10, 102);
		// The second video plays with no tap on start, and the start button stays invisible.
		waitFor(() -> activity.getPlayer().isPlaying());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
	}

	@Test
	public void barrageDraftComesBack() throws Exception {
		open(111, 10, 101);
		// The barrage editor is opened without starting playback.
		activity.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_barrage_edit).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<BarrageEditActivity> editor = Robolectric.buildActivity(BarrageEditActivity.class, intent).setup();
		((TextView) editor.get().findViewById(R.id.input_box)).setText("前方高能");
		editor.get().findViewById(R.id.btn_send).performClick();
		// As with the comment editor, the editor's result is delivered to the player by hand.
		shadowOf(activity).receiveResult(intent, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
		assertEquals("前方高能", activity.getPlayer().getBarrageDraft());
	}
}
