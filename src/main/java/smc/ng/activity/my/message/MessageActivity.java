/*
 * The message hub needs a signed-in user. Otherwise it opens the login screen and finishes before
 * building any layout. Four rows are built from parallel arrays indexed by message type. onResume
 * shows the stored counts first and then replaces them with the server's. Opening a row zeroes
 * that type's count in the stored info before the list starts, so the row already reads as cleared
 * when the user comes back.
 */
package smc.ng.activity.my.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.fristvideo.app.R;

/**
 * The message hub: one row for each kind of message (0 system, 1 comment, 2 reply, 3 subscribe)
 * with its unread count, its latest text and time. A row opens MessageListActivity with that
 * "type", and its unread count is cleared.
 */
public class MessageActivity extends Activity {

	/**
	 * ROW_IDS, ICONS and TITLES are parallel arrays indexed by type 0 to 3. They must keep the
	 * same length and order, and rows is sized from ROW_IDS.
	 */
	private static final int[] ROW_IDS = { R.id.system_parent, R.id.comment_parent, R.id.reply_parent, R.id.subscribe_parent };
	private static final int[] ICONS = { R.drawable.img_empty_system, R.drawable.img_empty_comment, R.drawable.img_empty_reply, R.drawable.img_empty_subscribe };
	private static final String[] TITLES = { "系统通知", "评论通知", "回复通知", "订阅通知" };

	private View[] rows = new View[ROW_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every list but the system one asks for the user's own messages.
		if (!AccountManager.getInstance().isLoggedIn()) {
			Toast.makeText(this, "请先登陆！", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, MyLoginActivity.class));
			finish();
			// Returning here leaves every entry in rows null. onResume tests isFinishing so it
			// never reaches showCounts in that case.
			return;
		}
		setContentView(R.layout.activity_message_center);

		// The header follows MessageListActivity: 150 px high with 60 px padding at 1080 px.
		int width = ApiHelper.getScreenWidth(this);
		int height = (int) (width / 7.2);
		int padding = (int) (height / 2.5);
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = height;
		View back = top.findViewById(R.id.btn_back);
		back.getLayoutParams().width = height;
		back.setPadding(padding, 0, padding, 0);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		title.setText("消息通知");

		for (int i = 0; i < rows.length; i++) {
			// The row index is the message type, captured for the listener.
			final int type = i;
			rows[i] = findViewById(ROW_IDS[i]);
			((ImageView) rows[i].findViewById(R.id.icon)).setImageResource(ICONS[i]);
			TextView text = (TextView) rows[i].findViewById(R.id.title);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
			text.setText(TITLES[i]);
			((TextView) rows[i].findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((TextView) rows[i].findViewById(R.id.time)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((TextView) rows[i].findViewById(R.id.count)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			rows[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openList(type);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		// The stored counts show at once; the server's arrive after.
		showCounts(AccountManager.getInstance().getMessageCount());
		// Only a successful fetch, arriving while the activity is not finishing, replaces the
		// display. A failed fetch leaves the stored counts on screen.
		AccountManager.getInstance().fetchMessageCount(this, new ResultCallback<Boolean, MessageCountInfo>() {

			@Override
			public void onResult(Boolean succeed, MessageCountInfo info) {
				if (succeed && !isFinishing()) {
					showCounts(info);
				}
			}
		});
	}

	/**
	 * When info is null, every row shows as empty: the placeholder text, no time and a hidden
	 * count. Index 3, and any index beyond it, falls to the default branch, which reads the follow
	 * counts.
	 */
	private void showCounts(MessageCountInfo info) {
		for (int i = 0; i < rows.length; i++) {
			int count = 0;
			String text = null;
			long time = 0;
			if (info != null) {
				switch (i) {
				case 0:
					count = info.getSystemCount();
					text = info.getSystemStr();
					time = info.getSystemUpdateTime();
					break;
				case 1:
					count = info.getCommencount();
					text = info.getCommentstr();
					time = info.getCommentupdatetime();
					break;
				case 2:
					count = info.getReplaycount();
					text = info.getReplaystr();
					time = info.getReplayupdatetime();
					break;
				default:
					count = info.getFollowcount();
					text = info.getFollowstr();
					time = info.getFollowupdatetime();
					break;
				}
			}
			((TextView) rows[i].findViewById(R.id.content)).setText(TextUtils.isEmpty(text) ? "暂无新消息" : text);
			((TextView) rows[i].findViewById(R.id.time)).setText(time > 0 ? ApiHelper.formatRelativeTime(time) : "");
			TextView countView = (TextView) rows[i].findViewById(R.id.count);
			// For example, 150 shows "99+" and 7 shows "7". A count of 0 is hidden with INVISIBLE,
			// which keeps the count's space in the row.
			countView.setText(count > 99 ? "99+" : String.valueOf(count));
			countView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** Marks the kind as read in the stored counts, then opens its list. */
	private void openList(int type) {
		MessageCountInfo info = AccountManager.getInstance().getMessageCount();
		if (info != null) {
			switch (type) {
			case 0:
				info.setSystemCount(0);
				break;
			case 1:
				info.setCommencount(0);
				break;
			case 2:
				info.setReplaycount(0);
				break;
			default:
				info.setFollowcount(0);
				break;
			}
			// Saved so that the immediate display in onResume already shows zero for this type.
			AccountManager.getInstance().saveMessageCount(info);
		}
		Intent intent = new Intent(this, MessageListActivity.class);
		// The same 0 to 3 coding as the rows and the counts.
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
