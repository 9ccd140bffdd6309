/*
 * End-to-end test of the favorites screen. Two favorites, of content types 111 and 112, are posted
 * for user 1, and login syncs them into FavoriteManager. The activity then shows them on separate
 * pager pages. The test checks that tapping a video row starts the player with the favorite's ids,
 * and that edit mode plus a tap deletes the row both on screen and in FavoriteManager. It also
 * checks that recreating the activity rebuilds each page with its own kind.
 */
package smc.ng.activity.my.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.activity.my.MyScreens.*;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ng.custom.view.gesture.GestureViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.access.FavoriteManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.fristvideo.a.R;

/** Job: the favorites synced at login, listed by kind, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * The server runs before each test so that the posted favorites have a place to be stored.
     */
    @Before
    public void data() throws Exception {
        server();
    }

    @Test
    public void listsTheFavoritesSyncedAtLoginOpensAndDeletesThem() throws Exception {
        // The type 111 favorite appears on the current page and the type 112 favorite on the page
        // at index 1, as the assertions below show.
        post("favoriteinfo/add.to", "userid", "1", "sectionid", "10", "contentid", "101", "contenttype", "111",
                "contentname", "山海之间", "contentdescription", "", "contentimg", "/pic/c101.jpg");
        post("favoriteinfo/add.to", "userid", "1", "sectionid", "12", "contentid", "103", "contenttype", "112",
                "contentname", "晚风", "contentdescription", "", "contentimg", "/pic/c103.jpg");
        login();
        FavoriteManager favorites = FavoriteManager.getInstance();
        // The test waits until the login sync has filled FavoriteManager, so the activity is not
        // built on an empty list.
        await(() -> favorites.getFavoritesByContentType(111).size() == 1 && favorites.getFavoritesByContentType(112).size() == 1);

        // as MyFragment starts it
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)).setup();
        FavoriteActivity activity = controller.get();
        // Idling runs the posted work, so the pager's fragments have created their views before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        GestureViewPager pager = activity.findViewById(R.id.view_pager);
        // Page 1 holds the type 112 favorite and is read before the current page.
        View audioPage = pager.getFragmentByIndex(1).getView();
        assertEquals("晚风", ((FavoriteInfo) ((GridView) audioPage.findViewById(R.id.list)).getAdapter().getItem(0)).getContentName());
        View videoPage = pager.getCurrentFragment().getView();
        GridView videos = videoPage.findViewById(R.id.list);
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals("山海之间", ((FavoriteInfo) videos.getAdapter().getItem(0)).getContentName());

        // Outside edit mode a tap opens the player. videoId 101 and sectionId 10 come from the
        // contentid and sectionid posted above.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("videoId", 0));
        assertEquals(10, play.getIntExtra("sectionId", 0));

        TextView edit = activity.findViewById(R.id.btn_delete);
        // The first click enters edit mode and switches the button label. In that mode a row tap
        // selects the row instead of opening it, and the second click deletes the selection.
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        edit.performClick();
        // The deletion completes asynchronously, so the test waits for the success toast. Only
        // then does it check that the button has reverted, the list is empty and the empty panel
        // shows.
        await(() -> "删除收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("编辑", edit.getText().toString());
        assertEquals(0, videos.getAdapter().getCount());
        assertEquals(View.VISIBLE, videoPage.findViewById(R.id.empty_panel).getVisibility());
        assertTrue(favorites.getFavoritesByContentType(111).isEmpty());
        // Only the type 111 favorite is removed, and the one on the other page stays.
        assertEquals(1, favorites.getFavoritesByContentType(112).size());

        // Turned, the screen is made again and each restored page keeps its kind.
        controller.recreate();
        // recreate() destroys and rebuilds the activity, and idling lets the restored fragments
        // create their views.
        shadowOf(Looper.getMainLooper()).idle();
        audioPage = ((GestureViewPager) controller.get().findViewById(R.id.view_pager)).getFragmentByIndex(1).getView();
        assertEquals("晚风", ((FavoriteInfo) ((GridView) audioPage.findViewById(R.id.list)).getAdapter().getItem(0)).getContentName());
    }
}
