/*
 * Robolectric tests of inline playback in the self-media list and of its hand-off to the landscape
 * full-screen page. startInline() opens the main activity, moves the pager to index 1, starts the
 * first video row and waits until the shared engine plays. Each test then drives that row. The
 * player field is a separate VideoPlayer whose getters read the process-wide engine, so it sees
 * whichever controller is playing.
 */
package app.player.concise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.ad.AdStand;
import com.ng.custom.view.gesture.GestureViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.access.ConfigCache;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;
import stubs.server.AppServer;

import static smc.ng.activity.main.mediaself.section.ContentFragmentTest.waitFor;

/** Inline playback in the self-media list, and its full screen. */
@RunWith(RobolectricTestRunner.class)
public class ConciseVideoPanelTest {

	/**
	 * Runs before each test. The media info provider gives every source a 60000 ms duration with
	 * no preparation delay. release() drops any engine an earlier test left, so each test begins
	 * without one.
	 */
	@Before
	public void media() throws Exception {
		AdStand.start("no-such-product");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoPlayer.release();
		AppServer.register();
	}

	private MainActivity main;
	private ListView list;
	/**
	 * Built with a null listener, so it is used only for isPlaying and seekTo, which never reach
	 * the listener.
	 */
	private final VideoPlayer player = new VideoPlayer(Robolectric.buildActivity(android.app.Activity.class).get(), null);

	/** Opens the self-media tab's 最新 feed and starts its first video in its row. */
	View startInline() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		GestureViewPager pager = main.findViewById(R.id.pager);
		// The feed is at index 1, so the pager must have its pages before it is switched. The wait
		// asks for at least four.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 4);
		pager.setCurrentItem(1);
		waitFor(() -> pager.getFragmentByIndex(1) != null && pager.getFragmentByIndex(1).getView() != null
				&& ((ListView) pager.getFragmentByIndex(1).getView()).getCount() > 2);
		list = (ListView) pager.getFragmentByIndex(1).getView();
		// the newest first: 转发：海边日落 (206), a shared-link video played through the share parser
		waitFor(() -> list.getChildCount() > 1 && list.getItemAtPosition(1) instanceof MediaSelfContent);
		assertEquals(206, ((MediaSelfContent) list.getItemAtPosition(1)).getId());
		View row = list.getChildAt(1);
		// Clicking the row's start button begins playback inside that row's screen panel.
		row.findViewById(R.id.btn_start).performClick();
		// the display's texture, which a device gives the TextureView once it is drawn
		ViewGroup panel = row.findViewById(R.id.screen_panel);
		((TextureView) panel.getChildAt(0)).setSurfaceTexture(new SurfaceTexture(false));
		waitFor(() -> player.isPlaying());
		assertEquals(4, panel.getChildCount());
		return row;
	}

	@Test
	public void playsInTheListRowAndGoesFullScreen() throws Exception {
		View row = startInline();
		row.findViewById(R.id.btn_full_screen).performClick();
		// The click must start the landscape concise activity. Its video_name extra must be
		// non-empty and must match the title the new page shows.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerLandscapeConciseActivity.class.getName(), intent.getComponent().getClassName());
		String name = intent.getStringExtra("video_name");
		assertFalse(name.isEmpty());
		VideoPlayerLandscapeConciseActivity full = Robolectric.buildActivity(VideoPlayerLandscapeConciseActivity.class, intent).setup().get();
		assertEquals(name, ((TextView) full.findViewById(R.id.video_player_landscape).findViewById(R.id.video_name)).getText().toString());
		// Play on the full-screen page drives the same shared engine, so the test's own player
		// sees it playing.
		full.findViewById(R.id.video_player_landscape).findViewById(R.id.btn_play).performClick();
		waitFor(() -> player.isPlaying());
		// back stops the shared playback and closes the full screen
		full.findViewById(R.id.video_player_landscape).findViewById(R.id.btn_back).performClick();
		assertTrue(full.isFinishing());
		assertFalse(player.isPlaying());
	}

	@Test
	public void scrollingTheRowAwayStopsItAndKeepsThePosition() throws Exception {
		View row = startInline();
		// Seeks to 20 s of the 60 s source. setSelection(2) then scrolls the row out of view.
		player.seekTo(20000);
		list.setSelection(2);
		// Teardown is shown by an empty screen panel and a visible start button.
		waitFor(() -> ((ViewGroup) row.findViewById(R.id.screen_panel)).getChildCount() == 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_start).getVisibility());
		assertFalse(player.isPlaying());
		// The saved watch position for content 206 must be at least the 20000 ms seek, which shows
		// progress was saved when the row stopped.
		assertTrue(ConfigCache.getInstance().getRecord(0, 206, 1113).getWatchDuration() >= 20000);
	}
}
