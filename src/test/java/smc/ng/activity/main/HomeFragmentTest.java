/*
 * Robolectric tests of the featured tab, checked against live server replies read through
 * HomeTests' fetch. openFeatured builds a new MainActivity, switches to tab 3 and waits with
 * settle until the home pager has pages. It stores the activity in main, and the tests ask main
 * for started intents. Expected values come from the same server lists the app reads: channel
 * titles with 直播 added, the panel's saved order, the live list's first channel and a video-list
 * channel's page sizes. One test calls openFeatured twice, and the second call replaces main.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.view.CustomFragmentTabHost;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.gridview.TableView;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.LocalSettings;
import smc.ng.data.access.LocalSettings.SettingKey;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The featured channels, their cards and their order, and a live section's page. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends HomeTests {

    /**
     * Set by openFeatured; the started-intent checks read from it, so openFeatured must run first.
     */
    private MainActivity main;

    private GestureViewPager openFeatured() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomFragmentTabHost tabs = (CustomFragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Switching to tab index 3 is what creates the HomeFragment that getFragment(3) returns.
        tabs.setCurrentTab(3);
        HomeFragment home = (HomeFragment) tabs.getFragment(3);
        settle(() -> home.getView() != null);
        GestureViewPager pager = (GestureViewPager) home.getView().findViewById(R.id.pager);
        settle(() -> pager.getAdapter().getCount() > 0);
        return pager;
    }

    /**
     * Page titles in pager order; String.valueOf turns a null title into the text "null".
     */
    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** The first cell of a grid card that has content, or null. */
    private static View firstCell(View root) {
        // A TableView counts only when its first child, taken as a row, holds a cell; anything
        // else is searched child by child, depth first.
        if (root instanceof TableView && ((TableView) root).getChildCount() > 0
                && ((ViewGroup) ((TableView) root).getChildAt(0)).getChildCount() > 0) {
            return ((ViewGroup) ((TableView) root).getChildAt(0)).getChildAt(0);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View cell = firstCell(((ViewGroup) root).getChildAt(i));
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void featuredChannelsFollowTheServerAndACardOpensItsContent() throws Exception {
        List<String> expected = new ArrayList<String>();
        for (JsonElement channel : fetch(ApiHelper.toApiUrl("/topic-service/section/subList.to?start=0&limit=1000&id=926"))
                .getAsJsonObject().getAsJsonArray("jsonObject")) {
            JSONObject parameters = JsonUtils.parseObject(channel.getAsJsonObject().get("jsonprameters").getAsString());
            // 直播 goes in once, right after the first channel that is kept. For channels A, B and C
            // all recommended, the list becomes A, 直播, B, C; if A is not recommended, it becomes
            // B, 直播, C.
            if (expected.size() == 1) {
                expected.add("直播");
            }
            // A channel counts as recommended when its parameters do not parse or have no
            // recommend flag, since true is getBoolean's fallback here.
            if (parameters == null || JsonUtils.getBoolean(parameters.get("recommend"), true)) {
                expected.add(channel.getAsJsonObject().get("sectionname").getAsString());
            }
        }
        GestureViewPager pager = openFeatured();
        assertEquals(expected, titles(pager));

        // The first channel page whose cards show content.
        View cell = null;
        // Pages are tried in order, and the loop stops at the first page whose cards show a cell.
        for (int i = 0; cell == null && i < expected.size(); i++) {
            pager.setCurrentItem(i);
            View page = pager.getFragmentByIndex(i).getView();
            settle(() -> firstCell(page) != null);
            cell = firstCell(page);
        }
        cell.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull(open);
        assertTrue(open.hasExtra("videoId") || open.hasExtra("web_url"));
    }

    @Test
    public void customizedTabOrderIsSavedAndRestored() throws Exception {
        GestureViewPager pager = openFeatured();
        List<String> expected = titles(pager);
        View panel = ((View) pager.getParent()).findViewById(R.id.tab_panel);
        View root = (View) pager.getParent().getParent();
        AdapterView<?> selected = (AdapterView<?>) panel.findViewById(R.id.tab_selected_list);
        AdapterView<?> unselected = (AdapterView<?>) panel.findViewById(R.id.tab_unselected_list);
        // The expected order: the first unselected channel joins the end, then the title at index
        // 2 moves to the end. With titles A, 直播, B, C and unselected X, this gives A, 直播, C, X, B,
        // taking the selected list to be in pager order.
        expected.add(((SectionInfo) unselected.getAdapter().getItem(0)).getSectionname());
        expected.add(expected.remove(2));

        root.findViewById(R.id.btn_add_tab).performClick();
        // finishAnimation from HomeTests is called before each check of the panel's visibility.
        finishAnimation(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A tapped unselected channel joins the end; in edit mode a tapped selected one leaves,
        // and tapped again it joins the end.
        unselected.performItemClick(null, 0, 0);
        root.findViewById(R.id.tab_btn_editor).performClick();
        // Index 2 is the channel the expected list moved; once it leaves, it is the first
        // unselected item, which the next tap at 0 puts back at the end.
        selected.performItemClick(null, 2, 2);
        root.findViewById(R.id.tab_btn_editor).performClick();
        unselected.performItemClick(null, 0, 0);
        // Back closes the open panel (it does not count towards leaving the app).
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // No toast has been shown in this test, so the press did not bring up the exit prompt.
        assertNull(ShadowToast.getTextOfLatestToast());
        finishAnimation(panel);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        assertEquals(expected, titles(pager));
        String saved = LocalSettings.getInstance().getString(SettingKey.home);
        // The moved channel is now the last selected one, and the saved order must end with a
        // comma and its id.
        SectionInfo moved = (SectionInfo) selected.getAdapter().getItem(expected.size() - 1);
        assertTrue(saved, saved.endsWith("," + moved.getId()));

        // A fresh activity reads the saved order back and shows the same titles.
        assertEquals(expected, titles(openFeatured()));
    }

    @Test
    public void aChannelAddedInThePanelAndTappedOpens() throws Exception {
        GestureViewPager pager = openFeatured();
        View panel = ((View) pager.getParent()).findViewById(R.id.tab_panel);
        AdapterView<?> selected = (AdapterView<?>) panel.findViewById(R.id.tab_selected_list);
        AdapterView<?> unselected = (AdapterView<?>) panel.findViewById(R.id.tab_unselected_list);
        // The name is read before the tap moves this channel to the end of the selected list.
        String added = ((SectionInfo) unselected.getAdapter().getItem(0)).getSectionname();
        ((View) pager.getParent().getParent()).findViewById(R.id.btn_add_tab).performClick();
        finishAnimation(panel);
        unselected.performItemClick(null, 0, 0);
        // Outside edit mode a tapped selected channel closes the panel and opens its page.
        int last = selected.getAdapter().getCount() - 1;
        selected.performItemClick(null, last, last);
        finishAnimation(panel);
        assertEquals(added, pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void livePageListsChannelsAndOpensOne() throws Exception {
        GestureViewPager pager = openFeatured();
        assertEquals("直播", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        View page = pager.getFragmentByIndex(1).getView();
        ListView list = (ListView) page.findViewById(R.id.list);
        JsonElement channels = fetch(ApiHelper.toCdnUrl("/pms-service/section/content_list?start=0&limit=10&id=4915&contentType=4"))
                .getAsJsonObject().get("results");
        // The id of the first channel in the CDN list with contentType 4 is the id the first row
        // must open.
        int first = channels.getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
        // Waits until the adapter holds at least one row besides the list's header and footer
        // views.
        settle(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        // Position getHeaderViewsCount() is the first row after the headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("videoType", 0));
        assertEquals(first, open.getIntExtra("videoId", 0));

        page.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("is_live", false));
    }

    /**
     * Feeds the list a down, two moves and an up, 10 ms apart at x 10. For example, drag(list,
     * 400, 0) sends y 400, 200, 0 and 0, a finger moving up the screen. Each event is recycled
     * after use.
     */
    private static void drag(ListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < ys.length; k++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * k, actions[k], 10, ys[k], 0);
            list.onTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void aVideoListChannelPlaysInlineAndLoadsItsNextPage() throws Exception {
        JsonObject channel = null;
        for (JsonElement c : fetch(ApiHelper.toApiUrl("/topic-service/section/subList.to?start=0&limit=1000&id=926"))
                .getAsJsonObject().getAsJsonArray("jsonObject")) {
            // channel ends up as the last one with showmode 13, because a later match overwrites
            // an earlier one.
            channel = c.getAsJsonObject().get("showmode").getAsInt() == 13 ? c.getAsJsonObject() : channel;
        }
        int total = fetch(ApiHelper.toApiUrl("/topic-service/section/contentList.to?start=1&limit=10&id=" + channel.get("id")))
                .getAsJsonObject().get("totalCount").getAsInt();
        assertTrue("a second page", total > 10);
        GestureViewPager pager = openFeatured();
        int index = titles(pager).indexOf(channel.get("sectionname").getAsString());
        pager.setCurrentItem(index);
        View page = pager.getFragmentByIndex(index).getView();
        ListView list = (ListView) page.findViewById(R.id.video_list);
        // The adapter also counts the header and footer views, so they are subtracted before
        // comparing with page sizes.
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        settle(() -> list.getAdapter().getCount() - extra == 10);
        assertEquals(10, list.getAdapter().getCount() - extra);

        // Praise asks a logged-out user to log in; the start button plays the row in place.
        list.findViewById(R.id.btn_praise).performClick();
        assertEquals(MyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The first btn_start the list finds, which belongs to a row that has been laid out.
        View start = list.findViewById(R.id.btn_start);
        // Every media source gets a 60000 ms length and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        start.performClick();
        assertEquals(View.INVISIBLE, start.getVisibility());
        // the row's video has its media: it plays on the display's texture, which a device gives once drawn
        ViewGroup panel = list.findViewById(R.id.screen_panel);
        ((android.view.TextureView) panel.getChildAt(0)).setSurfaceTexture(new android.graphics.SurfaceTexture(false));
        settle(() -> !smc.ng.player.VideoPlayer.isIdle());
        assertTrue(!smc.ng.player.VideoPlayer.isIdle());

        // Pulling up at the end asks for page 2, which holds the rest.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            // Scrolls by half a list height, at most 50 times, letting 100 ms of main looper time
            // pass after each, until the last row is in view.
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The pull-up starts at the end of the list, which is where the next page is asked for.
        drag(list, 400, 0);
        settle(() -> list.getAdapter().getCount() - extra == total);
        assertEquals(total, list.getAdapter().getCount() - extra);
    }
}
