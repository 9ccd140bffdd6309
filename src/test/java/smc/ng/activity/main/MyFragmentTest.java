/*
 * Checks the fifth tab's cache row and its links. Two files are written into the app's cache
 * folders on external storage and the main screen loads. The label must then show the formatted
 * total of both folders. Clicking the row deletes the files and empties the label, and the about,
 * message and play-record rows each queue their screen.
 */
package smc.ng.activity.main;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ng.custom.util.FileExtensionUtil;
import com.ng.custom.view.CustomFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import smc.ng.activity.my.message.MessageActivity;
import smc.ng.activity.my.play_record.PlayRecordActivity;
import smc.ng.activity.my.update.AboutActivity;
import smc.ng.fristvideo.a.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab's cache size and clearing, and its ways into the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends HomeTests {

    /**
     * Creates missing parent folders and fills the file with size zero bytes, replacing any
     * earlier content.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void myTabShowsAndClearsTheCacheAndOpensItsScreens() throws Exception {
        // This path must match where the app keeps its cache, or the seeded files would be neither
        // counted nor cleared.
        File cache = new File(Environment.getExternalStorageDirectory(),
                "android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/cache");
        File image = write(new File(cache, "image/a.png"), 1000);
        File network = write(new File(cache, "network/b.json"), 500);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tab's images join the cache too; they are counted once they have loaded.
        wait(1500);
        // Summed from the folder listings after the wait rather than taken as 1000 + 500, so
        // images the first tab stored are counted; with none it is 1500 bytes.
        long total = 0;
        for (File dir : new File[]{image.getParentFile(), network.getParentFile()}) {
            for (File file : dir.listFiles()) {
                total += file.length();
            }
        }
        CustomFragmentTabHost tabs = (CustomFragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(4);
        // The fragment and its view may only exist once the looper has run after the switch.
        settle(() -> tabs.getFragment(4) != null && tabs.getFragment(4).getView() != null);
        View my = tabs.getFragment(4).getView();
        TextView size = (TextView) my.findViewById(R.id.cache_size);
        settle(() -> size.getText().length() > 0);
        assertEquals("(" + FileExtensionUtil.formatSize(total) + ")", size.getText().toString());

        my.findViewById(R.id.cache_parent).performClick();
        settle(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(image.exists() || network.exists());
        // After clearing, the label holds an empty string, not a zero size.
        assertEquals("", size.getText().toString());

        my.findViewById(R.id.about_parent).performClick();
        // Each intent is popped from the queue before the next click, so the order of checks
        // follows the order of clicks.
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        my.findViewById(R.id.msg_parent).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        my.findViewById(R.id.play_record_parent).performClick();
        assertEquals(PlayRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
