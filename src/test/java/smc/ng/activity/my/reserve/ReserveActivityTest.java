/*
 * Posts one reservation for user 1 and logs in so that ReserveManager syncs it. The test then
 * opens the reservation screen and checks the row's channel name, programme name and time.
 * Clicking the row starts the player with the channel and section ids. Edit mode, a row tap and a
 * second edit click then delete the reservation, which empties the list, shows the empty panel and
 * clears ReserveManager.
 */
package smc.ng.activity.my.reserve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.activity.my.MyScreens.*;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.access.ReserveManager;
import smc.ng.fristvideo.app.R;

/** Job: the reservations synced at login, listed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ReserveActivityTest {

    @Before
    public void data() throws Exception {
        server();
    }

    @Test
    public void listsTheReservationsSyncedAtLoginOpensAndDeletesThem() throws Exception {
        // The posted channelid 4001 and sectionid 4010 reappear below as the player's videoId and
        // sectionId.
        post("reserveinfo/add.to", "userid", "1", "reservecontent", "晚间新闻", "channelid", "4001", "sectionid", "4010",
                "reservetime", "2026-12-31 19:00:00", "channelname", "新闻频道", "channeldescription", "",
                "channelimg", "/pic/ch4001.png", "portalid", "1");
        login();
        // The test waits for the login sync to deliver the reservation before the screen is built.
        await(() -> ReserveManager.getInstance().getActiveReserves().size() == 1);

        // as MyFragment starts it
        ReserveActivity activity = Robolectric.buildActivity(ReserveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReserveActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Row views exist only after the list has laid out, which setup and the idle above
        // provide.
        View row = list.getChildAt(0);
        assertEquals("新闻频道", ((TextView) row.findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals("晚间新闻", ((TextView) row.findViewById(R.id.program_name)).getText().toString());
        assertEquals("2026-12-31 19:00:00", ((TextView) row.findViewById(R.id.play_time)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(4, live.getIntExtra("videoType", 0));
        // The player gets the channel id as videoId, not a programme id.
        assertEquals(4001, live.getIntExtra("videoId", 0));
        assertEquals(4010, live.getIntExtra("sectionId", 0));

        TextView edit = activity.findViewById(R.id.btn_delete);
        edit.performClick();
        // Idling after edit mode is entered lets the list redraw before the row view itself is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        edit.performClick();
        // The deletion completes asynchronously, so the test waits for the success toast before
        // checking the list and ReserveManager.
        await(() -> "删除预约成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_panel).getVisibility());
        assertTrue(ReserveManager.getInstance().getActiveReserves().isEmpty());
    }
}
