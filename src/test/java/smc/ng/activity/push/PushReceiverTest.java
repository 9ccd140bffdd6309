/*
 * Checks that system-message pushes raise the unread count on the "my" tab's badge. The test logs
 * in and waits for the callback, then builds MainActivity and opens tab 4. It reads the badge as a
 * baseline, sends two pushes, and checks the account's message count. It then pauses and resumes
 * the activity and waits for the badge to reach the baseline plus two.
 */
package smc.ng.activity.push;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.view.CustomFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;
import smc.ng.activity.main.HomeTests;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push and the "my" tab's badge: each system-message push adds one unread message to the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends HomeTests {

    /** A push from the push service's stand-in, which the host delivers to the manifest's receiver. */
    private static void push(String content) {
        // The extras value is itself a JSON string, so its quotes are escaped twice; the action
        // "message" marks it as a system message. A false return from receive fails the test at
        // once.
        assertTrue(JPushInterface.receive(RuntimeEnvironment.getApplication(),
                "{\"extras\":\"{\\\"action\\\":\\\"message\\\",\\\"content\\\":\\\"" + content + "\\\"}\"}"));
        // Idling the main looper runs the receiver's queued work, so the count is updated before
        // the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int badge(TextView count) {
        // A hidden badge counts as zero, so the baseline also works when the tab shows no unread
        // messages.
        return count.getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
    }

    @Test
    public void eachMessagePushAddsOneUnreadMessageToTheBadge() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // settle can read.
        boolean[] done = new boolean[1];
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000001", "123456",
                new ResultCallback<Integer, UserInfo>() {
                    @Override
                    public void onResult(Integer status, UserInfo user) {
                        done[0] = true;
                    }
                });
        settle(() -> done[0]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CustomFragmentTabHost tabs = (CustomFragmentTabHost) controller.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(4);
        settle(() -> tabs.getFragment(4) != null && tabs.getFragment(4).getView() != null);
        TextView count = (TextView) tabs.getFragment(4).getView().findViewById(R.id.msg_count);
        wait(1000);
        // The badge can already show messages from the server, so the test compares against this
        // baseline rather than against zero.
        int before = badge(count);

        push("维护通知");
        push("新版上线");
        // Each push adds exactly one to the system count, and the latest push's content becomes
        // the system string.
        assertEquals(2, AccountManager.getInstance().getMessageCount().getSystemCount());
        assertEquals("新版上线", AccountManager.getInstance().getMessageCount().getSystemStr());
        // The badge is checked only after a pause and resume cycle of the activity.
        controller.pause().resume();
        settle(() -> badge(count) == before + 2);
        assertEquals(before + 2, badge(count));
    }
}
