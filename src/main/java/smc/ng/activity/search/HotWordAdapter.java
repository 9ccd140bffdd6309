/*
 * Shows hot search words two per row, with a left cell and a right cell in each row. The row count
 * is half the word count, rounded up. Each row position p maps to the words at p*2 and p*2+1, and
 * the right cell is hidden when the second word does not exist. The child views of each row are
 * looked up once and cached in a HashMap stored as the row view's tag. A click on either cell
 * passes that cell's displayed text to the OnWordClickListener.
 */
package smc.ng.activity.search;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.fristvideo.a.R;

public class HotWordAdapter extends BaseAdapter {
	private Context context;
	private OnWordClickListener listener;
	private List<SectionContent> items;

	/**
	 * Uses the position directly as an index into items, through getSection.
	 */
	public Object getItem(int position) {
		return getSection(position);
	}
	
	public interface OnWordClickListener {
		public void onWordClick(String word);
	}

	public HotWordAdapter(Context context, OnWordClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.items = new ArrayList<SectionContent>();
	}
	
	/**
	 * Keeps the caller's list reference without copying it. The caller must call
	 * notifyDataSetChanged afterwards, as SearchActivity does.
	 */
	public void setItems(List<SectionContent> items) {
		this.items  = items;
	}

	// 每行显示两个热词
	@Override
	public int getCount() {
		// Rounds up for an odd count: 5 words give 5/2 + 5%2 = 2 + 1 = 3 rows, and 4 words give 2
		// rows.
		return items.size()/2+(items.size()%2);
		
	}

	public SectionContent getSection(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 通过将控件view的数据结构缓存到map中, 节省time
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> holder = (HashMap<String, Object>) (convertView == null ? null : convertView.getTag());
		// A null tag means a fresh row or a view not built here, so the layout is inflated and
		// sized once. Recycled rows skip straight to binding.
		if (holder == null) {
			convertView = View.inflate(context, R.layout.item_hot_word, null);	
			final View left = convertView.findViewById(R.id.left);
			((LinearLayout.LayoutParams)left.getLayoutParams()).setMargins(10, 0, 10, 0);
			final View right = convertView.findViewById(R.id.right);
			((LinearLayout.LayoutParams)right.getLayoutParams()).setMargins(10, 0, 10, 0);
			
			final TextView leftText = (TextView) convertView.findViewById(R.id.left_text);
			// The font size in sp is taken from the ApiHelper.marginLarge value.
			leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((LinearLayout.LayoutParams)leftText.getLayoutParams()).setMargins(0, 30, 0, 20);
			
			final TextView rightText = (TextView) convertView.findViewById(R.id.right_text);
			rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((LinearLayout.LayoutParams)rightText.getLayoutParams()).setMargins(0, 30, 0, 20);

			holder = new HashMap<String, Object>();
			holder.put("left", left);
			holder.put("leftText", leftText);	
			holder.put("right", right);
			holder.put("rightText", rightText);

			convertView.setTag(holder);
		}

		// Row p holds the words at p*2 and p*2+1. For example, row 2 shows items 4 and 5.
		final int pos = position * 2;
		final TextView leftText = (TextView) holder.get("leftText");
		leftText.setText(items.get(pos).getName());
		((View) holder.get("left" )).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is read at click time, so a recycled row reports the word it currently
				// shows, not the one it was first bound to.
				listener.onWordClick(leftText.getText().toString());
			}
		});
		

		final View right = ((View) holder.get("right" ));
		// For the last row of an odd count, such as 5 words with row 2 and pos 4, pos+1 = 5 is not
		// less than 5, so the right cell is hidden. INVISIBLE keeps the cell's space in the
		// layout.
		if (pos+1 < items.size()) {
			// A recycled row may have been the hidden last row before, so visibility has to be
			// restored here.
			if (right.getVisibility() != View.VISIBLE) {
				right.setVisibility(View.VISIBLE);
			}
			final TextView rightText = (TextView) holder.get("rightText");
			rightText.setText(items.get(pos+1).getName());
			right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onWordClick(rightText.getText().toString());
				}
			});
		} else {
			right.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
