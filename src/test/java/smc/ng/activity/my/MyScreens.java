/*
 * Static helpers shared by the "my" screen tests. server() starts StubServer and registers
 * AppServer, post() writes records to that server over plain HTTP, login() signs in through
 * AccountManager, and await() polls a condition while draining the main looper. The tests call
 * server() first, usually in @Before, then post() their data, then login(), so that the sync at
 * login finds the posted records.
 */
package smc.ng.activity.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ng.custom.util.ResultCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import stubs.server.AppServer;
import stubs.server.StubServer;

/** What the "my" screens' tests share: the stand-in, the user 小鱼 (id 1) of its data, waiting. */
public final class MyScreens {

    private MyScreens() {
    }

    public static void server() throws Exception {
        StubServer.start();
        AppServer.register();
    }

    /** Idles the main looper until done, for ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 1000 rounds of a 10 ms sleep plus a looper idle, which gives the
        // ten seconds. Sleeping lets background threads finish, and idling runs the callbacks they
        // posted to the main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a condition that never turns true
        // fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    /** Logs in as the login screen does. */
    public static void login() throws InterruptedException {
        // This is a one-element array because the anonymous callback can only capture effectively
        // final locals. Null means that no result has arrived yet.
        final Integer[] status = new Integer[1];
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000001", "123456",
                new ResultCallback<Integer, UserInfo>() {
                    @Override
                    public void onResult(Integer result, UserInfo user) {
                        status[0] = result;
                    }
                });
        await(() -> status[0] != null);
        // The test requires status 2 from the login callback, and any other result fails here.
        assertEquals(2, (int) status[0]);
    }

    /** Stores something on the stand-in, as another device of the same user would. */
    public static void post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // pairs alternates names and values, so the loop steps by two. An odd count throws
        // ArrayIndexOutOfBoundsException on pairs[i + 1]. For ("userid", "1", "sectionid", "10")
        // the body is userid=1&sectionid=10. Only the values are URL-encoded.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.videoapp.example:8080/topic-service/" + path).openConnection();
        // setDoOutput makes the connection send a request body, and HttpURLConnection then sends
        // the request as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request, and the body must contain "success" or the
        // test fails.
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("success"));
        }
    }
}
