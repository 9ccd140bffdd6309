/*
 * Shows one text-and-picture item, identified by the "videoId" and "videoType" extras. onCreate
 * starts two independent loads. loadContent asks the content-detail API and fills in the title,
 * body and the first usable picture. CommentLoader fetches comments, and its callback rebuilds the
 * comment list. The ImageLoader made in onCreate is released in onDestroy.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.helper.CommentLoader;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.fristvideo.a.R;

/**
 * 图文内容（类型 1111、1112）：标题、配图、正文和评论
 */
public class ImgTxtPlayerActivity extends Activity {
	private int mediaId;
	private int mediaType;
	private ImageLoader imageLoader;
	private CommentLoader commentLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_txt_player);
		// A missing extra leaves the id, and the type below, at 0, and both are still sent in the
		// request.
		mediaId = getIntent().getIntExtra("videoId", 0);
		mediaType = getIntent().getIntExtra("videoType", 0);
		imageLoader = new ImageLoader(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		commentLoader = new CommentLoader();
		// Each callback clears the list and adds one plain row per comment the loader holds, so
		// repeated loads never duplicate rows.
		commentLoader.setListener(new CommentLoader.CommentCallback() {
			@Override
			public void onCommentsLoaded(boolean reachedEnd, boolean isEmpty) {
				((TextView) findViewById(R.id.comment_panel_text)).setText(isEmpty ? "呀，沙发还空着" : commentLoader.getTotalCount() + "条评论");
				LinearLayout list = (LinearLayout) findViewById(R.id.list);
				list.removeAllViews();
				for (CommentInfo comment : commentLoader.getComments()) {
					TextView row = new TextView(ImgTxtPlayerActivity.this);
					row.setPadding(0, 10, 0, 10);
					row.setText(comment.getUserName() + "：" + comment.getContent());
					list.addView(row);
				}
			}
		});
		// Content and comments load in parallel, and neither waits for the other.
		loadContent();
		commentLoader.reload(this);
	}

	private void loadContent() {
		HttpRequest request = new HttpGetRequest(this);
		request.setDescription("获取图文内容");
		request.setShowProgress(false);
		request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getContentDetail.to"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("contentId", mediaId);
		map.put("contentType", mediaType);
		request.setParams(map);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				// A null response or an unparsable body leaves data null, which falls through to
				// an empty string and returns early.
				JSONObject data = response == null ? null : JsonUtils.parseObject(response.getBody());
				// The detail sits in "parameterMap", read as a JSON string and parsed with Gson
				// below.
				String json = data == null ? "" : JsonUtils.getString(data.get("parameterMap"), "");
				// "{}" means an empty map, so it is treated like no content.
				if (TextUtils.isEmpty(json) || "{}".equals(json)) {
					return;
				}
				MediaSelfDemandInfo info = ApiHelper.getGson().fromJson(json, MediaSelfDemandInfo.class);
				if (info == null || info.getContentInfo() == null) {
					return;
				}
				((TextView) findViewById(R.id.title)).setText(info.getContentInfo().getName());
				((TextView) findViewById(R.id.text)).setText(info.getContentInfo().getDescription());
				// Only the first picture with a non-empty path is loaded, because of the break
				// below. One ImageView shows it.
				for (MediaSelfVideoPicture picture : info.getContentPictureList()) {
					if (!TextUtils.isEmpty(picture.getVisitpath())) {
						// The width passed is the screen width and the height is 0.
						imageLoader.load(ApiHelper.proxyImageUrl(picture.getVisitpath(), ApiHelper.getScreenWidth(ImgTxtPlayerActivity.this), 0),
								new ImageLoader.ImageLoadCallback() {
									@Override
									public void onImageLoaded(Bitmap bitmap, String url) {
										if (bitmap != null) {
											((ImageView) findViewById(R.id.img)).setImageBitmap(bitmap);
										}
									}
								});
						break;
					}
				}
			}
		});
	}

	public int getMediaId() {
		return mediaId;
	}

	public int getMediaType() {
		return mediaType;
	}

	@Override
	protected void onDestroy() {
		// Releases the loader before the superclass, so no callback arriving after this frees
		// anything.
		imageLoader.release();
		super.onDestroy();
	}
}
