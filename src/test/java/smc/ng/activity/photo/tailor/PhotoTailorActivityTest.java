/*
 * Tests the crop rules of PhotoTailorActivity on a 400 x 200 picture. open() starts the screen
 * with a proportion and works out where the fitted picture sits in the crop view. drag() sends a
 * down, one move and an up to that view, and save() clicks save and returns the static tailored
 * bitmap. A proportion of -1 gives a free frame over the whole picture, while a positive one is
 * height over width, is kept through drags, and keeps the frame inside the picture.
 */
package smc.ng.activity.photo.tailor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import smc.ng.activity.photo.PhotoTest;
import smc.ng.fristvideo.a.R;

/** The crop rules: the frame's proportion, a free frame, corner drags and moves kept on the picture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTailorActivityTest {

    /**
     * Each open() call replaces these fields, so drags and saves always refer to the latest
     * screen.
     */
    private PhotoTailorActivity activity;
    private View view;
    // the picture's place in the view, and the frame's when the screen opens
    private float left, top, width, height;

    private void open(double proportion) throws Exception {
        File file = PhotoTest.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 400, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoTailorActivity.class);
        intent.putExtra("photo_path", file.getPath());
        intent.putExtra("tailor_proportion", proportion);
        activity = Robolectric.buildActivity(PhotoTailorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = ((FrameLayout) activity.findViewById(R.id.screen)).getChildAt(0);
        // The picture is scaled by the smaller ratio so that it fits whole and centred. For
        // example, a 1080 x 1080 view gives min(2.7, 5.4) = 2.7, so the picture covers 1080 x 540
        // starting at top 270.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
        width = 400 * scale;
        height = 200 * scale;
        left = (view.getWidth() - width) / 2;
        top = (view.getHeight() - height) / 2;
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp, and the single move carries the whole drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private Bitmap save() {
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        // no originator: nothing to go back to
        assertNull(shadowOf(activity).getNextStartedActivity());
        return PhotoTailorActivity.getTailoredBitmap();
    }

    @Test
    public void aFreeFrameStartsOnTheWholePictureAndResizesEachSide() throws Exception {
        open(-1);
        Bitmap whole = save();
        assertEquals(400, whole.getWidth());
        assertEquals(200, whole.getHeight());

        open(-1);
        // Dragging the bottom-right corner to half the width and a quarter of the height leaves a
        // frame of 200 x 50 picture pixels. The delta of 1 allows for rounding.
        drag(left + width, top + height, left + width / 2, top + height / 4);
        Bitmap part = save();
        assertEquals(200, part.getWidth(), 1);
        assertEquals(50, part.getHeight(), 1);
    }

    @Test
    public void aProportionIsKeptThroughCornerDragsAndTheFrameStaysOnThePicture() throws Exception {
        // height twice the width: the tallest such frame of a 400 x 200 picture is 100 x 200
        open(2.0);
        Bitmap tall = save();
        assertEquals(100, tall.getWidth());
        assertEquals(200, tall.getHeight());

        // the square starts as 200 x 200 in the middle; its top-left corner dragged to the middle
        open(1.0);
        // With proportion 1 the frame starts as a square of the picture's full height, centred
        // horizontally.
        float side = height;
        float frameLeft = left + (width - side) / 2;
        // The corner moves half a side right and a quarter down. The kept proportion then leaves a
        // side of 100 picture pixels, as the assertion below shows.
        drag(frameLeft, top, frameLeft + side / 2, top + side / 4);
        // moved far past the picture's top-left corner, the frame stops at it, keeping its size
        drag(frameLeft + side * 3 / 4, top + side * 3 / 4, -1000, -1000);
        Bitmap square = save();
        assertEquals(100, square.getWidth(), 1);
        // The moved frame still saves as a square.
        assertEquals(square.getWidth(), square.getHeight());
    }
}
