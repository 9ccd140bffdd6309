/*
 * Robolectric tests of the main shell, some against live server replies. They cover an offline
 * start from the splash into MainActivity, its tab labels and the two-press exit; the welcome
 * screen's hand-off after two seconds; the publish tab and tab switches asked for by other
 * screens; rebuilding after recreation; and the update offer. The offer compares the server's
 * client version with the app's version code, which setVersionCode sets.
 */
package smc.ng.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import smc.ng.activity.main.publish.PublishActivity;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.TTggAdActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the tabs and the exit, and the shell's rules: the publish tab and the update offer. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest extends HomeTests {

    @Test
    public void offlineStartOpensTheFiveTabsAndTwoBacksExit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is what makes the splash treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TTggAdActivity splash = Robolectric.buildActivity(TTggAdActivity.class).setup().get();
        assertEquals("无法联网，进入离线模式", ShadowToast.getTextOfLatestToast());
        // The splash's started intent is reused to build MainActivity, so its extras reach the
        // main screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        List<String> labels = new ArrayList<String>();
        // Only TextViews with the tab_text id count as tab labels.
        for (TextView label : findAll(tabs, TextView.class)) {
            if (label.getId() == R.id.tab_text) {
                labels.add(label.getText().toString());
            }
        }
        assertEquals(Arrays.asList("首页", "订阅", "精选", "我的"), labels);
        // Fragment tags count tabs from one, so Tab1 is the first tab.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Tab1") instanceof MediaSelfFragment);
        // 首页 stops refreshing once its requests fail.
        BooleanSupplier refreshed = () -> findAll(main.findViewById(R.id.realtabcontent), TextView.class).stream()
                .noneMatch(text -> "正在刷新...".equals(text.getText().toString()));
        // The condition is asserted again after settle, so the test fails if the refresh text is
        // still showing.
        settle(refreshed);
        assertTrue(refreshed.getAsBoolean());

        // The same key event serves for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        View content = (View) main.findViewById(R.id.realtabcontent).getParent();
        // After one press only the toast appears, and the content's parent has no animation yet.
        assertNull(content.getAnimation());
        // The second press within two seconds starts the closing animation that ends the app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNotNull(content.getAnimation());
    }

    @Test
    public void welcomeScreenLeadsToTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Nothing starts before the delay has passed.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Letting two seconds of main looper time pass runs the delayed hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void publishTabOpensThePublishMenuAndTheLastTabStays() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        // Selecting tab 2 starts PublishActivity; after the pause and resume, the selection is
        // back on tab 3, the last tab shown.
        tabs.setCurrentTab(2);
        assertEquals(PublishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertEquals(3, tabs.getCurrentTab());
        // A switch asked for by another screen applies on the next return.
        MainActivity.requestTabSwitch("Tab5");
        // The request alone does not switch tabs; the next resume applies it, and Tab5 is index 4.
        assertEquals(3, tabs.getCurrentTab());
        controller.pause().resume();
        assertEquals(4, tabs.getCurrentTab());
    }

    /** A change of configuration the screen does not handle (night mode, the system's language). */
    @Test
    public void aRecreatedMainScreenBuildsItsPagesAnew() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        wait(1000);
        controller.recreate();
        // The recreated activity has new views, so the tab host is looked up again.
        TabHost tabs = (TabHost) controller.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        BooleanSupplier shown = () -> {
            // Tab4 is the tag of tab index 3, the featured home.
            Fragment home = controller.get().getSupportFragmentManager().findFragmentByTag("Tab4");
            return home != null && home.getView() != null
                    && ((ViewPager) home.getView().findViewById(R.id.pager)).getAdapter().getCount() > 0;
        };
        settle(shown);
        assertTrue(shown.getAsBoolean());
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        JsonObject client = fetch(ApiHelper.toApiUrl("/topic-service/section/getClient.to?type=android&status=3&portalId=1"))
                .getAsJsonObject().getAsJsonObject("jsonObject");
        int version = client.get("version").getAsInt();

        // With the version one below the server's, MainActivity must start UpdateRemindActivity
        // with the server's file path and force flag.
        setVersionCode(version - 1);
        MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> shadowOf(older).peekNextStartedActivity() != null);
        Intent offer = shadowOf(older).getNextStartedActivity();
        assertEquals(UpdateRemindActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(client.get("filepath").getAsString(), offer.getStringExtra("updateUrl"));
        // forceUpdate is true exactly when the server's forceupdate is above 0.
        assertEquals(client.get("forceupdate").getAsInt() > 0, offer.getBooleanExtra("forceUpdate", false));

        // An equal version must start nothing and leave the screen open.
        setVersionCode(version);
        MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
        wait(1500);
        assertNull(shadowOf(same).getNextStartedActivity());
        assertFalse(same.isFinishing());
    }
}
