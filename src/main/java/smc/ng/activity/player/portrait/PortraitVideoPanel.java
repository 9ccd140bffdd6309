/*
 * Builds the portrait-mode panel under the video player and fills it from the activity's play
 * data. The constructor sizes every view from the screen width, wires all clickable views to one
 * shared click listener and registers the comment-count listener. bindContent then fills the
 * header, the title line and the info sheet for the given content kind, and calls bindUser, which
 * in turn calls updateActionButtons except for kinds 3 and 115. Clicks start subscribe, praise,
 * favorite, share, reward and comment actions, or slide the info sheet in and out. The subscribed
 * flag is shared between the bindUser callback, the click listener and toggleSubscribe.
 */
package smc.ng.activity.player.portrait;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.animation.AnimationAdapter;

import smc.ng.activity.player.PlayerControls;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.helper.CommentLoader;
import smc.ng.activity.player.helper.VideoPlayerState;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.PraiseManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.MediaSelfVideoInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.data.pojo.VideoContentInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class PortraitVideoPanel {
	private VideoPlayerActivity activity;
	private PlayerControls controls;
	private ImageView portraitView, certificationView;
	private TextView nameView, infoView;
	private ImageView subscribeButton;
	private TextView videoNameView, watchCountView, commentView;
	private ImageView tipButton;
	private ImageView praiseButton, collectButton, shareButton;
	private View infoPanel;
	private TextView infoNameView;
	private View infoCloseButton;
	private TextView sourceView, protagonistView, descriptionView;
	private Animation slideInAnimation, slideOutAnimation;
	/**
	 * Whether the current user follows the media author. It is set from the fetched author info in
	 * bindUser and flipped only in toggleSubscribe's callback after the server reports success.
	 */
	private boolean subscribed;

	public PortraitVideoPanel(VideoPlayerActivity activity, PlayerControls controls, View root) {
		this.activity = activity;
		this.controls = controls;
		int screenWidth = ApiHelper.getScreenWidth(activity);
		// One twentieth of the screen width is the common icon size, e.g. 1080 px wide gives 54 px
		// icons.
		final int iconWidth = screenWidth / 20;

		int videockind = activity.getPlayData().getVideoType();
		View abstractPanel = root.findViewById(R.id.video_abstract_panel);
		abstractPanel.setVisibility(View.VISIBLE);
		View mediaSelfPanel = abstractPanel.findViewById(R.id.mediaself_panel);
		
		// The author header views are looked up and sized only for these four video types, so the
		// fields for portrait, certification, name, info and subscribe button stay null for other
		// types.
		if (2 == videockind || 1 == videockind || 3 == videockind || 1113 == videockind) {
			// 播主
			mediaSelfPanel.setVisibility(View.VISIBLE);
			mediaSelfPanel.setPadding(20, 30, 20, 30);
			((LinearLayout.LayoutParams) mediaSelfPanel.getLayoutParams()).bottomMargin = 20;
			portraitView = (ImageView) mediaSelfPanel.findViewById(R.id.mediaself_portrait);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) portraitView.getLayoutParams();
			// A square avatar of screenWidth / 12, e.g. 90 px on a 1080 px screen.
			layoutParams.width = screenWidth / 12;
			layoutParams.height = layoutParams.width;
			layoutParams.rightMargin = 20;
			
			certificationView = (ImageView) mediaSelfPanel.findViewById(R.id.mediaself_certification);
			layoutParams = (RelativeLayout.LayoutParams) certificationView.getLayoutParams();
			layoutParams.width = screenWidth / 25;
			layoutParams.height = layoutParams.width;
			// The negative right margin of a quarter of the badge width lets the badge overlap the
			// avatar edge, e.g. a 43 px badge gets -10 after integer division.
			layoutParams.rightMargin = -layoutParams.width / 4;
			
			nameView = (TextView) mediaSelfPanel.findViewById(R.id.mediaself_name);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			
			infoView = (TextView) mediaSelfPanel.findViewById(R.id.mediaself_info);
			infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingLarge);
			
			subscribeButton = (ImageView) mediaSelfPanel.findViewById(R.id.btn_subscribe);
			subscribeButton.setOnClickListener(clickListener);
			layoutParams = (RelativeLayout.LayoutParams) subscribeButton.getLayoutParams();
			// The subscribe button keeps a 2:1 aspect ratio, e.g. (int)(1080 * 0.15) = 162 wide
			// and 81 high.
			layoutParams.width = (int)(screenWidth * 0.15);
			layoutParams.height = layoutParams.width / 2;
		}
		
		View actionPanel = abstractPanel.findViewById(R.id.action_panel);
		actionPanel.setPadding(20, 30, 20, 30);
		videoNameView = (TextView) actionPanel.findViewById(R.id.video_name);
		videoNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		videoNameView.setOnClickListener(clickListener);
		((RelativeLayout.LayoutParams) videoNameView.getLayoutParams()).rightMargin = 20;
		
		View videoEnterButton = actionPanel.findViewById(R.id.video_enter);
		videoEnterButton.getLayoutParams().width = screenWidth / 25;
		videoEnterButton.getLayoutParams().height = videoEnterButton.getLayoutParams().width;
		videoEnterButton.setOnClickListener(clickListener);
		
		watchCountView = (TextView) actionPanel.findViewById(R.id.video_watch);
		watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		((RelativeLayout.LayoutParams) watchCountView.getLayoutParams()).setMargins(0, 10, 0, 30);

		commentView = (TextView) actionPanel.findViewById(R.id.btn_comment);
		commentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_comment);
		// The comment icon is slightly taller than wide; with a 54 px icon width the height is
		// (int)(55.35) = 55. setBounds is needed because setCompoundDrawables uses the drawable's
		// bounds as given.
		int ih = (int)(1.025 * iconWidth);
		drawable.setBounds(0, 0, iconWidth, ih);
		commentView.setCompoundDrawables(drawable, null, null, null);
		commentView.setCompoundDrawablePadding(10);
		commentView.setOnClickListener(clickListener);
		// Registered as the loader's second listener, so each finished comment load refreshes the
		// count on the comment button.
		activity.getPlayData().getCommentLoader().setSecondListener(new CommentLoader.CommentCallback() {
			@Override
			public void onCommentsLoaded(boolean reachedEnd, boolean isEmpty) {
				int totalCount = PortraitVideoPanel.this.activity.getPlayData().getCommentLoader().getTotalCount();
				// A positive total shows the count, e.g. 12 gives "12热评"; zero falls back to the
				// plain "评论" label.
				commentView.setText(totalCount > 0 ? totalCount + "热评" : "评论");
			}
		});

		tipButton = (ImageView) actionPanel.findViewById(R.id.btn_tip);
		tipButton.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipButton.getLayoutParams();
		layoutParams.width = iconWidth;
		layoutParams.height = iconWidth;
		layoutParams.rightMargin = 50;

		praiseButton = (ImageView) actionPanel.findViewById(R.id.btn_praise);
		praiseButton.setOnClickListener(clickListener);
		layoutParams = (RelativeLayout.LayoutParams) praiseButton.getLayoutParams();
		layoutParams.width = iconWidth;
		layoutParams.height = iconWidth;

		collectButton = (ImageView) actionPanel.findViewById(R.id.btn_collect);
		collectButton.setOnClickListener(clickListener);
		layoutParams = (RelativeLayout.LayoutParams) collectButton.getLayoutParams();
		layoutParams.width = iconWidth;
		layoutParams.height = iconWidth;
		layoutParams.setMargins(50, 0, 50, 0);
		
		shareButton = (ImageView) actionPanel.findViewById(R.id.btn_share);
		shareButton.setOnClickListener(clickListener);
		layoutParams = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
		layoutParams.width = iconWidth;
		layoutParams.height = iconWidth;

		infoPanel = root.findViewById(R.id.video_info_panel);
		infoPanel.setPadding(20, 30, 20, 30);
		infoNameView = (TextView) infoPanel.findViewById(R.id.video_info_name);
		infoNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

		infoCloseButton = infoPanel.findViewById(R.id.btn_video_info_colse);
		infoCloseButton.setOnClickListener(clickListener);
		
		sourceView = (TextView)infoPanel.findViewById(R.id.video_info_source);
		sourceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		sourceView.setText("来源：");
		((LinearLayout.LayoutParams)sourceView.getLayoutParams()).topMargin = 20;
		
		protagonistView = (TextView)infoPanel.findViewById(R.id.video_info_protagonist);
		protagonistView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		protagonistView.setText("主演：");
		((LinearLayout.LayoutParams)protagonistView.getLayoutParams()).topMargin = 20;
		
		descriptionView = (TextView)infoPanel.findViewById(R.id.video_info_description);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		descriptionView.setText("描述：");
		((LinearLayout.LayoutParams)descriptionView.getLayoutParams()).topMargin = 20;

		// Both animations share one listener, which tells them apart by identity when they end.
		slideInAnimation = AnimationUtils.loadAnimation(root.getContext(), R.anim.slide_in_bottom);
		slideInAnimation.setAnimationListener(animationListener);
		slideOutAnimation = AnimationUtils.loadAnimation(root.getContext(), R.anim.slide_out_bottom);
		slideOutAnimation.setAnimationListener(animationListener);
	}

	/**
	 * 更新用户信息
	 * 
	 * @param user 当前登录用户
	 * @param contentKind 内容类型
	 */
	public void bindUser(UserInfo user, int contentKind) {
		// Runs only when author info is present. The subscribe button stays hidden until the async
		// fetch returns, and the reward button is hidden when nobody is logged in or the viewer is
		// the author.
		if (activity.getPlayData().getMediaSelfDemandInfo() != null) { // 播主
			int mediaselfid = activity.getPlayData().getMediaSelfDemandInfo().getUserInfo().getId();
			// 播主信息
			subscribeButton.setVisibility(View.INVISIBLE);
			ApiHelper.fetchMediaSelfInfo(activity, mediaselfid, user, new ResultCallback<Boolean, MediaSelfInfo>() {
				@Override
				public void onResult(Boolean result, MediaSelfInfo mediaSelfInfo) {
					// On a failed fetch the info line keeps the empty text set by bindContent and
					// the subscribe button stays hidden.
					if (!result) return;
					infoView.setText(mediaSelfInfo.getContentCount() + "个作品 | " + mediaSelfInfo.getFollowCount() + "订阅");
					// The subscribe button is shown only when the author is someone other than the
					// logged-in account; an isFollow value of 0 means not yet subscribed.
					if (mediaSelfInfo.getId() != AccountManager.getInstance().getCurrentId()) {
						if (mediaSelfInfo.getIsFollow() == 0) {
							subscribeButton.setImageResource(R.drawable.btn_subscribe_subscribe);
							subscribed = false;
						} else {
							subscribeButton.setImageResource(R.drawable.btn_subscribe_unsubscribe);
							subscribed = true;
						}
						subscribeButton.setVisibility(View.VISIBLE);
					}
				}
			});

			// 隐藏或显示打赏按钮
			if (user == null || user.getId() == mediaselfid) tipButton.setVisibility(View.INVISIBLE);
			else tipButton.setVisibility(View.VISIBLE);
		}

		// For kinds 3 and 115 the praise and favorite buttons are hidden. Every other kind
		// refreshes their icons from the play state and makes them visible.
		if (contentKind == 3 || contentKind == 115) {
			// 专辑
			praiseButton.setVisibility(View.INVISIBLE);
			collectButton.setVisibility(View.INVISIBLE);
		} else {
			updateActionButtons();
		}
	}

	/**
	 * 更新点赞和收藏按钮
	 */
	public void updateActionButtons() {
		// The praise icon follows isPraised and the collect icon follows isFavorite.
		if (activity.getPlayData().isPraised()) {
			praiseButton.setImageResource(R.drawable.btn_praise_pressed);
		} else {
			praiseButton.setImageResource(R.drawable.btn_praise_default);
		}
		// Visibility is set explicitly here because bindUser may have hidden these buttons for an
		// earlier album kind.
		praiseButton.setVisibility(View.VISIBLE);

		if (activity.getPlayData().isFavorite()) {
			collectButton.setImageResource(R.drawable.btn_favorite_pressed);
		} else {
			collectButton.setImageResource(R.drawable.btn_favorite_default);
		}
		collectButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新多媒体内容
	 */
	public void bindContent(int kind) {
		String onurluser = null;
		// The author header is filled only when author info exists. The avatar loads
		// asynchronously, and the info line is cleared until bindUser's fetch writes the work and
		// subscriber counts.
		if (activity.getPlayData().getMediaSelfDemandInfo() != null) {
			UserInfo userInfo = activity.getPlayData().getMediaSelfDemandInfo().getUserInfo();
			onurluser = userInfo.getHeadimg();
			
			// The avatar URL is rewritten through the image proxy, using the screen height as the
			// requested size.
			onurluser = ApiHelper.proxyImageUrl(onurluser, ApiHelper.getScreenHeight(activity), 0);
			activity.getImageLoader().load(onurluser, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String url) {
					// A null bitmap leaves the previous background in place.
					if (bitmap != null) portraitView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
				}
			});
			
			ApiHelper.setCertificationIcon(certificationView, userInfo.getAutoname());
			
			nameView.setText(userInfo.getName());
			infoView.setText("");
		}
		
		// Refreshing the content also refreshes user-dependent state: subscribe, reward, praise
		// and favorite buttons.
		bindUser(AccountManager.getInstance().getCurrentUser(), kind);
		
		String videoName = null; // 影片名称
		int watchCount = 0; // 浏览次数
		String protagonist = null; // 主演
		String source = null; // 片源
		String description = null; // 描述
		// Each kind reads its fields from a different source in the play state. Any kind not
		// listed leaves all five values at null or 0, so the title is empty and the play count
		// reads "0次播放".
		switch (kind) {
		case 1:
		case 2:
		case 1113:
			// Kinds 1, 2 and 1113 read from the author's demand info. The author's display name
			// doubles as the source.
			MediaSelfVideoInfo mediaSelfVideoInfo = activity.getPlayData().getMediaSelfDemandInfo().getContentInfo();
			videoName = mediaSelfVideoInfo.getName(); // 影片名称
			watchCount = mediaSelfVideoInfo.getPlaycount(); // 浏览次数
			
			source = activity.getPlayData().getMediaSelfDemandInfo().getUserInfo().getName(); // 片源
			protagonist = mediaSelfVideoInfo.getActor(); // 主演
			description = mediaSelfVideoInfo.getDescription(); // 描述
			break;
		case 112: // 音频
			AudioInfo audioInfo = activity.getPlayData().getAudioInfo();
			videoName = audioInfo.getName(); // 影片名称
			watchCount = audioInfo.getPlaycount(); // 浏览次数
			source = audioInfo.getSourceurl(); // 片源
			protagonist = ""; // 主演
			description = ""; // 描述
			break;
		case 111:
			VideoContentInfo videoContentInfo = activity.getPlayData().getDemandInfo().getContentInfo();
			videoName = videoContentInfo.getName(); // 影片名称
			watchCount = videoContentInfo.getPlaycount(); // 浏览次数
			source = videoContentInfo.getSourceurl(); // 片源
			protagonist = videoContentInfo.getActor(); // 主演
			description = videoContentInfo.getDescription(); // 描述
			break;
		// This kind never sets watchCount, so the title line always shows "0次播放" for it.
		case 3: // 播主专辑
			MediaSelfAlbumInfo albumInfo = activity.getPlayData().getMediaSelfAlbumInfo();
			videoName = albumInfo.getAlbumname(); // 影片名称
			source = albumInfo.getName(); // 片源
			protagonist = ""; // 主演
			description = albumInfo.getDescription(); // 描述
			break;
		case 115: // 专辑
			AlbumInfo albumInfo2 = activity.getPlayData().getAlbumInfo();
			videoName = albumInfo2.getAlbumname(); // 影片名称
			watchCount = albumInfo2.getPlaycount(); // 浏览次数
			source = albumInfo2.getSourceurl(); // 片源
			protagonist = albumInfo2.getArtist(); // 主演
			description = albumInfo2.getDescription(); // 描述
			break;
		}

		// 影片名称
		videoNameView.setText(videoName);
		// 浏览次数
		watchCountView.setText(watchCount + "次播放");
		// 主演
		if (TextUtils.isEmpty(protagonist))
			protagonistView.setVisibility(View.GONE);
		else {
			protagonistView.setText("主演：" + protagonist);
			protagonistView.setVisibility(View.VISIBLE);
		}
		// 影片信息页面
		infoNameView.setText(videoName); // 名称
		sourceView.setText("来源：" + source); // 片源
		// A null or empty description hides the description row instead of showing a bare label.
		if (!TextUtils.isEmpty(description)) {
			description = description.trim();
			int length = description.length();
			// 去掉开头的不间断空格
			for (int i = 0; i < length; i++) {
				if (description.charAt(i) != '\u00a0') {
					if (i != 0)
						description = description.substring(i);
					break;
				}
			}
			descriptionView.setText("描述：" + description); // 描述
			descriptionView.setVisibility(View.VISIBLE);
		} else {
			descriptionView.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All clickable views share this listener, which dispatches on the view id.
			switch (v.getId()) {
			case R.id.btn_subscribe:
				final UserInfo user = AccountManager.getInstance().getCurrentUser();
				if (user != null) {
					// Unsubscribing needs confirmation, while subscribing acts at once. In both
					// paths the icon is switched before the request and reverted in
					// toggleSubscribe if the server reports failure.
					if (subscribed) {
						ApiHelper.showConfirmDialog(activity, "是否取消订阅该用户？", new ResultCallback<Boolean, Void>() {
							@Override
							public void onResult(Boolean result, Void context) {
								if (!result) return;
								subscribeButton.setImageResource(R.drawable.btn_subscribe_subscribe);
								toggleSubscribe(subscribeButton, user);
							}
						});
					} else {
						subscribeButton.setImageResource(R.drawable.btn_subscribe_unsubscribe);
						toggleSubscribe(subscribeButton, user);
					}
				} else {
					Toast.makeText(activity, "请登录后使用订阅功能", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, MyLoginActivity.class));
				}
				break;
			case R.id.btn_comment:
				// The comment button hands control to the player controls.
				controls.attachScrollView();
				break;
			case R.id.video_name:
			case R.id.video_enter: // 影片信息
				// The trigger is disabled until the slide-in animation ends, so repeated taps
				// cannot restart it. The animation listener re-enables it and makes the panel
				// visible.
				videoNameView.setEnabled(false);
				infoPanel.startAnimation(slideInAnimation);
				break;
			case R.id.btn_video_info_colse:
				infoCloseButton.setEnabled(false);
				infoPanel.startAnimation(slideOutAnimation);
				break;
			case R.id.btn_praise: // 点赞
				// An already-praised item only shows a toast. A logged-out user is sent to the
				// login screen. Otherwise the pressed icon is shown before the praise request is
				// made.
				if (activity.getPlayData().isPraised()) {
					Toast.makeText(activity, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
					return;
				}
				if (AccountManager.getInstance().isLoggedIn()) {
					praiseButton.setImageResource(R.drawable.btn_praise_pressed);
					VideoPlayerState data = activity.getPlayData();
					switch (data.getVideoType()) {
					// For kinds 3 and 115 the praise goes to the album item currently playing,
					// using that item's own id and type rather than the video id.
					case 3:
					case 115: // 专辑：给当前条目点赞
						AlbumItem albumItem = data.getEpisodeHelper().getCurrentAlbum();
						PraiseManager.getInstance().praiseContent(activity, albumItem.getId(), albumItem.getType());
						break;
					default:
						PraiseManager.getInstance().praiseContent(activity, data.getVideoId(), data.getVideoType());
						break;
					}
				} else {
					Toast.makeText(activity, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, MyLoginActivity.class));
				}
				break;
			case R.id.btn_collect: // 收藏
				// toggleFavorite receives the button so it can update the icon itself. Any
				// exception it throws is reduced to a generic busy toast.
				try {
					activity.getPlayData().toggleFavorite(activity, collectButton);
				} catch (Exception e) {
					Toast.makeText(activity, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_share:
				Intent intent = new Intent(activity, ShareActivity.class);
				// The share info is passed to the share screen as a JSON string under the
				// "share_info" key.
				intent.putExtra("share_info", ApiHelper.getGson().toJson(activity.getPlayData().createShareInfo(activity)));
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
				break;
			case R.id.btn_tip: // 打赏
				// Reads the author from the media demand info and passes the video id as a string.
				ApiHelper.showRewardDialog(activity, activity.getPlayData().getMediaSelfDemandInfo().getUserInfo(), String.valueOf(activity.getPlayData().getVideoId()));
				break;
			}
		}
	};

	/**
	 * Ends of both slide animations land here. Visibility is applied only after an animation
	 * finishes, and the view that was disabled when it started is enabled again.
	 */
	private AnimationAdapter animationListener = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (slideInAnimation == animation) {
				infoPanel.setVisibility(View.VISIBLE);
				videoNameView.setEnabled(true);
			} else {
				infoPanel.setVisibility(View.INVISIBLE);
				infoCloseButton.setEnabled(true);
			}
		}
	};

	/**
	 * Sends the inverse of the current subscribed value. subscribed is still the old value when
	 * the callback runs, so the callback branches on the old state: success flips the flag and
	 * shows a success toast, while failure restores the icon the click handler had swapped and
	 * shows a failure toast. Callers must not change subscribed before calling this.
	 */
	private void toggleSubscribe(final ImageView subscribeView, final UserInfo user) {
		ApiHelper.setFollow(activity, !subscribed, user, activity.getPlayData().getMediaSelfDemandInfo().getUserInfo().getId(), new ResultCallback<Boolean, Void>() {
			@Override
			public void onResult(Boolean success, Void result) {
				// The toast messages use the author name currently shown in nameView.
				if (subscribed) {
					if (success) {
						subscribed = false;
						Toast.makeText(activity, "退订\"" + nameView.getText().toString() + "\"成功!", Toast.LENGTH_SHORT).show();
					} else {
						subscribeView.setImageResource(R.drawable.btn_subscribe_unsubscribe);
						Toast.makeText(activity, "退订\"" + nameView.getText().toString() + "\"失败!", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (success) {
						subscribed = true;
						Toast.makeText(activity, "订阅\"" + nameView.getText().toString() + "\"成功!", Toast.LENGTH_SHORT).show();
					} else {
						subscribeView.setImageResource(R.drawable.btn_subscribe_subscribe);
						Toast.makeText(activity, "订阅\"" + nameView.getText().toString() + "\"失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
