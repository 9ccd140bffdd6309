/*
 * Reads HttpRequest's private static EXECUTOR by reflection and polls its active thread count, so
 * setup and settle wait for requests still in flight.
 */
package com.ng.custom.util.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support: before each test sets up, waits (at most 20 s) for the requests that an earlier
 * test left running, so that their answers go to the main looper before Robolectric clears it
 * and no late answer lands in this test.
 */
public class LateAnswers implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		awaitRequests();
	}

	/** Lets the running requests answer on the main looper (the syncs that follow a login, say). */
	public static void settle() {
		awaitRequests();
		// Idling after the wait runs the answers those requests posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitRequests() {
		try {
			Field field = HttpRequest.class.getDeclaredField("EXECUTOR");
			field.setAccessible(true);
			ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
			// The deadline caps the wait at 20 s; on timeout the method returns with requests
			// still running rather than failing.
			long end = System.currentTimeMillis() + 20000;
			while (executor.getActiveCount() > 0 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// A reflection failure or an interrupted sleep becomes an unchecked error, so setup
			// stops loudly.
			throw new IllegalStateException(e);
		}
	}
}
