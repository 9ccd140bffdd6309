/*
 * Tests ImageLoader against StubServer's image host. On a miss, load returns null and calls back
 * later; on a hit, it returns the cached bitmap and calls back at once. await sleeps and idles the
 * main looper until the expected number of callbacks arrive, then requires exactly that many, so
 * an extra callback fails it.
 */
package com.ng.custom.util.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /** Each call: the bitmap, the URL handed back, and whether it ran on the main thread. */
    private final List<Object[]> calls = new ArrayList<>();
    private final ImageLoader.ImageLoadCallback callback = (bitmap, url) ->
            calls.add(new Object[]{bitmap, url, Looper.myLooper() == Looper.getMainLooper()});

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, calls.size());
    }

    @Test
    public void loadsOnceThenHitsTheCacheWithTheUrlAsGiven() throws Exception {
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        // new String makes a distinct instance, so assertSame proves the callback hands back the
        // caller's own object, not an equal string from the cache.
        String url = new String("http://img.util.test/poster/1.png");
        assertNull(loader.load(url, callback));
        await(1);
        Bitmap bitmap = (Bitmap) calls.get(0)[0];
        assertEquals(32, bitmap.getWidth());
        assertSame(url, calls.get(0)[1]);
        assertEquals(true, calls.get(0)[2]);
        // The download is also written to disk as getCacheFileName(url) in getCacheDir.
        assertTrue(new File(loader.getCacheDir(), loader.getCacheFileName(url)).isFile());

        // a hit returns the bitmap and calls back at once, with the very string it was given
        String again = new String(url);
        // A hit returns the bitmap synchronously and has already called back, so the count is 2
        // without any await.
        assertSame(bitmap, loader.load(again, callback));
        assertEquals(2, calls.size());
        assertSame(bitmap, calls.get(1)[0]);
        assertSame(again, calls.get(1)[1]);
    }

    @Test
    public void ratioCutsAndSizeScales() throws Exception {
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        String url = "http://img.util.test/poster/2.png";
        // Both loads run at once and their callback order is not fixed, so the sizes are compared
        // as a set.
        loader.load(url, 0.5, callback);
        loader.load(url, 16, 0, callback);
        await(2);
        java.util.Set<String> sizes = new java.util.HashSet<>();
        for (Object[] call : calls) {
            sizes.add(((Bitmap) call[0]).getWidth() + "x" + ((Bitmap) call[0]).getHeight());
        }
        // the placeholder is 32x18: cut to half its width high, and scaled to 16 wide
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("32x16", "16x9")), sizes);
    }

    @Test
    public void aFailedLoadCallsBackWithNullAndReleaseDropsPendingCallbacks() throws Exception {
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        loader.load("http://img.util.test/missing", callback);
        await(1);
        // A missing image calls back with a null bitmap rather than not calling back.
        assertNull(calls.get(0)[0]);

        loader.load("http://img.util.test/poster/3.png", callback);
        // Calling release right after the load drops its pending callback: after 500 ms and an
        // idle, only the earlier failure is recorded.
        loader.release();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
    }
}
