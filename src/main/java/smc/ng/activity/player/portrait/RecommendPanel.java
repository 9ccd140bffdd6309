/*
 * Shows up to four related recommendations under the player, taken from the recommend pager in the
 * activity's play data. refresh() asks the pager to load page 0, and the listener registered in
 * bindViews calls notifyDataSetChanged when the pager reports back. Video type 4 (live) changes
 * both the grid shape and the row view. It gives one column of channel rows with the current and
 * next program and a progress bar; the other listed types get a two-column grid of cover and name.
 * Tapping an item asks the activity to switch to that item's video.
 */
package smc.ng.activity.player.portrait;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.textview.MarqueeTextView;

import java.util.Date;
import java.util.List;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.helper.RecommendPager;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

/**
 * 相关推荐面板
 *
 */
public class RecommendPanel {

	private VideoPlayerActivity activity;
	private QLGridView gridView;
	private RecommendAdapter adapter;
	/**
	 * One percent of the screen width, truncated by the int cast; for example 1080 * 0.01 gives 10
	 * px.
	 */
	private int barHeight;// 进度条高度

	public RecommendPanel(VideoPlayerActivity activity, View rootView) {
		this.activity = activity;
		this.barHeight = (int) (ApiHelper.getScreenWidth(activity) * 0.01);
		bindViews(rootView);
	}

	private void bindViews(View rootView) {
		((LinearLayout.LayoutParams) rootView.findViewById(R.id.recommend_panel).getLayoutParams()).topMargin = 20;

		TextView text = (TextView) rootView.findViewById(R.id.recommend_text);// 相关推荐
		text.setText("相关推荐");
		text.setPadding(20, 30, 0, 0);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.toScaledSize(activity, 0.045f));

		// The adapter keeps the list returned by getItems at this point, and every later
		// notifyDataSetChanged reads that same list again.
		adapter = new RecommendAdapter(activity.getPlayData().getRecommendPager().getItems());

		gridView = (QLGridView) rootView.findViewById(R.id.recommend_list);// 推荐列表

		//根据不同类型设置不同的显示效果
		switch (activity.getPlayData().getVideoType()) {
			case 1:
			case 2:
			case 3:
			case 111:
			case 112:
			case 115:
			case 1113:
				gridView.setNumColumns(2);
				gridView.setPadding(10, 10, 10, 30);
				break;
			case 4://直播
				gridView.setNumColumns(1);
				gridView.setPadding(0, 20, 0, 0);
				break;
			default:
				break;
		}

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The position indexes the adapter's list directly. getCount caps rows at the list
				// size, so the index is always in range.
				RecommendPager.RecommendItem item = adapter.items.get(i);
				activity.switchToVideo(item.getSectionId(), item.getType2(), item.getId());
			}
		});

		// 列表加载完成，更新界面
		activity.getPlayData().getRecommendPager().addListener(new ResultCallback<Boolean, Boolean>() {
			@Override
			public void onResult(Boolean aBoolean, Boolean aBoolean2) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 刷新当前数据
	 */
	public void refresh() {
		// Always reloads the first page, whatever pages were loaded before.
		activity.getPlayData().getRecommendPager().loadPage(activity, 0);
	}

	/**
	 * 相关推荐 适配器
	 */
	private class RecommendAdapter extends BaseAdapter {
		private List<RecommendPager.RecommendItem> items;

		public RecommendAdapter(List<RecommendPager.RecommendItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// For example, 10 items show 4, 2 items show 2, and an empty list shows nothing.
			return Math.min(items.size(), 4);// 最大显示4个条目
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// The video type is read again on each call, so the rows follow the type that is
			// current when the grid draws.
			switch (activity.getPlayData().getVideoType()) {
				case 4:
					return buildChannelView(position, view);
				default:
					return buildRecommendView(position, view);
			}
		}

		/**
		 * Inflates a new row on every call; the passed view is not reused.
		 */
		private View buildChannelView(int position, View view) {
			final RecommendPager.RecommendItem item = items.get(position);

			final View v = View.inflate(activity, R.layout.item_live_channel, null);
			v.findViewById(R.id.padding).setPadding(20, 20, 20, 20);

			// The flag records whether the screenshot (cover2) has loaded. Until it has, the
			// channel icon's bitmap is also used as the screenshot.
			final ImageLoadFlag loadFlag = new ImageLoadFlag();
			final ProportionImageView img = (ProportionImageView) v.findViewById(R.id.screenshot);
			img.setImageResource(R.drawable.img_nodata_loading_small);
			final String url = ApiHelper.resizeImageUrl(item.getCover2(), ApiHelper.getScreenWidth(activity), 0);
			activity.getImageLoader().load(url, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String loadingUrl) {
					// The loaded URL is compared with the requested one, so a bitmap for a
					// different request is not applied.
					if (bitmap != null && loadingUrl.equals(url)) {
						img.setImageBitmap(bitmap);
						loadFlag.loaded = true;
					}
				}
			});

			final ProportionImageView ic = (ProportionImageView) v.findViewById(R.id.icon);
			ic.setImageResource(R.drawable.img_nodata_loading_small);
			final String icUrl = ApiHelper.resizeImageUrl(item.getCover(), ApiHelper.getScreenWidth(activity), 0);
			activity.getImageLoader().load(icUrl, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String loadingUrl) {
					if (bitmap != null && loadingUrl.equals(icUrl)) {
						ic.setImageBitmap(bitmap);
						if (!loadFlag.loaded) {
							img.setImageBitmap(bitmap);
						}
					} else {
						// A failed or mismatched icon load resets the icon to the loading
						// placeholder.
						ic.setImageResource(R.drawable.img_nodata_loading_small);
					}
				}
			});

			//频道名称
			TextView channelName = (TextView) v.findViewById(R.id.channel_name);
			channelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			channelName.setText(item.getName());

			TextView nowTime = (TextView) v.findViewById(R.id.now_time);
			nowTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			if (TextUtils.isEmpty(item.getProgramPlayingStartTime())) {
				nowTime.setText("");
			}
			MarqueeTextView nowName = (MarqueeTextView) v.findViewById(R.id.now_name);
			nowName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			if (TextUtils.isEmpty(item.getProgramPlaying())) {
				nowName.setText("");
			} else if (!nowName.getText().equals(item.getProgramPlaying())) {
				nowName.setText(item.getProgramPlaying());
			}

			TextView nextTime = (TextView) v.findViewById(R.id.next_time);
			nextTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			if (TextUtils.isEmpty(item.getProgramNextStartTime())) {
				nextTime.setText("");
			}
			TextView nextName = (TextView) v.findViewById(R.id.next_name);
			nextName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			// If there is no next program, the text "暂无节目预告" is shown instead.
			nextName.setText(TextUtils.isEmpty(item.getProgramNext()) ? "暂无节目预告" : item.getProgramNext());

			//进度条
			ProgressBar propress = (ProgressBar) v.findViewById(R.id.propress);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
			propress.setLayoutParams(layoutParams);

			// Progress is the elapsed share of the slot from the current program's start to the
			// next one's start. For example, start 10:00, next 11:00 and server time 10:15 give
			// 100 * 15 / 60 = 25. A missing or malformed time throws out of the parse, so the time
			// texts and the bar are left unset.
			try {
				Date start = ApiHelper.dateTimeFormat.parse(item.getProgramPlayingStartTime());
				nowTime.setText(ApiHelper.hourMinuteFormat.format(start));
				Date stop = ApiHelper.dateTimeFormat.parse(item.getProgramNextStartTime());
				nextTime.setText(ApiHelper.hourMinuteFormat.format(stop));

				int progress = (int) (100 * ((double) (ApiHelper.currentServerTime() - start.getTime()) / (stop.getTime() - start.getTime())));
				propress.setProgress(progress);
			} catch (Exception e) {
				Log.getStackTraceString(e);
			}

			//最后一个条目隐藏底部分割线
			if (getCount() - 1 == position) {
				v.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			}

			return v;
		}

		private View buildRecommendView(int position, View view) {
			final RecommendPager.RecommendItem item = items.get(position);

			final View v = View.inflate(activity, R.layout.item_video_player_recommend, null);
			v.setPadding(10, 30, 10, 0);

			final ProportionImageView img = (ProportionImageView) v.findViewById(R.id.img);
			img.setImageResource(R.drawable.img_nodata_loading_small);
			final String url = ApiHelper.proxyImageUrl(item.getCover(), ApiHelper.getScreenWidth(activity), 0);
			activity.getImageLoader().load(url, 0.75, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String loadingUrl) {
					if (bitmap != null && loadingUrl.equals(url)) {
						img.setImageBitmap(bitmap);
					}
				}
			});

			TextView name = (TextView) v.findViewById(R.id.name);
			name.setPadding(0, 15, 0, 0);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			name.setText(item.getName());

			return v;
		}
	}

	/**
	 * 用于标记图片加载情况
	 */
	private class ImageLoadFlag {
		/**
		 * A mutable holder is used because the anonymous callbacks can only capture final locals,
		 * yet they must share and change this state.
		 */
		private boolean loaded = false;
	}
}
