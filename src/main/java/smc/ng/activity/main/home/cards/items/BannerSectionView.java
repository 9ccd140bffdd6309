/*
 * Drives a fixed set of banner slots rather than adapter-generated rows. Callers register each
 * slot's views through bindItem, and notifyDataSetChanged copies the first items of contents into
 * those slots. getCount returns 0 and getView hands back convertView unchanged, so any adapter
 * view attached to this creates no rows.
 */
package smc.ng.activity.main.home.cards.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.ng.custom.util.image.ImageLoader;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SectionContentInfo;

public class BannerSectionView extends SectionItem {
	private ArrayList<ImageView> bannerImages = new ArrayList<ImageView>();
	private ArrayList<TextView> nameViews = new ArrayList<TextView>();
	private ArrayList<TextView> descViews = new ArrayList<TextView>();

	public BannerSectionView(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
	}

	public void bindItem(View itemView, final ImageView img, TextView nameView, TextView descView) {
		// The slot index is the number of slots registered before this one, so the first call gets
		// 0 and the second 1.
		final int index = bannerImages.size();
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check covers a tap that arrives before contents holds an item for this slot.
				if (index < contents.size()) {
					ContentLauncher.launch(context, contents.get(index));
				}
			}
		});
		bannerImages.add(img);
		nameViews.add(nameView);
		descViews.add(descView);
	}
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged(){
		// Binds the first min(size, 5) items in order, so eight items fill slots 0 to 4 and the
		// rest are not shown.
		int size = Math.min(contents.size(), 5);
		for (int i = 0; i < size; i++) {
			final SectionContentInfo info = contents.get(i);
			final ImageView imageView = bannerImages.get(i);
			imageLoader.load(ApiHelper.proxyImageUrl(info.getCover(), ApiHelper.screenWidth, 0), new ImageLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String url) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			nameViews.get(i).setText(info.getShowName());
			descViews.get(i).setText(info.getDescription());
		}
	}
}
