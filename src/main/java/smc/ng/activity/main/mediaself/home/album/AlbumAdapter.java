/*
 * Supplies the album grid cells: each cell shows a cover loaded through the shared ImageLoader,
 * the album name, and either an edit button or, in edit mode, a delete toggle. setItems replaces
 * the list and clears the selection, and setEditMode redraws the visible cells between the two
 * buttons. toggleSelection records which positions are marked for deletion, and getSelectedIds
 * joins their ids. Selection is kept by position in selectedPositions, so it only means something
 * against the list it was made on. Tapping a cell's edit button opens MediaSelfEditActivity for
 * that album.
 */
package smc.ng.activity.main.mediaself.home.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.a.R;

public class AlbumAdapter extends BaseAdapter {

	private Context context;

	private ImageLoader imageLoader;

	/**
	 * Half the screen width in pixels, requested as the cover width; on a 1080-pixel-wide screen
	 * each cover is asked for at 540.
	 */
	private int itemSize;

	private List<AlbumItem> items;

	private boolean editMode;

	/**
	 * Positions, not ids, in the order they were toggled on, which getSelectedIds keeps; a
	 * position appears once at most, since toggleSelection removes it when it is already present.
	 */
	private ArrayList<Integer> selectedPositions;

	@Override
	public Object getItem(int position) {
		return getAlbumItem(position);
	}

	public AlbumAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;

		this.itemSize = ApiHelper.getScreenWidth(context) / 2;

		items = new ArrayList<AlbumItem>();

		selectedPositions = new ArrayList<Integer>();
	}

	public void setItems(List<AlbumItem> items) {
		this.items = items;
		// Positions of the old items select nothing among the new ones.
		selectedPositions.clear();

		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;

		notifyDataSetChanged();
	}

	/**
	 * Joins the ids of the items at the selected positions in the order they were picked, e.g.
	 * positions [4, 1] give "id4,id1"; setLength drops the trailing comma. Returns null, not an
	 * empty string, when nothing is selected.
	 */
	public String getSelectedIds() {
		if (selectedPositions.isEmpty()) {
			return null;
		} else {
			StringBuilder sb = new StringBuilder();
			for (int pos : selectedPositions) {
				sb.append(items.get(pos).getId() + ",");
			}
			sb.setLength(sb.length() - 1);
			return sb.toString();
		}
	}

	/**
	 * Flips one position in or out of the selection and repaints the given delete button at once,
	 * using the same drawables getView uses, instead of calling notifyDataSetChanged, so only that
	 * cell changes.
	 */
	public void toggleSelection(int pos, ImageView imgBtnDelete) {
		if (selectedPositions.contains(pos)) {
			imgBtnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
			imgBtnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			// The cast makes this remove(Object), which drops the value pos; remove(int) would
			// drop the entry at index pos instead.
			selectedPositions.remove((Integer) pos);
		} else {
			imgBtnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
			imgBtnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			selectedPositions.add(pos);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public AlbumItem getAlbumItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is a map from names to the cell's child views, stored as the root's tag; a
		// recycled view without a tag is inflated afresh, like a null one.
		HashMap<String, Object> viewHolder;
		if (convertView == null
				|| (viewHolder = (HashMap<String, Object>) convertView.getTag()) == null) {
			View root = convertView = View.inflate(context, R.layout.item_media_self_home_video_host_album, null);

			// Even positions get more padding on the left and odd ones on the right, so two cells
			// side by side have 20 on their outer edges and 10 on each inner side.
			if (position % 2 == 0) {
				root.setPadding(20, 30, 10, 0);
			} else {
				root.setPadding(10, 30, 20, 0);
			}

			((LinearLayout.LayoutParams) root.findViewById(R.id.btn_edit_icon).getLayoutParams())
					.setMargins(15, 0, 10, 0);

			TextView editText = ((TextView) root.findViewById(R.id.btn_edit_text));
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			editText.setText("编辑");
			((LinearLayout.LayoutParams) editText.getLayoutParams()).rightMargin = 15;

			TextView name = ((TextView) root.findViewById(R.id.name));
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((RelativeLayout.LayoutParams) name.getLayoutParams()).topMargin = 10;

			viewHolder = new HashMap<String, Object>();
			viewHolder.put("videoPoster", root.findViewById(R.id.video_poster));
			viewHolder.put("btnDelete", root.findViewById(R.id.btn_delete));
			viewHolder.put("btnEdit", root.findViewById(R.id.btn_edit));
			viewHolder.put("name", name);
			convertView.setTag(viewHolder);
		}

		final AlbumItem item = items.get(position);
		// Video Poster
		final ImageView posterView = (ImageView) viewHolder.get("videoPoster");
		final String url = ApiHelper.proxyImageUrl(item.getCover(), itemSize, 0);
		// load returns a bitmap it already has, or null; the callback then sets the poster
		// only for a non-null bitmap whose reported URL equals the one the view last requested.
		posterView.setTag(url);
		Bitmap bitmap = imageLoader.load(url, new ImageLoader.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String url2) {
				if (bitmap != null && url2.equals(posterView.getTag())) {
					posterView.setImageBitmap(bitmap);
				}
			}
		});
		// With no bitmap at hand, the loading placeholder shows until the callback replaces it;
		// this also clears a poster left from the recycled view's previous item.
		if (bitmap == null) {
			posterView.setImageResource(R.drawable.img_nodata_loading_small);
		}

		((TextView) viewHolder.get("name")).setText(item.getName());

		ImageView imgBtnDelete = (ImageView) viewHolder.get("btnDelete");
		View btnEdit = (View) viewHolder.get("btnEdit");

		// The position rides on the button's tag, so the one shared editClickListener can find
		// which item was tapped.
		btnEdit.setTag(position);
		btnEdit.setOnClickListener(editClickListener);

		// INVISIBLE rather than GONE keeps each hidden button's space in the layout while edit
		// mode toggles.
		if (editMode) {
			if (selectedPositions.contains(position)) {
				imgBtnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
				imgBtnDelete
						.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			} else {
				imgBtnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
				imgBtnDelete
						.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			}
			imgBtnDelete.setVisibility(View.VISIBLE);
			btnEdit.setVisibility(View.INVISIBLE);
		} else {
			imgBtnDelete.setVisibility(View.INVISIBLE);
			btnEdit.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The edit screen takes the item as content, as from the action sheet.
			AlbumItem item = items.get((Integer) v.getTag());
			MediaSelfContent content = new MediaSelfContent();
			content.setId(item.getId());
			content.setType(item.getType());
			content.setName(item.getName());
			Intent intent = new Intent(context, MediaSelfEditActivity.class);
			intent.putExtra("content", content);
			context.startActivity(intent);
		}
	};
}
