/*
 * Exercises TapeActivity's recording flow through touch events on the record button and clicks on
 * delete and publish. It records until the time limit, deletes that part, records again and
 * publishes. The start of MediaSelfEditActivity carries the path of a WAV file, and the test
 * parses that file's header.
 */
package smc.ng.activity.tape;

import static org.junit.Assert.*;
import static smc.ng.activity.main.mediaself.home.MediaSelfHomeActivityTest.next;
import static smc.ng.activity.main.mediaself.section.ContentFragmentTest.waitFor;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.fristvideo.a.R;

/** Audio publishing: recording up to the limit, deleting the last part, converting to one WAV file. */
@RunWith(RobolectricTestRunner.class)
public class TapeActivityTest {

    /**
     * Down time and event time are both "now" and the point is fixed at (10, 10) with no meta
     * state, so only the action varies between calls.
     */
    private static void touch(TapeActivity tape, int action) {
        tape.findViewById(R.id.btn_tape).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void aRecordingStopsAtTheLimitCanBeDeletedAndIsConvertedForPublishing() throws Exception {
        // as the publish menu starts it
        TapeActivity tape = Robolectric.buildActivity(TapeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TapeActivity.class)).setup().get();
        TextView left = tape.findViewById(R.id.duration_text);
        // The initial text is the full remaining time; it is compared with the text again after
        // the delete.
        String full = left.getText().toString();
        tape.findViewById(R.id.btn_publish).performClick();
        // Publishing with nothing recorded is refused with the minimum-length toast.
        assertEquals("请录制最短3秒的音频", ShadowToast.getTextOfLatestToast());

        // the test host's microphone answers at once, so a press fills the 180 s at once
        touch(tape, MotionEvent.ACTION_DOWN);
        // Recording stops by itself at the limit, so the test waits for the limit toast rather
        // than for the release.
        waitFor(() -> "已达到录音最大时长".equals(ShadowToast.getTextOfLatestToast()));
        touch(tape, MotionEvent.ACTION_UP);
        // The text counts down the time left, so "00:00" means the whole limit was used.
        assertEquals("00:00", left.getText().toString());

        // delete: the first tap arms it, the second removes the part
        tape.findViewById(R.id.btn_delete).performClick();
        tape.findViewById(R.id.btn_delete).performClick();
        // After the second tap the recorded part is gone, and the remaining time is back to the
        // full value.
        assertEquals(full, left.getText().toString());

        touch(tape, MotionEvent.ACTION_DOWN);
        // Any change from the full text shows that some audio was recorded before the release.
        waitFor(() -> !full.equals(left.getText().toString()));
        touch(tape, MotionEvent.ACTION_UP);
        tape.findViewById(R.id.btn_publish).performClick();
        // The intent the activity starts next, read through the helper from
        // MediaSelfHomeActivityTest.
        Intent edit = next(tape);
        assertEquals(MediaSelfEditActivity.class.getName(), edit.getComponent().getClassName());
        File wav = new File(edit.getStringExtra("path"));
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            // A canonical WAV header is 44 bytes: "RIFF" at offset 0, "WAVE" at 8, and the data
            // chunk size in bytes 40–43.
            byte[] head = new byte[44];
            in.readFully(head);
            assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
            assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));
            // Assembles the little-endian 32-bit size. The top byte is widened to long so that
            // sizes of 2^31 or more stay positive. For example, bytes 10 27 00 00 (hex) give
            // 0x2710 = 10000.
            long data = (head[40] & 0xff) | (head[41] & 0xff) << 8 | (head[42] & 0xff) << 16 | (long) (head[43] & 0xff) << 24;
            // The data size must account for every byte after the header, so nothing trails the
            // audio.
            assertEquals(wav.length() - 44, data);
            assertTrue(data > 0);
        }
    }
}
