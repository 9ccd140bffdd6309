/*
 * Tests the video player's features beside playback under Robolectric: the spot ad shown on pause,
 * comment paging, praising, replying and deleting, following and tipping the author, the details
 * panel, related videos, and sharing. Each test launches VideoPlayerActivity through
 * ContentLauncher, as the app's lists do, then clicks its views and plays out any child screen
 * from the intent that was recorded. Results come back through shadowOf(...).receiveResult. Server
 * answers arrive asynchronously, so every check polls the main looper through
 * VideoPlayerActivityTest.waitFor. Setup and teardown reset the ad product and the login, which
 * other tests share.
 */
package smc.ng.activity.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.activity.player.VideoPlayerActivityTest.login;
import static smc.ng.activity.player.VideoPlayerActivityTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ng.ad.AdStand;
import com.ng.custom.share.ShareActivity;

import smc.ng.activity.inform.InformActivity;
import smc.ng.activity.player.helper.RecommendPager;
import smc.ng.activity.my.MyScreens;
import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.activity.player.portrait.CommentReplyActivity;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.GiveDialog;
import stubs.server.AppServer;

/** The player's jobs beside playback: the spot ad on pause, replying to, praising and deleting comments, following and tipping the author. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
	/**
	 * Kept in a field so logout() can tear down whichever player the last open() built. Tests that
	 * open several players destroy it and set it to null themselves.
	 */
	private ActivityController<VideoPlayerActivity> controller;
	private VideoPlayerActivity activity;

	@Before
	public void media() throws Exception {
		// Reuses the other class's per-test reset of the ad product, the media info, the shared
		// player and the login. The instance is created only to make this call.
		new VideoPlayerActivityTest().media();
		// Registered after the reset, so each test starts with both in place.
		AppServer.register();
	}

	/** Starts the player as the app's lists do, through ContentLauncher. */
	void open(int type, int sectionId, int id) {
		// A plain host activity stands in for the list screen. Robolectric only records started
		// activities, so the player is built from the intent that launchByType left on this host.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		ContentLauncher.launchByType(list, type, sectionId, id);
		// setup() takes the player through create, start and resume before any test touches its
		// views.
		controller = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		activity = controller.get();
	}

	@After
	public void logout() throws Exception {
		// Null when a test has already destroyed its last player, which avoids destroying the same
		// activity twice.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// Puts back the ad product that media() sets. pausingAsksForASpotAd switches to one that
		// serves ads, and that would otherwise carry over into later tests.
		AdStand.start("no-such-product");
		if (AccountManager.getInstance().isLoggedIn()) {
			AccountManager.getInstance().logout();
		}
	}

	List<CommentInfo> comments() {
		// Reads the loader's current list on every call. The waitFor lambdas call this again
		// instead of caching it, so they see each reload.
		return activity.getPlayData().getCommentLoader().getComments();
	}

	/** Types text into the comment editor that 'from' just started and hands its result back. */
	static void send(Activity from, String text, boolean reply) throws InterruptedException {
		// getNextStartedActivity consumes the recorded intent, so each send needs a fresh click on
		// an edit button first; otherwise this returns null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CommentEditActivity.class.getName(), intent.getComponent().getClassName());
		// The comment_reply extra is what separates a reply from a new top-level comment. The
		// assertion catches a click on the wrong button.
		assertEquals(reply, intent.getBooleanExtra("comment_reply", false));
		ActivityController<CommentEditActivity> editor = Robolectric.buildActivity(CommentEditActivity.class, intent).setup();
		((TextView) editor.get().findViewById(R.id.input_box)).setText(text);
		editor.get().findViewById(R.id.btn_send).performClick();
		// Sending is asynchronous. The result code and result intent are read only after the
		// editor starts finishing.
		waitFor(() -> editor.get().isFinishing());
		// Hands the editor's result to the starting screen with the original request intent, as
		// Android would, which triggers that screen's reload.
		shadowOf(from).receiveResult(intent, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
	}

	/** Replies to the first comment from its row and waits for the reloaded list. */
	void reply(ViewGroup list, String text) throws InterruptedException {
		// Counts the replies before sending so the wait can spot the new one. For example, with 2
		// replies it waits for 3 and expects the text at index 2.
		int replies = comments().get(0).getChildren().size();
		list.getChildAt(0).findViewById(R.id.btn_comment).performClick();
		send(activity, text, true);
		// Also requires exactly one top-level comment, so a reply that was filed as a new comment
		// fails the wait.
		waitFor(() -> comments().size() == 1 && comments().get(0).getChildren().size() == replies + 1);
		assertEquals(text, comments().get(0).getChildren().get(replies).getContent());
	}

	@Test
	public void moreCommentsFollowTheFirstTwenty() throws Exception {
		// 24 more beside 老周's, 25 in all
		for (int n = 0; n < 24; n++) {
			// Posts straight to the server before opening, so the player loads 25 comments. The
			// first page holds 20, and load-more must fetch the remaining 5.
			MyScreens.post("commentinfo/add.to", "userid", "1", "mediaid", "201", "mediatype", "1", "content", "第" + n + "条", "parentid", "0");
		}
		open(1, 1122, 201);
		waitFor(() -> comments().size() == 20);
		activity.findViewById(R.id.comment_load_more).performClick();
		waitFor(() -> comments().size() == 25);
	}

	@Test
	public void commentsArePraisedRepliedToAndDeletedByTheirAuthor() throws Exception {
		// Logs in before opening, so the rows are drawn for a logged-in user.
		login();
		open(1, 1122, 201);
		waitFor(() -> comments().size() == 1);
		ViewGroup list = activity.findViewById(R.id.comment_list);
		waitFor(() -> list.getChildCount() == 1);
		// praise 老周's comment once
		TextView praise = list.getChildAt(0).findViewById(R.id.btn_praise);
		// The count before praising. The first tap shows up+1, and the second tap only toasts that
		// the comment was already praised. The last assertion checks that up+1 survives the later
		// reloads.
		int up = comments().get(0).getUpcount();
		praise.performClick();
		assertEquals(String.valueOf(up + 1), praise.getText().toString());
		praise.performClick();
		assertEquals("您已经点过赞啦", ShadowToast.getTextOfLatestToast());
		// The delete button is hidden on a comment the user didn't write.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
		// reply to it until the row links to all replies (past three)
		while (comments().get(0).getChildren().size() < 4) {
			reply(list, "同感" + comments().get(0).getChildren().size());
		}
		ViewGroup shown = list.getChildAt(0).findViewById(R.id.reply_list);
		waitFor(() -> shown.getChildCount() == 4);
		// With four replies, the row shows three and then a fourth child that links to them all.
		TextView all = (TextView) shown.getChildAt(3);
		assertEquals("查看全部4条回复", all.getText().toString());
		all.performClick();
		// The link starts CommentReplyActivity, which is played out here from its intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<CommentReplyActivity> replies = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup();
		assertEquals("4条回复", ((TextView) replies.get().findViewById(R.id.title)).getText().toString());
		replies.get().findViewById(R.id.mobile_edit).performClick();
		// A reply sent from the reply screen raises that screen's title from 4 to 5 without
		// leaving it.
		send(replies.get(), "再补一句", true);
		assertEquals("5条回复", ((TextView) replies.get().findViewById(R.id.title)).getText().toString());
		replies.get().findViewById(R.id.btn_back).performClick();
		// Going back returns the reply screen's result to the player, whose list then holds the
		// fifth reply at index 4.
		shadowOf(activity).receiveResult(intent, shadowOf(replies.get()).getResultCode(), shadowOf(replies.get()).getResultIntent());
		assertEquals("再补一句", comments().get(0).getChildren().get(4).getContent());
		// an own comment can be deleted
		activity.findViewById(R.id.mobile_edit).performClick();
		send(activity, "稍后删除", false);
		waitFor(() -> comments().size() == 2 && list.getChildCount() == 2);
		View own = list.getChildAt(0);
		assertEquals("稍后删除", ((TextView) own.findViewById(R.id.comment_content)).getText().toString());
		own.findViewById(R.id.btn_delete).performClick();
		// Clicking the latest alert's view with id 101 is what lets the deletion go through. The
		// list then falls back to the one original comment.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(101).performClick();
		waitFor(() -> comments().size() == 1);
		assertEquals("删除评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(up + 1, comments().get(0).getUpcount());
	}

	/** The author's counts came back, so the panel is bound to the content and the user. */
	static boolean answered(View panel) {
		// The info text gets this marker only once the author's counts have loaded. Callers wait
		// for it before checking button visibility, because an INVISIBLE button seen earlier could
		// just be the state before the answer.
		return ((TextView) panel.findViewById(R.id.mediaself_info)).getText().toString().contains("个作品");
	}

	@Test
	public void followsTheAuthorAndTipsOthersOnly() throws Exception {
		// logged out: no tip, and following asks for a login
		open(2, 1122, 203);
		View out = activity.findViewById(R.id.video_player_portrait).getRootView();
		waitFor(() -> answered(out) && out.findViewById(R.id.btn_subscribe).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, out.findViewById(R.id.btn_tip).getVisibility());
		out.findViewById(R.id.btn_subscribe).performClick();
		assertEquals("请登录后使用订阅功能", ShadowToast.getTextOfLatestToast());
		// Destroyed and set to null before the login, so the next open() replaces it and logout()
		// won't destroy it again.
		controller.pause().stop().destroy();
		controller = null;
		login();
		// 老周's audio: 小鱼 may follow and tip him
		open(2, 1122, 203);
		View panel = activity.findViewById(R.id.video_player_portrait).getRootView();
		View subscribe = panel.findViewById(R.id.btn_subscribe);
		waitFor(() -> answered(panel) && subscribe.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_tip).getVisibility());
		subscribe.performClick();
		// A second tap on subscribe asks for confirmation first. Clicking the dialog's view 101
		// leads to the unsubscribe toast.
		waitFor(() -> "订阅\"老周\"成功!".equals(ShadowToast.getTextOfLatestToast()));
		subscribe.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(101).performClick();
		waitFor(() -> "退订\"老周\"成功!".equals(ShadowToast.getTextOfLatestToast()));
		panel.findViewById(R.id.btn_tip).performClick();
		// Tipping opens a GiveDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof GiveDialog);
		controller.pause().stop().destroy();
		controller = null;
		// her own video: neither follow nor tip
		open(1, 1122, 201);
		View own = activity.findViewById(R.id.video_player_portrait).getRootView();
		waitFor(() -> answered(own));
		assertEquals(View.INVISIBLE, own.findViewById(R.id.btn_tip).getVisibility());
		assertEquals(View.INVISIBLE, own.findViewById(R.id.btn_subscribe).getVisibility());
	}

	@Test
	public void pausingAsksForASpotAd() throws Exception {
		// Playback starts while media() has left an ad product with no ads, so no pre-roll is
		// shown.
		open(111, 10, 101);
		waitFor(() -> activity.getPlayData().getUrl() != null && activity.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.btn_start).performClick();
		waitFor(() -> activity.getPlayer().isPlaying());
		// The ad product is switched only after playback has started, so only the pause can bring
		// up an ad.
		AdStand.start("YOUR_APP_ID");
		// The landscape panel's play button toggles, so this click pauses the playing video.
		activity.findViewById(R.id.video_player_landscape).findViewById(R.id.btn_play).performClick();
		assertTrue(activity.getPlayer().isPaused());
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theVideoNameOpensItsDetails() throws Exception {
		open(111, 10, 101);
		View portrait = activity.findViewById(R.id.video_player_portrait);
		waitFor(() -> "山海之间".equals(((TextView) portrait.findViewById(R.id.video_name)).getText().toString()));
		portrait.findViewById(R.id.video_name).performClick();
		// Lets a second of delayed main-looper work run before the panel is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View details = portrait.getRootView().findViewById(R.id.video_info_panel);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("描述：一部关于海岛的纪录片", ((TextView) details.findViewById(R.id.video_info_description)).getText().toString());
	}

	@Test
	public void relatedRecommendationsSwitchTheVideo() throws Exception {
		open(111, 13, 311);
		GridView related = activity.findViewById(R.id.recommend_list);
		waitFor(() -> related.getAdapter().getCount() > 0);
		RecommendPager.RecommendItem item = activity.getPlayData().getRecommendPager().getItems().get(0);
		// The first recommendation must be another video, or the switch below couldn't be
		// observed.
		assertNotEquals(311, item.getId());
		// Clicks position 0 with a freshly built item view, the way a GridView reports a tap to
		// its listener.
		related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0);
		View portrait = activity.findViewById(R.id.video_player_portrait);
		// Waits for both the play data's id and the portrait title, since they update separately.
		waitFor(() -> activity.getPlayData().getVideoId() == item.getId()
				&& item.getName().equals(((TextView) portrait.findViewById(R.id.video_name)).getText().toString()));
	}

	@Test
	public void sharesTheVideoAndReportsItFromTheShareSheet() throws Exception {
		open(111, 10, 101);
		waitFor(() -> activity.getPlayData().getDemandInfo() != null);
		activity.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_share).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// the sixth entry of the sheet reports the content
		ViewGroup table = sheet.findViewById(R.id.list);
		((ViewGroup) table.getChildAt(1)).getChildAt(1).performClick();
		Intent report = shadowOf(sheet).getNextStartedActivity();
		assertEquals(InformActivity.class.getName(), report.getComponent().getClassName());
		// The report screen gets the content's id and type as extras, copied from the shared
		// video.
		assertEquals(101, report.getIntExtra("videoId", 0));
		assertEquals(111, report.getIntExtra("videoType", 0));
	}
}
