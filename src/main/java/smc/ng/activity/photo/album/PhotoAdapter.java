/*
 * Feeds a grid of photo paths, one ImageView per cell, using the same thumbnail flow as
 * FolderAdapter: the view is tagged with its path, a placeholder shows when loadImage returns
 * true, and a callback bitmap is applied only if the tag still matches. New cells are
 * ProportionImageViews set up with a height proportion of 1 against the other border.
 */
package smc.ng.activity.photo.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageManager;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.ArrayList;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class PhotoAdapter extends BaseAdapter {

	private Context context;
	private ImageManager imageLoader;
	private ArrayList<String> photoPaths;

	private int thumbSize;

	public PhotoAdapter(Context context, ImageManager imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		photoPaths = new ArrayList<String>();

		// Requested thumbnails are a third of the screen width, e.g. 360 pixels on a
		// 1080-pixel-wide screen.
		thumbSize = ApiHelper.getScreenWidth(context) / 3;
	}

	public void setPhotoPaths(ArrayList<String> photoPaths) {
		this.photoPaths = photoPaths;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count follows whatever list setPhotoPaths last stored; it starts empty.
		return photoPaths.size();
	}

	public String getPhotoPath(int position) {
		return photoPaths.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPhotoPath(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			ProportionImageView proportionImageView = new ProportionImageView(context);
			view = proportionImageView;
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			proportionImageView.setHeightProportion(1);
			proportionImageView.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
		}

		final ImageView imageView = (ImageView) view;
		// Tagging before the load lets the callback ignore a bitmap meant for a path this recycled
		// cell no longer shows.
		imageView.setTag(photoPaths.get(position));
		if (imageLoader.loadImage(photoPaths.get(position), thumbSize, thumbSize, new ResultCallback<String, Bitmap>() {

			@Override
			public void onResult(String path, Bitmap bitmap) {
				if (bitmap != null && path.equals(imageView.getTag())) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageBitmap(bitmap);
				}
			}
		})) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(R.drawable.img_nodata_loading_small);
		}

		return view;
	}
}
