/*
 * Builds the four fixed grid cells for the publishing screen, each an icon of the given square
 * size above a centred label. Labels and icon resource ids come from two parallel resource arrays,
 * read once in the constructor and indexed by position. Views are built in code and reused through
 * a tag map.
 */
package smc.ng.activity.main.publish;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class PublishAdapter extends BaseAdapter {

	private Context context;
	private int itemSize;
	private String[] names;
	private ArrayList<Integer> iconIds;

	public PublishAdapter(Context context, int itemSize) {
		this.context = context;
		this.itemSize = itemSize;

		names = context.getResources().getStringArray(R.array.publish_name);

		iconIds = new ArrayList<Integer>();
		// Icon entries are resolved to resource ids, and an entry that is not a resource yields 0.
		// The typed array is recycled once its ids are copied.
		TypedArray array = context.getResources().obtainTypedArray(R.array.publish_icon);
		for (int i = 0; i < array.length(); i++) {
			iconIds.add(array.getResourceId(i, 0));
		}
		array.recycle();
	}

	public int getCount() {
		// Fixed at four to match the click handling in PublishActivity. Both resource arrays need
		// at least four entries, or getView indexes past them.
		return 4;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		HashMap<String, View> view = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
		if (view == null) {
			// LinearLayout
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// With two columns the odd positions form the right column, so right gravity pushes
			// those cells toward the outer edge.
			if (1 == position % 2) {
				layout.setGravity(Gravity.RIGHT);
			}

			// ImageView
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			layout.addView(image);

			// TextView
			TextView text = new TextView(context);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(itemSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The gap between icon and label is a seventh of the cell, 30 px for a 216 px cell.
			textParams.topMargin = itemSize / 7;
			text.setLayoutParams(textParams);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(context.getResources().getColor(R.color.text_title));
			layout.addView(text);

			view = new HashMap<String, View>();
			view.put("icon", image);
			view.put("name", text);

			layout.setTag(view);
			convertView = layout;
		}

		((ImageView) view.get("icon")).setImageResource(iconIds.get(position));
		((TextView) view.get("name")).setText(names[position]);

		return convertView;
	}
}
