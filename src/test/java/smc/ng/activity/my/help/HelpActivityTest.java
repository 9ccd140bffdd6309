/*
 * Opens the help screen directly and checks its title, checks that its text mentions play records,
 * and checks that its back button finishes the activity.
 */
package smc.ng.activity.my.help;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.fristvideo.app.R;

/** Job: the help page, opened from the "my" tab, closed by its back button. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheHelpAndGoesBack() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup().get();
        assertEquals("帮助", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.content)).getText().toString().contains("播放记录"));
        help.findViewById(R.id.btn_back).performClick();
        // isFinishing turns true once finish() has been called, so this shows that the back button
        // closes the screen itself.
        assertTrue(help.isFinishing());
    }
}
