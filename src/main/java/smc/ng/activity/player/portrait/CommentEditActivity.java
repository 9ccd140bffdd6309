/*
 * Writes a new comment or a reply to the comment passed as JSON in "comment_info", starting from
 * the "draft" text. Cancel and back return the current text as the draft. Send validates, posts
 * the comment and, on success, returns an empty draft and the sent comment as JSON, always with
 * result code 1.
 */
package smc.ng.activity.player.portrait;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

/**
 * 写评论或回复评论。返回结果码 1：draft 为未发出的草稿，发出时 comment_info 为发出的评论
 */
public class CommentEditActivity extends Activity {
	private EditText inputBox;
	/**
	 * Supplies the media fields for any comment, and its id as parent when replying.
	 */
	private CommentInfo target;
	private boolean reply;
	private boolean sending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_edit);
		reply = getIntent().getBooleanExtra("comment_reply", false);
		target = ApiHelper.getGson().fromJson(getIntent().getStringExtra("comment_info"), CommentInfo.class);

		inputBox = (EditText) findViewById(R.id.input_box);
		inputBox.setText(getIntent().getStringExtra("draft"));
		((TextView) findViewById(R.id.title)).setText(reply ? "回复 " + target.getUserName() : "发表评论");
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(inputBox.getText().toString(), null);
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// The text is trimmed, so input of only spaces counts as empty.
		final String content = inputBox.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		String word = ApiHelper.findSensitiveWord(this, content);
		if (word != null) {
			Toast.makeText(this, "评论中含有敏感词：" + word, Toast.LENGTH_SHORT).show();
			return;
		}
		// Login is checked after the content checks, so the user sees text problems first. The
		// typed text stays in the box while the login screen opens.
		if (!AccountManager.getInstance().isLoggedIn()) {
			Toast.makeText(this, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, MyLoginActivity.class));
			return;
		}
		// Stops a second tap from posting again while a post is still pending.
		if (sending) {
			return;
		}
		sending = true;
		// 回复时发给被回复评论所在的内容，父评论为被回复的评论
		CommentInfo comment = new CommentInfo(target.getMediaid(), target.getMediatype(), target.getMedianame(), target.getMediaimg());
		if (reply) {
			comment.setParentid(target.getId());
		}
		comment.setContent(content);
		ApiHelper.postComment(this, comment, new ResultCallback<Boolean, CommentInfo>() {
			@Override
			public void onResult(Boolean success, CommentInfo sent) {
				// Cleared before the result is checked, so after a failure the user can send
				// again.
				sending = false;
				if (success) {
					Toast.makeText(CommentEditActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
					// The empty draft tells the caller there is nothing left to restore.
					finishWith("", ApiHelper.getGson().toJson(sent));
				} else {
					Toast.makeText(CommentEditActivity.this, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void finishWith(String draft, String commentJson) {
		Intent data = new Intent();
		data.putExtra("draft", draft);
		// Null unless a comment was sent. Callers check this extra to tell a send from a cancel.
		data.putExtra("comment_info", commentJson);
		setResult(1, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back is the same as cancel: the draft survives and no comment is returned.
			finishWith(inputBox.getText().toString(), null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
