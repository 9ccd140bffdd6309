/*
 * Tests PrivateManager's fetches. The focus tests share one listener that records the list, the
 * failure text and the calling thread. fetch() clears the list, requests 640x320 focus ads and
 * waits for success or failure. expireCached() back-dates every cached focus form so the next
 * fetch must go to the server, which lets the tests count server hits. The last test checks the
 * open-screen, video and spot fetches, then a spot failure after the product id is switched.
 */
package com.ng.ad.sdk.privates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import com.ng.ad.AdStand;
import com.ng.ad.form.FormElement;
import com.ng.ad.model.AdFocusInfo;
import com.ng.ad.model.AdOpenScreenInfo;
import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.model.AdVideoInfo;
import com.ng.ad.model.AdSize;
import com.ng.ad.sdk.focus.FocusFormBucket;
import com.ng.ad.sdk.privates.impl.PrivateGetFocusListener;
import com.ng.ad.sdk.privates.impl.PrivateGetOpenScreenListener;
import com.ng.ad.sdk.privates.impl.PrivateGetSpotListener;
import com.ng.ad.sdk.privates.impl.PrivateGetVideoListener;
import com.ng.ad.utils.TtggConfig;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class PrivateManagerTest {
    /**
     * AtomicReferences, because the listener may run off the test thread. JUnit makes a new
     * instance per test, so each test starts with all three empty.
     */
    private final AtomicReference<List<AdFocusInfo>> got = new AtomicReference<>();
    private final AtomicReference<String> failed = new AtomicReference<>();
    private final AtomicReference<Thread> thread = new AtomicReference<>();
    private final PrivateGetFocusListener listener = new PrivateGetFocusListener() {
        public void onSuccess(List<AdFocusInfo> list) { thread.set(Thread.currentThread()); got.set(list); }
        public void onFailed(String desc) { failed.set(desc); }
    };

    /** Expires every cached focus form, as time would. */
    private static void expireCached() {
        // The bucket is process-wide, so forms from earlier tests can still be in it. Null means
        // nothing is cached.
        List<FormElement> cached = FocusFormBucket.getInstance().getFormsByPriority();
        if (cached != null) {
            for (FormElement form : cached) {
                // Set one second in the past, as if the forms' time had run out.
                form.expireTime = new Date(System.currentTimeMillis() - 1000);
            }
        }
    }

    private List<AdFocusInfo> fetch() throws InterruptedException {
        // Only got is cleared, so failed keeps any earlier failure from the same test.
        got.set(null);
        PrivateManager.getInstance().getFocusInfo(new AdSize(640, 320), listener);
        AdStand.await("focus", () -> got.get() != null || failed.get() != null);
        return got.get();
    }

    /** The home page's focus ads arrive on the main thread with their images and links. */
    @Test
    public void focusInfoArrives() throws Exception {
        AdStand.start("YOUR_APP_ID");
        expireCached();
        List<AdFocusInfo> list = fetch();
        // The failure text is the assertion message, so a null list reports why it is null.
        assertNotNull(failed.get(), list);
        assertEquals(3, list.size());
        assertEquals("f1", list.get(0).getFormId());
        // The first item must carry f1's image and click links as the server sends them.
        assertEquals("http://203.0.113.10/img/f1.png", list.get(0).getImageUrl());
        assertEquals("http://landing.videoapp.example/ad/f1", list.get(0).getClickUrl());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }

    /** Cached forms are served until they expire; expired ones are dropped and fetched anew. */
    @Test
    public void expiredFormsAreFetchedAgain() throws Exception {
        AdStand.start("YOUR_APP_ID");
        expireCached();
        // The first fetch fills the cache from the server. The second is served from the cache, so
        // the hit count stays at 1.
        fetch();
        assertEquals(3, fetch().size());
        assertEquals(1, AdServer.hits("/api/getform.bin#3"));
        expireCached();
        // After the forms expire, the third fetch goes to the server again, which makes 2 hits.
        assertEquals(3, fetch().size());
        assertEquals(2, AdServer.hits("/api/getform.bin#3"));
    }

    /** A failed focus request reaches the failure callback. */
    @Test
    public void failedRequestReachesFailure() throws Exception {
        AdStand.start("no-such-product");
        expireCached();
        // An unknown product gives no list and a failure text.
        assertEquals(null, fetch());
        assertNotNull(failed.get());
    }

    /** The raw open-screen, spot and video fetches give their data, and a failed one reaches onFailed. */
    @Test
    public void rawFetchesAndFailure() throws Exception {
        AdStand.start("YOUR_APP_ID");
        Application app = RuntimeEnvironment.getApplication();
        // A local map keyed by fetch, separate from the field got.
        Map<String, Object> got = new ConcurrentHashMap<>();
        PrivateManager.getInstance().getOpenScreenInfo(app, new PrivateGetOpenScreenListener() {
            public void onSuccess(List<AdOpenScreenInfo> l) { got.put("open", l.get(0).getFormId()); }
            public void onFailed(String desc) { got.put("open", "failed"); }
        });
        PrivateManager.getInstance().getVideoInfo(app, new PrivateGetVideoListener() {
            public void onSuccess(AdVideoInfo v) { got.put("video", v.getSingleVideoInfos().get(0).getFormId()); }
            public void onFailed(String desc) { got.put("video", "failed"); }
        });
        PrivateGetSpotListener spot = new PrivateGetSpotListener() {
            // The key uses the map size when the callback runs. The expected result needs open and
            // video to answer before the first spot, giving size 2 and key spot2; after that wait,
            // the failure arrives at size 3 and is keyed spot3.
            public void onSuccess(List<AdSpotInfo> l) { got.put("spot" + got.size(), l.size()); }
            public void onFailed(String desc) { got.put("spot" + got.size(), "failed"); }
        };
        PrivateManager.getInstance().getSpotInfo(app, spot);
        AdStand.await("fetched", () -> got.size() == 3);
        // Switching the configured product id makes the next spot request be refused, as the
        // no-such-product setups are.
        TtggConfig.getInstance().appProdId = "no-such-product";
        PrivateManager.getInstance().getSpotInfo(app, spot);
        AdStand.await("failed", () -> got.size() == 4);
        // TreeMap sorts the keys, so the string has a fixed order: open, spot2, spot3, video.
        assertEquals("{open=o1, spot2=2, spot3=failed, video=v1}", new TreeMap<>(got).toString());
    }
}
