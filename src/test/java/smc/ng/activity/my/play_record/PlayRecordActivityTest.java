/*
 * Tests the play record screen with no login and no server. Four records are saved in ConfigCache
 * with times relative to the server clock. autoLogin drops those older than seven days, and the
 * activity lists the rest under day headers. The test checks that a row opens the player with the
 * record's ids. It also checks that edit, select all and delete empty ConfigCache and the list and
 * show the empty panel.
 */
package smc.ng.activity.my.play_record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ConfigCache;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.fristvideo.a.R;

/** Job: play records kept seven days while logged out, listed by day, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {

    /**
     * The player intent below shows the constructor's arguments as sectionId 5, videoId id and
     * videoType 111.
     */
    private static void save(int id, String name, long time) {
        PlayRecordInfo record = new PlayRecordInfo(5, id, 111);
        record.setName(name);
        record.setUpdateTime(time);
        ConfigCache.getInstance().saveRecord(record);
    }

    @Test
    public void listsByDayOpensAndDeletesTheRecordsOfTheDevice() {
        long now = ApiHelper.currentServerTime();
        // 24 * 3600 * 1000L is 86,400,000 ms, and the L keeps the product in long arithmetic.
        long day = 24 * 3600 * 1000L;
        save(13, "三天前", now - 3 * day);
        save(12, "昨天看的", now - day);
        save(11, "刚看的", now);
        // The eight-day-old record is expected to be gone after autoLogin, while the three-day-old
        // record falls into the earlier group.
        save(14, "八天前", now - 8 * day);
        // the next start of the app keeps a logged-out device's records for seven days
        AccountManager.getInstance().autoLogin(RuntimeEnvironment.getApplication());

        // as MyFragment starts it
        PlayRecordActivity activity = Robolectric.buildActivity(PlayRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayRecordActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((PlayRecordInfo) list.getAdapter().getItem(i)).getName());
        }
        // Headers are PlayRecordInfo items in the adapter too, one before each group. The rows run
        // newest first, and the eight-day-old record is missing.
        assertEquals(Arrays.asList("今天", "刚看的", "昨天", "昨天看的", "更早", "三天前"), rows);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_panel).getVisibility());

        // Position 3 is yesterday's record, id 12, which comes after the today header, today's
        // record and the yesterday header.
        list.performItemClick(null, 3, 3);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(12, play.getIntExtra("videoId", 0));
        assertEquals(111, play.getIntExtra("videoType", 0));
        assertEquals(5, play.getIntExtra("sectionId", 0));

        // The screen enters editor mode and then selects all rows before the delete button is
        // pressed.
        activity.findViewById(R.id.btn_editor).performClick();
        activity.findViewById(R.id.btn_all).performClick();
        // the bar's button, not a row's tick of the same id
        ViewGroup root = (ViewGroup) list.getParent();
        // A plain findViewById could return a row's tick that has the same id, so the loop scans
        // only the direct children of the list's parent.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.btn_delete) {
                root.getChildAt(i).performClick();
            }
        }
        // idleFor advances the main looper's clock by twelve seconds, which runs work delayed up
        // to then before the results are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(ConfigCache.getInstance().getRecords().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_panel).getVisibility());
    }
}
