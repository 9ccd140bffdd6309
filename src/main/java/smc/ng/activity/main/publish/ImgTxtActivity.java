/*
 * Screen for writing a text or image-and-text post, or, when started with a "content" extra, for
 * editing the text of an existing one. The publish button checks login, a bound account, non-empty
 * input and sensitive words. It then edits through publishText, sends a text-only post (type 1111)
 * through publishImage, or for an image (type 1112) runs uploadRunnable on a new thread to upload
 * the compressed bitmap over FTP before calling publishImage. The picture arrives in onNewIntent
 * from the cropper, which also sets the preview. Failed uploads or posts and the 21-second
 * watchdog all end in messageHandler, which hides the loading view, shows a toast and deletes an
 * uploaded image.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.http.HttpPostRequest;
import com.ng.custom.util.ftp.FtpUploader;
import com.ng.custom.view.KeyboardLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class ImgTxtActivity extends Activity {
	private KeyboardLayout keyboardLayout;
	private ImageView imageView;
	private EditText contentInput;
	private final int initialState = 0;

	/**
	 * Set only in onNewIntent; null means a text-only post.
	 */
	private Bitmap bitmap;
	/**
	 * Non-null in edit mode, where imageView stays null because the image slot is never wired up.
	 */
	private MediaSelfContent content;
	private View loadingView;
	/**
	 * Remote path of the uploaded image, set by the upload thread before uploading; publishImage
	 * sends it without the leading slash and the failure handler deletes it.
	 */
	private String logoPath;
	/**
	 * 1111 for text only, 1112 with an image; besides the post type it decides whether a failure
	 * deletes the uploaded file.
	 */
	private int publishType;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_close:
					finish();
					break;

				case R.id.btn_publish:
					UserInfo user = AccountManager.getInstance().getCurrentUser();
					String sensitiveWord;
					// Checks run in order and stop at the first that fails: logged in, account
					// bound, something to post, no sensitive word.
					if (null == user) {
						Toast.makeText(ImgTxtActivity.this, "请登录手机账户后，再发表图文...", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(ImgTxtActivity.this, MyLoginActivity.class));
					}
					else if (TextUtils.isEmpty(user.getAccount())) {
						startActivity(new Intent(ImgTxtActivity.this, BindDialogShow.class));
					}

					else if (bitmap == null && TextUtils.isEmpty(contentInput.getText().toString())) {
						Toast.makeText(ImgTxtActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
					}
					else if (null != (sensitiveWord = ApiHelper.findSensitiveWord(ImgTxtActivity.this, contentInput.getText().toString()))) {
						Toast.makeText(ImgTxtActivity.this, "您所输入的内容含敏感字\"" + sensitiveWord + "\"请修改", Toast.LENGTH_SHORT).show();
					}
					else {
						loadingView.setVisibility(View.VISIBLE);
						// Edit mode only updates the text of the existing content.
						if (content != null) {
							content.setDescription(contentInput.getText().toString());
							publishText();
						}
						else {
							// Without an image the post goes out at once; with one, the FTP upload
							// has to finish first, and it runs on a worker thread because Android
							// forbids network I/O on the main thread.
							publishType = bitmap == null ? 1111 : 1112;
							if (1112 != publishType)
								publishImage();
							else
								new Thread(uploadRunnable).start();
						}
					}
					break;

				case R.id.img_content:
					if (keyboardLayout.isKeyboardShown()) {
						// The tag asks for the picker to open once the keyboard has hidden. The
						// KEYBOARD_STATE_HIDE case below consumes the tag and clears it.
						imageView.setTag(1);
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					else {
						Intent intent = new Intent(ImgTxtActivity.this, PhotoActivity.class);
						intent.putExtra("originator", ImgTxtActivity.class.getName());
						intent.putExtra("tailor_proportion", -1);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom, 0);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra picks the mode: present means editing its description, absent means a new
		// post.
		content = (MediaSelfContent) getIntent().getSerializableExtra("content");
		setContentView(R.layout.activity_publish_img_txt);

		keyboardLayout = (KeyboardLayout) findViewById(R.id.root);
		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
					case KeyboardLayout.KEYBOARD_STATE_HIDE:
						if (imageView != null) {
							//此操作是个标志，隐藏键盘后 ，继续浏览
							if (imageView.getTag() != null) {
								imageView.setTag(null);
								Intent intent = new Intent(ImgTxtActivity.this, PhotoActivity.class);
								intent.putExtra("originator", ImgTxtActivity.class.getName());
								intent.putExtra("tailor_proportion", -1);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_bottom, 0);
							}
						}
						break;
				}
			}
		});

		// Sizes scale with screen width: e.g. 720 px gives a 100 px title bar and 40 px of side
		// padding on the back button.
		int width = ApiHelper.getScreenWidth(this);
		int height = (int) (width / 7.2);
		int padding = (int) (height / 2.5);

		View view = findViewById(R.id.top);
		view.getLayoutParams().height = height;

		View backBtn = view.findViewById(R.id.btn_close);
		backBtn.getLayoutParams().width = height;
		backBtn.setPadding(padding, 0, padding, 0);
		backBtn.setOnClickListener(clickListener);

		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		textView.setText("图文");

		textView = (TextView) view.findViewById(R.id.btn_publish);
		textView.setOnClickListener(clickListener);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
		textView.setText("发表");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		// On a 720 px screen the publish button comes out 48 px tall and 120 px wide.
		params.height = width / 15;
		params.width = (int) (2.5 * params.height);

		contentInput = (EditText) findViewById(R.id.txt_content);
		contentInput.setPadding(35, 35, 35, 35);
		contentInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		contentInput.setHint("说点什么吧");

		if (content != null)
			contentInput.setText(content.getDescription());
		else {
			// Only a new post gets the image slot, a square one third of the screen wide (240 px
			// on a 720 px screen).
			imageView = (ImageView) findViewById(R.id.img_content);
			imageView.setOnClickListener(clickListener);
			params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = width / 3;
			params.height = params.width;
			params.setMargins(35, 0, 35, 0);
		}

		loadingView = findViewById(R.id.loadding);
		params = (RelativeLayout.LayoutParams) loadingView.findViewById(R.id.loadding_progress).getLayoutParams();
		// The progress spinner is a square one fifth of the screen wide, e.g. 144 px on 720 px.
		params.width = width / 5;
		params.height = params.width;
	}

	/**
	 * The intent itself is not read; the cropped bitmap is fetched from PhotoTailorActivity and
	 * kept whole for upload, and only the preview may be cut.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		bitmap = PhotoTailorActivity.getTailoredBitmap();
		Bitmap preview = bitmap;

		// 图片尺寸过大时，只对中间块剪裁后显示
		if (preview.getWidth() > 4000 || preview.getHeight() > 4000) {
			int width = imageView.getWidth();
			int height = imageView.getHeight();

			// size is the smaller of the view's short side and the bitmap's short side, and width
			// becomes size scaled by the view's aspect ratio and serves as the crop height. E.g. a
			// 240x240 view and a 5000x3000 bitmap give a 240x240 crop taken from (2380, 1380).
			int size = Math.min(Math.min(width, height), Math.min(preview.getWidth(), preview.getHeight()));
			width = (int) (size * ((double) width / height));
			preview = Bitmap.createBitmap(preview, (preview.getWidth() - size) / 2, (preview.getHeight() - width) / 2, size, width);
		}

		imageView.setImageBitmap(preview);
	}

	@Override
	protected void onDestroy() {
		// Frees the full bitmap's pixels; the preview shown may be this same bitmap.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		super.onDestroy();
	}

	private void publishImage() {
		// Runs on the main thread for text posts and on the upload thread for image posts.
		final int userId = AccountManager.getInstance().getCurrentUser().getId();
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		// name and description both take the current input text.
		params.put("name", contentInput.getText());
		params.put("description", contentInput.getText());
		params.put("type", publishType);

        if (1111 != publishType) {
            // The leading slash is dropped, and dpFileSize is the pixel size as text, e.g.
            // "1080*1920".
            params.put("imgPath", logoPath.substring(1));
            params.put("dpFileSize", bitmap.getWidth() + "*" + bitmap.getHeight());
        }
        HttpRequest r = new HttpPostRequest(this);
        r.setUrl(ApiHelper.toApiUrl("/topic-service/original/addOgiInfo.to"));
        r.setParams(params);
        // 20 s timeout; the 21 s watchdog below fires just after it if no response has arrived by
        // then.
        r.setTimeout(20000);
        // The loading view shows the wait; a progress dialog can't open off the main thread,
        // where an image post is sent from.
        r.setShowProgress(false);
        r.setUseCache(false);
        r.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 rsp) {
                // Cancels the watchdog, so a reply that came in cannot also raise a failure later.
                messageHandler.removeMessages(0);
                JSONObject json = JsonUtils.parseObject(rsp.getBody());
                if (null != json) {
                    json = JsonUtils.parseObject(json.get("parameterMap"));
                    // Success means the string "success" under parameterMap.result; anything else,
                    // an unparsable body included, falls through to the failure message.
                    if (json != null && "success".equals(JsonUtils.getString(json.get("result")))) {
                        Intent intent = new Intent(ImgTxtActivity.this, MediaSelfHomeActivity.class);
                        intent.putExtra("visitor", false);
                        intent.putExtra("media_self_id", userId);
                        intent.putExtra("upload", true);
                        startActivity(intent);
                        return;
                    }
                }
                messageHandler.sendEmptyMessage(0);
            }
        });
		// If nothing removes this within 21 s, the failure path runs.
		messageHandler.sendEmptyMessageDelayed(0, 21000);
    }

    /**
     * name takes the live input, and description the value the click handler copied into content.
     */
    private void publishText() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", content.getId());
        params.put("contentType", content.getType());
        params.put("name", contentInput.getText());
        params.put("description", content.getDescription());

        HttpRequest r = new HttpPostRequest(this);
        r.setUrl(ApiHelper.toApiUrl("/topic-service/original/editOgiInfo.to"));
        r.setParams(params);
        r.setUseCache(false);
        r.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 rsp) {
                JSONObject json = JsonUtils.parseObject(rsp.getBody());
                if (null != json) {
                    json = JsonUtils.parseObject(json.get("parameterMap"));
                    if (json != null && "success".equals(JsonUtils.getString(json.get("result")))) {
                        Intent intent = new Intent(ImgTxtActivity.this, MediaSelfHomeActivity.class);
                        // CLEAR_TOP with SINGLE_TOP returns to a MediaSelfHomeActivity already in
                        // the stack and hands it the updated content and action_type 1, instead of
                        // stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("content", content);
                        intent.putExtra("action_type", 1);
                        startActivity(intent);
                        return;
                    }
                }
                messageHandler.sendEmptyMessage(0);
            }
        });
    }

	private Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			FtpUploader client = new FtpUploader();
			// The remote folder is /logo/ plus the server date as yyyyMMdd, and the file name
			// joins the user id, the server time and a random 0-999, so one user's uploads rarely
			// share a name.
			String serverPath = "/logo/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(ApiHelper.currentServerTime()));
			String fileName = String.valueOf(AccountManager.getInstance().getCurrentUserId()) + ApiHelper.currentServerTime() + new Random().nextInt(1000) + ".jpg";
			// Set before the upload starts so the failure handler can delete the file even after a
			// partial step.
			logoPath = serverPath + "/" + fileName;

			try {
				if (ApiHelper.loginFtp(client)) {
					// The bitmap is compressed into bytes by ApiHelper.compressToLimit and
					// streamed from memory; only TRANSFER_DONE counts as success.
					if (FtpUploader.UploadStatus.TRANSFER_DONE == client.upload(serverPath, new ByteArrayInputStream(ApiHelper.compressToLimit(bitmap)), fileName, null))
						publishImage();
					else
						messageHandler.sendEmptyMessage(0);
				}
				else
					messageHandler.sendEmptyMessage(0);
			}
			catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(0);
			}
			finally {
				try {
					// Disconnect runs on every path, including after a failed login or an
					// exception.
					client.disconnect();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so messages sent from the upload thread or
	 * from callbacks are handled where views and toasts may be touched; what 0 is the single
	 * failure message.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Reached from a failed or unsuccessful response, a failed FTP login or
					// transfer, an exception, or the 21 s watchdog.
					loadingView.setVisibility(View.INVISIBLE);
					Toast.makeText(ImgTxtActivity.this, "发表内容失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					// 发表失败时删除已上传的图片
					if (1112 == publishType)
						ApiHelper.deleteUploadedFiles(new String[] {logoPath});
					break;
			}
		}
	};
}
