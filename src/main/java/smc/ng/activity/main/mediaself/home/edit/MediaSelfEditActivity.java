/*
 * Edits or publishes one self-media item. onCreate reads the extras, sizes the header and starts
 * loading categories. The publish click runs its checks, then either posts the edit directly or
 * starts uploadRunnable on a worker thread. After an FTP upload, the runnable posts message 1 to
 * messageHandler, which calls publishContent on the main thread. Any failure posts message 0,
 * which hides the loading view and shows a toast. The content field decides between edit mode and
 * publish mode everywhere. uploadPath carries the uploaded file from the upload step to the
 * publish step.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.FileExtensionUtil;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ftp.FtpUploader;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpPostRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.view.gridview.TableView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.album.MediaSelfAlbumActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyLoginActivity;

/**
 * Edits the name, description and category of the content passed as the "content" extra, or
 * publishes the recording whose file the "path" extra names (an .mp4 is a video, any other file
 * audio): the file is uploaded first, then the content is added.
 */
public class MediaSelfEditActivity extends Activity {
	private EditText nameInput;
	private EditText describeInput;
	private MediaSelfClassifyAdapter classifyAdapter;
	private View loadingView;

	/**
	 * Non-null only in edit mode. The title, button text, validation and failure toast all test it
	 * to choose between saving and publishing.
	 */
	private MediaSelfContent content;
	/**
	 * The local file to publish. It is read only in publish mode, where its extension also picks
	 * the type that is sent.
	 */
	private String path;
	/**
	 * The server path of the uploaded file. uploadRunnable writes it just before posting message
	 * 1, so publishContent can rely on it.
	 */
	private String uploadPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaself_edit);
		content = (MediaSelfContent) getIntent().getSerializableExtra("content");
		path = getIntent().getStringExtra("path");

		// The top bar follows the publish screens: on a 720 px screen 100 px high.
		int width = ApiHelper.getScreenWidth(this);
		int height = (int) (width / 7.2);
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = height;
		View btnClose = top.findViewById(R.id.btn_close);
		btnClose.getLayoutParams().width = height;
		btnClose.setOnClickListener(clickListener);
		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		title.setText(content != null ? "编辑" : "发表");
		TextView btnPublish = (TextView) top.findViewById(R.id.btn_publish);
		btnPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
		btnPublish.setText(content != null ? "保存" : "发表");
		btnPublish.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPublish.getLayoutParams();
		// The publish button is one fifteenth of the width high and 2.5 times that wide; on a 720
		// px screen that is 48 by 120 px.
		params.height = width / 15;
		params.width = (int) (2.5 * params.height);

		nameInput = (EditText) findViewById(R.id.edit_name);
		nameInput.setPadding(35, 35, 35, 35);
		nameInput.setHint("输入标题");
		describeInput = (EditText) findViewById(R.id.edit_describe);
		describeInput.setPadding(35, 35, 35, 35);
		describeInput.setHint("输入描述");
		if (content != null) {
			// An album keeps its title as albumname.
			nameInput.setText(3 == content.getType() ? content.getAlbumname() : content.getName());
			describeInput.setText(content.getDescription());
		}

		TextView classifyText = (TextView) findViewById(R.id.classify_text);
		classifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		classifyText.setText("分类");
		TableView classifyList = (TableView) findViewById(R.id.classify_list);
		classifyList.setNumColumns(4);
		classifyList.setHorizontalSpacing(30);
		classifyList.setVerticalSpacing(30);
		classifyAdapter = new MediaSelfClassifyAdapter(this, height);
		classifyList.setAdapter(classifyAdapter);
		classifyList.setOnItemClickListener(new TableView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The tap only records the selection. Saving and publishing read it later, where
				// -1 means no category was chosen.
				classifyAdapter.setSelectedIndex(position);
			}
		});
		// The categories arrive asynchronously. A new item cannot be published until one of them
		// has been selected.
		loadClassifies();

		// An album's items are managed on their own screen.
		if (content != null && 3 == content.getType()) {
			TextView btnAlbum = (TextView) findViewById(R.id.btn_album);
			btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			btnAlbum.setText("管理专辑内容");
			btnAlbum.setVisibility(View.VISIBLE);
			btnAlbum.setOnClickListener(clickListener);
		}

		// This view becomes visible when a request starts. Only the failure message hides it
		// again, because success leaves this screen.
		loadingView = findViewById(R.id.loadding);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_close:
					finish();
					break;
				// The album button only gets a listener when content is an album, so content is
				// non-null here.
				case R.id.btn_album:
					Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfAlbumActivity.class);
					intent.putExtra("videoId", content.getId());
					startActivity(intent);
					break;
				case R.id.btn_publish:
					// The checks run in order and the first one that fails stops the publish. They
					// cover: no user, an empty account (not bound), a blank title, a sensitive
					// word in the title plus description, and, only when publishing, no category.
					// Edit mode may keep the current category.
					UserInfo user = AccountManager.getInstance().getCurrentUser();
					String name = nameInput.getText().toString();
					String word;
					if (null == user) {
						Toast.makeText(MediaSelfEditActivity.this, "请登录手机账户后，再发表内容...", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(MediaSelfEditActivity.this, MyLoginActivity.class));
					} else if (TextUtils.isEmpty(user.getAccount())) {
						startActivity(new Intent(MediaSelfEditActivity.this, BindDialogShow.class));
					} else if (name.trim().length() == 0) {
						Toast.makeText(MediaSelfEditActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
					} else if (null != (word = ApiHelper.findSensitiveWord(MediaSelfEditActivity.this,
							name + describeInput.getText().toString()))) {
						Toast.makeText(MediaSelfEditActivity.this, "您所输入的内容含敏感字\"" + word + "\"请修改", Toast.LENGTH_SHORT).show();
					} else if (content == null && -1 == classifyAdapter.getSelectedIndex()) {
						Toast.makeText(MediaSelfEditActivity.this, "请选择分类", Toast.LENGTH_SHORT).show();
					} else {
						loadingView.setVisibility(View.VISIBLE);
						if (content != null) {
							saveContent();
						} else {
							// The FTP upload blocks, so it runs off the main thread. Its result
							// comes back through messageHandler.
							new Thread(uploadRunnable).start();
						}
					}
					break;
			}
		}
	};

	/**
	 * Fetches the category list without a progress dialog. The array is read from the body's
	 * jsonObject field, with an empty array used when that field is missing. A body that does not
	 * parse leaves the adapter unchanged.
	 */
	private void loadClassifies() {
		HttpRequest request = new HttpGetRequest(this);
		request.setUrl(ApiHelper.toApiUrl("/topic-service/original/getContentCategoryList.to"));
		request.setShowProgress(false);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject json = JsonUtils.parseObject(response.getBody());
				if (json != null) {
					List<MediaSelfClassify> classifies = ApiHelper.getGson().fromJson(
							JsonUtils.getString(json.get("jsonObject"), "[]"),
							new TypeToken<List<MediaSelfClassify>>() {}.getType());
					classifyAdapter.setClassifies(classifies);
				}
			}
		});
	}

	/**
	 * Posts the edited fields of the existing item. category is added only when one is selected;
	 * otherwise it is left out of the request. On success, the local content object is updated to
	 * match and handed back to MediaSelfHomeActivity. On failure, message 0 restores the form.
	 */
	private void saveContent() {
		final String name = nameInput.getText().toString();
		final String description = describeInput.getText().toString();
		HashMap<String, Object> params = new HashMap<>();
		params.put("id", content.getId());
		params.put("contentType", content.getType());
		params.put("name", name);
		params.put("description", description);
		if (-1 != classifyAdapter.getSelectedIndex()) {
			params.put("category", classifyAdapter.getClassify(classifyAdapter.getSelectedIndex()).getId());
		}
		HttpRequest request = new HttpPostRequest(this);
		request.setUrl(ApiHelper.toApiUrl("/topic-service/original/editOgiInfo.to"));
		request.setParams(params);
		request.setShowProgress(false);
		request.setUseCache(false);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				if (isSuccess(response)) {
					if (3 == content.getType()) {
						content.setAlbumname(name);
					} else {
						content.setName(name);
					}
					content.setDescription(description);
					// Back to the profile below, which replaces the row (action 1).
					Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
					// CLEAR_TOP together with SINGLE_TOP reuses the profile instance already in
					// the task, delivering this intent to it, and closes the screens above it
					// instead of stacking a new profile.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("content", content);
					intent.putExtra("action_type", 1);
					startActivity(intent);
				} else {
					messageHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Runs on the main thread after a successful upload and posts the new item with a 20000 ms
	 * timeout. It relies on the click checks: a signed-in user and a selected category. On success
	 * it opens the user's own profile with the upload flag set.
	 */
	private void publishContent() {
		final int userId = AccountManager.getInstance().getCurrentUser().getId();
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("name", nameInput.getText().toString());
		params.put("description", describeInput.getText().toString());
		// The extension is compared ignoring case: "clip.MP4" gives 1, while "clip.m4a" or any
		// other extension gives 2.
		params.put("type", "mp4".equalsIgnoreCase(FileExtensionUtil.getExtension(path)) ? 1 : 2);
		params.put("category", classifyAdapter.getClassify(classifyAdapter.getSelectedIndex()).getId());
		// substring(1) drops the leading "/" as for uploaded images.
		params.put("sourceUrl", uploadPath.substring(1));
		HttpRequest request = new HttpPostRequest(this);
		request.setUrl(ApiHelper.toApiUrl("/topic-service/original/addOgiInfo.to"));
		request.setParams(params);
		request.setTimeout(20000);
		request.setShowProgress(false);
		request.setUseCache(false);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				if (isSuccess(response)) {
					Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
					intent.putExtra("visitor", false);
					intent.putExtra("media_self_id", userId);
					intent.putExtra("upload", true);
					startActivity(intent);
				} else {
					messageHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Success requires a body that is a JSON object, whose parameterMap is itself an object, whose
	 * result equals "success". A missing level at any point, or any other result value, counts as
	 * failure.
	 */
	private static boolean isSuccess(HttpResponse2 response) {
		JSONObject json = JsonUtils.parseObject(response.getBody());
		if (json != null) {
			json = JsonUtils.parseObject(json.get("parameterMap"));
		}
		return json != null && "success".equals(JsonUtils.getString(json.get("result")));
	}

	/**
	 * Runs on a worker thread. done stays false if the FTP login fails, if the transfer does not
	 * report TRANSFER_DONE, or if an IOException is thrown. The finally block disconnects the
	 * client in every case.
	 */
	private Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			// Files are grouped by date and named after the user, the time and a random number,
			// as uploaded images are.
			File file = new File(path);
			// The folder is named from the server clock rather than the device clock.
			String serverPath = "/media/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(ApiHelper.currentServerTime()));
			// The parts are joined without separators. For example, user 12, server millis T and
			// random 345 give "12" + T + "345.mp4". The random part runs from 0 to 999.
			String fileName = String.valueOf(AccountManager.getInstance().getCurrentUserId()) + ApiHelper.currentServerTime()
					+ new Random().nextInt(1000) + "." + FileExtensionUtil.getExtension(path);
			FtpUploader client = new FtpUploader();
			boolean done = false;
			try {
				done = ApiHelper.loginFtp(client)
						&& FtpUploader.UploadStatus.TRANSFER_DONE == client.upload(serverPath, new FileInputStream(file), fileName, null);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					client.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// uploadPath is set before message 1 is sent, so publishContent, called from the
			// handler, sees it.
			if (done) {
				uploadPath = serverPath + "/" + fileName;
				messageHandler.sendEmptyMessage(1);
			} else {
				messageHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created on the main thread, so its messages run there. Message 0 reports a failure in either
	 * mode; message 1 continues publishing after the upload.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					loadingView.setVisibility(View.INVISIBLE);
					Toast.makeText(MediaSelfEditActivity.this, content != null ? "保存失败，请稍后再试！" : "发表内容失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					publishContent();
					break;
			}
		}
	};
}
