/*
 * Two tests of the message hub. When logged in, the hub fetches unread counts from the server. It
 * shows a count and the latest text for comments and follows, and hides the counts for replies and
 * system messages. Clicking comments zeroes the local comment count and starts MessageListActivity
 * with type 1, which loads the comment. A separate count fetch then shows the server also treats
 * the comments as read. When logged out, the hub finishes at once, shows a toast and opens the
 * login screen.
 */
package smc.ng.activity.my.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.activity.my.MyScreens.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ng.custom.util.ResultCallback;

import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MessageCommentInfo;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.fristvideo.app.R;

/** Job: the message hub with its unread counts, and the list of one kind. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void data() throws Exception {
        server();
    }

    /**
     * Reads the text of the TextView with the given id inside one row of the hub.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUnreadCountsAndOpensAList() throws Exception {
        login();
        // as MyFragment starts it
        MessageActivity hub = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        View comments = hub.findViewById(R.id.comment_parent);
        // The count view turns visible only after the server's counts arrive, so it signals that
        // the hub has loaded.
        await(() -> comments.findViewById(R.id.count).getVisibility() == View.VISIBLE);
        assertEquals("评论通知", text(comments, R.id.title));
        assertEquals("1", text(comments, R.id.count));
        assertEquals("老周:好有生活气息", text(comments, R.id.content));
        View follows = hub.findViewById(R.id.subscribe_parent);
        assertEquals("1", text(follows, R.id.count));
        assertEquals("老周订阅了你", text(follows, R.id.content));
        // INVISIBLE, not GONE, is the state the hub leaves for kinds with no unread items.
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.reply_parent).findViewById(R.id.count).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.system_parent).findViewById(R.id.count).getVisibility());

        comments.performClick();
        // The click zeroes the local count synchronously, before the list screen even opens.
        assertEquals(0, AccountManager.getInstance().getMessageCount().getCommencount());
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("type", -1));
        // The intent the hub started is handed to a new MessageListActivity, as the system would
        // hand it.
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
        assertEquals("评论通知", ((TextView) list.findViewById(R.id.title)).getText().toString());
        ListView messages = list.findViewById(R.id.message_list);
        // The adapter counts header and footer views, so real rows exist only when its count
        // exceeds both. The first real item then sits at index getHeaderViewsCount().
        await(() -> messages.getAdapter().getCount() > messages.getHeaderViewsCount() + messages.getFooterViewsCount());
        MessageCommentInfo first = (MessageCommentInfo) messages.getAdapter().getItem(messages.getHeaderViewsCount());
        assertEquals("老周", first.getUserName());
        assertEquals("好有生活气息", first.getContent());

        // the list read, the next count from the server keeps it read; the unread follow stays
        final MessageCountInfo[] count = new MessageCountInfo[1];
        // This asks the server again, apart from the hub, whether the comment count stayed cleared
        // and the follow count did not.
        AccountManager.getInstance().fetchMessageCount(hub, new ResultCallback<Boolean, MessageCountInfo>() {
            @Override
            public void onResult(Boolean ok, MessageCountInfo info) {
                count[0] = info;
            }
        });
        await(() -> count[0] != null);
        assertEquals(0, count[0].getCommencount());
        assertEquals(1, count[0].getFollowcount());
    }

    @Test
    public void asksToLogInFirst() {
        // There is no login() here, so AccountManager has no user and the hub redirects instead of
        // loading counts.
        MessageActivity hub = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        assertTrue(hub.isFinishing());
        assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());
        assertEquals(MyLoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
