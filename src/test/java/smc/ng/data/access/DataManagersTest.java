/*
 * Calls the data-layer managers the way the screens do, against the test server set up by server()
 * before each test. The test reads the server's state back over plain HTTP through get and list.
 * Manager callbacks are turned into values by result, or waited on with await from MyScreens while
 * the main looper is idled. The tests cover play-record expiry and sync at login, favorites,
 * reservations, praise, binding and unbinding, and automatic login.
 */
package smc.ng.data.access;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.activity.my.MyScreens.*;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ng.custom.util.ResultCallback;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppContext;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.FirstVideoDatabase;

/** The managers of the data layer against the server stand-in, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DataManagersTest {
    /**
     * 86,400,000 ms; the long literal keeps 8 * DAY from overflowing int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * A single application context, passed to every manager call.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void data() throws Exception {
        // Initialised before server() so that the managers and the database find the application
        // context.
        AppContext.init(app);
        server();
    }

    private static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL("http://api.videoapp.example:8080/topic-service/" + path).openStream()) {
            // The whole body is read as UTF-8 and parsed as one JSON object; a non-object body
            // throws.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static JsonArray list(String path) throws Exception {
        // The server wraps its list results in the "jsonObject" array.
        return get(path).getAsJsonArray("jsonObject");
    }

    /** Lets the requests under way answer: half a second of idling the main looper. */
    private static void settle() throws InterruptedException {
        // Waits a fixed half second instead of a condition, for checks where nothing observable
        // signals that the requests have finished.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs a manager call and waits for its callback's first value. */
    private static <T> T result(java.util.function.Consumer<ResultCallback<T, Void>> call) throws InterruptedException {
        List<T> got = new ArrayList<>();
        call.accept(new ResultCallback<T, Void>() {
            @Override
            public void onResult(T value, Void none) {
                got.add(value);
            }
        });
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    private static PlayRecordInfo record(int contentId, long updateTime) {
        // Uses the same three numbers that getRecord(10, 101, 111) is called with below, so these
        // records can be looked up again.
        PlayRecordInfo r = new PlayRecordInfo(10, contentId, 111);
        r.setName("c" + contentId);
        r.setUpdateTime(updateTime);
        r.setWatchDuration(5000);
        return r;
    }

    @Test
    public void playRecordsOfTheDeviceExpireAfterSevenDaysAndTheUsersGoToTheServer() throws Exception {
        // Ages are measured from server time, the same clock the expiry check is expected to use.
        long now = ApiHelper.currentServerTime();
        ConfigCache.getInstance().saveRecord(record(101, now - 8 * DAY));
        ConfigCache.getInstance().saveRecord(record(102, now - DAY));
        ConfigCache.getInstance().saveRecord(record(104, now));
        // start-up with no stored account
        AccountManager.getInstance().autoLogin(app);
        // Of the 8-day, 1-day and current records, the 8-day one is dropped at start-up. The two
        // left come back newest first: 104, then 102.
        List<PlayRecordInfo> kept = ConfigCache.getInstance().getRecords();
        assertEquals(2, kept.size());
        assertEquals(104, kept.get(0).getContentId());
        assertEquals(102, kept.get(1).getContentId());

        // one record the user left on another device comes down at login
        post("playRecord/add.to", "userid", "1", "sectionid", "12", "contentid", "103", "contenttype", "112", "name", "晚风",
                "watchduration", "1000", "videoduration", "60000", "watchtime", String.valueOf(now - DAY));
        login();
        // After login, the local list holds only the server's record 103, and the device's records
        // are no longer listed.
        await(() -> ConfigCache.getInstance().getRecords().size() == 1);
        assertEquals(103, ConfigCache.getInstance().getRecords().get(0).getContentId());
        PlayRecordInfo mine = record(101, now);
        ConfigCache.getInstance().saveRecord(mine);
        // A positive id shows the server has accepted the new record and its id has been stored
        // locally.
        await(() -> ConfigCache.getInstance().getRecord(10, 101, 111).getId() > 0);
        mine = ConfigCache.getInstance().getRecord(10, 101, 111);
        mine.setWatchDuration(9000);
        ConfigCache.getInstance().saveRecord(mine);
        await(() -> ConfigCache.getInstance().getRecord(10, 101, 111).getWatchDuration() == 9000);
        // The updated watch duration reached the server, and the server now holds two records for
        // the user: 103 and 101.
        assertEquals(9000, list("playRecord/getByUserId.to?userId=1&start=1&limit=10").get(0).getAsJsonObject().get("watchDuration").getAsInt());
        assertEquals(2, list("playRecord/getByUserId.to?userId=1&start=1&limit=10").size());

        AccountManager.getInstance().logout();
        // Logging out leaves two records on the device.
        assertEquals(2, ConfigCache.getInstance().getRecords().size());
    }

    @Test
    public void aFavoriteAddedGetsTheServerIdAndARefusedDeleteKeepsIt() throws Exception {
        post("favoriteinfo/add.to", "userid", "1", "sectionid", "12", "contentid", "103", "contenttype", "112",
                "contentname", "晚风", "contentdescription", "", "contentimg", "/pic/c103.jpg");
        login();
        FavoriteManager favorites = FavoriteManager.getInstance();
        // The server-side favorite is only known locally once login has synced it.
        await(() -> favorites.isFavorite(12, 103, 112));
        FavoriteInfo info = new FavoriteInfo(1, 0, 10, 101, 111, "山海之间", "", "/pic/c101.jpg");
        assertTrue(result(cb -> favorites.addFavorite(app, info, cb)));
        assertTrue(favorites.isFavorite(10, 101, 111));
        int id = list("favoriteinfo/getByUserId.to?userId=1&start=1&limit=10&contentType=111").get(0).getAsJsonObject().get("id").getAsInt();
        // After the add, the local FavoriteInfo carries the id the server assigned, read here from
        // the server's own list.
        assertEquals(id, info.getId());

        // removed meanwhile on another device: the server refuses, the row stays a favorite
        post("favoriteinfo/delete.to", "favoriteId", String.valueOf(id));
        // The favorite was already deleted on the server, so the remove reports false and the
        // local row is kept.
        assertFalse(result(cb -> favorites.removeFavorite(app, 10, 101, 111, cb)));
        assertTrue(favorites.isFavorite(10, 101, 111));
    }

    @Test
    public void aReservationIsAddedAndCancelled() throws Exception {
        post("reserveinfo/add.to", "userid", "1", "reservecontent", "体育新闻", "channelid", "4002", "sectionid", "4010",
                "reservetime", "2026-12-21 19:00:00", "channelname", "体育频道");
        login();
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        ReserveManager reserves = ReserveManager.getInstance();
        // The one reservation made on the server is the only active one after login.
        await(() -> reserves.getActiveReserves().size() == 1);
        ReserveInfo info = new ReserveInfo();
        info.setReservecontent("午间新闻");
        info.setReservetime("2026-12-20 12:00:00");
        info.setUserid(user.getId());
        info.setChannelid(4001);
        info.setSectionid(4010);
        info.setChannelname("新闻频道");
        assertTrue(result(cb -> reserves.addReserve(app, info, user, cb)));
        assertTrue(reserves.isReserved(4010, 4001, "2026-12-20 12:00:00"));
        // The new reservation is the second entry in the server's list for the user.
        assertEquals("午间新闻", list("reserveinfo/getListByUser.to?userId=1&start=1&limit=10").get(1).getAsJsonObject().get("reservecontent").getAsString());

        assertTrue(result(cb -> reserves.cancelReserveBySection(app, 4010, 4001, "2026-12-20 12:00:00", cb)));
        assertFalse(reserves.isReserved(4010, 4001, "2026-12-20 12:00:00"));
        assertEquals(1, list("reserveinfo/getListByUser.to?userId=1&start=1&limit=10").size());
        // Cancelling by section, channel and time removes only the matching reservation; the 4002
        // one stays.
        assertTrue(reserves.isReserved(4010, 4002, "2026-12-21 19:00:00"));
    }

    @Test
    public void contentAndCommentsArePraisedOnce() throws Exception {
        login();
        PraiseManager praise = PraiseManager.getInstance();
        assertFalse(praise.isPraised(201, 1));
        praise.praiseContent(app, 201, 1);
        await(() -> praise.isPraised(201, 1));
        // The second praise of the same content, made after the first was recorded, is the repeat
        // the test expects to have no effect.
        praise.praiseContent(app, 201, 1);
        praise.praiseComment(app, 701);
        await(() -> praise.isPraised(701, 101));
        // settle lets any duplicate request reach the server before the count is read.
        settle();
        assertEquals(4, list("original/getVideoInfoList.to?userId=1&type=1&start=1&limit=10").get(0).getAsJsonObject().get("upCount").getAsInt());
    }

    @Test
    public void aBoundThirdPartyAccountIsUnboundOnce() throws Exception {
        login();
        AccountManager accounts = AccountManager.getInstance();
        UserInfo[] bound = new UserInfo[1];
        // -1 is a value no callback gives here, so it marks "no answer yet".
        int[] status = {-1};
        accounts.bindAccount(app, "13800000001", "e14fcd72fc01736928c70c08a0328de5", "QQ", "qq-new", "企鹅", "/logo/q.jpg",
                new ResultCallback<Integer, UserInfo>() {
                    @Override
                    public void onResult(Integer s, UserInfo user) {
                        bound[0] = user;
                        status[0] = s;
                    }
                });
        // Status 2 is what a successful bind reports here.
        await(() -> status[0] == 2);
        assertTrue(bound[0].isBinding());
        // Unbinding the same account twice gives status 2 the first time and 1 the second.
        for (int expected : new int[] {2, 1}) {
            // The mark is reset before each call; otherwise the wait below would end at once on
            // the previous answer.
            status[0] = -1;
            accounts.unbindAccount(app, bound[0], new ResultCallback<Integer, UserInfo>() {
                @Override
                public void onResult(Integer s, UserInfo user) {
                    status[0] = s;
                }
            });
            await(() -> status[0] != -1);
            assertEquals(expected, status[0]);
        }
        assertFalse(accounts.getCurrentUser().isBinding());
    }

    @Test
    public void startUpLogsInWithTheStoredAccountUntilItsPasswordChanges() throws Exception {
        login();
        // a new process: the managers are built again over the stored database
        FirstVideoDatabase.getInstance().getHelper().close();
        // Closing the helper leaves the account manager logged out.
        assertFalse(AccountManager.getInstance().isLoggedIn());
        AccountManager.getInstance().autoLogin(app);
        await(() -> AccountManager.getInstance().isLoggedIn());
        assertEquals("小鱼", AccountManager.getInstance().getCurrentUser().getName());

        // The password is changed directly on the server, so the stored account's password no
        // longer matches it.
        assertEquals("修改成功", get("user/updateUser.to?userId=1&password=changed").getAsJsonObject("parameterMap").get("message").getAsString());
        FirstVideoDatabase.getInstance().getHelper().close();
        AccountManager.getInstance().autoLogin(app);
        // Waiting for a login that must not happen needs a fixed wait, not a condition.
        settle();
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
