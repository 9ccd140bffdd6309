/*
 * Lists a comment and all its replies, from the "comment_info" JSON, and lets the user add replies
 * through CommentEditActivity. Each reply that comes back is added to the parent's child list and
 * shown at once. Back returns result code 2 with the updated parent and the latest draft, so the
 * caller can update its own copy without reloading.
 */
package smc.ng.activity.player.portrait;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

/**
 * 一条评论的全部回复。返回结果码 2：comment_info 为更新后的父评论，draft 为草稿
 */
public class CommentReplyActivity extends Activity {
	private CommentInfo parent;
	/**
	 * Carried to and from CommentEditActivity, so unfinished reply text survives between openings.
	 */
	private String draft;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_reply);
		draft = getIntent().getStringExtra("draft");
		parent = ApiHelper.getGson().fromJson(getIntent().getStringExtra("comment_info"), CommentInfo.class);

		((TextView) findViewById(R.id.title)).setText(parent.getChildren().size() + "条回复");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithParent();
			}
		});
		findViewById(R.id.mobile_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccountManager.getInstance().isLoggedIn()) {
					Intent intent = new Intent(CommentReplyActivity.this, CommentEditActivity.class);
					intent.putExtra("draft", draft);
					intent.putExtra("comment_reply", true);
					intent.putExtra("comment_info", ApiHelper.getGson().toJson(parent));
					// Request code 1 is matched in onActivityResult with CommentEditActivity's
					// result code 1.
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(CommentReplyActivity.this, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(CommentReplyActivity.this, MyLoginActivity.class));
				}
			}
		});

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// One more than the replies, because row 0 shows the parent itself.
				return parent.getChildren().size() + 1;
			}

			@Override
			public CommentInfo getItem(int position) {
				// Position 0 is the parent, and position n is reply n - 1. Example: with 3
				// replies, positions 1 to 3 map to children 0 to 2.
				return 0 == position ? parent : parent.getChildren().get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				if (convertView == null) {
					// Rows use the platform's two-line layout: name and relative time on top,
					// content below. Recycled views are filled again.
					convertView = View.inflate(CommentReplyActivity.this, android.R.layout.simple_list_item_2, null);
				}
				CommentInfo comment = getItem(position);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(comment.getUserName() + "  "
						+ ApiHelper.formatRelativeTime(comment.getCreatetime()));
				((TextView) convertView.findViewById(android.R.id.text2)).setText(comment.getContent());
				return convertView;
			}
		};
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode && 1 == resultCode && data != null) {
			// The draft is updated even when nothing was sent, so a cancelled reply keeps its
			// text.
			draft = data.getStringExtra("draft");
			String sent = data.getStringExtra("comment_info");
			if (!TextUtils.isEmpty(sent)) {
				CommentInfo reply = ApiHelper.getGson().fromJson(sent, CommentInfo.class);
				// The reply is added locally, not reloaded, so the count and list change at once.
				parent.getChildren().add(reply);
				((TextView) findViewById(R.id.title)).setText(parent.getChildren().size() + "条回复");
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void finishWithParent() {
		Intent data = new Intent();
		data.putExtra("draft", draft);
		// The whole parent goes back, including replies added on this screen.
		data.putExtra("comment_info", ApiHelper.getGson().toJson(parent));
		setResult(2, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishWithParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
