/*
 * Exercises the self-media tab of the main screen, its channel pages and its channel panel,
 * running the whole app against the server StubServer starts once per class. Each test
 * re-registers AppServer and resets Device, then builds MainActivity the way the app launches it
 * and polls with waitFor until the asynchronous answers have reached the views. Tests see the
 * pager's pages by index: the home page at 0, 最新 at 1, 图文 at 2, then the channels. The static
 * helpers waitFor and names are shared with the other test classes.
 */
package smc.ng.activity.main.mediaself.section;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.viewflow.ViewFlow;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import smc.ng.activity.main.HomeTests;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;
import start.Device;
import stubs.server.AppServer;
import stubs.server.StubServer;

/** The self-media tab's channel pages, with the 最新 and 图文 feeds. */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {

    /**
     * Runs once before any test of the class, so every test talks to the same running server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void data() {
        // Re-registered before every test, so each test starts from the same server answers
        // whatever an earlier test changed.
        AppServer.register();
        // the start's device (Wi-Fi alone): the focus ads of the home page answer
        Device.setUp(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls until done holds, for at most 300 rounds. Each round sleeps 20 ms of real time, so
     * work on other threads can advance, then runs 100 ms of the main looper's posted and delayed
     * tasks. The worst case is about 6 s of real sleep and 30 s of looper time. The final assert
     * checks done once more, so a condition that turns true in the last round still passes;
     * otherwise the test fails with "timed out".
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The titles of the contents a MediaSelfAdapter list shows. */
    public static List<String> names(ListView list) {
        // Only MediaSelfContent items are kept, so header and footer rows, or any other item type,
        // drop out. The result keeps the list's order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MediaSelfContent) {
                names.add(((MediaSelfContent) item).getName());
            }
        }
        return names;
    }

    /** The main screen, started as the app starts it, once the self-media tab holds its channels. */
    private static MainActivity startMain() throws InterruptedException {
        // setup() takes the activity through create, start and resume, as a real launch would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        GestureViewPager pager = main.findViewById(R.id.pager);
        // At least four pages means the channel list has arrived, since the tests use page index
        // 3.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 4);
        return main;
    }

    /** The self-media home page, once it holds its rows and its carousel. */
    private static ListView homeLoaded(MainActivity main) throws InterruptedException {
        // Page 0's fragment view is the home ListView.
        ListView home = (ListView) ((GestureViewPager) main.findViewById(R.id.pager)).getFragmentByIndex(0).getView();
        // Loaded means at least one data row besides the header and footer rows, and the
        // carousel's adapter set.
        waitFor(() -> home.getCount() > home.getHeaderViewsCount() + home.getFooterViewsCount()
                && ((ViewFlow) home.findViewById(R.id.viewflow)).getAdapter() != null);
        return home;
    }

    @Test
    public void theSelfMediaTabShowsTheLatestAndTheImageTextFeeds() throws Exception {
        MainActivity main = startMain();
        GestureViewPager pager = main.findViewById(R.id.pager);
        assertEquals("最新", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("图文", pager.getAdapter().getPageTitle(2).toString());

        // the home page: a row per section, and the carousel filled from the section's banner
        // child whether or not the ads answer first
        ListView home = homeLoaded(main);
        // The first data row sits just after the header views, so its position equals
        // getHeaderViewsCount(). With null passed for convertView, a fresh row is inflated.
        View row = home.getAdapter().getView(home.getHeaderViewsCount(), null, home);
        assertEquals("生活", ((TextView) row.findViewById(R.id.top_name)).getText().toString());
        // each of the row's four cards holds a content
        assertEquals("夜市小吃", ((TextView) row.findViewById(R.id.content_four).findViewById(R.id.content_name)).getText().toString());
        // the section's banner, a web page, opens in the browser
        ViewFlow flow = home.findViewById(R.id.viewflow);
        // Clicking the carousel's first view should start the browser screen, which is read back
        // through the activity's shadow as the next started intent.
        flow.getAdapter().getView(0, null, flow).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(smc.ng.activity.web.BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.videoportal.example/portal/week.jsp", page.getStringExtra("web_url"));

        // Switching pages makes the pager create that page's fragment, so the wait covers the
        // fragment, its view and its first content rows.
        pager.setCurrentItem(1);
        waitFor(() -> pager.getFragmentByIndex(1) != null && pager.getFragmentByIndex(1).getView() != null
                && !names((ListView) pager.getFragmentByIndex(1).getView()).isEmpty());
        // every author's contents, newest first
        List<String> latest = names((ListView) pager.getFragmentByIndex(1).getView());
        // retainAll keeps the feed's own order and drops every other title. The equality that
        // follows checks that all five titles are present and in this relative order.
        latest.retainAll(Arrays.asList("转发：海边日落", "雨后", "清晨的菜市场", "历史小讲堂", "说说宋朝"));
        assertEquals(Arrays.asList("转发：海边日落", "雨后", "清晨的菜市场", "历史小讲堂", "说说宋朝"), latest);

        // Page 2's list is awaited the same way page 1's was.
        pager.setCurrentItem(2);
        waitFor(() -> pager.getFragmentByIndex(2) != null && pager.getFragmentByIndex(2).getView() != null
                && !names((ListView) pager.getFragmentByIndex(2).getView()).isEmpty());
        // image and text posts alone
        ListView imgTxt = (ListView) pager.getFragmentByIndex(2).getView();
        // The loop below accepts only the type codes 1111 and 1112 for every content row of this
        // page.
        assertTrue(names(imgTxt).contains("雨后"));
        for (int i = 0; i < imgTxt.getCount(); i++) {
            if (imgTxt.getItemAtPosition(i) instanceof MediaSelfContent) {
                int type = ((MediaSelfContent) imgTxt.getItemAtPosition(i)).getType();
                assertTrue(type == 1111 || type == 1112);
            }
        }
    }

    /**
     * Page 3 is a channel page; its RecyclerView's SectionAdapter holds the banner and the content
     * items.
     */
    @Test
    public void aSelfMediaChannelShowsItsBannersAndContents() throws Exception {
        MainActivity main = startMain();
        GestureViewPager pager = main.findViewById(R.id.pager);
        assertEquals("历史", pager.getAdapter().getPageTitle(3).toString());
        pager.setCurrentItem(3);
        // The fragment and its view must exist before the list can be looked up.
        waitFor(() -> pager.getFragmentByIndex(3) != null && pager.getFragmentByIndex(3).getView() != null);
        View page = pager.getFragmentByIndex(3).getView();
        android.support.v7.widget.RecyclerView list = page.findViewById(R.id.list);
        SectionAdapter channel = (SectionAdapter) list.getAdapter();
        // Both the banner and the item list must be filled before the first item is checked.
        waitFor(() -> !channel.isBannerEmpty() && !channel.getItems().isEmpty());
        assertEquals("说说宋朝", channel.getItems().get(0).getName());
        // the sort panel shows once the banner is scrolled under it, and 人气最高 puts the most played first
        View panel = page.findViewById(R.id.sort_panel);
        // Scrolls 40 px at a time, at most 20 times (800 px), until the sort panel turns visible.
        // The idle after each step lets the scroll callbacks that toggle the panel run.
        for (int i = 0; i < 20 && panel.getVisibility() != View.VISIBLE; i++) {
            list.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        // After the tap, the item list is reloaded, and the wait passes once a different first
        // item leads.
        panel.findViewById(R.id.hot_list_parent).performClick();
        waitFor(() -> !channel.getItems().isEmpty() && "说说汉朝".equals(channel.getItems().get(0).getName()));
    }

    /** On a later start the saved order leads, and a channel that it does not name stays in 更多频道. */
    @Test
    public void aChannelNeverAddedStaysInMoreChannelsAfterARestart() throws Exception {
        // The first launch runs until the home page is loaded, then is finished, so the second
        // launch starts from whatever the first one left behind.
        MainActivity first = startMain();
        homeLoaded(first);
        first.finish();
        MainActivity main = startMain();
        homeLoaded(main);
        View panel = main.findViewById(R.id.tab_panel);
        AdapterView<?> selected = panel.findViewById(R.id.tab_selected_list);
        AdapterView<?> unselected = panel.findViewById(R.id.tab_unselected_list);
        // Exactly one channel is offered, and it is 美食. Position 3 of the selected list matches
        // page index 3 of the pager.
        assertEquals(1, unselected.getAdapter().getCount());
        assertEquals("美食", ((SectionInfo) unselected.getAdapter().getItem(0)).getSectionname());
        assertEquals("历史", ((SectionInfo) selected.getAdapter().getItem(3)).getSectionname());
    }

    /** A channel added from the panel's 更多频道 and then tapped opens its own page. */
    @Test
    public void aChannelAddedInThePanelOpensWhenTapped() throws Exception {
        MainActivity main = startMain();
        // Per the existing note, the home page's own requests must finish first.
        homeLoaded(main); // the home page's answers land before the pager lets it go
        GestureViewPager pager = main.findViewById(R.id.pager);
        View panel = main.findViewById(R.id.tab_panel);
        AdapterView<?> selected = panel.findViewById(R.id.tab_selected_list);
        AdapterView<?> unselected = panel.findViewById(R.id.tab_unselected_list);
        // Opens the channel panel. finishAnimation ends its animation, so the lists can be read
        // and tapped at once.
        main.findViewById(R.id.btn_add_tab).performClick();
        HomeTests.finishAnimation(panel);
        assertEquals("美食", ((SectionInfo) unselected.getAdapter().getItem(0)).getSectionname());

        // Tapping the only unselected channel moves it to the selected list. It lands last, at
        // index count - 1, which the next click taps.
        unselected.performItemClick(null, 0, 0);
        int added = selected.getAdapter().getCount() - 1;
        selected.performItemClick(null, added, added);
        // Tapping a selected channel makes it the pager's current page; the animation is run to
        // its end before the title is read.
        HomeTests.finishAnimation(panel);
        assertEquals("美食", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        // its page loads its banner and contents (and no request of it is left to answer a later test)
        waitFor(() -> pager.getFragmentByIndex(pager.getCurrentItem()) != null && pager.getFragmentByIndex(pager.getCurrentItem()).getView() != null);
        SectionAdapter channel = (SectionAdapter) ((android.support.v7.widget.RecyclerView)
                pager.getFragmentByIndex(pager.getCurrentItem()).getView().findViewById(R.id.list)).getAdapter();
        // Waiting for the banner and items leaves no request of this page pending when the test
        // ends.
        waitFor(() -> !channel.isBannerEmpty() && !channel.getItems().isEmpty());
    }
}
