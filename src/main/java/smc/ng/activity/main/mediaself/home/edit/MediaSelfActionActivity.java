/*
 * Shows a bottom action sheet for one of the user's own items, passed in as the "content" extra,
 * offering delete, edit and cancel over a half-dimmed full-screen window. Delete slides the bar
 * out and then asks for confirmation; confirming shows the loading view and sends a GET to the
 * album or video delete endpoint, chosen by content type. A response with the expected success
 * message returns to MediaSelfHomeActivity with the content and action_type 0; any other response
 * brings the bar back with a failure toast. Edit opens ImgTxtActivity or MediaSelfEditActivity
 * depending on type, and cancel, back or a tap on the root leave with a slide-out exit.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.view.animation.AnimationAdapter;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.publish.ImgTxtActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.a.R;

public class MediaSelfActionActivity extends Activity {

	private View actionBar;
	private View loadingView;

	private Animation slideOutAnimation;

	private MediaSelfContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View root = View.inflate(this, R.layout.activity_mediaself_action, null);
		// The root gets the same listener as the buttons, so a tap outside the bar reaches the
		// R.id.root case and dismisses, provided the layout gives the root that id.
		root.setOnClickListener(clickListener);
		setContentView(root);

		// Stretches the window to the full screen with no decor padding and dims what lies behind
		// at half strength, so the sheet sits as an overlay.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().getAttributes().dimAmount = 0.5f;

		content = (MediaSelfContent) getIntent().getSerializableExtra("content");

		int screenwidth = ApiHelper.getScreenWidth(this);

		// Each button spans the screen less 40 pixels and is a tenth of that width high: on a 1080
		// screen, 1040 by 104.
		int actionBtnWidth = screenwidth - 40;
		int actionBtnHeight = actionBtnWidth / 10;

		actionBar = findViewById(R.id.action_bar);

		TextView btnDelete = (TextView) actionBar.findViewById(R.id.btn_delete);
		btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		btnDelete.setText("删   除");
		btnDelete.setOnClickListener(clickListener);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
		params.width = actionBtnWidth;
		params.height = actionBtnHeight;

		// Types 1111 to 1113 and status 6 get no edit action: the alter button is neither
		// labelled, sized nor wired, and delete takes the cancel-style background.
		if (content.getType() == 1111
				|| content.getType() == 1112
				|| content.getType() == 1113
				|| content.getStatus() == 6) {
			btnDelete.setBackgroundResource(R.drawable.shape_mediaself_home_edit_cancel);
		} else {
			TextView btnAlter = (TextView) actionBar.findViewById(R.id.btn_alter);
			btnAlter.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
			btnAlter.setText("编   辑");
			btnAlter.setOnClickListener(clickListener);

			params = (LinearLayout.LayoutParams) btnAlter.getLayoutParams();
			params.width = actionBtnWidth;
			params.height = actionBtnHeight;
		}

		TextView btnCancel = (TextView) actionBar.findViewById(R.id.btn_cancel);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		btnCancel.setText("取   消");
		btnCancel.setOnClickListener(clickListener);

		params = (LinearLayout.LayoutParams) btnCancel.getLayoutParams();
		params.width = actionBtnWidth;
		params.height = actionBtnHeight;
		params.setMargins(0, 30, 0, 30);

		loadingView = findViewById(R.id.loadding);
		RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
		// A square a fifth of the screen width on each side, 216 pixels on a 1080 screen.
		loadingParams.width = screenwidth / 5;
		loadingParams.height = loadingParams.width;

		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		// Confirmation waits for the slide-out to finish. The bar is then hidden so the dialog
		// stands alone, and declining closes the whole activity rather than returning to the
		// sheet.
		slideOutAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				actionBar.setVisibility(View.INVISIBLE);

				ApiHelper.showConfirmDialog(MediaSelfActionActivity.this, "请确认是否删除？",
						new ResultCallback<Boolean, Void>() {
							@Override
							public void onResult(Boolean result, Void extra) {
								if (result) {
									loadingView.setVisibility(View.VISIBLE);
									deleteContent();
								} else {
									finish();
								}
							}
						});
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back plays the same exit as cancel, and the call still falls through to the superclass.
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_delete:
				actionBar.startAnimation(slideOutAnimation);
				break;
			case R.id.btn_alter:
				Intent intent;
				// Types 1111 and 1112 are edited as image-text posts and every other type in
				// MediaSelfEditActivity; this activity is not finished, so it stays underneath.
				switch (content.getType()) {
				case 1111:
				case 1112:
					intent = new Intent(MediaSelfActionActivity.this, ImgTxtActivity.class);
					intent.putExtra("content", content);
					break;
				default:
					intent = new Intent(MediaSelfActionActivity.this, MediaSelfEditActivity.class);
					intent.putExtra("content", content);
					break;
				}
				startActivity(intent);
				break;
			case R.id.btn_cancel:
			case R.id.root:
				dismiss();
			}
		}
	};

	private void dismiss() {
		finish();
		// Called right after finish, this replaces the exit transition: no enter animation for the
		// screen below and a slide to the bottom for this one.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	/**
	 * Undoes what the confirm path changed: it hides the spinner and brings back the action bar
	 * that the slide-out hid, so the user can retry or cancel.
	 */
	private void onDeleteFailed() {
		loadingView.setVisibility(View.GONE);
		actionBar.setVisibility(View.VISIBLE);
		Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
	}

	private void deleteContent() {
		// Read again from the launching intent, so the id sent and the content passed on after
		// success are the ones the sheet was opened with.
		MediaSelfContent content = (MediaSelfContent) getIntent().getSerializableExtra("content");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", content.getId());

		HttpRequest request = new HttpGetRequest(this);

		// Type 3 is deleted through the album endpoint and every other type through the video
		// endpoint; the id is the only parameter.
		switch (content.getType()) {
		case 3:
			request.setUrl(ApiHelper.toApiUrl("/topic-service/original/deleteAlbum.to"));
			break;
		default:
			request.setUrl(ApiHelper.toApiUrl("/topic-service/original/deleteVideoInfo.to"));
			break;
		}

		request.setParams(params);
		request.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				// Only a parameterMap whose message equals the exact string below counts as
				// success; any other response restores the action bar and reports failure.
				JSONObject root = JsonUtils.parseObject(response.getBody());
				if (root == null) {
					onDeleteFailed();
					return;
				}

				JSONObject jsonData = JsonUtils.parseObject(root.get("parameterMap"));
				if (jsonData == null) {
					onDeleteFailed();
					return;
				}

				String message = JsonUtils.getString(jsonData.get("message"));
				if (!"删除成功".equals(message)) {
					onDeleteFailed();
					return;
				}

				// CLEAR_TOP with SINGLE_TOP brings a home screen already in the task to the front,
				// finishing the activities above it, this sheet included, and delivers this intent
				// to it rather than creating a new one; the content and action_type 0 ride along
				// as extras.
				Intent intent = new Intent(MediaSelfActionActivity.this, MediaSelfHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				intent.putExtra("content", content);
				intent.putExtra("action_type", 0);

				startActivity(intent);
			}
		});
	}
}
