/*
 * Feeds a list of fixed-height, single-line, centered category labels, one of which can be
 * highlighted as selected. selectedIndex is a position in the current list, or -1 for none.
 * setClassifiesWithSelectedId turns a category id into that position before swapping the list in,
 * and setSelectedIndex moves the highlight. Each cell is a bare TextView built in code and
 * repainted on every bind.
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
import java.util.List;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.fristvideo.a.R;

public class MediaSelfClassifyAdapter extends BaseAdapter {

	private Context context;

	private int itemHeight;

	private List<MediaSelfClassify> classifies;

	private int selectedIndex;

	@Override
	public Object getItem(int pos) {
		return getClassify(pos);
	}

	public MediaSelfClassifyAdapter(Context context, int itemHeight) {
		this.context = context;
		this.itemHeight = itemHeight;

		classifies = new ArrayList<MediaSelfClassify>();

		// -1 matches no position, so no cell is highlighted until a selection is set.
		selectedIndex = -1;
	}

	public void setClassifiesWithSelectedId(List<MediaSelfClassify> classifies,
			int selectedId) {
		// Finds the first category whose id equals selectedId: ids 5, 8 and 9 with selectedId 8
		// select index 1. If none matches, selectedIndex keeps the value it had.
		for (int i = 0, len = classifies.size(); i < len; ++i) {
			if (classifies.get(i).getId() == selectedId) {
				this.selectedIndex = i;
				break;
			}
		}
		setClassifies(classifies);
	}

	public void setClassifies(List<MediaSelfClassify> classifies) {
		this.classifies = classifies;
		notifyDataSetChanged();
	}

	public void setSelectedIndex(int selectedIndex) {
		// Skips the redraw when the same index is set again.
		if (selectedIndex != this.selectedIndex) {
			this.selectedIndex = selectedIndex;
			notifyDataSetChanged();
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public int getCount() {
		return classifies.size();
	}

	public MediaSelfClassify getClassify(int pos) {
		return classifies.get(pos);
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
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);
			convertView = textView;
		}

		// Color and background are set in both branches because a recycled view may still carry
		// the other state.
		if (selectedIndex == position) {
			((TextView) convertView).setTextColor(Color.rgb(120, 79, 46));
			convertView
					.setBackgroundResource(R.drawable.shape_item_mediaself_classify_press);
		} else {
			((TextView) convertView).setTextColor(Color.rgb(169, 120, 23));
			convertView
					.setBackgroundResource(R.drawable.shape_item_mediaself_classify_default);
		}

		((TextView) convertView).setText(classifies.get(position).getName());

		return convertView;
	}
}
