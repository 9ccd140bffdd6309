/*
 * Builds the rows of a scrolling feed of media posts, with four row layouts: video, article,
 * newspaper image and album. getView picks a builder from getItemViewType, and each builder
 * inflates its layout once, caches child views in a string-keyed HashMap kept as the row's tag,
 * and then binds the current item. Every builder ends in bindItemData, which fills the shared
 * author header and action bar that initItemViews prepared. Clickable children carry their row
 * position as a tag, and the single clickListener uses it to find the item to subscribe, praise,
 * share, comment on or open. Image loads are asynchronous, so each callback checks a URL stored on
 * a view tag before showing its bitmap.
 */
package smc.ng.activity.main.mediaself.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.util.image.ImageLoader.ImageLoadCallback;
import com.ng.custom.view.gesture.GestureQLXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfActionActivity;
import smc.ng.activity.main.mediaself.subscription.SubscriptionRepository;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.access.PraiseManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyLoginActivity;
import app.player.concise.ConciseVideoPanel;

/**
 * The context must be an Activity, since share and action clicks cast it to call
 * overridePendingTransition. The parent of video rows must be a GestureQLXListView, because the
 * play button casts it to that type.
 */
public class MediaSelfAdapter extends BaseAdapter {

	/**
	 * Pixel sizes set once in the constructor from the screen. With a screen width of 1080:
	 * itemWidth = 1040, itemHeight = 780 (4:3), portraitSize = 108.
	 */
	private int screenWidth, screenHeight, itemWidth, itemHeight, portraitSize;
	/**
	 * Kept as a double so that each icon's bounds can be scaled before truncation. For example,
	 * 1080 * 0.04 = 43.2 gives bounds of 43 by 44, since 43.2 * 1.025 = 44.28.
	 */
	private double iconSize;
	private ImageLoader imageLoader;
	private ConciseVideoPanel player;
	private List<MediaSelfContent> contents;
	private Context context;
	/**
	 * Told about each successful subscribe (true) or unsubscribe (false). May stay null.
	 */
	private ResultCallback<Boolean, MediaSelfSubscribe> subscribeListener;
	/**
	 * When false, every image slot shows its placeholder instead of starting a load.
	 */
	private boolean loadImages;
	/**
	 * Decides whether headers get a subscribe button. initItemViews and bindItemData both read it,
	 * so it must not change after rows have been created.
	 */
	private boolean showSubscribe;

	@Override
	public Object getItem(int position) {
		return getContent(position);
	}

	/**
	 * Starts with an empty list, so getCount is 0 until setContents or addContents supplies items.
	 */
	public MediaSelfAdapter(Context context, ImageLoader imageLoader,
			boolean showSubscribe, ConciseVideoPanel player) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.showSubscribe = showSubscribe;
		this.player = player;
		contents = new ArrayList<MediaSelfContent>();
		screenWidth = ApiHelper.getScreenWidth(context);
		screenHeight = ApiHelper.getScreenHeight(context);
		itemWidth = screenWidth - 40;
		itemHeight = (int) (itemWidth * 0.75);
		iconSize = screenWidth * 0.04;
		portraitSize = screenWidth / 10;
		loadImages = true;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up here. The caller must
	 * call notifyDataSetChanged to redraw.
	 */
	public void setContents(List<MediaSelfContent> contents) {
		this.contents = contents;
	}

	/**
	 * Appends to whichever list is current, which may be the one passed to setContents.
	 */
	public void addContents(List<MediaSelfContent> contents) {
		this.contents.addAll(contents);
	}

	public void setLoadImages(boolean loadImages) {
		this.loadImages = loadImages;
	}

	public void setSubscribeListener(
			ResultCallback<Boolean, MediaSelfSubscribe> subscribeListener) {
		this.subscribeListener = subscribeListener;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	public MediaSelfContent getContent(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps content type codes to row types: 3 gives 3 (album), 1111 gives 1 (article), 1112 gives
	 * 2 (newspaper), and any other code gives 0 (video). These four values must match
	 * getViewTypeCount and the cases in getView.
	 */
	@Override
	public int getItemViewType(int position) {
		int type;
		switch (contents.get(position).getType()) {
		case 3: // album
			type = 3;
			break;
		case 1111: // article
			type = 1;
			break;
		case 1112: // newspaper
			type = 2;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Four layouts, so the list recycles a convertView only into a row of the same type. Each
		// builder can then trust the holder it finds in the tag.
		return 4;
	}

	/**
	 * Type 3 reaches the default branch and is built as an album row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View returnView = null;
		switch (getItemViewType(position)) {
		case 0:
			returnView = getVideoView(position, convertView, parent);
			break;
		case 1:
			returnView = getArticleView(position, convertView);
			break;
		case 2:
			returnView = getNewspaperView(position, convertView);
			break;
		default:
			returnView = getAlbumView(position, convertView);
			break;
		}
		return returnView;
	}

	/**
	 * Parent is final because the play-button listener later casts it to GestureQLXListView and
	 * hands it to the player.
	 */
	private View getVideoView(final int position, View convertView,
			final ViewGroup parent) {
		HashMap<String, View> holder = null;

		// The assignment inside the condition reads the cached holder. A fresh row is inflated
		// only when there is no view to reuse, or the view carries no holder.
		if (convertView == null
				|| (holder = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = View.inflate(context,
					R.layout.item_media_self_home_media, null);

			View content = convertView.findViewById(R.id.content);
			((LayoutParams) (content.getLayoutParams())).setMargins(20, 0, 20,
					0);

			TextView describe = (TextView) content.findViewById(R.id.describe);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);
			((LayoutParams) (describe.getLayoutParams())).setMargins(0, 40, 0,
					30);

			// The play button carries its screen container as a tag. The click handler passes that
			// view to player.attach as the place where video is shown.
			View btnStart = content.findViewById(R.id.btn_start);
			btnStart.setTag(content.findViewById(R.id.screen_parent));

			holder = new HashMap<String, View>();
			initItemViews(convertView, holder);
			holder.put("describe", describe);
			holder.put("videoPoster", convertView.findViewById(R.id.video_poster));
			holder.put("btnStart", btnStart);
			convertView.setTag(holder);
		}

		// Only the row at index 5 shows the ad banner view. Every other row hides it, so a
		// recycled row that once sat at index 5 does not keep it.
		if (position == 5) {
			convertView.findViewById(R.id.adBannerView).setVisibility(
					View.VISIBLE);
		} else {
			convertView.findViewById(R.id.adBannerView).setVisibility(View.GONE);
		}

		final MediaSelfContent content = contents.get(position);
		final ImageView poster = (ImageView) holder.get("videoPoster");

		// The proxied URL is stored on the poster's tag before loading. The callback draws only if
		// the tag still holds the same URL, so a row recycled for another item is not given a
		// stale image.
		if (loadImages && !TextUtils.isEmpty(content.getVisitPath())) {
			poster.setTag(ApiHelper.proxyImageUrl(content.getVisitPath(),
					ApiHelper.screenWidth, 0));
			Bitmap bitmap = imageLoader.load(poster.getTag().toString(),
					0.5625/* 16:9 */, new ImageLoadCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String url) {
							// loadImages is checked again here, so an image arriving after loading
							// was turned off is dropped.
							if (loadImages && bitmap != null
									&& url.equals(poster.getTag().toString())) {
								poster.setImageBitmap(bitmap);
							}
						}
					});
			// When load returns no bitmap right away, the placeholder shows until the callback
			// sets one.
			if (bitmap == null) {
				poster.setImageResource(R.drawable.img_nodata_loading_small);
			}
		} else {
			poster.setImageResource(R.drawable.img_nodata_loading_small);
		}
		((TextView) holder.get("describe")).setText(content.getName());

		View btnStart = holder.get("btnStart");
		// Only items with status 1 get a working play button. It is shown only while the player is
		// idle, so the row that is already playing keeps its button hidden.
		if (1 == content.getStatus()) {
			if (player.isIdle()) {
				if (btnStart.getVisibility() != View.VISIBLE) {
					btnStart.setVisibility(View.VISIBLE);
				}
			}
			btnStart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the button before attaching so it does not cover the video. The item
					// is read again by position at click time.
					v.setVisibility(View.INVISIBLE);
					final MediaSelfContent content = contents.get(position);
					player.attach(position, (View) v.getTag(),
							(GestureQLXListView) parent, 0, content.getId(),
							content.getType());
				}
			});
		} else {
			// Rows whose status is not 1 hide the button, so a recycled row does not keep a button
			// for unplayable content.
			if (btnStart.getVisibility() == View.VISIBLE) {
				btnStart.setVisibility(View.INVISIBLE);
			}
		}

		bindItemData(holder, position, content);
		return convertView;
	}

	/**
	 * Article rows show the item's description, not its name, in the describe text.
	 */
	private View getArticleView(int position, View convertView) {
		HashMap<String, View> holder = null;

		if (convertView == null
				|| (holder = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = View.inflate(context,
					R.layout.item_media_self_home_article, null);

			TextView describe = (TextView) convertView
					.findViewById(R.id.describe);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);
			((LayoutParams) (describe.getLayoutParams())).setMargins(20, 20,
					20, 30);

			holder = new HashMap<String, View>();
			initItemViews(convertView, holder);
			holder.put("describe", describe);
			convertView.setTag(holder);
		}

		MediaSelfContent content = contents.get(position);
		((TextView) holder.get("describe")).setText(content.getDescription());
		bindItemData(holder, position, content);
		return convertView;
	}

	private View getNewspaperView(int position, View convertView) {
		HashMap<String, View> holder = null;

		if (convertView == null
				|| (holder = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = View.inflate(context,
					R.layout.item_media_self_home_spaper, null);

			// Most size changes happen only on inflate, since recycled rows keep their layout
			// params. The type icon's height is 4.8% of the screen width and its width is 1.8333
			// times that: at 1080 wide, that is 51 by 93.
			View content = convertView.findViewById(R.id.content);
			((LayoutParams) (content.getLayoutParams())).setMargins(20, 0, 20,
					0);

			View typeIcon = content.findViewById(R.id.img_type);
			typeIcon.getLayoutParams().height = (int) (screenWidth * 0.048);
			typeIcon.getLayoutParams().width = (int) (typeIcon
					.getLayoutParams().height * 1.8333);

			TextView describe = (TextView) convertView
					.findViewById(R.id.describe);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);
			((LayoutParams) (describe.getLayoutParams())).setMargins(20, 20,
					20, 30);

			holder = new HashMap<String, View>();
			initItemViews(convertView, holder);
			holder.put("img", content.findViewById(R.id.img));
			holder.put("imgType", typeIcon);
			holder.put("describe", describe);
			convertView.setTag(holder);
		}

		MediaSelfContent content = contents.get(position);
		final TextView describe = (TextView) holder.get("describe");
		// With no description the text view is removed (GONE), so it takes no space. Otherwise it
		// is shown and filled.
		if (TextUtils.isEmpty(content.getDescription())) {
			if (describe.getVisibility() == View.VISIBLE) {
				describe.setVisibility(View.GONE);
			}
		} else {
			if (describe.getVisibility() != View.VISIBLE) {
				describe.setVisibility(View.VISIBLE);
			}
			describe.setText(content.getDescription());
		}

		// The image view's tag holds the position for clickListener. That is why the image URL
		// used to match load callbacks is kept on the describe view's tag.
		final ImageView img = (ImageView) holder.get("img");
		img.setTag(position);
		img.setOnClickListener(clickListener);

		// Oversized images (file width above 4000, or height above the screen height) get a fixed
		// 4:3 box and show the type icon. Other images take itemWidth times their stored scale: a
		// scale of 1.5 at itemWidth 1040 gives 1560.
		if (content.getDpFileWidth() > 4000
				|| content.getDpFileHeight() > screenHeight) {
			img.getLayoutParams().height = itemHeight;
			((View) holder.get("imgType")).setVisibility(View.VISIBLE);
		} else {
			img.getLayoutParams().height = (int) (itemWidth * content
					.getDpFileScale());
			((View) holder.get("imgType")).setVisibility(View.INVISIBLE);
		}
		// Setting the params again asks the view to lay out with the new height.
		img.setLayoutParams(img.getLayoutParams());
		img.setScaleType(ScaleType.FIT_CENTER);

		// FIT_CENTER suits the placeholder. The callback switches to CENTER_CROP only once a real
		// bitmap arrives, so the image fills the box.
		if (loadImages && !TextUtils.isEmpty(content.getVisitPath())) {
			describe.setTag(content.getVisitPath());
			Bitmap bitmap = imageLoader.load(describe.getTag().toString(),
					itemWidth, img.getLayoutParams().height,
					new ImageLoadCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String url) {
							if (bitmap != null
									&& url.equals(describe.getTag().toString())) {
								img.setScaleType(ScaleType.CENTER_CROP);
								img.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap == null) {
				img.setImageResource(R.drawable.img_nodata_loading_small);
			}
		} else {
			img.setImageResource(R.drawable.img_nodata_loading_small);
		}

		bindItemData(holder, position, content);
		return convertView;
	}

	private View getAlbumView(int position, View convertView) {
		HashMap<String, View> holder = null;

		if (convertView == null
				|| (holder = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = View.inflate(context,
					R.layout.item_media_self_home_album, null);

			// The album cover is sized at inflate time to itemWidth wide with a 4:3 height, for
			// example 1040 by 780.
			View img = convertView.findViewById(R.id.img);
			LayoutParams lp = (LayoutParams) (img.getLayoutParams());
			lp.width = itemWidth;
			lp.height = (int) (lp.width * 0.75);
			lp.setMargins(20, 0, 20, 0);

			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((LayoutParams) (name.getLayoutParams())).setMargins(20, 20, 20, 30);

			convertView.findViewById(R.id.divider).getLayoutParams().height = 20;

			holder = new HashMap<String, View>();
			initItemViews(convertView, holder);
			holder.put("img", img);
			holder.put("name", name);
			convertView.setTag(holder);
		}

		MediaSelfContent content = contents.get(position);
		((TextView) holder.get("name")).setText(content.getAlbumname());

		final ImageView img = (ImageView) holder.get("img");
		// Albums load their cover from getImgpath, not getVisitPath. The 0.75 passed to load
		// matches the 4:3 cover box.
		if (loadImages && !TextUtils.isEmpty(content.getImgpath())) {
			img.setTag(ApiHelper.proxyImageUrl(content.getImgpath(),
					ApiHelper.screenWidth, 0));
			Bitmap bitmap = imageLoader.load(img.getTag().toString(), 0.75,
					new ImageLoadCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String url) {
							if (bitmap != null
									&& url.equals(img.getTag().toString())) {
								img.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap == null) {
				img.setImageResource(R.drawable.img_nodata_loading_small);
			}
		} else {
			img.setImageResource(R.drawable.img_nodata_loading_small);
		}

		bindItemData(holder, position, content);
		return convertView;
	}

	/**
	 * One listener serves every clickable child. It reads the row position from the view's tag and
	 * branches on the view id, so each view it is attached to must carry an Integer position tag.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			MediaSelfContent content = contents.get(position);
			switch (v.getId()) {
			case R.id.user_portrait:
				Intent intent = new Intent(context,
						MediaSelfHomeActivity.class);
				intent.putExtra("media_self_id", content.getCreator());
				intent.putExtra("visitor", true);
				context.startActivity(intent);
				break;
			// Once logged in, the icon flips before the request is sent. changeSubscription
			// restores it if the request fails. Unsubscribing first asks for confirmation. A
			// status other than 0 or 1 does nothing.
			case R.id.btn_subscribe:
				if (AccountManager.getInstance().isLoggedIn()) {
					if (content.getSubscribeStatus() == 0) {
						((ImageView) v)
								.setImageResource(R.drawable.btn_subscribe_unsubscribe);
						changeSubscription(true, content, (ImageView) v);
					} else if (1 == content.getSubscribeStatus()) {
						ApiHelper.showConfirmDialog(context, "是否取消订阅该用户？",
								new ResultCallback<Boolean, Void>() {
									@Override
									public void onResult(Boolean param, Void data) {
										if (param) {
											((ImageView) v)
													.setImageResource(R.drawable.btn_subscribe_subscribe);
											changeSubscription(false, content,
													(ImageView) v);
										}
									}
								});
					}
				} else {
					Toast.makeText(context, "请登录后使用订阅功能",
							Toast.LENGTH_SHORT).show();
					// Stores the creator as a pending follow, then opens the login screen.
					SubscriptionRepository.getInstance().setPendingFollowId(
							content.getCreator());
					context.startActivity(new Intent(context, MyLoginActivity.class));
				}
				break;
			case R.id.btn_action:
				Intent intentAction = new Intent(context,
						MediaSelfActionActivity.class);
				intentAction.putExtra("content", content);
				context.startActivity(intentAction);
				((Activity) context).overridePendingTransition(
						R.anim.slide_in_bottom, 0);
				break;
			case R.id.btn_comment:
				// Acts only for items with status 1 or for albums (type 3). Video rows play inline
				// through the player, and other types open through ContentLauncher.
				if (1 == content.getStatus()
						|| 3 == content.getType()) {
					switch (getItemViewType(position)) {
					case 0:
						player.play(position, 0, content.getId(),
								content.getType());
						break;
					default:
						ContentLauncher.launchByType(context,
								content.getType(), 0, content.getId());
						break;
					}
				}
				break;
			case R.id.btn_praise:
				if (AccountManager.getInstance().isLoggedIn()) {
					if (content.isPraise()) {
						Toast.makeText(context, "您已经点过赞啦", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The praise flag and count are updated locally as soon as praiseContent
						// is called, without waiting for its result. The label then shows the new
						// count and the pressed icon, sized like the other action icons.
						content.setPraise(true);
						PraiseManager.getInstance().praiseContent(context,
								content.getId(), content.getType());
						// v is the praise container, so the label is found inside it.
						TextView label = (TextView) v.findViewById(R.id.txt_praise);
						content.setUpCount(content.getUpCount() + 1);
						label.setText(String.valueOf(content.getUpCount()));
						Drawable icon = context.getResources().getDrawable(
								R.drawable.btn_praise_pressed);
						icon.setBounds(0, 0, (int) iconSize, (int) (iconSize * 1.025));
						label.setCompoundDrawables(icon, null, null, null);
					}
				} else {
					Toast.makeText(context, "请登录后使用点赞功能",
							Toast.LENGTH_SHORT).show();
					context.startActivity(new Intent(context, MyLoginActivity.class));
				}
				break;
			// Only newspaper rows attach this listener to their image. The image's visit path is
			// passed to the download screen.
			case R.id.img:
				Intent intentDownload = new Intent(context,
						DownloadActivity.class);
				intentDownload.putExtra("photo_path", content.getVisitPath());
				context.startActivity(intentDownload);
				break;
			case R.id.btn_share:
				ShareInfo info = new ShareInfo(context,
						content.getUserName(), content.getType());
				info.setName(content.getName());
				info.setDescription(content.getDescription());
				// articles get no poster, albums use their cover image
				if (content.getType() != 1111) {
					if (content.getType() != 3) {
						info.setPoster(content.getVisitPath());
					} else {
						info.setPoster(content.getImgpath());
					}
				}
				info.setUrl(content.getType(), content.getId(), 0);
				Intent intentShare = new Intent(context, ShareActivity.class);
				// The share data travels as a Gson JSON string, not as a Parcelable.
				intentShare.putExtra("share_info",
						ApiHelper.getGson().toJson(info));
				context.startActivity(intentShare);
				((Activity) context).overridePendingTransition(
						R.anim.slide_in_bottom, 0);
				break;
			}
		}
	};

	/**
	 * Sizes the header and, if the layout has one, the bottom action bar, attaches clickListener,
	 * and records the child views in the holder under the keys bindItemData reads. Worked sizes at
	 * 1080 wide: portrait 108 square, certification badge 43 square with a right margin of -10
	 * (integer -43/4), subscribe button 162 by 81.
	 */
	private void initItemViews(View item, HashMap<String, View> views) {
		View top = item.findViewById(R.id.top);
		top.setPadding(20, 20, 20, 20);

		View tempView = top.findViewById(R.id.user_portrait);
		tempView.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (tempView.getLayoutParams());
		lp.width = portraitSize;
		lp.height = portraitSize;
		lp.rightMargin = 20;
		final View portrait = tempView;

		tempView = top.findViewById(R.id.user_certification);
		lp = (RelativeLayout.LayoutParams) (tempView.getLayoutParams());
		lp.width = screenWidth / 25;
		lp.height = lp.width;
		lp.rightMargin = -lp.width / 4;
		final View certification = tempView;

		TextView userName = (TextView) top.findViewById(R.id.user_name);
		userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

		TextView createTime = (TextView) top.findViewById(R.id.create_time);
		createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.paddingLarge);

		// The subscribe button is wired and stored only when showSubscribe is set. bindItemData
		// checks the same flag before touching it.
		if (showSubscribe) {
			tempView = top.findViewById(R.id.btn_subscribe);
			tempView.setOnClickListener(clickListener);
			tempView.getLayoutParams().width = (int) (screenWidth * 0.15);
			tempView.getLayoutParams().height = tempView.getLayoutParams().width / 2;
			views.put("btnSubscribe", tempView);
		}

		// Not every layout has a bottom bar. Without one, the praise, comment and share entries
		// are never added to the holder.
		View bottom = item.findViewById(R.id.bottom);
		if (bottom != null) {
			bottom.setPadding(0, 20, 0, 0);

			View content = bottom.findViewById(R.id.action_bar);
			content.getLayoutParams().height = portraitSize;
			final View actionBar = content;

			tempView = content.findViewById(R.id.btn_praise);
			tempView.setOnClickListener(clickListener);
			TextView label = (TextView) tempView.findViewById(R.id.txt_praise);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
			label.setCompoundDrawablePadding(10);
			final View btnPraise = tempView;
			final TextView txtPraise = label;

			tempView = content.findViewById(R.id.btn_comment);
			tempView.setOnClickListener(clickListener);
			label = (TextView) tempView.findViewById(R.id.txt_comment);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
			Drawable icon = context.getResources().getDrawable(
					R.drawable.btn_comment);
			icon.setBounds(0, 0, (int) iconSize, (int) (iconSize * 1.025));
			label.setCompoundDrawables(icon, null, null, null);
			label.setCompoundDrawablePadding(10);
			final View btnComment = tempView;
			final TextView txtComment = label;

			tempView = content.findViewById(R.id.btn_share);
			tempView.setOnClickListener(clickListener);
			label = (TextView) tempView.findViewById(R.id.txt_share);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
			label.setText("分享");
			icon = context.getResources().getDrawable(R.drawable.img_media_self_share);
			icon.setBounds(0, 0, (int) iconSize, (int) iconSize);
			label.setCompoundDrawables(icon, null, null, null);
			label.setCompoundDrawablePadding(10);
			final View btnShare = tempView;

			bottom.findViewById(R.id.divider).getLayoutParams().height = 20;

			views.put("actionBar", actionBar);
			views.put("btnPraise", btnPraise);
			views.put("txtPraise", txtPraise);
			views.put("btnComment", btnComment);
			views.put("txtComment", txtComment);
			views.put("btnShare", btnShare);
		}

		views.put("userPortrait", portrait);
		views.put("userCertification", certification);
		views.put("userName", userName);
		views.put("createTime", createTime);
	}

	/**
	 * Fills the shared header and action bar for one item, and tags each clickable child with the
	 * row position for clickListener.
	 */
	private void bindItemData(HashMap<String, View> holder, int position,
			MediaSelfContent content) {
		final TextView userName = (TextView) holder.get("userName");
		userName.setText(content.getUserName());

		final ImageView portrait = (ImageView) holder.get("userPortrait");
		// The portrait's tag holds the position for clicks, so the avatar URL used to match the
		// load callback goes on the userName tag instead.
		portrait.setTag(position);
		if (loadImages && !TextUtils.isEmpty(content.getUserImg())) {
			userName.setTag(ApiHelper.proxyImageUrl(content.getUserImg(),
					ApiHelper.screenHeight, 0));
			Bitmap bitmap = imageLoader.load(userName.getTag().toString(),
					new ImageLoadCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String url) {
							if (bitmap != null
									&& url.equals(userName.getTag().toString())) {
								// The avatar is set as the background, not the image content. The
								// placeholder branches below therefore also set a background.
								portrait.setBackgroundDrawable(new BitmapDrawable(
										context.getResources(), bitmap));
							}
						}
					});
			if (bitmap == null) {
				portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
			}
		} else {
			portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
		}
		ApiHelper.setCertificationIcon((ImageView) holder.get("userCertification"),
				content.getAutoName());

		// Any failure to parse the modify time falls back to the raw string. This includes a null
		// value or a wrong format.
		try {
			((TextView) holder.get("createTime")).setText(ApiHelper
					.formatRelativeTime(ApiHelper.dateTimeFormat
							.parse(content.getModifyTime()).getTime()));
		} catch (Exception e) {
			((TextView) holder.get("createTime")).setText(content.getModifyTime());
		}

		if (showSubscribe) {
			ImageView btnSubscribe = (ImageView) holder.get("btnSubscribe");
			// Status 0 shows the subscribe icon and 1 the unsubscribe icon. Any other value clears
			// the image.
			switch (content.getSubscribeStatus()) {
			case 0:
				btnSubscribe
						.setImageResource(R.drawable.btn_subscribe_subscribe);
				break;
			case 1:
				btnSubscribe
						.setImageResource(R.drawable.btn_subscribe_unsubscribe);
				break;
			default:
				btnSubscribe.setImageBitmap(null);
				break;
			}
			btnSubscribe.setTag(position);
		}

		// Albums (type 3) skip the action bar binding, so their holder needs no praise, comment or
		// share entries.
		if (content.getType() != 3) {
			TextView label = (TextView) holder.get("txtPraise");

			// The praise state is asked of PraiseManager only once per item. The answer is cached
			// on the item through the query flag, so rebinding does not query again.
			if (!content.isQuery()) {
				content.setQuery(true);
				content.setPraise(PraiseManager.getInstance().isPraised(
						content.getId(), content.getType()));
			}
			Drawable icon;
			if (content.isPraise()) {
				icon = context.getResources()
						.getDrawable(R.drawable.btn_praise_pressed);
			} else {
				icon = context.getResources()
						.getDrawable(R.drawable.btn_praise_default);
			}
			icon.setBounds(0, 0, (int) iconSize, (int) (iconSize * 1.025));
			label.setCompoundDrawables(icon, null, null, null);
			// A count of zero or less shows the text label instead of a number.
			label.setText(content.getUpCount() > 0 ? String.valueOf(content
					.getUpCount()) : "点赞");

			label = (TextView) holder.get("txtComment");
			label.setText(content.getCommonCount() > 0 ? String.valueOf(content
					.getCommonCount()) : "评论");

			holder.get("btnPraise").setTag(position);
			holder.get("btnComment").setTag(position);
			holder.get("btnShare").setTag(position);
		}
	}

	/**
	 * Sends the follow change, then applies the result in the callback. The branch is chosen by
	 * the item's current subscribeStatus, which is still the old value because it changes only on
	 * success.
	 */
	private void changeSubscription(final boolean subscribe,
			final MediaSelfContent content, final ImageView button) {
		UserInfo loginUser = AccountManager.getInstance().getCurrentUser();
		ApiHelper.setFollow(context, subscribe, loginUser,
				content.getCreator(), new ResultCallback<Boolean, Void>() {
					@Override
					public void onResult(Boolean param, Void data) {
						// The repository's refresh flag is cleared on every response, success or
						// failure.
						SubscriptionRepository.getInstance().setNeedsRefresh(false);

						if (1 == content.getSubscribeStatus()) {
							if (param) {
								// Every loaded item from the same creator is updated, so all of
								// that author's rows agree. notifyDataSetChanged then rebinds
								// their buttons.
								for(MediaSelfContent item:contents){
									if(item.getCreator() == content.getCreator()){
										item.setSubscribeStatus(0);
									}
								}
								notifyDataSetChanged();
								if (subscribeListener != null) {
									subscribeListener
											.onResult(false, new MediaSelfSubscribe(
													content));
								}
								Toast.makeText(
										context,
										"退订" + "\"" + content.getUserName()
												+ "\"" + "成功!",
										Toast.LENGTH_SHORT).show();
							} else {
								// On failure the icon set before the request is put back.
								button.setImageResource(R.drawable.btn_subscribe_unsubscribe);
								Toast.makeText(
										context,
										"退订" + "\"" + content.getUserName()
												+ "\"" + "失败!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (param) {
								for(MediaSelfContent item:contents){
									if(item.getCreator() == content.getCreator()){
										item.setSubscribeStatus(1);
									}
								}
								notifyDataSetChanged();
								if (subscribeListener != null) {
									subscribeListener.onResult(
											true,
											new MediaSelfSubscribe(content));
								}
								Toast.makeText(
										context,
										"订阅" + "\"" + content.getUserName()
												+ "\"" + "成功!",
										Toast.LENGTH_SHORT).show();
							} else {
								// On failure the icon set before the request is put back, to the
								// subscribe state.
								button.setImageResource(R.drawable.btn_subscribe_subscribe);
								Toast.makeText(
										context,
										"订阅" + "\"" + content.getUserName()
												+ "\"" + "失败!",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

}
