/*
 * Exercises the subscription tab, the second tab of MainActivity's TabHost. It checks the strip of
 * followed authors, the follow feed (or the fallback feed and empty panel when nothing is
 * followed) and subscribing or unsubscribing from a feed row, the full list or an author's page.
 * Each test first logs in through AccountManager and waits for the callback. It then builds
 * MainActivity, switches to the tab and polls with ContentFragmentTest.waitFor until the strip or
 * feed reflects the server's answers. Changes made on other screens are checked on the strip after
 * pausing and resuming the main activity.
 */
package smc.ng.activity.main.mediaself.subscription;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.activity.main.mediaself.section.ContentFragmentTest.names;
import static smc.ng.activity.main.mediaself.section.ContentFragmentTest.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.horizontal.QLXHorizontalListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import smc.ng.activity.main.HomeTests;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.a.R;
import stubs.server.AppServer;
import stubs.server.StubServer;

/** The subscription tab: the strip, the follow feed or its fallback, subscribing from a row. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void data() {
        AppServer.register();
        // SubscriptionRepository is a single shared instance. Flagging it before every test means
        // a subscription list cached by an earlier test is not taken as current.
        SubscriptionRepository.getInstance().setNeedsRefresh(true);
    }

    /**
     * The one-element array lets the anonymous callback set a flag the outer method polls, since
     * captured locals must be effectively final. The status and user handed to the callback are
     * ignored; success is checked afterwards through isLoggedIn().
     */
    static void login(String account) throws InterruptedException {
        final boolean[] done = new boolean[1];
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), account, "123456",
                new com.ng.custom.util.ResultCallback<Integer, smc.ng.data.pojo.UserInfo>() {
                    @Override
                    public void onResult(Integer status, smc.ng.data.pojo.UserInfo user) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    /**
     * Switches to tab index 1 and waits until its list_panel view is inflated. It returns the root
     * view, so both the strip (the R.id.list inside list_panel) and the feed (the first R.id.list
     * found from the root) can be looked up from it.
     */
    private static View subscriptionPage(MainActivity main) throws InterruptedException {
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(1);
        waitFor(() -> main.findViewById(R.id.list_panel) != null);
        return main.findViewById(R.id.list_panel).getRootView();
    }

    @Test
    public void aFollowerSeesTheStripAndTheFollowFeedAndOpensTheFullList() throws Exception {
        // The existing note gives who follows whom in the server's data.
        login("13800000002"); // 老周 follows 小鱼
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        View page = subscriptionPage(main);
        QLXHorizontalListView strip = page.findViewById(R.id.list_panel).findViewById(R.id.list);
        ListView feed = page.findViewById(R.id.list);
        // The strip must hold exactly one author and the feed at least one content row before
        // anything is checked.
        waitFor(() -> strip.getAdapter().getCount() == 1 && !names(feed).isEmpty());
        assertEquals("小鱼", ((SubscriptionListAdapter) strip.getAdapter()).getSubscribe(0).getName());
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_panel).getVisibility());
        // 小鱼's contents, newest first, and nobody else's
        List<String> follows = names(feed);
        // A title from an author who is not followed must be absent. The retainAll check that
        // follows keeps the feed's order, so it tests presence and newest-first order together.
        assertFalse(follows.contains("说说宋朝"));
        follows.retainAll(Arrays.asList("转发：海边日落", "雨后", "清晨的菜市场"));
        assertEquals(Arrays.asList("转发：海边日落", "雨后", "清晨的菜市场"), follows);

        // The button opens the full subscription list, read back as the activity's next started
        // intent.
        page.findViewById(R.id.btn_list).performClick();
        Intent more = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), more.getComponent().getClassName());
    }

    @Test
    public void withNoFollowsTheRecommendedFeedLetsTheUserSubscribeAndUnsubscribe() throws Exception {
        // With nothing followed, the tab falls back to a feed with 说说宋朝 and shows empty_panel.
        login("13800000001"); // 小鱼 follows nobody
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        View page = subscriptionPage(main);
        ListView feed = page.findViewById(R.id.list);
        waitFor(() -> names(feed).contains("说说宋朝"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_panel).getVisibility());

        // names skips the header rows, so the index among names is shifted by
        // getHeaderViewsCount() to get the ListView position.
        int position = names(feed).indexOf("说说宋朝");
        MediaSelfContent song = (MediaSelfContent) feed.getItemAtPosition(position + feed.getHeaderViewsCount());
        assertEquals(0, song.getSubscribeStatus());
        // A fresh row view is built for the item, so its subscribe button is wired to that
        // content.
        View row = feed.getAdapter().getView(position + feed.getHeaderViewsCount(), null, feed);
        row.findViewById(R.id.btn_subscribe).performClick();
        QLXHorizontalListView strip = page.findViewById(R.id.list_panel).findViewById(R.id.list);
        waitFor(() -> strip.getAdapter().getCount() == 1);
        assertEquals("老周", ((SubscriptionListAdapter) strip.getAdapter()).getSubscribe(0).getName());
        // The same MediaSelfContent object read before the click now reports 1, so the status is
        // updated on the item the feed holds.
        assertEquals(1, song.getSubscribeStatus());
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_panel).getVisibility());

        // The row is built again, so its button acts on the now-subscribed state; the second click
        // asks for confirmation in a dialog.
        row = feed.getAdapter().getView(position + feed.getHeaderViewsCount(), null, feed);
        row.findViewById(R.id.btn_subscribe).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Clicking the view with id 101 in the latest dialog confirms the unsubscribe.
        confirm.findViewById(101).performClick();
        // Once the strip is empty, the item's status is back to 0 and the empty panel shows again.
        waitFor(() -> strip.getAdapter().getCount() == 0);
        assertEquals(0, song.getSubscribeStatus());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_panel).getVisibility());
    }

    /** 老周, who follows 小鱼, on the main screen's subscription tab once its strip holds 小鱼. */
    private static ActivityController<MainActivity> followerOnTheTab() throws InterruptedException {
        login("13800000002");
        // The controller is returned, not just the activity, so callers can pause and resume
        // MainActivity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        View page = subscriptionPage(controller.get());
        waitFor(() -> ((QLXHorizontalListView) page.findViewById(R.id.list_panel).findViewById(R.id.list)).getAdapter().getCount() == 1);
        return controller;
    }

    @Test
    public void anAuthorUnsubscribedFromTheFullListLeavesTheStrip() throws Exception {
        ActivityController<MainActivity> controller = followerOnTheTab();
        // The tab is already current, so this call only looks up the same root view again.
        View page = subscriptionPage(controller.get());
        QLXHorizontalListView strip = page.findViewById(R.id.list_panel).findViewById(R.id.list);

        // 我的订阅, 小鱼's page: unsubscribe; back in the list, pull it down
        page.findViewById(R.id.btn_list).performClick();
        // The intent the button started is used to build SubscribeActivity by hand, as Robolectric
        // starts no activity on its own.
        SubscribeActivity mine = Robolectric.buildActivity(SubscribeActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        QLXListView list = mine.findViewById(R.id.list);
        // The first data row sits after the header rows, so position getHeaderViewsCount() opens
        // the first subscribed author's page.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        MediaSelfHomeActivity author = Robolectric.buildActivity(MediaSelfHomeActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        waitFor(() -> "小鱼".equals(((TextView) author.findViewById(R.id.user_name)).getText().toString()));
        author.findViewById(R.id.btn_subscribe).performClick();
        ShadowDialog.getLatestDialog().findViewById(101).performClick();
        // The success toast is the signal that the server has processed the unsubscribe.
        waitFor(() -> "退订\"小鱼\"成功!".equals(ShadowToast.getTextOfLatestToast()));
        // After a refresh the list holds only header and footer rows, so nobody is left in it.
        list.startRefresh();
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());

        // Pausing and resuming MainActivity gives it the chance to reload the strip, and idle()
        // runs what the resume posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Every strip child is checked, and a child without a user_name view passes.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View name = strip.getChildAt(i).findViewById(R.id.user_name);
            assertTrue(name == null || !"小鱼".equals(((TextView) name).getText().toString()));
        }
    }

    @Test
    public void anAuthorUnsubscribedOnTheirPageLeavesTheStripOnReturn() throws Exception {
        ActivityController<MainActivity> controller = followerOnTheTab();
        View page = subscriptionPage(controller.get());
        QLXHorizontalListView strip = page.findViewById(R.id.list_panel).findViewById(R.id.list);

        // HomeTests.tap on the first strip child opens the author's page, which is read back from
        // the main activity's shadow.
        HomeTests.tap(strip.getChildAt(0)); // the strip's portrait opens the author's page
        MediaSelfHomeActivity author = Robolectric.buildActivity(MediaSelfHomeActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> "小鱼".equals(((TextView) author.findViewById(R.id.user_name)).getText().toString()));
        author.findViewById(R.id.btn_subscribe).performClick();
        ShadowDialog.getLatestDialog().findViewById(101).performClick();
        waitFor(() -> "退订\"小鱼\"成功!".equals(ShadowToast.getTextOfLatestToast()));

        // The wait passes only once the resumed main screen has emptied the strip.
        controller.pause().resume();
        waitFor(() -> strip.getAdapter().getCount() == 0);
    }
}
