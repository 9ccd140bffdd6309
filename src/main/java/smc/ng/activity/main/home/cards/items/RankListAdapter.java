/*
 * Draws a ranked list of section items entirely in code, with a numbered circle on a vertical
 * accent line at the left of each row. Position 0 gets a square cover plus a title and
 * description; later positions show a single-line title only. The last row is wrapped together
 * with a horizontal accent line beneath it. Sizes scale with the screen width read in the
 * constructor, and contents are held by the parent class.
 */
package smc.ng.activity.main.home.cards.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.a.R;

public class RankListAdapter extends SectionItem {
	private int rankSize;//排名大小
	private int coverSize;//第一名左边的封面图
	private int rankTextColor;
	private int titleColor;
	private int descColor;
	private int accentColor;

	public RankListAdapter(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
		this.rankTextColor = Color.rgb(120, 79, 46);
		// accentColor colours both the vertical line through the rank circles and the horizontal
		// line under the last row.
		this.accentColor = context.getResources().getColor(R.color.app_style);
		this.titleColor = Color.rgb(69, 69, 69);
		this.descColor = Color.rgb(169, 169, 169);
		// Both sizes follow the screen width in pixels; 1080 gives a rankSize of 59 and a
		// coverSize of 168 after truncation.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		this.rankSize = (int) (screenWidth * 0.055);
		this.coverSize = (int) (screenWidth * 0.156);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	public SectionContentInfo getContent(int pos) {
		return contents.get(pos);
	}

	@Override
	public Object getItem(int pos) {
		return getContent(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * A whole new row tree is built on every call and convertView is never reused.
	 */
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final SectionContentInfo info = contents.get(pos);
				
		LinearLayout itemview = new LinearLayout(context);
		itemview.setOrientation(LinearLayout.HORIZONTAL);

		//排名项
		RelativeLayout rankLayout = new RelativeLayout(context);
		// MATCH_PARENT height lets the line inside span the full row, so the lines of consecutive
		// rows join into one column.
		rankLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		itemview.addView(rankLayout);

		//垂直分割线
		TextView second = new TextView(context);
		// One pixel wide and centred horizontally in a column rankSize wide, so it runs through
		// the middle of the rank circle.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		second.setLayoutParams(layoutParams);
		second.setBackgroundColor(accentColor);
		rankLayout.addView(second);

		//排名圈圈
		TextView rankView = new TextView(context);
		layoutParams = new RelativeLayout.LayoutParams(rankSize, rankSize);
		// The first row centres its circle beside the taller cover; other rows place it 30 pixels
		// down, matching the 30-pixel top margin of their text block.
		if (pos == 0) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			layoutParams.topMargin = 30;
		}
		rankView.setLayoutParams(layoutParams);
		rankView.setBackgroundResource(R.drawable.img_home_tab_layout_body_fm_list_single);
		rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingLarge);
		rankView.setTextColor(rankTextColor);
		rankView.setGravity(Gravity.CENTER);
		// Ranks are shown one-based, so position 0 displays 1.
		rankView.setText(String.valueOf(pos + 1));
		rankLayout.addView(rankView);

		if (pos == 0) {//第一个item，显示一个封面图，和两个文本框
			//封面
			final ImageView cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cover.setImageResource(R.drawable.img_nodata_loading_small);
			cover.setBackgroundColor(Color.rgb(249, 249, 249));
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(coverSize, coverSize);
			layoutParams2.setMargins(15, 30, 15, 10);
			cover.setLayoutParams(layoutParams2);
			itemview.addView(cover);
			// The 1D ratio requests a square image for the square cover; if no bitmap arrives the
			// loading placeholder stays.
			imageLoader.load(ApiHelper.proxyImageUrl(info.getCover(), ApiHelper.screenWidth, 0), 1D, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String url) {
					if (null != bitmap) {
						cover.setImageBitmap(bitmap);
					}
				}
			});

			//右侧标题栏
			LinearLayout layout2 = new LinearLayout(context);
			// Zero width with weight 1 gives the text column all the width left after the rank
			// column and cover.
			layout2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			layout2.setOrientation(LinearLayout.VERTICAL);
			layout2.setGravity(Gravity.CENTER_VERTICAL);
			itemview.addView(layout2);

			//titleView
			TextView titleView = new TextView(context);
			titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setTextColor(titleColor);
			titleView.setText(info.getShowName());
			layout2.addView(titleView);

			//desView
			TextView desView = new TextView(context);
			desView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			desView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			desView.setTextColor(descColor);
			desView.setSingleLine(true);
			desView.setEllipsize(TextUtils.TruncateAt.END);
			desView.setText(info.getDescription());
			layout2.addView(desView);
		} else { //其他item，只显示一个文本框,文本横向铺满组件
			LinearLayout layout2 = new LinearLayout(context);
			// The text block is exactly rankSize tall so the title sits level with the circle
			// beside it.
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, rankSize, 1);
			// The last row uses a 40-pixel bottom margin instead of 10, leaving room above the
			// closing line.
			if (contents.size() - 1 == pos) {
				layoutParams2.setMargins(15, 30, 0, 40);
			} else {
				layoutParams2.setMargins(15, 30, 0, 10);
			}
			layout2.setLayoutParams(layoutParams2);
			layout2.setOrientation(LinearLayout.VERTICAL);
			layout2.setGravity(Gravity.CENTER_VERTICAL);
			itemview.addView(layout2);

			//titleView
			TextView titleView = new TextView(context);
			titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			titleView.setTextColor(titleColor);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setText(info.getShowName());
			layout2.addView(titleView);
		}

		// With a single item, position 0 is also the last, so the cover row is the one that gets
		// wrapped.
		if (contents.size() - 1 == pos) {//最后一个
			LinearLayout layout2 = new LinearLayout(context);
			layout2.setOrientation(LinearLayout.VERTICAL);
			// The wrapper, not the row, is what the list receives, so it carries AbsListView
			// parameters while the inner row gets plain ViewGroup ones.
			layout2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			itemview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout2.addView(itemview);

			TextView first = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			// Starting the line at half the circle width puts its left end under the vertical
			// line, so the two lines meet.
			params.leftMargin = rankSize / 2;
			first.setLayoutParams(params);
			first.setBackgroundColor(accentColor);
			layout2.addView(first);
			return layout2;
		}else{
			// A row returned straight to the list needs AbsListView.LayoutParams.
			itemview.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return itemview;
		}
	}
}
