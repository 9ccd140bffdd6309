/*
 * Builds the landscape player's top bar and the two panels it opens: a share panel, and a "more"
 * panel that lists either related items or episodes. Construction wires every view, adapter,
 * listener and animation straight from the activity's play data, so that data, its recommend pager
 * and its episode helper must already exist. The panels are only inflated here. A click hands a
 * panel to PlayerOverlay.showPanel, which reports state changes back through a PanelStateListener.
 * updateVideoInfo fills in the title and source, and when the given type matches the playback type
 * it chooses which tab the more panel starts on. The related rows refresh each time the recommend
 * pager reports a result.
 */
package smc.ng.activity.player.panel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareEditActivity;
import com.ng.custom.share.SharePlatformHelper;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader.ImageLoadCallback;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView.QLXViewListener;

import java.util.HashMap;
import java.util.List;

import smc.ng.activity.inform.InformActivity;
import smc.ng.activity.player.PlayerOverlay;
import smc.ng.activity.player.PlayerOverlay.PanelStateListener;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.helper.RecommendPager;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfVideoInfo;
import smc.ng.data.pojo.VideoContentInfo;
import smc.ng.fristvideo.a.R;

public class PlayerPanel {
	private VideoPlayerActivity activity;
	private PlayerOverlay controller;
	
	private View topBar;
	private TextView videoNameView;
	private TextView videoSourceView;
    private ImageView barrageSwitch;
    private ImageView collectButton;
	
	private View sharePanel;
	private ListView shareList;
	private ShareAdapter shareAdapter;
	
	private View morePanel;
	private TextView seriesSelectButton;
	private View divider;
    private TextView relatedSelectButton;
    private QLXListView relatedList;
	private RelatedAdapter relatedAdapter;
	private GridView seriesGrid;
	
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	
	/**
	 * Does all setup eagerly through initTopBar, which creates the share panel, the more panel and
	 * the animations last; nothing is shown until a panel button is clicked.
	 */
	public PlayerPanel(VideoPlayerActivity activity, PlayerOverlay controller, View rootView) {
		this.activity = activity;
		this.controller = controller;
		
		initTopBar(rootView);
	}
	
	/**
	 * Every lookup runs against rootView, so rootView must contain R.id.top_bar and the child ids
	 * used below, or a NullPointerException follows. Text sizes are ApiHelper's shared values
	 * interpreted as sp.
	 */
	private void initTopBar(View rootView) {
		topBar = rootView.findViewById(R.id.top_bar);
		topBar.findViewById(R.id.btn_back).setOnClickListener(clickListener);
		
		videoNameView = (TextView) topBar.findViewById(R.id.video_name);
		videoNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		
		videoSourceView = (TextView) topBar.findViewById(R.id.video_source);
		// The source line reuses ApiHelper.paddingLarge as its sp text size, so it is sized
		// differently from the title.
		videoSourceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingLarge);
		
		barrageSwitch = (ImageView) topBar.findViewById(R.id.btn_barrage_switch);
        // The barrage switch starts hidden and gets no listener here; other code reaches it
        // through getBarrageSwitch.
        barrageSwitch.setVisibility(View.GONE);
		
        collectButton = (ImageView) topBar.findViewById(R.id.btn_collect);
		collectButton.setOnClickListener(clickListener);
		topBar.findViewById(R.id.btn_share_panel).setOnClickListener(clickListener);
		
		TextView moreText = (TextView) topBar.findViewById(R.id.btn_more);
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		moreText.setOnClickListener(clickListener);
		
		// The label is fixed from the playback type at construction: type 4 gets the
		// channel-picker label, and every other type gets the generic "more" label.
		switch (activity.getPlayData().getVideoType()) {
		case 4:
			moreText.setText("选台");
			break;
		default:
			moreText.setText("更多");
			break;
		}
		
		initSharePanel();
		initMorePanel();
		initAnimations();
	}
	
	private void initSharePanel() {
		// Inflated without a parent and given -1/-1 (MATCH_PARENT) so it fills whatever container
		// the overlay adds it to.
		sharePanel = View.inflate(activity, R.layout.video_player_landscape_share_panel, null);
		sharePanel.setLayoutParams(new LayoutParams(-1, -1));
		
		TextView shareText = (TextView) sharePanel.findViewById(R.id.share_text);
		shareText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		shareText.setText("分享至");
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareText.getLayoutParams();
		// This margin and the other margins, paddings and spacings in this file are raw pixels, so
		// they do not scale with screen density.
		params.bottomMargin = 15;
		
		shareAdapter = new ShareAdapter();
		
		shareList = (ListView) sharePanel.findViewById(R.id.share_list);
		shareList.setAdapter(shareAdapter);
		shareList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 4 opens the share editor, 5 the report page, the rest share directly
				switch (position) {
				case 4: {
					Intent intent = new Intent(view.getContext(), ShareEditActivity.class);
					intent.putExtra("share_info", ApiHelper.getGson().toJson(
							activity.getPlayData().createShareInfo(activity)));
					activity.startActivity(intent);
					break;
				}
				// The report page gets its ids from the share URL's query string. For example,
				// "...?id=12&contentType=3" yields videoId 12 and videoType 3. A missing or
				// non-numeric parameter becomes 0 through parseIntOrDefault.
				case 5: {
					Uri uri = Uri.parse(activity.getPlayData().createShareInfo(activity).getUrl());
					
					Intent intent = new Intent(view.getContext(), InformActivity.class);
					intent.putExtra("videoId", ApiHelper.parseIntOrDefault(uri.getQueryParameter("id"), 0));
					intent.putExtra("videoType", ApiHelper.parseIntOrDefault(uri.getQueryParameter("contentType"), 0));
					intent.putExtra("video_name", activity.getPlayData().createShareInfo(activity).getName(false));
					activity.startActivity(intent);
					break;
				}
				default:
					// The list position is passed straight to SharePlatformHelper as its platform
					// index, so the row order must match the order ShareAdapter displays from the
					// same helper.
					shareAdapter.shareProvider.share(position, activity.getPlayData().createShareInfo(activity));
					break;
				}
			}
		});
	}
	
	private void initMorePanel() {
		morePanel = View
				.inflate(activity, R.layout.video_player_landscape_more_panel, null);
		morePanel.setLayoutParams(new LayoutParams(-1, -1));
		morePanel.findViewById(R.id.top_bar).setPadding(30, 30, 30, 0);
		
		relatedSelectButton = (TextView) morePanel.findViewById(R.id.btn_related_select);
		relatedSelectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		relatedSelectButton.setText("相关");
		relatedSelectButton.setOnClickListener(clickListener);
		
		// The adapter keeps the list returned by getItems. New pages appear only through the
		// notifyDataSetChanged call in the pager listener below.
		relatedAdapter = new RelatedAdapter(activity.getPlayData().getRecommendPager().getItems());
		relatedList = (QLXListView) morePanel.findViewById(R.id.related_list);
		relatedList.setPadding(30, 20, 30, 0);
		relatedList.setAdapter(relatedAdapter);
		relatedList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// QLXListView can add header rows, so the click position is shifted by the header
				// count. With one header, position 1 maps to items.get(0).
				RecommendPager.RecommendItem item = relatedAdapter.items.get(position - relatedList.getHeaderViewsCount());
				activity.switchToVideo(item.getSectionId(), item.getType2(), item.getId());
			}
		});
		relatedList.setQLXViewListener(new QLXViewListener() {
			// Pull-to-refresh reloads page 0 and load-more requests the next page. Both end in the
			// pager listener below, which stops the spinners.
			public void onRefresh() {
				activity.getPlayData().getRecommendPager().loadPage(activity, 0);
			}
			public void onLoadMore() {
				activity.getPlayData().getRecommendPager().loadNextPage(activity);
			}
		});
		activity.getPlayData().getRecommendPager().addListener(new ResultCallback<Boolean, Boolean>() {
			@Override
			public void onResult(Boolean hasMore, Boolean error) {
				// Load-more stays enabled only while the pager reports more data and is not full.
				// For example, hasMore true with isFull true disables it.
				if (hasMore && !activity.getPlayData().getRecommendPager().isFull()) {
					relatedList.setPullLoadEnable(true);
				} else {
					relatedList.setPullLoadEnable(false);
				}
				relatedAdapter.notifyDataSetChanged();
				
				// Both stop calls run on every result, whether the request was a refresh or a
				// load-more, so neither spinner is left running.
				relatedList.stopRefresh();
				relatedList.stopLoadMore();
			}
		});
		
		divider = morePanel.findViewById(R.id.divider);
		
		seriesGrid = (GridView) morePanel.findViewById(R.id.series_list);
		seriesGrid.setTag(-1);
		seriesGrid.setVerticalSpacing(30);
		seriesGrid.setHorizontalSpacing(30);
		seriesGrid.setPadding(30, 20, 30, 0);
		seriesGrid.setAdapter(activity.getPlayData().getEpisodeHelper().getTextAdapter());
		activity.getPlayData().getEpisodeHelper().addStateListener(new ResultCallback<Boolean, Boolean>() {
			@Override
			public void onResult(Boolean switchRows, Boolean error) {
				// The grid changes shape only when switchRows is true; the error flag then selects
				// 3 columns, otherwise 1.
				if (switchRows) {
					if (error) {
						seriesGrid.setNumColumns(3);
					} else {
						seriesGrid.setNumColumns(1);
					}
				}
			}
		});
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
		params.setMargins(30, 0, 30, 0);
		
		seriesSelectButton = (TextView) morePanel.findViewById(R.id.btn_series_select);
		seriesSelectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		seriesSelectButton.setText("选集");
		seriesSelectButton.setOnClickListener(clickListener);
	}
	
	private void initAnimations() {
		slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_top);
		slideInAnimation.setAnimationListener(animationListener);
		slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_top);
		slideOutAnimation.setAnimationListener(animationListener);
	}
	
	/**
	 * The type decides which play-data object supplies the name and source. A type not listed
	 * leaves both null, so the name is cleared and the source shows the prefix followed by "null".
	 */
	public void updateVideoInfo(int type) {
		String videoName = null;
		String videoSource = null;
		switch (type) {
		case 1:
		case 2: {
			MediaSelfVideoInfo contentInfo = activity.getPlayData().getMediaSelfDemandInfo().getContentInfo();
			videoName = contentInfo.getName();
			videoSource = contentInfo.getSourceurl();
			break;
		}
		case 111: {
			VideoContentInfo contentInfo = activity.getPlayData().getDemandInfo().getContentInfo();
			videoName = contentInfo.getName();
			videoSource = contentInfo.getSourceurl();
			break;
		}
		case 3: {
			MediaSelfAlbumInfo row = activity.getPlayData().getMediaSelfAlbumInfo();
			videoName = row.getAlbumname();
			videoSource = row.getName();
			break;
		}
		case 115: {
			AlbumInfo row = activity.getPlayData().getAlbumInfo();
			videoName = row.getAlbumname();
			videoSource = row.getSourceurl();
			break;
		}
		case 112: {
			AudioInfo row = activity.getPlayData().getAudioInfo();
			videoName = row.getName();
			videoSource = row.getSourceurl();
			break;
		}
		case 4: {
			videoName = activity.getPlayData().getChannel().getChannelName();
			// The source for type 4 is the app_name string from the com.yixia.camera resources,
			// not a field of the channel.
			videoSource = activity.getResources().getString(com.yixia.camera.R.string.app_name);
			break;
		}
		}
		
		videoNameView.setText(videoName);
		videoSourceView.setText("来源：" + videoSource);
		// The favorite icon is refreshed on every update because the favorite flag belongs to the
		// content now shown.
		updateCollectIcon();
		
		// Only a call for the current playback type rearranges the tabs; any other type changes
		// just the texts. The related tab's listener is removed in the default branch, which makes
		// it inert as the sole tab, and restored for album types.
		if (activity.getPlayData().getVideoType() == type) {
			// album types show the series grid, everything else only the related list
			switch (activity.getPlayData().getVideoType()) {
			case 115:
			case 3: 
				seriesSelectButton.setVisibility(View.VISIBLE);
				seriesSelectButton.setTextColor(activity.getResources().getColor(R.color.app_style));
				divider.setVisibility(View.VISIBLE);
				relatedSelectButton.setTextColor(Color.WHITE);
				relatedSelectButton.setOnClickListener(clickListener);
				seriesGrid.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden list's layout space while the other
				// list is shown.
				relatedList.setVisibility(View.INVISIBLE);
				break;
			default:
				seriesSelectButton.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				relatedSelectButton.setTextColor(activity.getResources().getColor(R.color.app_style));
				relatedSelectButton.setOnClickListener(null);
				seriesGrid.setVisibility(View.INVISIBLE);
				relatedList.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Picks the pressed or default icon from the play data's favorite flag. It is public so the
	 * icon can be refreshed outside updateVideoInfo.
	 */
	public void updateCollectIcon() {
		if (activity.getPlayData().isFavorite()) {
			collectButton.setImageResource(R.drawable.btn_favorite_pressed);
		} else {
			collectButton.setImageResource(R.drawable.btn_favorite_default);
		}
	}
	
	/**
	 * isShowing is the bar's current state: true plays the slide-out and false the slide-in. The
	 * visibility itself changes only when the animation ends, in animationListener.
	 */
	public void animatePanel(boolean isShowing) {
		Animation anim;
		if (isShowing) {
			anim = slideOutAnimation;
		} else {
			anim = slideInAnimation; 
		}
		topBar.startAnimation(anim);
	}
	
	public ImageView getBarrageSwitch() {
		return barrageSwitch;
	}
	
	/**
	 * One listener serves every button and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				// Back only requests portrait orientation; it does not finish the activity.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.btn_more:
				// The button is disabled and passed to showPanel along with the panel; nothing in
				// this file re-enables it.
				view.setEnabled(false);
				controller.showPanel(morePanel, view, new PanelStateListener() {
					public void onPanelStateChanged(boolean isShowing) {
						if (seriesGrid != null) {
							// The lists are enabled only while the overlay reports isShowing as
							// false.
							seriesGrid.setEnabled(!isShowing);
						}
						relatedList.setEnabled(!isShowing);
					}
				});
				break;
			case R.id.btn_barrage_switch:
                // The auto-hide is rescheduled before the barrage is toggled and the barrage edit
                // animation runs.
                controller.scheduleAutoHide(true);
				activity.getPlayer().toggleBarrage();
				controller.animateBarrageEdit();
				break;
			case R.id.btn_share_panel:
				view.setEnabled(false);
				controller.showPanel(sharePanel, view, new PanelStateListener() {
					public void onPanelStateChanged(boolean isShowing) {
						shareList.setEnabled(!isShowing);
					}
				});
				break;
			case R.id.btn_collect:
				// Any exception from toggleFavorite is caught and shown as a short busy toast, so
				// the click cannot crash the player.
				try{
					activity.getPlayData().toggleFavorite(activity, collectButton);
				}catch(Exception e){
					Toast.makeText(activity, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_series_select:
				// Each tab branch acts only when its list is not already visible. It swaps the
				// highlight color and then the visibility of the two lists.
				if (seriesGrid.getVisibility() != View.VISIBLE) {
					relatedSelectButton.setTextColor(Color.WHITE);
					seriesSelectButton.setTextColor(activity.getResources().getColor(R.color.app_style));
					relatedList.setVisibility(View.INVISIBLE);
					seriesGrid.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_related_select:
				if (relatedList.getVisibility() != View.VISIBLE) {
					seriesSelectButton.setTextColor(Color.WHITE);
					relatedSelectButton.setTextColor(activity.getResources().getColor(R.color.app_style));
					seriesGrid.setVisibility(View.INVISIBLE);
					relatedList.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/**
	 * Identifies the animation by reference against the two loaded instances. Because visibility
	 * is set at the end, the bar stays visible for the whole slide-out.
	 */
	private AnimationAdapter animationListener = new AnimationAdapter() {
		public void onAnimationEnd(Animation animation) {
			if (animation == slideInAnimation) {
				topBar.setVisibility(View.VISIBLE);
			} else if (animation == slideOutAnimation) {
				topBar.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Builds the more panel's related rows. Each row caches its child views in a HashMap stored as
	 * the view tag. The row layout follows the current playback type on every call.
	 */
	private class RelatedAdapter extends BaseAdapter {
		private List<RecommendPager.RecommendItem> items;
		
		private Bitmap circleBitmap;
		private int circleSize;
		private int logoSize;
		private int imageWidth;
		
		public RelatedAdapter(List<RecommendPager.RecommendItem> items) {
			this.items = items;
			// Thumbnails are requested at 16% of the screen width, truncated. For example, 1920 px
			// gives 307 (from 307.2).
			imageWidth = (int) (ApiHelper.getScreenWidth(activity) * 0.16);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; the click handler reads items directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// live playback lists channels, other types list videos
			switch (activity.getPlayData().getVideoType()) {
			case 4:
				return getLiveItemView(position, convertView);
			default:
				return getVideoItemView(position, convertView);
			}
		}
		
		@SuppressWarnings("unchecked")
		private View getLiveItemView(int position, View convertView) {
			final RecommendPager.RecommendItem item = items.get(position);
			
			HashMap<String, Object> holder;
			View view = convertView;
			// A fresh row is inflated when there is no convertView or it carries no holder tag;
			// otherwise the cached children are reused.
			if (view == null || (holder = (HashMap<String, Object>) view.getTag()) == null) {
				view = View.inflate(activity, R.layout.item_live_related, null);
				view.setPadding(0, 20, 0, 20);
				
				View textPanel = view.findViewById(R.id.text_panel);
				textPanel.setPadding(20, 0, 0, 0);
				
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
				
				TextView nowProgram = (TextView) view.findViewById(R.id.now_program);
				nowProgram.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

				holder = new HashMap<String, Object>();
				holder.put("logo", view.findViewById(R.id.logo));
				holder.put("name", name);
				holder.put("now_program", view.findViewById(R.id.now_program));
				view.setTag(holder);
			}
			
			((TextView) holder.get("name")).setText(item.getName());
			((TextView) holder.get("now_program")).setText("正在直播:" + item.getProgramPlaying());

			final ImageView logo = (ImageView) holder.get("logo");
			// A height of 0 means the logo has not been laid out yet. On the first screen of rows
			// the code waits for layout; later rows reuse the circle already built.
			if (logo.getHeight() <= 0) {
				if (relatedList.getFirstVisiblePosition() == 0) {
					// wait for the first layout to size the white circle drawn behind the logo
					logo.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if (logo.getHeight() > 0) {
										// The listener removes itself on the first layout with a
										// real height, so the circle setup and logo load run once
										// per wait.
										logo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										if (circleBitmap == null) {
											// The circle is built once from the first measured
											// logo width and shared by every row. The logo is two
											// thirds of that width: a width of 90 gives logoSize
											// 60 (from 60.03).
											circleSize = logo.getWidth();
											logoSize = (int) (logo.getWidth() * 0.667);
											
											circleBitmap = Bitmap.createBitmap(circleSize, circleSize, 
													Bitmap.Config.ARGB_4444);
											Paint paint = new Paint();
											paint.setColor(Color.WHITE);
											paint.setAntiAlias(true);
											
											Canvas canvas = new Canvas(circleBitmap);
											// Integer division centers the circle. An odd width of
											// 91 gives a center and radius of 45.
											canvas.drawCircle(circleSize / 2, circleSize / 2, 
													circleSize / 2, paint);
										}
										logo.setBackgroundDrawable(new BitmapDrawable(
												activity.getResources(), circleBitmap));
										loadLogo(item, logo);
									}
								}
							});
				} else {
					logo.setBackgroundDrawable(new BitmapDrawable(
							activity.getResources(), circleBitmap));
					loadLogo(item, logo);
				}
			} else {
				loadLogo(item, logo);
			}
			
			return view;
		}
		
		private void loadLogo(RecommendPager.RecommendItem item, final ImageView logo) {
			// The proxy is asked for a logoSize square. Until the first circle is measured,
			// logoSize is still 0.
			final String imageUrl = ApiHelper.proxyImageUrl(item.getCover(), logoSize, logoSize);
			// The URL is stored as the tag so a recycled ImageView ignores a late result meant for
			// an earlier row. The callback compares the result's URL with the current tag.
			logo.setTag(imageUrl);
			activity.getImageLoader().load(imageUrl, new ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String url) {
					if (url.equals(logo.getTag())) {
						// A null bitmap leaves whatever image is already set.
						if (bitmap != null) {
							logo.setImageBitmap(bitmap);
						}
					}
				}
			});
		}
		
		@SuppressWarnings("unchecked")
		private View getVideoItemView(int position, View convertView) {
			final RecommendPager.RecommendItem item = items.get(position);
			
			HashMap<String, Object> holder;
			View view = convertView;
			if (view == null || (holder = (HashMap<String, Object>) view.getTag()) == null) {
				view = View.inflate(activity, R.layout.item_video_related, null);
				view.setPadding(0, 20, 0, 20);
				
				View textPanel = view.findViewById(R.id.text_panel);
				textPanel.setPadding(20, 0, 0, 0);
				
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				
				TextView time = (TextView) view.findViewById(R.id.time);
				time.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				
				holder = new HashMap<String, Object>();
				holder.put("img", view.findViewById(R.id.img));
				holder.put("name", name);
				holder.put("time", time);
				view.setTag(holder);
			}
			
			((TextView) holder.get("name")).setText(item.getName());
			((TextView) holder.get("time")).setText(item.getCreateTime());
			
			final ImageView img = (ImageView) holder.get("img");
			// The placeholder and FIT_CENTER are reset on every bind, because a recycled view may
			// still hold the previous row's bitmap and FIT_XY.
			img.setScaleType(ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.img_nodata_loading_small);
			// Only the width is fixed for the proxy request; the height is passed as 0.
			final String imageUrl = ApiHelper.proxyImageUrl(item.getCover(), imageWidth, 0);
			img.setTag(imageUrl);
			activity.getImageLoader().load(imageUrl, new ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String url) {
					if (url.equals(img.getTag())) {
						if (bitmap != null) {
							img.setScaleType(ScaleType.FIT_XY);
							img.setImageBitmap(bitmap);
						}
					}
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Lists share platforms from SharePlatformHelper, and the share list's click handler depends
	 * on these positions. Positions 4 and 5 are special-cased there.
	 */
	private class ShareAdapter extends BaseAdapter {
		private SharePlatformHelper shareProvider;
		
		public ShareAdapter() {
			shareProvider = new SharePlatformHelper(activity, false);
		}

		@Override
		public int getCount() {
			// The row count comes entirely from the helper. Each row's icon and name are fetched
			// by position in getView.
			return shareProvider.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, View> holder;
			View view = convertView;
			if (view == null || (holder = (HashMap<String, View>) view.getTag()) == null) {
				view = View.inflate(activity, R.layout.item_video_player_landscape_share, null);
				
				TextView text = (TextView) view.findViewById(R.id.text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
				LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) text
						.getLayoutParams();
				// The text and icon margins are set once when a row is inflated, in raw pixels,
				// and recycled rows keep them.
				textParams.setMargins(30, 15, 0, 15);
				
				View img = view.findViewById(R.id.img);
				LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img
						.getLayoutParams();
				imgParams.setMargins(0, 15, 0, 15);
				
				holder = new HashMap<String, View>();
				holder.put("img", img);
				holder.put("text", text);
				view.setTag(holder);
			}
			((ImageView) holder.get("img")).setImageResource(shareProvider.getIconResId(position));
			((TextView) holder.get("text")).setText(shareProvider.getName(position));
			
			return view;
		}
	}
}
