/*
 * Tests the About screen's update check with the helpers it inherits from HomeTests. At the app's
 * own version the button only shows an up-to-date toast and starts nothing. After
 * setVersionCode(0) the same click starts UpdateRemindActivity with a non-empty update URL. settle
 * waits for the asynchronous check in both cases.
 */
package smc.ng.activity.my.update;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.main.HomeTests;
import smc.ng.activity.main.UpdateRemindActivity;
import smc.ng.fristvideo.a.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The About screen's update check: only a newer server version is offered, else it says up to date. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends HomeTests {

    @Test
    public void aboutOffersOnlyANewerVersion() throws Exception {
        final AboutActivity current = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version name shown for the unchanged app is "1.0".
        assertEquals("1.0", ((TextView) current.findViewById(R.id.app_version)).getText().toString());
        current.findViewById(R.id.btn_update).performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, which proves no update
        // screen was offered.
        assertNull(shadowOf(current).getNextStartedActivity());

        // Lowering the version code makes the next check find the server's version newer, so the
        // remind screen is started.
        setVersionCode(0);
        final AboutActivity old = Robolectric.buildActivity(AboutActivity.class).setup().get();
        old.findViewById(R.id.btn_update).performClick();
        // peek, not get, leaves the intent in place for the get on the next line.
        settle(() -> shadowOf(old).peekNextStartedActivity() != null);
        Intent remind = shadowOf(old).getNextStartedActivity();
        assertEquals(UpdateRemindActivity.class.getName(), remind.getComponent().getClassName());
        assertFalse(remind.getStringExtra("updateUrl").isEmpty());
    }
}
