/*
 * Renders each section content item as a grid cell with cover image, corner badge, name and
 * description, styled by the section's show mode. The mode picks the landscape or portrait layout,
 * the text sizes and colour, and the aspect ratio handed to the image loader. Contents are held by
 * the parent class and filled by the caller before notifyDataSetChanged.
 */
package smc.ng.activity.main.home.cards.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.proportion.ProportionImageView;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.a.R;

public class GridItemAdapter extends SectionItem {
	private int mode;
	private int cornerMargin;
	private int textColor;

	public GridItemAdapter(Context context, ImageLoader imageLoader, int mode) {
		super(context, imageLoader);
		this.mode = mode;
		this.textColor = Color.rgb(120, 79, 46);
		double screenWidth = ApiHelper.getScreenWidth(context);
		// cornerMargin is 1.0625 percent of the screen width; 1080 pixels gives 114.75 / 10 =
		// 11.475, truncated to 11.
		this.cornerMargin = (int) (screenWidth * 0.10625 / 10);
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

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final SectionContentInfo info = contents.get(pos);

		// 按展示模式选择横图或竖图布局
		switch (mode) {
			case 3:
			case 6:
				convertView = View.inflate(context, R.layout.item_home_tab_layout_landscape, null);
				break;
			case 4:
			case 8:
			case 11:
				convertView = View.inflate(context, R.layout.item_home_tab_layout_portrait, null);
				break;
		}

		convertView.setPadding(0, 20, 0, 0);

		final ProportionImageView img = (ProportionImageView) convertView.findViewById(R.id.img);
		RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
		relativeLayoutParams.rightMargin = 20;
		ImageView corner = (ImageView) convertView.findViewById(R.id.corner);
		relativeLayoutParams = (RelativeLayout.LayoutParams) corner.getLayoutParams();
		// A negative right margin lets the corner badge reach past the image's right edge by
		// cornerMargin pixels.
		relativeLayoutParams.rightMargin = -cornerMargin;
		// Only getIsHot equal to 1 swaps in the hot badge; any other value leaves the corner image
		// as the layout defines it.
		if(1 == info.getIsHot()){
			corner.setImageResource(R.drawable.img_item_home_tab_style_video_list_hot);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) nameView.getLayoutParams();
		layoutParams2.setMargins(0, 10, 20, 0);
		nameView.setText(info.getShowName());

		TextView descView = (TextView) convertView.findViewById(R.id.synopsis);
		layoutParams2 = (LinearLayout.LayoutParams) descView.getLayoutParams();
		layoutParams2.setMargins(0, 0, 20, 0);

		descView.setText(info.getDescription());
		// Modes 3 and 4 tint the name with textColor and use the small description size; 6, 8 and
		// 11 use the large size, and 8 also gives the image a height proportion of 1.
		switch (mode) {
			case 3:
			case 4:
				nameView.setTextColor(textColor);
				descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
				break;
			case 6:
			case 11:
				descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				break;
			case 8:
				descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				img.setHeightProportion(1);
				break;
		}

		// Ratio handed to the loader: 0.5625, that is 9/16, by default for the landscape modes,
		// 1.5 for modes 4 and 11, and 1 for mode 8 to match its height proportion.
		double bannerProportion = 0.5625;
		switch (mode) {
			case 4:
			case 11:
				bannerProportion = 1.5;
				break;
			case 8:
				bannerProportion = 1;
				break;
		}

		imageLoader.load(ApiHelper.proxyImageUrl(info.getCover(), ApiHelper.screenWidth, 0), bannerProportion, new ImageLoader.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				}
			}
		});
		
		return convertView;
	}
}
