/*
 * Tests the splash ad flow through AdOpenScreenManager. Callbacks are logged in order as show,
 * close, failed or destroy, and each test compares the whole sequence. The first test also records
 * the thread of each callback to check they all run on the main thread. The second checks that
 * close waits for the landing page, and the third that a refused product reaches only the failure
 * callback.
 */
package com.ng.ad.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ng.ad.AdStand;
import com.ng.ad.impl.IAdOpenScreenNotifier;
import com.ng.ad.sdk.activity.TtggActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdOpenScreenManagerTest {
    /**
     * Thread-safe, and compared as a string, so both order and duplicates matter.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final IAdOpenScreenNotifier notifier = new IAdOpenScreenNotifier() {
        public void onFailedAdCb(String reason) { calls.add("failed"); }
        public void onShowAdCb() { calls.add("show"); }
        public void onDestoryAdCb() { calls.add("destroy"); }
        public void onCloseAdCb() { calls.add("close"); }
    };

    /** The splash ad is fetched, shown with its countdown, reported and closed, all on the main thread. */
    @Test
    public void showsCountsDownAndCloses() throws Exception {
        AdStand.start("YOUR_APP_ID");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test body runs on the main thread, so every callback thread must equal this one.
        Thread main = Thread.currentThread();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        // A wrapping notifier forwards to the shared one and records the thread of each callback
        // except onDestoryAdCb.
        AdOpenScreenManager.showOpenScreenAd(activity, 5, 5000, new IAdOpenScreenNotifier() {
            public void onFailedAdCb(String reason) { notifier.onFailedAdCb(reason); threads.add(Thread.currentThread()); }
            public void onShowAdCb() { notifier.onShowAdCb(); threads.add(Thread.currentThread()); }
            public void onDestoryAdCb() { notifier.onDestoryAdCb(); }
            public void onCloseAdCb() { notifier.onCloseAdCb(); threads.add(Thread.currentThread()); }
        });
        AdStand.await("closed", () -> calls.contains("close"));
        // Only show then close, with no destroy or failure entry.
        assertEquals("[show, close]", calls.toString());
        assertTrue(threads.stream().allMatch(t -> t == main));
        // Type 4 forms are requested exactly once.
        assertEquals(1, AdServer.hits("/api/getform.bin#4"));
    }

    /** A click opens the landing page; the splash's close callback comes when that page closes. */
    @Test
    public void clickClosesWithLandingPage() throws Exception {
        AdStand.start("YOUR_APP_ID");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdOpenScreenManager.showOpenScreenAd(activity, 8, 5000, notifier);
        AdStand.await("shown", () -> calls.contains("show"));
        // Clicks the splash directly through its click listener, passing a null view.
        new AdClickListener(SplashAdManager.getInstance(), activity).onClick(null);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(TtggActivity.class.getName(), landing.getComponent().getClassName());
        // While the landing page is open, close has not come yet. Destroying that activity brings
        // it.
        assertEquals("[show]", calls.toString());
        Robolectric.buildActivity(TtggActivity.class, landing).setup().destroy();
        assertEquals("[show, close]", calls.toString());
    }

    /** A failed ad request reaches the failure callback once (an unknown product is refused). */
    @Test
    public void failedRequestReachesFailure() throws Exception {
        AdStand.start("no-such-product");
        // A list left by an earlier test could otherwise be shown without a request, and the
        // refusal would never be reached.
        SplashAdManager.getInstance().adInfoList = null; // no ads fetched earlier in this process
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdOpenScreenManager.showOpenScreenAd(activity, 5, 5000, notifier);
        AdStand.await("failed", () -> calls.contains("failed"));
        // Exactly one failure, with no show or close.
        assertEquals("[failed]", calls.toString());
    }
}
