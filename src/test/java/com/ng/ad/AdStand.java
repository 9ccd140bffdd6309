/*
 * Shared setup for the ad tests. start() brings up the local server, clears its ad state and
 * configures the ad SDK for a product id. await() pumps the main looper until a condition holds or
 * 20 seconds pass.
 */
package com.ng.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ng.ad.sdk.TtggManager;
import com.ng.ad.utils.TtggConfig;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import start.Device;
import stubs.server.AdServer;
import stubs.server.StubServer;

/** Test support: the ad server stand-in, SDK config for a product, and bounded waits. */
public final class AdStand {
    private AdStand() {
    }

    /** Starts the stand-in with a clean ad server and configures the SDK for productId. */
    public static void start(String productId) throws Exception {
        StubServer.start();
        AdServer.register();
        AdServer.reset();
        Device.setUp(RuntimeEnvironment.getApplication());
        TtggConfig.getInstance().init(RuntimeEnvironment.getApplication(), productId, "secret", false);
        // The SDK inits once a process; each test is a new process with the application's own init done.
        java.lang.reflect.Field initialized = TtggManager.class.getDeclaredField("engineInitialized");
        initialized.setAccessible(true);
        // The field is static, hence the null target.
        initialized.set(null, false);
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each round idles the looper and sleeps 20 ms so background work can post back. A final
        // idle and check run even after a timeout, so the assertion fails with the given label.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }
}
