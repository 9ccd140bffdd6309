/*
 * Robolectric tests of ad link handling. An http click opens TtggActivity, whose web view loads
 * the link. A notification-triggered page forwards its link as ACTION_VIEW and finishes. An mcpa
 * link leads to an install intent and a notification, and after the package-added broadcast, to an
 * install log on the stub AdServer. A cut download leaves no file. The first three tests call
 * AdStand.start before anything else, and they follow each started intent by building the next
 * activity from it.
 */
package com.ng.ad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.ng.ad.AdStand;
import com.ng.ad.sdk.activity.TtggActivity;
import com.ng.ad.sdk.privates.PrivateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdUrlHandlerTest {
    private static final String LANDING = "http://landing.videoapp.example/ad/f1";

    /**
     * Searches the view tree depth first and returns the first WebView in child order, or null
     * when the tree holds none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A click on an http link opens the landing page, which loads the link in its web view. */
    @Test
    public void httpClickOpensLandingPage() throws Exception {
        AdStand.start("YOUR_APP_ID");
        Application app = RuntimeEnvironment.getApplication();
        PrivateManager.getInstance().onClick(app, LANDING);
        // The started intent is popped from the queue and reused to build the page, so the page
        // gets the same data and extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TtggActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the page through create, start and resume, after which its web view must
        // already hold the link.
        ActivityController<TtggActivity> page = Robolectric.buildActivity(TtggActivity.class, started).setup();
        WebView web = findWebView(page.get().getWindow().getDecorView());
        assertNotNull(web);
        assertEquals(LANDING, shadowOf(web).getLastLoadedUrl());
    }

    /** A notification page hands its link on and finishes; other schemes go to the system. */
    @Test
    public void notificationAndOtherSchemes() throws Exception {
        AdStand.start("YOUR_APP_ID");
        Application app = RuntimeEnvironment.getApplication();
        Intent notice = new Intent(app, TtggActivity.class).setData(Uri.parse("market://details?id=x"))
                .putExtra(TtggIntents.EXTRA_TRIGGER_TYPE, 3);
        Activity page = Robolectric.buildActivity(TtggActivity.class, notice).setup().get();
        // The page has already finished during setup.
        assertTrue(page.isFinishing());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
    }

    /** An mcpa link fetches the app's config and package, asks to install it, and reports the install. */
    @Test
    public void mcpaClickInstallsAndReports() throws Exception {
        AdStand.start("YOUR_APP_ID");
        Application app = RuntimeEnvironment.getApplication();
        new AdUrlHandler(app, null).handleUrl("mcpa://app1");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The work is still running after handleUrl returns, so the test waits for the
        // notification before it reads the install intent.
        AdStand.await("install notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the file name is checked, not the directory it was saved in.
        assertTrue(install.getDataString().endsWith("org.example.game_1.0.apk"));
        // Plays the system's package-added broadcast; its package name must match the package the
        // handler installed.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.game")));
        AdStand.await("install log", () -> AdServer.INSTALL_LOGS.size() == 1);
        assertEquals("app1", AdServer.INSTALL_LOGS.get(0).get("formId").getAsString());
        assertEquals("org.example.game", AdServer.INSTALL_LOGS.get(0).get("appPackageName").getAsString());
        // Reporting the install also removes the install notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /** A download cut off midway leaves no file, so the callers fetch it again next time. */
    @Test
    public void cutDownloadLeavesNoFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.apk");
        // The JVM's proxy port is saved here, and finally puts it back when it had a value.
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port; the socket listens on loopback only and queues
        // one connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // last holds the last four bytes read: each new byte is shifted in at the low
                    // end, and the oldest one falls off the top of the int.
                    InputStream in = s.getInputStream();
                    // Reads the request head up to its blank line (the last four bytes CR LF CR LF).
                    for (int b, last = 0; (b = in.read()) >= 0 && (last = last << 8 | b) != 0x0D0A0D0A; ) {
                    }
                    // Promises 4096 bytes, sends 7, and closes.
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\npartial".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            answer.start();
            // The request goes to this socket whether or not the JVM's proxy setting is on.
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            // Nothing here catches an exception, so the test needs downloadFile to return normally
            // after the short body.
            CommonUtils.downloadFile("http://127.0.0.1:" + server.getLocalPort() + "/cut.apk", file.getAbsolutePath());
            // The join is capped at five seconds so that a stuck answer thread cannot hold up the
            // test.
            answer.join(5000);
        } finally {
            if (proxyPort != null) {
                System.setProperty("http.proxyPort", proxyPort);
            }
        }
        assertFalse("a cut download leaves its part behind", file.exists());
    }
}
