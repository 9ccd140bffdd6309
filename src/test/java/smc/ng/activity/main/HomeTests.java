/*
 * Shared set-up and helpers for the activity tests. Before each test body, StubServer is started,
 * AppServer is registered, Device is prepared and the installed version code is raised. settle and
 * wait alternate 30 ms sleeps with idling the main looper, so that work on other threads can post
 * its results back and have them run. fetch reads the JSON a url returns, and the view helpers
 * collect views, tap them and end their animations.
 */
package smc.ng.activity.main;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.Device;
import stubs.server.AppServer;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the start, shell, featured, section and "my" tests: the server stand-in and waiting. */
public abstract class HomeTests {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        AppServer.register();
        // the start's device: on Wi-Fi alone, storage mounted
        Device.setUp(RuntimeEnvironment.getApplication());
        // Installed far above any server version, so that no update prompt interferes; the update
        // tests lower it.
        setVersionCode(1000000);
    }

    public static void setVersionCode(int code) {
        // Edits the package info held by Robolectric's shadow package manager, so only PackageInfo
        // reads made after this call see the new code.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionCode = code;
    }

    /** Runs the main looper until done holds, while background requests answer (at most ~6 s). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so one that is already true returns at once.
        // 200 rounds of 30 ms cap the wait near 6 s, and a timeout is silent, so callers assert
        // the condition again.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for about ms while background requests answer. */
    public static void wait(int ms) throws InterruptedException {
        // Integer division sets the number of rounds: wait(1500) runs 50, and any ms below 30 runs
        // none.
        for (int i = 0; i < ms / 30; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the stand-in answers for a url (the expectation a screen is checked against). */
    public static JsonElement fetch(String url) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** Plays a view animation to its end, as frames drawn over its duration would. */
    public static void finishAnimation(View view) {
        Animation animation = view.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The view must carry an animation. The first call sets its start time to now if none is
        // set yet; the second lands past the duration, so the animation ends as it would on its
        // last frame.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.getDuration() + 1000, new Transformation());
    }

    /** The views of the type under root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** A finger's tap on the middle of a shown view, sent to its window as the screen sends it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the centre: a view at (20, 100) sized 200 by 50 is tapped at (120,
        // 125).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent through the root view so that normal dispatch finds the target; the up follows the
        // down by 50 ms, inside the long-press timeout, so it counts as a click.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
