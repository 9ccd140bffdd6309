/*
 * Edits a barrage text that starts from the "draft" extra. Cancel, send and the back key all do
 * the same thing: they return result code 12 with the current text as "draft". So the caller, not
 * this screen, decides what to do with it.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import smc.ng.fristvideo.a.R;

/**
 * 编辑弹幕，返回结果码 12，draft 为输入的弹幕文字
 */
public class BarrageEditActivity extends Activity {
	private EditText inputBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_edit);
		((TextView) findViewById(R.id.title)).setText("发弹幕");
		inputBox = (EditText) findViewById(R.id.input_box);
		inputBox.setText(getIntent().getStringExtra("draft"));
		View.OnClickListener done = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithDraft();
			}
		};
		findViewById(R.id.btn_cancel).setOnClickListener(done);
		findViewById(R.id.btn_send).setOnClickListener(done);
	}

	/**
	 * The text is returned untrimmed and may be empty. Nothing is checked here.
	 */
	private void finishWithDraft() {
		Intent data = new Intent();
		data.putExtra("draft", inputBox.getText().toString());
		setResult(12, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here, so it also returns the text instead of finishing with the default
		// result.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishWithDraft();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
