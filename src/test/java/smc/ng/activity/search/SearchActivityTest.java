/*
 * Drives SearchActivity under Robolectric through a user's steps: tapping a hot word, typing a
 * keyword and pressing Enter, and leaving while answers are still due. Each test starts in open,
 * which resets AppServer to its data file and only then builds the activity, so a test sees the
 * data file plus what it does itself. Answers do not come at once, so the tests go through await,
 * which idles the main looper until the screen reaches the state asserted. The checks read the
 * result panel, the ViewPager's tab titles and a tab's list, and the Intent that a tapped result
 * starts.
 */
package smc.ng.activity.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ng.custom.util.http.LateAnswers;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.fristvideo.a.R;
import stubs.server.AppServer;
import stubs.server.StubServer;

/** Job: search from the hot words or a typed keyword, the result tabs, opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Kept next to the activity so a test can take it through pause, stop and destroy while
     * requests are still open.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    /**
     * Runs once for the class; the state each test sees is reset per test in open, by
     * AppServer.register.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void open() {
        // Comes before setup, so any request the activity sends while it is created already finds
        // the routes and a fresh copy of the data, with the id counter and the payment switch
        // reset too.
        AppServer.register();
        // as HomeFragment starts it
        controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
        activity = controller.get();
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and then idling the main looper on each pass so
     * posted answer callbacks can run; the last assertTrue turns a wait of about ten seconds into
     * a failure, and a condition already true returns without sleeping.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private View panel() {
        return activity.findViewById(R.id.result_panel);
    }

    private List<String> tabs() {
        PagerAdapter pager = ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getCount(); i++) {
            titles.add(pager.getPageTitle(i).toString());
        }
        return titles;
    }

    /** The user taps the input box (Robolectric's activity does not report the focus by itself). */
    private EditText focus() {
        EditText box = activity.findViewById(R.id.input_box);
        box.requestFocus();
        shadowOf(activity).setCurrentFocus(box);
        return box;
    }

    /** The user types the keyword and presses Enter; the answer of all three tabs is awaited. */
    private void search(String keyword) throws InterruptedException {
        EditText box = focus();
        box.setText(keyword);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // An empty keyword is refused with a toast and the panel stays hidden, as the second test
        // asserts, so waiting for the panel would only run out the await and fail.
        if (!keyword.isEmpty()) {
            await(() -> panel().getVisibility() == View.VISIBLE);
        }
    }

    /** The result list of the tab shown. */
    private ListView results() throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Waits until the pager has built at least one page; child 0 is taken as the shown tab,
        // which holds when there is only one tab, so the second test scans every child by its
        // content instead.
        await(() -> pager.getChildCount() > 0);
        return pager.getChildAt(0).findViewById(R.id.list_view);
    }

    @Test
    public void aHotWordSearchesAndAResultOpens() throws Exception {
        ListView hot = activity.findViewById(R.id.hot_word_list);
        // Header views come first among the list's children, so the first row of hot words sits at
        // index getHeaderViewsCount().
        await(() -> hot.getChildCount() > hot.getHeaderViewsCount());
        View row = hot.getChildAt(hot.getHeaderViewsCount());
        assertEquals("纪录片", ((TextView) row.findViewById(R.id.left_text)).getText().toString());
        // Each row pairs two hot words, a left and a right one; the right one is tapped below.
        assertEquals("宋朝", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        focus();
        // The box is focused first, as a user's tap would do; the tap on the right word then
        // starts the search whose panel is awaited.
        row.findViewById(R.id.right).performClick();
        await(() -> panel().getVisibility() == View.VISIBLE);

        // only the self-media tab has a match: the empty tabs are gone
        assertEquals(Arrays.asList("自媒体"), tabs());
        ListView list = results();
        // The adapter also counts header and footer views, so the data rows are its count less
        // both; exactly one match is expected.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // 203 and 2 are the id and type of the matched work in AppServer's data, which its
        // self-media search returns as the row's id and type.
        assertEquals(203, play.getIntExtra("videoId", 0));
        assertEquals(2, play.getIntExtra("videoType", 0));
    }

    @Test
    public void anEmptyKeywordIsRefusedAndNoResultsGiveWayToResults() throws Exception {
        // The empty search toasts a request for a keyword and leaves the panel hidden.
        search("");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, panel().getVisibility());

        // A keyword found in no name or description empties every tab, so the no-data view shows
        // and the pager has no tabs.
        search("无此内容");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata).getVisibility());
        assertTrue(tabs().isEmpty());

        // This keyword matches in all three searches, giving the three tabs in this order; the
        // no-data view goes back to INVISIBLE, not GONE.
        search("小");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nodata).getVisibility());
        assertEquals(Arrays.asList("自媒体", "用户", "精选"), tabs());

        // a user found opens the self-media home as a visitor
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Idling after the switch to the second tab lets the pager lay out that page before its
        // children are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ListView users = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_view);
            // A list holding only headers gives null here; every item is taken to be a SearchInfo,
            // and the list whose first data row is the expected user is kept.
            Object first = list.getAdapter().getCount() > list.getHeaderViewsCount() ? list.getAdapter().getItem(list.getHeaderViewsCount()) : null;
            if (first != null && ((smc.ng.data.pojo.SearchInfo) first).getName().equals("小鱼")) {
                users = list;
            }
        }
        assertNotNull(users);
        users.performItemClick(null, users.getHeaderViewsCount(), 0);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaSelfHomeActivity.class.getName(), home.getComponent().getClassName());
        // The found user's id, 1, becomes media_self_id, and the home opens with visitor set to
        // true.
        assertTrue(home.getBooleanExtra("visitor", false));
        assertEquals(1, home.getIntExtra("media_self_id", 0));
    }

    @Test
    public void leavingDuringASearchClosesItsLoadingDialog() throws Exception {
        EditText box = focus();
        box.setText("小");
        // Enter is pressed without search(), so nothing waits and the loading dialog is caught
        // while it still shows.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the user leaves before the three tabs have answered
        controller.pause().stop().destroy();
        // Destroying the activity while the three answers are outstanding must close the dialog it
        // showed.
        assertFalse(loading.isShowing());
        // the answers still come, to an activity that is gone
        LateAnswers.settle();
        // all three reached onLoadFinished, which shows the panel and dismisses the dialog again
        assertEquals(View.VISIBLE, panel().getVisibility());
        // The views are still plain objects after destroy, so the panel can be read; the late
        // answers were handled rather than dropped, and their second dismiss leaves the dialog
        // closed.
        assertFalse(loading.isShowing());
    }
}
