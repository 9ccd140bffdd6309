/*
 * Feeds a multi-select list of tags that arrive as one comma-separated string, with the current
 * choice given as a second comma-separated string of tag values. setTabsAndSelection rebuilds both
 * and maps each chosen value to the positions holding it. toggleSelection flips one position, and
 * getSelectedValues joins the chosen tags back into a comma-separated string in selection order.
 * Cells are fixed-height single-line TextViews built in code, drawn with a pressed or default
 * background according to the selection.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class MediaSelfTabAdapter extends BaseAdapter {

	private Context context;

	private int itemHeight;

	private ArrayList<Integer> selectedIndices;

	private String[] tabs;

	public MediaSelfTabAdapter(Context context, int itemHeight) {
		this.context = context;
		this.itemHeight = itemHeight;

		selectedIndices = new ArrayList<Integer>();
	}

	/**
	 * Tags "a,b,c" with selected "c,a" give selectedIndices [2, 0], so getSelectedValues later
	 * returns "c,a". A value equal to several tags adds each of their positions, and a null
	 * tabsStr leaves no tags and no selection.
	 */
	public void setTabsAndSelection(String tabsStr, String selectedIds) {
		selectedIndices.clear();

		if (tabsStr != null) {
			tabs = tabsStr.split(",");

			if (selectedIds != null) {
				String[] ids = selectedIds.split(",");
				int len1 = ids.length;
				int len2 = tabs.length;
				for (int i = 0; i < len1; ++i) {
					String id = ids[i];
					for (int j = 0; j < len2; ++j) {
						if (id.equals(tabs[j])) {
							selectedIndices.add(j);
						}
					}
				}
			}
		} else {
			tabs = null;
		}

		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		if (selectedIndices.contains(position)) {
			// The cast to Integer makes remove drop the value, not the entry at that index.
			selectedIndices.remove((Integer) position);
		} else {
			selectedIndices.add(position);
		}
		notifyDataSetChanged();
	}

	public String getSelectedValues() {
		if (selectedIndices.isEmpty()) {
			// Gives an empty string, not null, when nothing is chosen; otherwise setLength drops
			// the trailing comma of the joined form.
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int pos : selectedIndices) {
				sb.append(tabs[pos] + ",");
			}
			sb.setLength(sb.length() - 1);
			return sb.toString();
		}
	}

	@Override
	public int getCount() {
		// tabs stays null until setTabsAndSelection is given a string, and until then the list
		// shows no cells.
		return tabs == null ? 0 : tabs.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView textView = new TextView(context);

			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
			textView.setLayoutParams(itemParams);
			textView.setGravity(Gravity.CENTER);
			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(Color.rgb(120, 79, 46));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);
			convertView = textView;
		}

		if (selectedIndices.contains(position)) {
			((TextView) convertView).setTextColor(Color.rgb(120, 79, 46));
			convertView
					.setBackgroundResource(R.drawable.shape_item_mediaself_tab_press);
		} else {
			((TextView) convertView).setTextColor(Color.rgb(169, 120, 23));
			convertView
					.setBackgroundResource(R.drawable.shape_item_mediaself_tab_default);
		}

		((TextView) convertView).setText(tabs[position]);

		return convertView;
	}
}
