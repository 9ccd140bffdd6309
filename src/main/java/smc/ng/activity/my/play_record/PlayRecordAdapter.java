/*
 * Turns ConfigCache's play records into list rows grouped under "today", "yesterday" and "earlier"
 * header rows. The headers are PlayRecordInfo objects marked with HEADER_CONTENT_TYPE. Header and
 * record rows use two view types. In edit mode, selection is kept as positions in the flattened
 * row list, headers included. Those positions index the list built by the last refresh, so the
 * activity must refresh before it relies on them again. Record rows load posters through
 * ImageLoader and bind name and publisher text through a map-based view holder.
 */
package smc.ng.activity.my.play_record;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.fristvideo.a.R;

class PlayRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PlayRecordInfo> records;
	private ImageLoader imageLoader;
	private boolean editing;
	private boolean allSelected;
	/**
	 * Indexes into records, changed by row taps and toggleSelectAll, and read and emptied by
	 * getSelectedItems.
	 */
	private ArrayList<Integer> selectedPositions;

	private final int VIEW_TYPE_HEADER = 0;
	private final int VIEW_TYPE_ITEM = 1;
	/**
	 * Any row whose content type equals this value is drawn as a header and skipped by select-all.
	 */
	private final int HEADER_CONTENT_TYPE = 159357;

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	PlayRecordAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.selectedPositions = new ArrayList<Integer>();
		refresh();
	}

	/**
	 * Rebuilds the rows from ConfigCache. The grouped result is written back into the same list
	 * object that getRecords returned. An empty list is left as it is, with no headers.
	 */
	void refresh() {
		this.records = smc.ng.data.access.ConfigCache.getInstance().getRecords();
		if (!this.records.isEmpty()) {
			// 日期格式
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			long todayTime = 0, yesterdayTime = 0;
			try {
				// Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local
				// midnight of the server's current day and of the day 86,400,000 ms earlier. If
				// parsing fails, both are 0, so every record with a non-negative update time falls
				// into "today".
				todayTime = sdf.parse(sdf.format(new Date(ApiHelper.currentServerTime()))).getTime();
				yesterdayTime = sdf.parse(sdf.format(new Date(ApiHelper.currentServerTime() - 24 * 3600 * 1000))).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				yesterdayTime = 0;
				todayTime = 0;
			}
			ArrayList<PlayRecordInfo> today, yesterday, earlier;// 今天、昨天、更早
			// 添加标头
			today = new ArrayList<PlayRecordInfo>();
			today.add(new PlayRecordInfo(HEADER_CONTENT_TYPE, "今天"));
			yesterday = new ArrayList<PlayRecordInfo>();
			yesterday.add(new PlayRecordInfo(HEADER_CONTENT_TYPE, "昨天"));
			earlier = new ArrayList<PlayRecordInfo>();
			earlier.add(new PlayRecordInfo(HEADER_CONTENT_TYPE, "更早"));
			// 分类
			for (PlayRecordInfo record : this.records) {
				if (record.getUpdateTime() >= todayTime) {
					today.add(record);
				} else if (record.getUpdateTime() >= yesterdayTime) {
					yesterday.add(record);
				} else {
					earlier.add(record);
				}
			}
			this.records.clear();
			// A size above 1 means the group holds at least one record besides its header, so
			// empty groups add no lone header row.
			if (today.size() > 1) {
				this.records.addAll(today);
			}
			if (yesterday.size() > 1) {
				this.records.addAll(yesterday);
			}
			if (earlier.size() > 1) {
				this.records.addAll(earlier);
			}
		}
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Leaving edit mode drops the selection and the select-all state. Entering it keeps any
	 * earlier selection.
	 */
	public void setEditing(boolean editing) {
		this.editing = editing;
		if (!editing) {
			this.allSelected = false;
			if (!this.selectedPositions.isEmpty()) {
				this.selectedPositions.clear();
			}
		}
		// 需要显示或者隐藏选择框
		this.notifyDataSetChanged();
	}

	/**
	 * 全选或取消全选
	 */
	void toggleSelectAll() {
		// Select-all adds the index of every non-header row. For example, rows [header, a, b,
		// header, c] give positions 1, 2 and 4.
		if (allSelected) {// 取消全选
			this.selectedPositions.clear();
		} else {// 全选
			if (!this.selectedPositions.isEmpty()) {// 清空原先选择
				this.selectedPositions.clear();
			}
			int length = this.records.size();
			for (int i = 0; i < length; i++) {
				PlayRecordInfo record = this.records.get(i);
				if (record.getContentType() != HEADER_CONTENT_TYPE) {
					// 添加所有播放记录位置
					this.selectedPositions.add(i);
				}
			}
		}
		// The flag flips on every call, whatever single-row taps have done to the selection since
		// the last call.
		this.allSelected = !this.allSelected;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null rather than an empty list when nothing is selected. It copies the rows at the
	 * selected positions, then empties the selection.
	 */
	ArrayList<PlayRecordInfo> getSelectedItems() {
		ArrayList<PlayRecordInfo> items = null;
		if (!this.selectedPositions.isEmpty()) {
			items = new ArrayList<PlayRecordInfo>();
			for (int position : this.selectedPositions) {
				items.add(this.records.get(position));
			}
			this.selectedPositions.clear();
		}
		return items;
	}

	@Override
	public int getItemViewType(int position) {
		return (this.records.get(position).getContentType() == HEADER_CONTENT_TYPE) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	public PlayRecordInfo getRecord(int p) {
		return this.records.get(p);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int viewType = getItemViewType(position);
		if (viewType == VIEW_TYPE_HEADER) {
			if (convertView == null) {
				// Header padding uses a unit of screen width / 125. For example, 1080 px gives 8,
				// a left padding of 26 and a top padding of 8, or 26 for the header at position 0.
				// Padding is set only when the view is created.
				int unit = ApiHelper.getScreenWidth(this.context) / 125;
				TextView headerTextView = new TextView(this.context);
				view = headerTextView;
				if (position != 0) {
					headerTextView.setPadding((int) (3.3333 * unit), unit, 0, unit);
				} else {
					headerTextView.setPadding((int) (3.3333 * unit), (int) (3.3333 * unit), 0, unit);
				}
				headerTextView.setTextColor(this.context.getResources().getColor(R.color.text_title));
				headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
				headerTextView.getPaint().setFakeBoldText(true);
			} else {
				view = convertView;
			}
			((TextView) view).setText(this.records.get(position).getName());
		} else {
			view = getRecordView(position, convertView, parent);
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	private View getRecordView(final int position, View convertView, ViewGroup parent) {
		final ImageView posterView;
		TextView nameView, publisherView;
		ImageView deleteView;
		HashMap<String, View> holder;
		// A new row is inflated when there is no view to reuse or the reused view has no holder
		// map. The map lets later calls find the child views by key.
		if (convertView == null || (holder = (HashMap<String, View>) convertView.getTag()) == null) {
			// The unit is screen width / 37.5. For example, 1080 px gives 28, so the text panel is
			// 588 px wide.
			int unit = (int) (ApiHelper.getScreenWidth(this.context) / 37.5);
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_play_record, null);
			convertView.setPadding(unit, (int) (0.8 * unit), 0, unit);
			deleteView = (ImageView) convertView.findViewById(R.id.btn_delete);
			deleteView.getLayoutParams().width = (int) (3.5 * unit);
			deleteView.setPadding((int) (0.45 * unit), 0, (int) (1.45 * unit), 0);
			View textPanel = convertView.findViewById(R.id.text_panel);
			textPanel.getLayoutParams().width = (int) (unit * 21);
			((LayoutParams) textPanel.getLayoutParams()).leftMargin = unit;
			nameView = (TextView) textPanel.findViewById(R.id.name);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
			((LayoutParams) nameView.getLayoutParams()).bottomMargin = unit;
			publisherView = (TextView) textPanel.findViewById(R.id.publisher);
			publisherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
			holder = new HashMap<String, View>();
			holder.put("btnDelete", deleteView);
			holder.put("img", convertView.findViewById(R.id.img));
			holder.put("name", nameView);
			holder.put("publisher", publisherView);
			convertView.setTag(holder);
		}
		deleteView = (ImageView) holder.get("btnDelete");
		// In edit mode, a tap toggles this row's position in the selection and swaps the icon
		// directly, without notifyDataSetChanged. The listener captures the position that was
		// bound at this moment.
		if (this.editing) {
			if (deleteView.getVisibility() != View.VISIBLE) {
				deleteView.setVisibility(View.VISIBLE);
			}
			final ImageView deleteIcon = deleteView;
			if (this.selectedPositions.contains(position)) {
				deleteIcon.setImageResource(R.drawable.my_choose);
			} else {
				deleteIcon.setImageResource(R.drawable.my_choose_2);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PlayRecordAdapter.this.selectedPositions.contains(position)) {
						deleteIcon.setImageResource(R.drawable.my_choose_2);
						PlayRecordAdapter.this.selectedPositions.remove(Integer.valueOf(position));
					} else {
						deleteIcon.setImageResource(R.drawable.my_choose);
						PlayRecordAdapter.this.selectedPositions.add(position);
					}

				}
			});
		} else {
			if (deleteView.getVisibility() == View.VISIBLE) {
				deleteView.setVisibility(View.GONE);
			}
			// Clearing clickable stops the row from handling taps with the edit-mode selection
			// listener, so taps reach the ListView's item click listener in the activity.
			convertView.setClickable(false);
		}
		PlayRecordInfo item = this.records.get(position);
		// 海报图片
		posterView = (ImageView) holder.get("img");
		// 以图片地址作为标识，回调时判断是否仍是当前图片
		posterView.setTag(ApiHelper.proxyImageUrl(item.getPoster(), ApiHelper.screenWidth, 0));
		Bitmap bitmap = this.imageLoader.load(posterView.getTag().toString(), 0.75, new ImageLoader.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap image, String imageUrl) {
				if (image != null && imageUrl.equals(posterView.getTag().toString())) {
					posterView.setImageBitmap(image);
				}
			}
		});
		// A null result from load means no bitmap is available yet, so a placeholder is shown
		// until the callback sets the image.
		if (bitmap == null) {
			posterView.setImageResource(R.drawable.img_nodata_loading_small);
		}
		((TextView) holder.get("name")).setText(item.getName());
		// The publisher line is hidden when the record has no publisher, so a reused row does not
		// keep another record's text.
		if (!TextUtils.isEmpty(item.getPublisher())) {
			publisherView = (TextView) holder.get("publisher");
			publisherView.setText("发布人：" + item.getPublisher());
			publisherView.setVisibility(View.VISIBLE);
		} else {
			holder.get("publisher").setVisibility(View.GONE);
		}
		return convertView;
	}
}
