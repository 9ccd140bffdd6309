/*
 * Exercises the publish flows: the publish menu, an image-text post, the sensitive-word check on a
 * post with a cropped picture, a recorded video uploaded and published, and a pasted video link.
 * Each test logs in, opens the menu cell it needs through tapMenu, then drives the resulting
 * screens, chaining each screen to the next by the intent next returns. Publishing is confirmed
 * twice: by the profile intent flagged upload, and by the title appearing in the server's works
 * listing read through works. FtpStub.start supplies the directory whose files show what the video
 * upload stored.
 */
package smc.ng.activity.main.publish;

import static org.junit.Assert.*;
import static smc.ng.activity.main.mediaself.home.MediaSelfHomeActivityTest.get;
import static smc.ng.activity.main.mediaself.home.MediaSelfHomeActivityTest.login;
import static smc.ng.activity.main.mediaself.home.MediaSelfHomeActivityTest.next;
import static smc.ng.activity.main.mediaself.section.ContentFragmentTest.waitFor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import smc.ng.activity.camera.ui.record.MediaRecorderActivity;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.activity.photo.PhotoTest;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.fristvideo.a.R;
import stubs.server.AppServer;
import stubs.server.FtpStub;
import stubs.server.StubServer;

/** The publish menu, an image-text post, a video link, and a recorded video published with its upload. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    /**
     * The directory FtpStub.start returned, kept for the whole class; the video test lists its
     * media folder to find the uploaded file.
     */
    private static java.io.File ftpHome;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        ftpHome = FtpStub.start();
    }

    @Before
    public void data() {
        AppServer.register();
    }

    /** The publish menu as MainActivity's publish tab opens it, with the cell at position tapped. */
    private static Intent tapMenu(int position) throws InterruptedException {
        // The menu is built on its own, as its launch intent carries nothing extra.
        PublishActivity menu = Robolectric.buildActivity(PublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)).setup().get();
        // The menu is a table of rows of two cells: position / 2 picks the row and position % 2
        // the cell. Position 3, for example, is row 1, cell 1, and position 0 is row 0, cell 0.
        ViewGroup table = menu.findViewById(R.id.list);
        ((ViewGroup) table.getChildAt(position / 2)).getChildAt(position % 2).performClick();
        // The returned intent is what next reports for the menu, which the tests use as the screen
        // the tapped cell opened.
        return next(menu);
    }

    /**
     * Returns the text that get reads from the works listing for user 1 and the given type, so a
     * test can look for a published title in it.
     */
    private static String works(int type) throws Exception {
        return get("http://api.videoapp.example:8080/topic-service/original/getVideoInfoList.to?userId=1&type=" + type + "&start=1&limit=10");
    }

    @Test
    public void aTextPostIsPublishedToTheOwnProfile() throws Exception {
        login("13800000001");
        Intent intent = tapMenu(1);
        assertEquals(ImgTxtActivity.class.getName(), intent.getComponent().getClassName());
        ImgTxtActivity post = Robolectric.buildActivity(ImgTxtActivity.class, intent).setup().get();
        // With the text still empty, the loading indicator stays invisible, so no request was
        // started.
        post.findViewById(R.id.btn_publish).performClick();
        // nothing to post yet
        assertEquals(View.INVISIBLE, post.findViewById(R.id.loadding).getVisibility());

        ((EditText) post.findViewById(R.id.txt_content)).setText("今天的晚霞很好看");
        // With text present, publishing leads to the author's own profile.
        post.findViewById(R.id.btn_publish).performClick();
        Intent profile = next(post);
        assertEquals(MediaSelfHomeActivity.class.getName(), profile.getComponent().getClassName());
        // The getter defaults are chosen against the expected values: visitor defaults to true and
        // upload to false, so both extras must have been set explicitly.
        assertEquals(1, profile.getIntExtra("media_self_id", 0));
        assertFalse(profile.getBooleanExtra("visitor", true));
        assertTrue(profile.getBooleanExtra("upload", false));
        assertTrue(works(4).contains("今天的晚霞很好看"));
    }

    @Test
    public void aPictureDoesNotLetASensitiveWordThrough() throws Exception {
        login("13800000001");
        ActivityController<ImgTxtActivity> post = Robolectric.buildActivity(ImgTxtActivity.class, tapMenu(1)).setup();
        // a picture cropped on the photo screens comes back to the post
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), PhotoTailorActivity.class);
        // PhotoTest.png writes a 400 x 200 image to the cache dir. The originator extra names the
        // screen the cropped result is to go back to.
        crop.putExtra("photo_path", PhotoTest.png(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 400, 200).getPath());
        crop.putExtra("originator", ImgTxtActivity.class.getName());
        PhotoTailorActivity tailor = Robolectric.buildActivity(PhotoTailorActivity.class, crop).setup().get();
        tailor.findViewById(R.id.btn_save).performClick();
        // The intent the crop screen started is delivered to the existing post screen through
        // newIntent, as the return trip would be.
        post.newIntent(next(tailor));

        ((EditText) post.get().findViewById(R.id.txt_content)).setText("这里有赌博");
        post.get().findViewById(R.id.btn_publish).performClick();
        // The toast quotes the word that was found; the indicator staying invisible shows nothing
        // was sent.
        assertEquals("您所输入的内容含敏感字\"赌博\"请修改", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, post.get().findViewById(R.id.loadding).getVisibility());
    }

    @Test
    public void aRecordedVideoIsUploadedAndPublished() throws Exception {
        login("13800000001");
        Intent intent = tapMenu(0);
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup().get();
        recorder.findViewById(R.id.btn_tape).performClick();
        // Two seconds of looper time pass between the start of the take and the publish tap.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recorder.findViewById(R.id.btn_publish).performClick();
        // two seconds are too short: no edit screen opens
        assertNull(org.robolectric.Shadows.shadowOf(recorder).getNextStartedActivity());

        // A second take of four seconds is long enough, and the edit screen's intent carries the
        // path of the .mp4.
        recorder.findViewById(R.id.btn_tape).performClick();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        recorder.findViewById(R.id.btn_publish).performClick();
        Intent editIntent = next(recorder);
        String path = editIntent.getStringExtra("path");
        assertTrue(path.endsWith(".mp4"));
        // the camera stand-in of the test host writes no video: the file gets some bytes here
        try (FileOutputStream out = new FileOutputStream(path)) {
            // 2048 zero bytes give the file a known length, which is checked again on the upload
            // side at the end.
            out.write(new byte[2048]);
        }

        MediaSelfEditActivity edit = Robolectric.buildActivity(MediaSelfEditActivity.class, editIntent).setup().get();
        ViewGroup classifies = edit.findViewById(R.id.classify_list);
        // The category cells arrive asynchronously, so the test waits for the first one before
        // using the screen.
        waitFor(() -> classifies.getChildCount() > 0);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("街头的鸽子");
        edit.findViewById(R.id.btn_publish).performClick();
        // a category must be chosen first
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.loadding).getVisibility());

        ((ViewGroup) classifies.getChildAt(0)).getChildAt(0).performClick();
        edit.findViewById(R.id.btn_publish).performClick();
        Intent profile = next(edit);
        assertTrue(profile.getBooleanExtra("upload", false));
        assertTrue(works(1).contains("街头的鸽子"));
        // The media folder under ftpHome must exist. The first entry of its first sub-folder must
        // be exactly the 2048 bytes written above, showing the file arrived whole.
        java.io.File[] days = new java.io.File(ftpHome, "media").listFiles();
        assertNotNull(days);
        assertEquals(2048, days[0].listFiles()[0].length());
    }

    @Test
    public void aCopiedVideoLinkIsParsedAndPublishedInTheChosenCategory() throws Exception {
        login("13800000001");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "share.example:8080/v/sunset"));
        Intent intent = tapMenu(3);
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        EditText describe = link.findViewById(R.id.link_describe);
        // the copied link is pasted on resume and its title parsed
        waitFor(() -> "海边日落".equals(describe.getText().toString()));
        assertEquals("http://share.example:8080/v/sunset", ((EditText) link.findViewById(R.id.link_path)).getText().toString());

        ViewGroup classifies = link.findViewById(R.id.classify_list);
        waitFor(() -> classifies.getChildCount() > 0);
        // Publishing without a chosen category only raises the toast.
        link.findViewById(R.id.btn_publish).performClick();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) classifies.getChildAt(0)).getChildAt(1).performClick();
        describe.setText("傍晚的海边日落");
        link.findViewById(R.id.btn_publish).performClick();
        Intent profile = next(link);
        assertTrue(profile.getBooleanExtra("upload", false));
        assertTrue(works(0).contains("傍晚的海边日落"));
    }
}
