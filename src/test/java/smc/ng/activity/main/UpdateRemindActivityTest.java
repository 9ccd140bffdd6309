/*
 * Follows the update prompt from accepting to installing, and the negative button on optional and
 * forced prompts. Accepting runs DownloadService and queues ClientUpdateActivity with the url. The
 * Downloader for that url must finish with a file as long as what the url serves.
 * ClientUpdateActivity then starts a view intent on that file, and a second accept skips the
 * download. Declining a forced update must call System.exit, which is caught by a SecurityManager
 * that vetoes exits.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.security.Permission;
import java.util.Arrays;

import smc.ng.activity.my.update.ClientUpdateActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.downloader.DownloadService;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.manager.DownloadTaskManager;
import smc.ng.fristvideo.a.R;
import start.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt, the download through the service, the install; and a forced update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRemindActivityTest extends HomeTests {

    /**
     * Builds the prompt from its updateUrl, forceUpdate and message extras; the first test reads
     * the message back.
     */
    private static UpdateRemindActivity prompt(String url, boolean force) {
        Intent intent = new Intent().putExtra("updateUrl", url).putExtra("forceUpdate", force).putExtra("message", "新版本");
        return Robolectric.buildActivity(UpdateRemindActivity.class, intent).setup().get();
    }

    @Test
    public void updateDownloadsTheApkThenInstallsIt() throws Exception {
        JsonObject client = fetch(ApiHelper.toApiUrl("/topic-service/section/getClient.to?type=android&status=3&portalId=1"))
                .getAsJsonObject().getAsJsonObject("jsonObject");
        String url = client.get("filepath").getAsString();
        UpdateRemindActivity remind = prompt(url, false);
        assertEquals("新版本", ((TextView) remind.findViewById(R.id.message)).getText().toString());
        remind.findViewById(R.id.btn_positive).performClick();

        // the started service runs, as on a device
        assertEquals(Arrays.asList(DownloadService.class.getName()), Device.runStartedServices(remind));
        Intent progress = shadowOf(remind).getNextStartedActivity();
        assertEquals(ClientUpdateActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals(url, progress.getStringExtra("url"));

        Downloader task = DownloadTaskManager.getInstance().getDownloader(url);
        // Waiting for either end state and then asserting finished reports a failed download as a
        // failure rather than as a timeout.
        settle(() -> task.isFinished() || task.isFailed());
        assertTrue(task.isFinished());
        File apk = new File(task.getFileDirectory(), task.getFileName());
        byte[] served;
        try (java.io.InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        // Equal lengths show that every served byte was written.
        assertEquals(served.length, apk.length());

        ClientUpdateActivity update = Robolectric.buildActivity(ClientUpdateActivity.class, progress).setup().get();
        // The idle lets ClientUpdateActivity act on the finished download: it starts the install
        // intent and finishes.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(update.isFinishing());

        // A second 更新 installs the finished file without downloading it again.
        UpdateRemindActivity again = prompt(url, false);
        again.findViewById(R.id.btn_positive).performClick();
        assertEquals(apk.getAbsolutePath(), shadowOf(again).getNextStartedActivity().getData().getPath());
        // No service is queued, so nothing was downloaded again.
        assertEquals(null, shadowOf(again).getNextStartedService());
    }

    @Test
    public void aForcedUpdateCanOnlyBeLeftByLeavingTheApp() {
        UpdateRemindActivity optional = prompt("http://cdn.videoapp.example:2080/x.apk", false);
        TextView cancel = (TextView) optional.findViewById(R.id.btn_negative);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertTrue(optional.isFinishing());

        UpdateRemindActivity forced = prompt("http://cdn.videoapp.example:2080/x.apk", true);
        TextView exit = (TextView) forced.findViewById(R.id.btn_negative);
        assertEquals("退出", exit.getText().toString());
        // The current manager is kept and put back in finally, so the veto covers only this click.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception the test can catch, instead of letting it
                // stop the JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.performClick();
            fail("declining a forced update must end the app");
        } catch (SecurityException expected) {
            // The activity was already finishing by the time exit was called.
            assertTrue(forced.isFinishing());
        } finally {
            System.setSecurityManager(old);
        }
    }
}
