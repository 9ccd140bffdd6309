/*
 * Binds one favorites category to grid cells, loading each cover image through ImageLoader and
 * showing a delete mark on each cell while editing. Rows come from FavoriteManager: categories 0
 * and 1 merge several content-type lists, and the list is empty when no account is logged in.
 * Selection is kept as row positions. getSelectedIds turns them into favorite ids for the server
 * request, and removeSelected later drops the same rows locally, so the rows must not change
 * between those two calls.
 */
package smc.ng.activity.my.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.FavoriteManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.fristvideo.a.R;

public class FavoriteItemAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private int type;
	private int paddingH, paddingV;

	private List<FavoriteInfo> items;
	private boolean editing;
	private ArrayList<Integer> selectedPositions;

	public FavoriteItemAdapter(Context context, ImageLoader imageLoader, int type) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.type = type;

		reloadItems();
		selectedPositions = new ArrayList<>();

		int width = ApiHelper.getScreenWidth(context);
		// Text padding is derived from width: 43 by 21 px on a 1080 px screen.
		paddingH = width / 25;
		paddingV = width / 50;
	}

	public void reloadItems() {
		// Only an adapter that already had rows notifies, so the first call from the constructor
		// stays silent.
		boolean hasCache = items == null ? false : true;

		// For categories 0 to 2, and when logged out, the list is replaced by a fresh lookup
		// rather than edited in place.
		if (AccountManager.getInstance().isLoggedIn()) {
			switch (type) {
			case 0:
				items = FavoriteManager.getInstance().getFavoritesByContentType(111);
				items.addAll(FavoriteManager.getInstance().getFavoritesByContentType(1));
				items.addAll(FavoriteManager.getInstance().getFavoritesByContentType(1113));
				break;
			case 1:
				items = FavoriteManager.getInstance().getFavoritesByContentType(112);
				items.addAll(FavoriteManager.getInstance().getFavoritesByContentType(2));
				break;
			case 2:
				items = FavoriteManager.getInstance().getFavoritesByContentType(4);
				break;
			default:
				break;
			}

		} else {
			items = new ArrayList<FavoriteInfo>();
		}

		if (hasCache) {
			notifyDataSetChanged();
		}
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Turning editing off also forgets the selection, so the next edit starts with nothing
	 * selected.
	 */
	public void setEditing(boolean active) {
		editing = active;
		notifyDataSetChanged();
		if (!active) {
			selectedPositions.clear();
		}
	}

	/**
	 * The mark is updated on the passed view directly, with no full redraw. Removal uses
	 * Integer.valueOf, so it removes that value rather than the element at that index.
	 */
	public void toggleSelection(int position, ImageView button) {
		if (selectedPositions.contains(position)) {
			button.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
			button.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			selectedPositions.remove(Integer.valueOf(position));
		} else {
			button.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
			button.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			selectedPositions.add(position);
		}
	}

	public int[] getSelectedIds() {
		int[] ids;
		// Returns null, not an empty array, when nothing is selected; the activity checks for
		// both.
		if (selectedPositions.isEmpty()) {
			ids = null;
		} else {
			int idCount = selectedPositions.size();
			ids = new int[idCount];
			for (int i = 0; i < idCount; i++) {
				ids[i] = items.get(selectedPositions.get(i)).getId();
			}
		}
		return ids;
	}

	public void removeSelected() {
		// Sorting positions from high to low keeps lower indices valid during removal. With
		// selections 1 and 3, removing 3 and then 1 removes both intended rows; removing 1 first
		// would shift the former row 3 to index 2.
		Collections.sort(selectedPositions, new Comparator<Integer>() {
			@Override
			public int compare(Integer pos1, Integer pos2) {
				return pos2 - pos1;
			}
		});
		int idCount = selectedPositions.size();
		for (int i = 0; i < idCount; i++) {
			// The int cast selects remove by index instead of remove by object.
			items.remove((int) selectedPositions.get(i));
		}
		selectedPositions.clear();
		editing = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getInfo(position);
	}

	public FavoriteInfo getInfo(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		HashMap<String, View> view = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
		if (view == null) {
			convertView = View.inflate(context, R.layout.item_favorite, null);

			ProportionImageView img = (ProportionImageView) convertView.findViewById(R.id.img);
			// Category 1 cells use a height proportion of 1, which gives square images.
			if (1 == type) {
				img.setHeightProportion(1);
			}

			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			name.setPadding(paddingH, paddingV, paddingH, paddingV);

			view = new HashMap<String, View>();
			view.put("img", img);
			view.put("name", name);
			convertView.setTag(view);
		}

		final FavoriteInfo info = items.get(position);

		final ImageView favoriteImage = (ImageView) view.get("img");

		if (type != 2) {
			// The view's tag holds the URL it should display. The load callback compares against
			// it, so a recycled cell does not show an image requested for an earlier row.
			favoriteImage.setTag(ApiHelper.proxyImageUrl(info.getContentImg(), ApiHelper.screenWidth, 0));
			// Category 1 asks for scale 1.0 and the others 0.75. A null return means no bitmap is
			// ready yet, so the placeholder shows until the callback delivers one.
			Bitmap scaledBitmap = imageLoader.load(favoriteImage.getTag().toString(), (1 == type ? 1.0 : 0.75),
					new ImageLoader.ImageLoadCallback() {
						public void onImageLoaded(Bitmap bitmap, String url) {
							if (bitmap != null && url.equals(favoriteImage.getTag().toString())) {
								favoriteImage.setImageBitmap(bitmap);
							}
						}
					});
			if (scaledBitmap == null) {
				favoriteImage.setImageResource(R.drawable.img_nodata_loading_small);
			}
		} else {
			// Category 2 uses a resized URL and the loader's unscaled overload, with the same tag
			// check.
			favoriteImage.setTag(ApiHelper.resizeImageUrl(info.getContentImg(), ApiHelper.screenWidth, 0));
			Bitmap wholeBitmap = imageLoader.load(favoriteImage.getTag().toString(), new ImageLoader.ImageLoadCallback() {
				public void onImageLoaded(Bitmap bitmap, String url) {
					if (bitmap != null && url.equals(favoriteImage.getTag().toString())) {
						favoriteImage.setImageBitmap(bitmap);
					}
				}
			});
			if (wholeBitmap == null) {
				favoriteImage.setImageResource(R.drawable.img_nodata_loading_small);
			}
		}

		// delete button
		ImageView deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete);
		// Marks are redrawn from selectedPositions on every bind because cells are recycled across
		// positions.
		if (editing) {
			if (selectedPositions.contains(position)) {
				deleteButton.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
				deleteButton.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			} else {
				deleteButton.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
				deleteButton.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			}
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.INVISIBLE);
		}

		((TextView) view.get("name")).setText(info.getContentName());

		return convertView;
	}
}
