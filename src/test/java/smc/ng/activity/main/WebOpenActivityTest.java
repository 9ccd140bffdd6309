/*
 * Opens WebOpenActivity with a view link and checks the player intent read from the link's query.
 * It then checks the jump to MainActivity once the user comes back. Finally, a link with another
 * scheme must finish with nothing started.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import smc.ng.activity.player.VideoPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content opened from an external link, and the way back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebOpenActivityTest extends HomeTests {

    @Test
    public void aLinkOpensItsContentAndBackLeadsToTheMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("egdtv.znbdapp://open?id=7&contentType=1&sectionId=x"));
        ActivityController<WebOpenActivity> controller = Robolectric.buildActivity(WebOpenActivity.class, link).setup();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        // The id and contentType parameters become the videoId and videoType extras.
        assertEquals(7, open.getIntExtra("videoId", -1));
        assertEquals(1, open.getIntExtra("videoType", -1));
        // The non-numeric sectionId=x arrives as 0.
        assertEquals(0, open.getIntExtra("sectionId", -1));

        // Stopping and restarting stands for returning from the player, which must open
        // MainActivity and finish.
        controller.pause().stop().restart();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());

        // Same host and id, under another scheme.
        WebOpenActivity other = Robolectric.buildActivity(WebOpenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("other://open?id=7"))).setup().get();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
