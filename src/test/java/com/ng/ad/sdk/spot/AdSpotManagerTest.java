/*
 * Runs the spot-ad flow end to end under Robolectric against the stub AdServer, recording each
 * IAdSpotNotifier callback as a word in calls. Every test calls open first, then starts a show and
 * uses AdStand.await to poll until the asynchronous fetch and show have reported. Only then are
 * the assertions checked: the exact order of recorded words, the hit count on the spot list
 * endpoint, and the form log count.
 */
package com.ng.ad.sdk.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ng.ad.AdStand;
import com.ng.ad.form.FormLogsCollector;
import com.ng.ad.impl.IAdSpotNotifier;
import com.ng.ad.utils.AppDataStore;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdSpotManagerTest {
    /**
     * A CopyOnWriteArrayList keeps callback adds and the polling reads in AdStand.await
     * consistent; its toString gives text such as "[show, close]" for exact-order checks.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final IAdSpotNotifier notifier = new IAdSpotNotifier() {
        public void onFailedAdCb(String reason) { calls.add("failed"); }
        public void onShowAdCb() { calls.add("show"); }
        public void onDestoryAdCb() { calls.add("destroy"); }
        public void onCloseAdCb() { calls.add("close"); }
    };

    /**
     * Order matters: start the stub stack for the product, drop any cached spot list, then build a
     * fully set-up activity for the ad to attach to.
     */
    private Activity open(String productId) throws Exception {
        AdStand.start(productId);
        SpotAdController.getInstance().infos = null; // no spots fetched earlier in this process
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The spot ad is fetched and shown; its close button closes it and records the show. */
    @Test
    public void showsAndCloses() throws Exception {
        Activity activity = open("YOUR_APP_ID");
        // Read before the show so the last assertion can require exactly one new form log, the
        // record of the show.
        int logs = FormLogsCollector.getInstance().getLogCount();
        AdSpotManager.showSpotAd(activity, notifier);
        AdStand.await("shown", () -> calls.contains("show"));
        // Simulates the close button by calling its listener directly on the shared controller;
        // the view argument is null.
        new CloseClickListener(SpotAdController.getInstance()).onClick(null);
        AdStand.await("closed", () -> calls.contains("close"));
        assertEquals("[show, close]", calls.toString());
        assertEquals(logs + 1, FormLogsCollector.getInstance().getLogCount());
    }

    /** The spots take turns in the dialog every 6 s; after each turn only the shown one stays in it. */
    @Test
    public void eachTurnLeavesOnlyTheShownSpot() throws Exception {
        Activity activity = open("YOUR_APP_ID");
        AdSpotManager.showSpotAd(activity, notifier);
        AdStand.await("shown", () -> calls.contains("show"));
        SpotAdController spot = SpotAdController.getInstance();
        for (int turn = 0; turn < 3; turn++) {
            android.widget.RelativeLayout before = spot.adLayout;
            // Advances the paused main looper's clock by one 6 s turn so the rotation posted there
            // can run; the await then waits until the controller has swapped in a new adLayout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            AdStand.await("turned", () -> spot.adLayout != before);
            // After each turn the container must hold exactly one child, the current adLayout;
            // running three turns catches layouts piling up.
            assertEquals(1, spot.container.getChildCount());
            assertSame(spot.adLayout, spot.container.getChildAt(0));
        }
    }

    /** Within the server's minimum idle time a second spot is not shown, and no callback comes, a reload of the list aside. */
    @Test
    public void intervalHoldsTheNextSpot() throws Exception {
        Activity activity = open("paced-app");
        AdSpotManager.showSpotAd(activity, notifier);
        AdStand.await("shown", () -> calls.contains("show"));
        new CloseClickListener(SpotAdController.getInstance()).onClick(null);
        AdSpotManager.showSpotAd(activity, notifier);
        // The half-second sleep gives a held second show time to surface, so the check below
        // proves that it did not.
        Thread.sleep(500);
        AdStand.await("idle", () -> true);
        assertEquals("[show, close]", calls.toString());
        // One hit on the list endpoint: the second showSpotAd, inside the idle time, did not fetch
        // the list again.
        assertEquals(1, AdServer.hits("/api/splash.bin"));
        AppDataStore.setSpotDueTime(activity, 0L); // the list is stale: the next start reloads it
        AdSpotManager.showSpotAd(activity, notifier);
        // Zeroing the due time forces a second fetch, seen as the hit count reaching 2, but the
        // idle-time rule still holds the show, so calls stays [show, close].
        AdStand.await("reloaded", () -> AdServer.hits("/api/splash.bin") == 2);
        Thread.sleep(500);
        AdStand.await("idle", () -> true);
        assertEquals("[show, close]", calls.toString());
    }

    /** The inline spot view fetches a spot and shows it in itself. */
    @Test
    public void inlineViewShows() throws Exception {
        Activity activity = open("YOUR_APP_ID");
        AdSpotView view = new AdSpotView(activity);
        activity.setContentView(view);
        view.setAdViewListener(notifier);
        view.show();
        AdStand.await("shown inline", () -> calls.contains("show"));
        // The view holds the shown spot as its single child.
        assertEquals(1, view.getChildCount());
    }

    /** A failed spot request reaches the failure callback. */
    @Test
    public void failedRequestReachesFailure() throws Exception {
        Activity activity = open("no-such-product");
        AdSpotManager.showSpotAd(activity, notifier);
        // With the unknown product the request fails, so only failed is recorded and show never
        // comes.
        AdStand.await("failed", () -> calls.contains("failed"));
        assertEquals("[failed]", calls.toString());
    }
}
