/*
 * Robolectric tests of a self-media profile against the StubServer with AppServer's data, driven
 * through shared static helpers that other tests reuse. A test logs an account in, opens a profile
 * as owner or visitor, finds a row on a tab page by its text and clicks it. It then follows each
 * started intent by building the next activity from it and hands results back with newIntent.
 * Server state after a change is read over HTTP with get and polled with waitFor from
 * ContentFragmentTest.
 */
package smc.ng.activity.main.mediaself.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.activity.main.mediaself.section.ContentFragmentTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ng.custom.view.gesture.GestureViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import smc.ng.activity.main.mediaself.home.album.MediaSelfAlbumActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfActionActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.a.R;
import stubs.server.AppServer;
import stubs.server.StubServer;

/** A self-media profile with its tabs, praise from a row, and the owner's delete, edit and album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp") // tall enough to lay out every row of a profile tab
public class MediaSelfHomeActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // The stub server starts once for the whole class, and AppServer.register then runs before
        // every test.
        StubServer.start();
    }

    @Before
    public void data() {
        AppServer.register();
    }

    /**
     * Logs in with the password 123456 and waits until the callback has run and the account
     * manager reports a login; the status passed back is not checked. The one-element array lets
     * the anonymous callback set a flag that the lambda can read.
     */
    public static void login(String account) throws InterruptedException {
        final boolean[] done = new boolean[1];
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), account, "123456",
                new com.ng.custom.util.ResultCallback<Integer, smc.ng.data.pojo.UserInfo>() {
                    @Override
                    public void onResult(Integer status, smc.ng.data.pojo.UserInfo user) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0] && AccountManager.getInstance().isLoggedIn());
    }

    /** The profile as MyFragment (owner) or a row (visitor) opens it. */
    static ActivityController<MediaSelfHomeActivity> profile(int id, boolean visitor) throws InterruptedException {
        // The activity's view_pager must have five pages and a row on page 0 before the controller
        // is handed back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
        intent.putExtra("media_self_id", id);
        intent.putExtra("visitor", visitor);
        ActivityController<MediaSelfHomeActivity> controller = Robolectric.buildActivity(MediaSelfHomeActivity.class, intent).setup();
        GestureViewPager pager = controller.get().findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 5 && row(pager, 0, null) != null);
        return controller;
    }

    /** The row of tab page that shows text (any row when text is null). */
    static View row(GestureViewPager pager, int page, String text) {
        // Returns null while the page's fragment or its view is not built yet, so waitFor can keep
        // polling.
        if (pager.getFragmentByIndex(page) == null || pager.getFragmentByIndex(page).getView() == null) {
            return null;
        }
        RecyclerView list = pager.getFragmentByIndex(page).getView().findViewById(R.id.list_view);
        // Only children the RecyclerView has laid out are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // the refresh header and the load-more footer have the two reserved view types
            if (list.getChildViewHolder(child).getItemViewType() < Integer.MAX_VALUE - 1
                    && (text == null || shows(child, text))) {
                return child;
            }
        }
        return null;
    }

    /**
     * Searches depth first and is true when this view or any descendant is a TextView whose text
     * equals text exactly.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Intent next(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // Once an intent is found, next[0] != null short-circuits, so later polls cannot pop a
        // second intent and lose the first.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The delimiter \A, the start of input, makes the whole body one token; an empty body
            // makes next throw NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void aVisitorSeesTheProfileAndPraisesARow() throws Exception {
        login("13800000002");
        // A second account opens profile 1 as a visitor.
        MediaSelfHomeActivity home = profile(1, true).get();
        GestureViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals("小鱼", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        String works = ((TextView) home.findViewById(R.id.works_count)).getText().toString();
        // The works count reads as the number, a line break and 作品, and the first tab's title
        // repeats that number after 全部.
        assertTrue(works.endsWith("\n作品"));
        assertEquals("全部 " + works.replace("\n作品", ""), pager.getAdapter().getPageTitle(0).toString());
        assertEquals("图文 1", pager.getAdapter().getPageTitle(2).toString());
        // a visitor gets no action button on the rows
        View row = row(pager, 0, "清晨的菜市场");
        assertNotNull(row);
        assertFalse(row.findViewById(R.id.btn_action).hasOnClickListeners());

        TextView praise = row.findViewById(R.id.txt_praise);
        // The expected count after one praise: the text 点赞 means zero and gives 1, while a number
        // such as 7 gives 8.
        String upCount = String.valueOf("点赞".equals(praise.getText().toString()) ? 1 : Integer.parseInt(praise.getText().toString()) + 1);
        row.findViewById(R.id.btn_praise).performClick();
        assertEquals(upCount, praise.getText().toString());
        // Polls the server's list until the new count is stored; a failed request counts as not
        // yet.
        waitFor(() -> {
            try {
                return get("http://api.videoapp.example:8080/topic-service/original/getVideoInfoList.to?userId=1&type=1&start=1&limit=10")
                        .contains("\"upCount\":" + upCount);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A change of configuration the screen does not handle (night mode, the system's language). */
    @Test
    public void aRecreatedProfileBuildsItsPagesAnew() throws Exception {
        ActivityController<MediaSelfHomeActivity> controller = profile(1, true);
        controller.recreate();
        // The pager is looked up again on the recreated activity.
        GestureViewPager pager = controller.get().findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 5 && row(pager, 0, "清晨的菜市场") != null);
    }

    @Test
    public void theOwnerDeletesARowAndTheCountsDrop() throws Exception {
        login("13800000001");
        ActivityController<MediaSelfHomeActivity> controller = profile(1, false);
        MediaSelfHomeActivity home = controller.get();
        GestureViewPager pager = home.findViewById(R.id.view_pager);
        // The number before the line break in the works count, kept for comparison after the
        // delete.
        int works = Integer.parseInt(((TextView) home.findViewById(R.id.works_count)).getText().toString().replace("\n作品", ""));
        row(pager, 0, "雨后的老街").findViewById(R.id.btn_action).performClick();
        Intent sheet = next(home);
        // The action sheet is built from the intent that the row's button started.
        MediaSelfActionActivity action = Robolectric.buildActivity(MediaSelfActionActivity.class, sheet).setup().get();
        action.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(101).performClick();
        Intent back = next(action);
        // Action type 0 is what the sheet returns for a delete.
        assertEquals(0, back.getIntExtra("action_type", -1));

        // The sheet's result goes back to the profile as a new intent, and the profile applies it
        // to its titles and counts.
        controller.newIntent(back);
        assertEquals("全部 " + (works - 1), pager.getAdapter().getPageTitle(0).toString());
        // The deleted row was the profile's only 图文 item, so that tab now shows 0.
        assertEquals("图文 0", pager.getAdapter().getPageTitle(2).toString());
        assertEquals((works - 1) + "\n作品", ((TextView) home.findViewById(R.id.works_count)).getText().toString());
        // The server's type 0 list no longer holds the deleted title.
        assertFalse(get("http://api.videoapp.example:8080/topic-service/original/getVideoInfoList.to?userId=1&type=0&start=1&limit=10")
                .contains("雨后"));
    }

    @Test
    public void theOwnerEditsAnAlbumAndManagesItsItems() throws Exception {
        // The second account opens its own profile, 2, as owner.
        login("13800000002");
        ActivityController<MediaSelfHomeActivity> controller = profile(2, false);
        MediaSelfHomeActivity home = controller.get();
        row(home.findViewById(R.id.view_pager), 0, "历史小讲堂").findViewById(R.id.btn_action).performClick();
        MediaSelfActionActivity action = Robolectric.buildActivity(MediaSelfActionActivity.class, next(home)).setup().get();
        action.findViewById(R.id.btn_alter).performClick();
        MediaSelfEditActivity edit = Robolectric.buildActivity(MediaSelfEditActivity.class, next(action)).setup().get();
        assertEquals("历史小讲堂", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("宋朝小讲堂");
        edit.findViewById(R.id.btn_publish).performClick();
        Intent back = next(edit);
        // Action type 1 marks an edit, and the returned content carries the new album name.
        assertEquals(1, back.getIntExtra("action_type", -1));
        assertEquals("宋朝小讲堂", ((MediaSelfContent) back.getSerializableExtra("content")).getAlbumname());
        controller.newIntent(back);
        // The renamed row must show up on page 0 once the profile has applied the returned intent.
        waitFor(() -> row(home.findViewById(R.id.view_pager), 0, "宋朝小讲堂") != null);
        assertTrue(get("http://api.videoapp.example:8080/topic-service/original/getVideoInfoList.to?userId=2&type=3&start=1&limit=10")
                .contains("宋朝小讲堂"));

        // The edit page is still used after its result was read, this time to open the album
        // manager.
        edit.findViewById(R.id.btn_album).performClick();
        MediaSelfAlbumActivity albumPage = Robolectric.buildActivity(MediaSelfAlbumActivity.class, next(edit)).setup().get();
        GridView grid = albumPage.findViewById(R.id.video_list);
        // The album holds one item before the delete.
        waitFor(() -> grid.getCount() == 1);
        // the page's own delete button, not the one of a grid cell
        ViewGroup root = (ViewGroup) grid.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.btn_delete) {
                root.getChildAt(i).performClick();
            }
        }
        // Selects the grid's first item, passing a newly built cell view for position 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        albumPage.findViewById(R.id.btn_delete_list).performClick();
        // Deleting the selection leaves the grid empty, and the count label follows.
        waitFor(() -> grid.getCount() == 0);
        assertEquals("节目数：0", ((TextView) albumPage.findViewById(R.id.count)).getText().toString());
    }
}
