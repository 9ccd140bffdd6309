/*
 * Checks AdVideoView's pre-roll flow under Robolectric. show starts AdStand for a product, makes
 * the ad view an activity's content, gives it a destroy timeout of 5000 and a notifier that
 * records callbacks as words. Playback cannot run here, so the test finds the VideoView the ad
 * view builds and fires its prepared and completion listeners by hand through the shadow.
 */
package com.ng.ad.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ng.ad.AdStand;
import com.ng.ad.impl.IAdVideoNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdVideoViewTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private AdVideoView adView;

    private void show(String productId) throws Exception {
        AdStand.start(productId);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new AdVideoView(activity);
        activity.setContentView(adView);
        adView.setTimeOutDestory(5000);
        adView.setAdViewListener(new IAdVideoNotifier() {
            public void onShowAdCb() { calls.add("show"); }
            public void onFailedAdCb(String reason) { calls.add("failed"); }
            public void onCloseAdCb() { calls.add("close"); }
        });
        adView.show();
    }

    /**
     * Depth-first search of the view tree that returns the first VideoView in child order, or null
     * while the ad view has not added one yet; the await below polls it.
     */
    private static VideoView find(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The pre-roll is fetched and put in the view; it reports shown when prepared and closes at its end. */
    @Test
    public void showsAndClosesAtEnd() throws Exception {
        show("YOUR_APP_ID");
        AdStand.await("video view", () -> find(adView) != null);
        VideoView video = find(adView);
        // A bare MediaPlayer is the argument; firing prepared and then completion plays the whole
        // video, which yields show and then close.
        MediaPlayer mp = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        shadowOf(video).getOnCompletionListener().onCompletion(mp);
        AdStand.await("closed", () -> calls.contains("close"));
        assertEquals("[show, close]", calls.toString());
        // Exactly one request to the video endpoint for this show.
        assertEquals(1, AdServer.hits("/api/video.bin"));
    }

    /** A failed video request reaches the failure callback (the app then starts its own playback). */
    @Test
    public void failedRequestReachesFailure() throws Exception {
        // The unknown product makes the video fetch fail, so only failed is recorded.
        show("no-such-product");
        AdStand.await("failed", () -> calls.contains("failed"));
        assertEquals("[failed]", calls.toString());
    }
}
