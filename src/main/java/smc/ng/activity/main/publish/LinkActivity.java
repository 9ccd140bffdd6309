/*
 * Lets a signed-in user share a video link. The link is typed or taken from the clipboard, then
 * sent to a parsing service that returns a title, cover and source URL. The user can preview it in
 * an embedded player and then post it with a description and a chosen category. The parse result
 * is kept in lastUrl and shareInfo, so publish and preview skip a second parse while the text
 * field still holds the same URL. Network replies arrive through HttpCallback, while timeouts and
 * failures are reported by delayed messages on one Handler, and each reply cancels its own pending
 * message. The VideoPlayer is built in onCreate, gets its listeners when the underlying player is
 * created and loads shareInfo's source URL when opened, so shareInfo must be set before playback
 * starts.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpPostRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureScrollView;
import com.ng.custom.view.gridview.TableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.access.AccountManager;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VideoPlayer.PlayerControllerListener;
import smc.ng.player.VideoPlayer2;
import smc.ng.player.VideoPlayer2.CompletionListener;
import smc.ng.player.VideoPlayer2.ErrorListener;
import smc.ng.player.VideoPlayer2.PreparedListener;
import app.player.concise.LandscapeControls;
import app.player.concise.PlayerGestureListener;

/**
 * 发表链接 页面  LinkPublish page
 */
public class LinkActivity extends Activity {
	private EditText linkPath;
	private EditText linkDescribe;
	private ImageLoader imageLoader;
	private VideoPlayer player;
	private ImageView posterView;
	private ImageView startButton;
	private View screenParent;
	private SurfaceView surfaceView;
	private LandscapeControls controller;
	
	private ClassifyAdapter classifyAdapter;
	private AlertDialog progressDialog;

	/**
	 * URL whose parse result is held in shareInfo; compared with the current link text to decide
	 * whether a new parse request is needed.
	 */
	private String lastUrl;
	private ShareVideoInfo shareInfo;
	
	/**
	 * Set by the playback callbacks; while true, the MSG_PROGRESS loop keeps re-posting itself.
	 */
	private boolean playing;
	
	/**
	 * Each of these codes serves both as a delayed timeout and as an immediate failure notice.
	 * They must differ from each other and from MSG_PROGRESS (3), since they share one Handler.
	 */
	private final int msgTitleFailed = 200;
	private final int msgParseFailed = 404;
	private final int msgPublishFailed = 505;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_link);
		
		imageLoader = new ImageLoader(this);
		
		int screenWidth = ApiHelper.getScreenWidth(this);
		// Sizes derive from screen width: a 1080 px screen gives a 150 px top bar (1080 / 7.2) and
		// 60 px close-button padding (150 / 2.5).
		int top = (int) (screenWidth / 7.2);
		int btnClosePadding = (int) (top / 2.5);
		View topView = findViewById(R.id.top);
		topView.getLayoutParams().height = top;
		View btnClose = topView.findViewById(R.id.btn_close);
		btnClose.getLayoutParams().width = top;
		btnClose.setPadding(btnClosePadding, 0, btnClosePadding, 0);
		btnClose.setOnClickListener(clickListener);
		
		TextView titleText = (TextView) topView.findViewById(R.id.title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		titleText.setText("链接");
		
		TextView btnPublish = (TextView) topView.findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(clickListener);
		btnPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
		btnPublish.setText("发表");
		RelativeLayout.LayoutParams btnPublishParams = (RelativeLayout.LayoutParams) btnPublish.getLayoutParams();
		// On a 1080 px screen the publish button becomes 72 px high (1080 / 15) and 180 px wide
		// (72 * 2.5).
		btnPublishParams.height = screenWidth / 15;
		btnPublishParams.width = (int) (btnPublishParams.height * 2.5);
		
		linkPath = (EditText) findViewById(R.id.link_path);
		linkPath.setHint("输入或粘贴一个网址");
		linkPath.setPadding(35, 35, 35, 35);
		linkPath.setSingleLine();
		
		linkDescribe = (EditText) findViewById(R.id.link_describe);
		linkDescribe.setHint("输入描述");
		linkDescribe.setPadding(35, 35, 35, 35);
		
		LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) findViewById(R.id.divider).getLayoutParams();
		dividerParams.height = 35;
		
		View bottomView = findViewById(R.id.bottom);
		bottomView.setPadding(35, 40, 35, 40);
		TextView classifyText = (TextView) bottomView.findViewById(R.id.classify_text);
		classifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		classifyText.setText("分类");
		LinearLayout.LayoutParams classifyTextParams = (LinearLayout.LayoutParams) classifyText.getLayoutParams();
		classifyTextParams.bottomMargin = 30;
		
		TableView classifyList = (TableView) bottomView.findViewById(R.id.classify_list);
		classifyList.setNumColumns(4);
		classifyList.setHorizontalSpacing(30);
		classifyList.setVerticalSpacing(30);
		// The top bar height doubles as the category row height. Constructing the adapter also
		// starts the category request.
		classifyAdapter = new ClassifyAdapter(top);
		classifyList.setAdapter(classifyAdapter);
		classifyList.setOnItemClickListener(new TableView.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Single selection: the tapped position replaces the old one. Until a tap,
				// selectedIndex stays -1, which publishing rejects.
				classifyAdapter.selectedIndex = position;
				classifyAdapter.notifyDataSetChanged();
			}
		});
		
		TextView supportText = (TextView) bottomView.findViewById(R.id.support_text);
		supportText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		supportText.setText("支持哔哩哔哩，秒拍，美拍视频链接");
		LinearLayout.LayoutParams supportTextParams = (LinearLayout.LayoutParams) supportText.getLayoutParams();
		supportTextParams.setMargins(0, 60, 0, 40);
		
		ImageView btnPreview = (ImageView) bottomView.findViewById(R.id.btn_preview);
		btnPreview.setOnClickListener(clickListener);
		LinearLayout.LayoutParams btnPreviewParams = (LinearLayout.LayoutParams) btnPreview.getLayoutParams();
		btnPreviewParams.width = screenWidth / 5;
		// Fixed aspect ratio: a 1080 px screen gives a 216 px wide button and 67 px high (216 *
		// 0.3125 = 67.5, truncated).
		btnPreviewParams.height = (int) (btnPreviewParams.width * 0.3125);
		btnPreviewParams.bottomMargin = 40;
		
		setupPlayer(screenWidth, bottomView);
	}
	
	@Override
	protected void onResume() {
		// Playback resumes only if the player is prepared and was not paused by the user, so a
		// user's pause survives leaving and returning.
		if (player.isPrepared()) {
	        if (!player.isUserPaused()) {
	            player.play();
	        }
	    }
		// Passing null makes pasteLink read the clipboard on every resume. When the clipboard
		// holds text without spaces or newlines, this refills the link field and requests a title
		// again.
		pasteLink(null);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (player.isPlaying()) {
		     player.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		imageLoader.release();
		VideoPlayer.release();
		super.onDestroy();
	}
	
	
	/**
	 * Builds the player and its controls. It must run before any click can reach the player,
	 * because onResume, onPause and the click handler all use the player without a null check.
	 */
	private void setupPlayer(int screenWidth, View bottomView) {
		player = new VideoPlayer(this, new PlayerControllerListener() {
			
			@Override
			public void onPlaybackStarted() {
				// Starting playback starts the progress loop. Pausing removes the pending message,
				// which stops the loop.
				playing = true;
				handler.sendEmptyMessage(MSG_PROGRESS);
				controller.getPlayButton().setImageResource(R.drawable.btn_video_player_portrait_concise_pause);
			}
			
			@Override
			public void onPlaybackPaused() {
				playing = false;
				handler.removeMessages(MSG_PROGRESS);
				controller.getPlayButton().setImageResource(R.drawable.selector_video_player_portrait_play);
			}
			
			@Override
			public void onPlaybackStopped() {
				posterView.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPlayerCreated(VideoPlayer2 player) {
				// Broadcasts a pause command on the music service command action so other audio
				// stops before video starts.
				Intent intent = new Intent("com.android.music.musicservicecommand");
                intent.putExtra("command", "pause");
                sendBroadcast(intent);
                // Listeners and the display are attached each time a new VideoPlayer2 is created,
                // so they never carry over from an earlier instance.
                player.setPreparedListener(preparedListener);
                player.setCompletionListener(completionListener);
                player.setErrorListener(errorListener);
                player.setDisplay(surfaceView.getHolder());
			}

			@Override
			public void onOpen(VideoPlayer2 player) {
				// shareInfo must already hold a parse result here. The source is set only when it
				// differs, so reopening the same link keeps the loaded source.
				if (!player.matchesDataSource(shareInfo.getSourceUrl())) {
                    try {
                        player.setDataSource(shareInfo.getSourceUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
			}
			
		});
		
		screenParent = bottomView.findViewById(R.id.screen_parent);
		GestureScrollView scrollView = (GestureScrollView) findViewById(R.id.scroll_view);
		scrollView.addGesturesView(screenParent);
		
		surfaceView = (SurfaceView) bottomView.findViewById(R.id.screen);
		// Requests a 32-bit RGBA surface for video output.
		surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
	    surfaceView.getHolder().addCallback(new Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Re-attaches the display only for a prepared player. Before that, onPlayerCreated
                // sets the display itself.
                if (player.isPrepared()) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
	    
	    TextView seekTimeText = (TextView) bottomView.findViewById(R.id.seek_time);
	    seekTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
	    
	    View playerPortrait = bottomView.findViewById(R.id.video_player_portrait);
	    // The full-screen button is hidden, so the preview stays in portrait layout.
	    playerPortrait.findViewById(R.id.btn_full_screen).setVisibility(View.INVISIBLE);
	    
	    controller = new LandscapeControls(player, playerPortrait, seekTimeText);
	    // Touches on the player area go to the gesture listener, which shares the controller and
	    // seek-time label with the portrait controls.
	    screenParent.setOnTouchListener(new PlayerGestureListener(this, player, controller, null, seekTimeText).getTouchListener());
	    
	    posterView = (ImageView) screenParent.findViewById(R.id.poster);
	    
	    startButton = (ImageView) screenParent.findViewById(R.id.btn_start);
	    startButton.setOnClickListener(clickListener);
	}
	
	private PreparedListener preparedListener = new PreparedListener() {

		@Override
		public void onPrepared(VideoPlayer2 player) {
			// Sizes the surface buffer to the video's own dimensions before the first frame is
			// drawn.
			surfaceView.getHolder().setFixedSize(LinkActivity.this.player.getVideoWidth(), LinkActivity.this.player.getVideoHeight());
			
			// The poster is hidden and playback begins as soon as the source is prepared, with no
			// further user action.
			posterView.setVisibility(View.INVISIBLE);
			// ---------------------- start play ----------------------
			LinkActivity.this.player.play();
		}
	};

	private CompletionListener completionListener = new CompletionListener() {

		@Override
		public void onCompletion(VideoPlayer2 player) {
			// Reaching the end stops the shared player instead of leaving it paused on the last
			// frame.
			VideoPlayer.stop();
		}
	};

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public boolean onError(VideoPlayer2 player, int what, int extra) {
			Toast.makeText(LinkActivity.this, "该链接无法播放", Toast.LENGTH_SHORT).show();
			return false;
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				finish();
				break;
				
			case R.id.btn_publish:
				
				// Publishing checks, in order: signed in, account bound, link not empty,
				// description of 1 to 140 chars that is not blank, no sensitive word, and a
				// category chosen. Each failure shows a message and stops.
				final UserInfo user = AccountManager.getInstance().getCurrentUser();
				if (user == null) {
					Toast.makeText(v.getContext(), "请登录手机账户后，再发表链接...", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(v.getContext(), MyLoginActivity.class));
					break;
				}
				if (TextUtils.isEmpty(user.getAccount())) {
					startActivity(new Intent(v.getContext(), BindDialogShow.class));
					break;
				}
				if (TextUtils.isEmpty(linkPath.getText().toString())) {
					Toast.makeText(v.getContext(), "请输入链接地址", Toast.LENGTH_SHORT).show();
					break;
				}
				String content = linkDescribe.getText().toString();
				int length = content.length();
	            // length counts UTF-16 units, so the 140 limit applies to chars, not to
	            // user-perceived characters.
	            if (length < 1 || length > 140) {
	            	Toast.makeText(LinkActivity.this, "发表评论限制字数1~140！", Toast.LENGTH_SHORT).show();
	                break;
	            }else {

	                int index = 0;
	                for (; index < length; index++) {
	                    if (content.charAt(index) != '\u00A0') {
	                        break;
	                    }
	                }
	                if (index == length || content.trim().length() == 0) {
	                	Toast.makeText(LinkActivity.this, "不能发送空白信息！", Toast.LENGTH_SHORT).show();
	                    break;
	                }
	            }

	            String word = ApiHelper.findSensitiveWord(LinkActivity.this, content);
	            if (word != null) {
	            	Toast.makeText(LinkActivity.this, "您所输入的内容含敏感字\"" + word + "\"请修改", Toast.LENGTH_SHORT).show();
	            	break;
	            }
	            if (-1 == classifyAdapter.selectedIndex) {
	            	Toast.makeText(v.getContext(), "请选择分类", Toast.LENGTH_SHORT).show();
					break;
				}
	            
				progressDialog = ApiHelper.showLoadingDialog(v.getContext(), null);
				// The dialog cannot be cancelled during publish. It is dismissed by a successful
				// publish or by the msgParseFailed or msgPublishFailed handling.
				progressDialog.setCancelable(false);
				// Same URL as the last successful parse: the cached shareInfo is reused and no
				// parse request is sent.
				if (linkPath.getText().toString().equals(lastUrl)) {
					publishLink(user.getId());// 发表链接到自己主页
				}else {
					// On a failed parse, parseShareLink also posts msgParseFailed, and that
					// handler case dismisses the non-cancelable dialog.
					parseShareLink(linkPath.getText().toString(), msgParseFailed, new ResultCallback<Boolean, ShareVideoInfo>() {
						
						@Override
						public void onResult(Boolean obj, ShareVideoInfo obj2) {
							if (obj) {
								lastUrl = linkPath.getText().toString();
								shareInfo = obj2;
								publishLink(user.getId());
							}else {
								Toast.makeText(LinkActivity.this, "很抱歉，无法解析该链接...", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				break;
				
			case R.id.btn_preview:

				if (TextUtils.isEmpty(linkPath.getText().toString())) {
					Toast.makeText(v.getContext(), "请输入链接地址", Toast.LENGTH_SHORT).show();
					break;
				}
				// Any running preview is stopped before a new or repeated one begins.
				if (player.isPrepared()) {
				    VideoPlayer.stop();
                }
				// The player area is hidden while the link is resolved. showPoster or the
				// cached-URL branch shows it again.
				if (screenParent.getVisibility() == View.VISIBLE) {
					screenParent.setVisibility(View.INVISIBLE);
					posterView.setVisibility(View.INVISIBLE);
					startButton.setVisibility(View.INVISIBLE);
				}
				// Cached URL: the player area is shown again and played with the source already
				// held in shareInfo.
				if (linkPath.getText().toString().equals(lastUrl)) {
					player.play();
					screenParent.setVisibility(View.VISIBLE);
				}else if (linkPath.getText().toString().equals(lastUrl)) {
					showPoster();
				}else {
					// Cancelling this loading dialog closes the whole page, not only the pending
					// preview.
					progressDialog = ApiHelper.showLoadingDialog(v.getContext(), new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					parseShareLink(linkPath.getText().toString(), msgParseFailed, new ResultCallback<Boolean, ShareVideoInfo>() {
						
						@Override
						public void onResult(Boolean obj, ShareVideoInfo obj2) {
							if (obj) {
								lastUrl = linkPath.getText().toString();
								shareInfo = obj2;
								showPoster();
							}else {
								Toast.makeText(LinkActivity.this, "很抱歉，无法解析该链接...", Toast.LENGTH_SHORT).show();
							}
							progressDialog.dismiss();
						}
					});
				}
				break;

			case R.id.btn_start:
				// Hides the start button before playback so it does not cover the video.
				startButton.setVisibility(View.INVISIBLE);
				player.play();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Progress loop: each MSG_PROGRESS refreshes the controls and, while playing is true,
	 * schedules the next one 500 ms later.
	 */
	private final int MSG_PROGRESS = 3;
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				if (player.isPrepared() && player.isPlaying()) {
				    controller.updateProgress();
				}
				if (playing) {
				    sendEmptyMessageDelayed(MSG_PROGRESS, 500);
				}
				break;

			case msgTitleFailed:
				// Clears the loading placeholder that pasteLink wrote into the description field.
				linkDescribe.setText("");
				Toast.makeText(LinkActivity.this, "无法获取到标题", Toast.LENGTH_SHORT).show();
				break;
				
			case msgParseFailed:
				// Assumes progressDialog was shown by the publish or preview click before this
				// code was posted.
				progressDialog.dismiss();
				Toast.makeText(LinkActivity.this, "很抱歉，无法解析该链接...", Toast.LENGTH_SHORT).show();
				break;
				
			case msgPublishFailed:
				progressDialog.dismiss();
				Toast.makeText(LinkActivity.this, "发表链接失败，请稍后再试...", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	
	/**
	 * play() opens the player, and onOpen takes the source from shareInfo. The cover is loaded at
	 * screen width in parallel and shown in the poster view when it arrives.
	 */
	private void showPoster(){
    	player.play();
    	screenParent.setVisibility(View.VISIBLE);
    	String coverUrl = ApiHelper.proxyImageUrl(shareInfo.getCover(), ApiHelper.screenWidth, 0);
    	//设置图片
    	imageLoader.load(coverUrl, new ImageLoader.ImageLoadCallback() {
			
			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				posterView.setImageBitmap(bitmap);
			}
		});
	}
	
	
	/**
	 * A null or empty argument means the clipboard is read. All clip items are joined into one
	 * string, and any text with a space or newline is treated as not a link.
	 */
	private void pasteLink(String text) {
		if (TextUtils.isEmpty(text)) {
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager.hasPrimaryClip()) {// 判断剪切板是否有内容   
				ClipData clipData = clipboardManager.getPrimaryClip();
				int count = clipData.getItemCount();
				StringBuilder link = new StringBuilder();
				for (int i = 0; i < count; i ++) {
					ClipData.Item item = clipData.getItemAt(i);
					CharSequence str = item.coerceToText(this);
					link.append(str);
				}
				text = link.toString();
				if (text.contains(" ") || text.contains("\n")) {
					text = null;
				}
			}
		}
		if (!TextUtils.isEmpty(text)) {//show link path and parse title
			if (!text.startsWith("http")) {
				text = "http://" + text;
			}
			linkPath.setText(text);
			linkDescribe.setText("获取标题中...");
			// Fills the description with the parsed title. On failure, msgTitleFailed clears the
			// placeholder and shows a message.
			parseShareLink(text, msgTitleFailed, new ResultCallback<Boolean, ShareVideoInfo>() {
				
				@Override
				public void onResult(Boolean obj, ShareVideoInfo obj2) {
					if (obj) {
						lastUrl = linkPath.getText().toString();
						shareInfo = obj2;
						linkDescribe.setText(obj2.getName());
					}else {
						handler.sendEmptyMessage(msgTitleFailed);
					}
				}
			});
		}
	}
	
	/**
	 * Sends a GET to the parsing service with a 20 s timeout. A success calls back with (true,
	 * info). Otherwise it calls back with (false, null) and posts timeOutMsg at once.
	 */
	private void parseShareLink(String url, final int timeOutMsg, final ResultCallback<Boolean, ShareVideoInfo> callback) {
		HttpRequest request = new HttpGetRequest(this);
		request.setDescription("解析链接");
		request.setShowProgress(false);
		request.setTimeout(20 * 1000);//20s
		request.setUrl("http://share.example:8080/actualSnatch/getShareVideo?shareURL=" + url);
		request.send(new HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse2 response) {
				// The pending timeout is removed first, so a reply that arrives in time cancels
				// the delayed failure notice.
				handler.removeMessages(timeOutMsg);
				boolean done = false;
				if (response != null && !TextUtils.isEmpty(response.getBody())) {
					ShareVideoInfo info = ApiHelper.parseShareVideo(response.getBody());
					// Success requires a non-empty body, a parsed info object whose isOk() is
					// true, and a non-null callback.
					if (callback != null && info != null && info.isOk()) {
						done = true;
						callback.onResult(true, info);
					}
				}
				if (!done) {
					if (null != callback) {
						callback.onResult(false, null);
					}
					handler.sendEmptyMessage(timeOutMsg);
				}
			}
		});
		// Posted after send(), so the 20 s countdown starts once the request is under way. The
		// same code serves as both the timeout and the failure notice in the handler.
		handler.sendEmptyMessageDelayed(timeOutMsg, 20 * 1000);//20s
	}
	
	/**
	 * Posts the link to the user's own home page. The click handler guarantees shareInfo is set
	 * and selectedIndex points at a loaded category before this runs.
	 */
	private void publishLink(final int userId){
		Map<String,Object> parameters = new HashMap<String, Object>();
        parameters.put("userId", userId);  //用户id
        parameters.put("name", linkDescribe.getText().toString());
        // name comes from the user's description field, while description comes from the content
        // returned by the parse.
        parameters.put("description", shareInfo.getContent());
        parameters.put("type", 1113);
        parameters.put("category", classifyAdapter.classifies.get(classifyAdapter.selectedIndex).getId());
        // sourceUrl sends the owner URL from the parse, not the playable source URL used by the
        // player.
        parameters.put("sourceUrl", shareInfo.getOwnerUrl());
    	parameters.put("imgPath", shareInfo.getCover());
		
		HttpRequest request = new HttpPostRequest(this);
		request.setUrl(ApiHelper.toApiUrl("/topic-service/original/addOgiInfo.to"));
		request.setParams(parameters);
		request.setTimeout(20 * 1000);//20s
		request.setShowProgress(false);
		request.send(new HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse2 response) {
				// The reply cancels the pending 20 s failure message, the same pattern as in
				// parseShareLink.
				handler.removeMessages(msgPublishFailed);
				JSONObject json = JsonUtils.parseObject(response.getBody());
				if (json != null) {
					JSONObject parameterMap = JsonUtils.parseObject(json.get("parameterMap"));
					// Success only when parameterMap.result equals "success". Any other reply, or
					// a body that is not JSON, posts msgPublishFailed.
					if (parameterMap != null && "success".equals(JsonUtils.getString(parameterMap.get("result"), ""))) {
						Intent intent = new Intent(LinkActivity.this, MediaSelfHomeActivity.class);
						// Opens the home page of the user who just posted, as owner rather than
						// visitor, with the upload flag set.
						intent.putExtra("visitor", false);
						intent.putExtra("media_self_id", userId);
						intent.putExtra("upload", true);
						progressDialog.dismiss();
						startActivity(intent);
						return;
					}
				}
				handler.sendEmptyMessage(msgPublishFailed);
			}
		});
		handler.sendEmptyMessageDelayed(msgPublishFailed, 20 * 1000);//20s
	}
	
	
	/**
	 * Holds the categories loaded from the server and the single selected position used by
	 * publishLink.
	 */
	private class ClassifyAdapter extends BaseAdapter{

		private int itemHeight;
		private List<MediaSelfClassify> classifies;
		private int selectedIndex;
		
		public ClassifyAdapter(int itemHeight) {
			this.itemHeight = itemHeight;
			classifies = new ArrayList<MediaSelfClassify>();
			// -1 means no category is selected yet.
			selectedIndex = -1;
			
			loadClassifies();
		}
		
		private void loadClassifies(){
			HttpRequest request = new HttpGetRequest(LinkActivity.this);
			request.setUrl(ApiHelper.toApiUrl("/topic-service/original/getContentCategoryList.to"));
			request.send(new HttpCallback() {
				
				@Override
				public void onResponse(HttpResponse2 response) {
					if (response.getBody() != null) {
						JSONObject json = JsonUtils.parseObject(response.getBody());
						if (json != null) {
							String classify = JsonUtils.getString(json.get("jsonObject"), "[]");
							// The whole list is replaced when the reply arrives. A missing
							// jsonObject falls back to "[]", which gives an empty list.
							classifies = ApiHelper.getGson().fromJson(classify, new TypeToken<List<MediaSelfClassify>>(){}.getType());
							notifyDataSetChanged();
						}
					}
				}
			});
		}
		
		@Override
		public int getCount() {
			return classifies.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the category; publishLink reads classifies directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(LinkActivity.this);
				convertView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				((TextView)convertView).setGravity(Gravity.CENTER);
				((TextView)convertView).setMaxLines(1);
				((TextView)convertView).setEllipsize(TextUtils.TruncateAt.END);
				((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			}
			// The selected item gets dark text and the pressed background. All other items get
			// grey text and the default background.
			if (selectedIndex == position) {
				((TextView)convertView).setTextColor(Color.rgb(51, 51, 51));
				convertView.setBackgroundResource(R.drawable.shape_item_publish_link_classify_press);
			}else{
				((TextView)convertView).setTextColor(Color.rgb(154, 154, 154));
				convertView.setBackgroundResource(R.drawable.shape_item_publish_link_classify_default);
			}
			((TextView)convertView).setText(classifies.get(position).getName());
			return convertView;
		}
		
	}
	
}
