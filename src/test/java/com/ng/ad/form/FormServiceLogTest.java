/*
 * Tests how ad form event logs are stored and uploaded. Each test runs the shared SDK setup and
 * records listener outcomes as "ok" or "failed <desc>" in a thread-safe list. It then waits until
 * the server has received a show log for the form id, or until the expected outcomes appear.
 */
package com.ng.ad.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ng.ad.AdStand;
import com.ng.ad.request.InitTask;
import com.ng.ad.sdk.privates.PrivateManager;
import com.ng.ad.sdk.privates.impl.CommiteLogListener;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FormServiceLogTest {
    /**
     * CopyOnWriteArrayList, because callbacks may run on other threads while the test reads the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CommiteLogListener listener = new CommiteLogListener() {
        public void onSuccess() { events.add("ok"); }
        public void onFailed(String desc) { events.add("failed " + desc); }
    };

    private static Date minutesAgo(int m) {
        // The long multiplier keeps the product out of int range trouble. Example: 5 gives a time
        // 300000 ms ago.
        return new Date(System.currentTimeMillis() - m * 60000L);
    }

    private static boolean received(String formId) {
        // Looks through every received show log for one whose bannerId equals the form id.
        return AdServer.SHOW_LOGS.stream().anyMatch(l -> formId.equals(l.get("bannerId").getAsString()));
    }

    /** The app's click report reaches the ad server once its log is older than the log window. */
    @Test
    public void commiteLogUploadsOldLog() throws Exception {
        AdStand.start("YOUR_APP_ID");
        new InitTask(RuntimeEnvironment.getApplication(), null).execute(true);
        // Start and end times 5 and 4 minutes back make the log older than the window, so it
        // uploads without waiting for a batch.
        PrivateManager.getInstance().commiteLog("f1", minutesAgo(5), minutesAgo(4), 3, listener);
        AdStand.await("log uploaded", () -> received("f1") && events.contains("ok"));
        assertEquals("play", AdServer.SHOW_LOGS.get(0).get("creator").getAsString());
        // Once uploaded, the log no longer stays in the collector.
        assertEquals(0, FormLogsCollector.getInstance().getLogCount());
    }

    /** A fresh log below the batch size stays on the device; an unknown op code is not recorded. */
    @Test
    public void freshLogWaitsForBatch() throws Exception {
        AdStand.start("YOUR_APP_ID");
        // Measured against the count before the reports, since the collector is process-wide.
        int before = FormLogsCollector.getInstance().getLogCount();
        FormService.reportEventWithListener("f2", 0, "play", new Date(), new Date(), 3, listener);
        FormService.reportEventWithListener("f3", 0, "play", new Date(), new Date(), 7, listener);
        // Exactly one callback is expected. Together with a count rising by one and no show-log
        // hits, this shows only f2 was stored and nothing was sent.
        AdStand.await("stored", () -> events.size() == 1);
        assertEquals(before + 1, FormLogsCollector.getInstance().getLogCount());
        assertEquals(0, AdServer.hits("/api/showlog.bin"));
    }

    /** The server's re-init code runs the config sync ahead of the log upload, which then goes again. */
    @Test
    public void reinitCodeSyncsThenRetries() throws Exception {
        AdStand.start("YOUR_APP_ID");
        // The test expects the first upload to fail with the server's re-init code. One init
        // request and a second show-log request should follow, and that second request succeeds.
        FormService.reportEventWithListener("f4", 0, "play", minutesAgo(6), minutesAgo(5), 0, listener);
        AdStand.await("log uploaded after re-init", () -> received("f4") && events.contains("ok"));
        assertTrue(events.get(0).startsWith("failed"));
        assertEquals(1, AdServer.hits("/api/init.bin"));
        assertEquals(2, AdServer.hits("/api/showlog.bin"));
    }
}
