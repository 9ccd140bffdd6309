/*
 * Tests the photo flow as the account screen starts it. PhotoActivity either asks the camera for a
 * picture or opens PhotoAlbumActivity. Either path leads to PhotoTailorActivity with the picture's
 * path, the crop proportion and the originator class name, and the crop screen returns to the
 * originator after saving. Picture files are real PNGs written with ImageIO, the album reads from
 * a media store provider that the test registers, and the download screen loads its image from
 * StubServer. External storage is set to mounted before each test, and one test sets it to
 * removed.
 */
package smc.ng.activity.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import smc.ng.activity.photo.album.FolderAdapter;
import smc.ng.activity.photo.album.PhotoAlbumActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.fristvideo.a.R;
import stubs.server.StubServer;

/** Job: take or choose a photo and crop it, started as the account screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * This is the class name the crop screen must return to, passed as a string extra.
     */
    static final String ORIGINATOR = "smc.ng.fristvideo.activity.MyAccouActivity";

    /** A picture file of the given size, as a camera or the gallery leaves it. */
    public static File png(File file, int width, int height) throws IOException {
        // mkdirs allows nested paths such as DCIM/a.png. ImageIO writes a black RGB image of the
        // given size, which is enough because only the dimensions are checked.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private Intent photoIntent() {
        // as MyAccouActivity builds it: a square avatar
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class);
        // A proportion of 1.0 asks for a frame whose height equals its width.
        intent.putExtra("tailor_proportion", 1.0);
        intent.putExtra("originator", ORIGINATOR);
        return intent;
    }

    @Before
    public void mounted() {
        // Without a mounted state the camera button starts nothing, as noStorageMeansNoCamera
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void takesAPhotoAndCropsItSquareForTheOriginator() throws Exception {
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photoIntent()).setup().get();
        photo.findViewById(R.id.btn_photograph).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries the file that should receive the picture. The test writes a
        // 400 x 200 PNG there, playing the camera's part, before returning RESULT_OK.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()), 400, 200);
        // The result data is null, so the activity must find the picture through the path it chose
        // itself.
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent tailorIntent = shadowOf(photo).getNextStartedActivity();
        assertEquals(PhotoTailorActivity.class.getName(), tailorIntent.getComponent().getClassName());
        assertEquals(output.getPath(), tailorIntent.getStringExtra("photo_path"));
        PhotoTailorActivity tailor = Robolectric.buildActivity(PhotoTailorActivity.class, tailorIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tailor.findViewById(R.id.btn_save).performClick();

        Bitmap avatar = PhotoTailorActivity.getTailoredBitmap();
        // A square frame on a 400 x 200 picture is at most 200 on each side, which is the
        // picture's height.
        assertEquals(200, avatar.getWidth());
        assertEquals(200, avatar.getHeight());
        Intent back = shadowOf(tailor).getNextStartedActivity();
        assertEquals(ORIGINATOR, back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP returns to the existing originator instead of stacking a new
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(tailor.isFinishing());
    }

    @Test
    public void noStorageMeansNoCamera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photoIntent()).setup().get();
        photo.findViewById(R.id.btn_photograph).performClick();
        // With storage removed, nothing is started and a toast asking for an SD card is shown
        // instead.
        assertNull(shadowOf(photo).getNextStartedActivity());
        assertEquals("请插入SD卡！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The device's media store: the pictures listed as files, on external storage only. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The list is static so the provider instance Robolectric creates and the test share it.
         * Each test clears the list before filling it.
         */
        static final List<String> FILES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column, the file path, is returned, and the projection, selection,
            // arguments and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            // Any other URI, such as internal storage, gets an empty cursor.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (String file : FILES) {
                    cursor.addRow(new Object[] { file });
                }
            }
            return cursor;
        }

        /**
         * The remaining operations do nothing, and only query returns data.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void choosesFromTheAlbumGroupedByFolder() throws Exception {
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        MediaStoreStandIn.FILES.clear();
        MediaStoreStandIn.FILES.add(png(new File(root, "DCIM/a.png"), 40, 30).getPath());
        MediaStoreStandIn.FILES.add(png(new File(root, "DCIM/b.png"), 40, 30).getPath());
        MediaStoreStandIn.FILES.add(png(new File(root, "Download/c.png"), 40, 30).getPath());
        // This path is listed but never written, so the album must leave a missing file out.
        MediaStoreStandIn.FILES.add(new File(root, "Download/gone.png").getPath());
        // It is registered under MediaStore.AUTHORITY so that the app's media queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photoIntent()).setup().get();
        photo.findViewById(R.id.btn_photo_album).performClick();
        Intent albumIntent = shadowOf(photo).getNextStartedActivity();
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
        GridView grid = album.findViewById(R.id.photo_list);
        // The album loads in the background, so this polls for up to ten seconds until the grid
        // has items. Unlike await it asserts nothing, and the next check fails if loading never
        // finished.
        for (int i = 0; i < 1000 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a missing file is left out; each folder shows its count, the first all of them
        assertEquals(3, grid.getAdapter().getCount());
        FolderAdapter folders = (FolderAdapter) ((ListView) album.findViewById(R.id.folder_list)).getAdapter();
        assertEquals(3, folders.getCount());
        // The first folder is the all-pictures entry with the total of 3. The order of the other
        // two is not fixed, so they are compared as a set.
        assertEquals("所有图片(3)", folders.getFolder(0).getName());
        assertEquals(new HashSet<>(java.util.Arrays.asList("DCIM(2)", "Download(1)")),
                new HashSet<>(java.util.Arrays.asList(folders.getFolder(1).getName(), folders.getFolder(2).getName())));

        // Grid items are path strings, so the tapped item's path must be the photo_path handed to
        // the crop screen.
        grid.performItemClick(null, 2, 2);
        Intent tailorIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoTailorActivity.class.getName(), tailorIntent.getComponent().getClassName());
        assertEquals(grid.getAdapter().getItem(2), tailorIntent.getStringExtra("photo_path"));
        // The album passes the originator and the proportion from the PhotoActivity intent on to
        // the crop screen.
        assertEquals(ORIGINATOR, tailorIntent.getStringExtra("originator"));
        assertEquals(1.0, tailorIntent.getDoubleExtra("tailor_proportion", -1), 0);
    }

    @Test
    public void viewsAPictureAndSavesItOnce() throws Exception {
        // Only the server is started, because this screen needs no login.
        StubServer.start();
        // as the self-media lists start it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class);
        intent.putExtra("photo_path", "http://img.videoapp.example:8080/pic/s202.jpg");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.img_view);
        TextView save = activity.findViewById(R.id.btn_save);
        save.performClick();
        // The button shows its saving label and disables at once, before the image has arrived.
        assertEquals("保存中", save.getText().toString());
        assertFalse(save.isEnabled());
        // The loop waits for both the image to load and the label to read saved, for up to ten
        // seconds.
        for (int i = 0; i < 1000 && (image.getDrawable() == null || !"已保存".equals(save.getText().toString())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        assertEquals("已保存", save.getText().toString());
        assertFalse(save.isEnabled());
        // Exactly one file lands in the public pictures directory, and the button stays disabled
        // after saving.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
    }
}
