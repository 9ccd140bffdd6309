package smc.ng;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() {
    assertEquals("视频", RuntimeEnvironment.getApplication().getString(smc.ng.fristvideo.a.R.string.app_name));
    new android.support.v7.widget.RecyclerView(RuntimeEnvironment.getApplication());
  }
}
