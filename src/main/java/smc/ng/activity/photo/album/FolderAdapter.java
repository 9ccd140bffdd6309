/*
 * Feeds a list of album folders, each row showing a square thumbnail of the folder's first path
 * beside its name. Rows are built in code and reuse their child views through a HashMap stored as
 * the row's tag. Thumbnails come asynchronously from the shared ImageManager; each ImageView is
 * tagged with the path it currently wants, so a late result for a recycled row is dropped. Element
 * 0 of the list is the "all images" entry, which holds only a cover path, so getAllPaths skips it.
 */
package smc.ng.activity.photo.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class FolderAdapter extends BaseAdapter {

	private Context context;
	private ImageManager imageLoader;
	private ArrayList<PhotoFolder> folders;

	/**
	 * Thumbnails are a fifth of the screen width, e.g. 216 pixels on a 1080-pixel-wide screen.
	 */
	private int thumbSize;

	public FolderAdapter(Context context, ImageManager imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		folders = new ArrayList<PhotoFolder>();

		thumbSize = ApiHelper.getScreenWidth(context) / 5;
	}

	public void setFolders(ArrayList<PhotoFolder> folders) {
		// The list is stored as given rather than copied, so later changes to the caller's list
		// are seen by this adapter.
		this.folders = folders;

		notifyDataSetChanged();
	}

	// Collects the paths of every folder, skipping the "all images" entry at index 0
	public ArrayList<String> getAllPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		int length = folders.size();
		// Returns an empty list when there is at most one folder; paths keep folder order, then
		// each folder's own order.
		for (int i = 1; i < length; i++) {
			paths.addAll(folders.get(i).getPaths());
		}

		return paths;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	public PhotoFolder getFolder(int position) {
		return folders.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getFolder(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map;
		// A recycled view is reused only when it carries the holder map; otherwise a new row is
		// built.
		if (convertView == null || (map = (HashMap<String, Object>) convertView.getTag()) == null) {
			LinearLayout layout = new LinearLayout(context);
			convertView = layout;
			layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(20, 20, 20, 20);

			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
			layout.addView(imageView);

			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(20, 0, 0, 0);
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, thumbSize));
			layout.addView(textView);

			map = new HashMap<String, Object>();
			map.put("img", imageView);
			map.put("title", textView);
			convertView.setTag(map);
		}

		PhotoFolder folder = folders.get(position);
		final ImageView imageView = (ImageView) map.get("img");
		imageView.setTag(folder.getPaths().get(0));
		// When loadImage returns true the placeholder is shown fit-centred; a non-null bitmap
		// delivered through the callback switches the view to center-crop.
		if (imageLoader.loadImage(folder.getPaths().get(0), thumbSize, thumbSize, new ResultCallback<String, Bitmap>() {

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
		((TextView) map.get("title")).setText(folder.getName());

		return convertView;
	}
}
