/*
 * Shows one category of favorites as a grid, with an empty-state panel when the category has no
 * items. Its adapter holds the rows and the editing selection, and the public methods pass
 * editing, selection and deletion calls from the host activity through to it. Opening an item
 * outside editing mode marks the page for a reload, which runs on the next resume.
 */
package smc.ng.activity.my.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.fristvideo.a.R;

public class FavoriteFragment extends Fragment {

	/**
	 * The field is also set directly, so the instance is usable before onCreateView reads the
	 * bundle back.
	 */
	public static FavoriteFragment newInstance(int type) {
		FavoriteFragment fragment = new FavoriteFragment();
		// The category is kept in the arguments bundle so it survives recreation.
		Bundle args = new Bundle();
		args.putInt("category", type);
		fragment.setArguments(args);
		fragment.category = type;
		return fragment;
	}

	private int category;
	private boolean needsRefresh;

	private View emptyPanel;

	private ImageLoader imageLoader;
	private FavoriteItemAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Falls back to the field when the key is absent.
			category = getArguments().getInt("category", category);
		}
		imageLoader = new ImageLoader(getActivity());
		adapter = new FavoriteItemAdapter(getActivity(), imageLoader, category);

		View view = View.inflate(getContext(), R.layout.fragment_favorite, null);

		GridView gridView = (GridView) view.findViewById(R.id.list);
		// Category 1 gets three columns, and the adapter gives it square images; other categories
		// use two columns.
		switch (category) {
		case 1:
			gridView.setNumColumns(3);
			break;
		default:
			gridView.setNumColumns(2);
			break;
		}
		gridView.setHorizontalSpacing(30);
		gridView.setVerticalSpacing(30);
		gridView.setPadding(20, 20, 20, 20);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In editing mode a tap only flips that cell's selection mark instead of opening
				// the content.
				if (adapter.isEditing()) {
					adapter.toggleSelection(position, (ImageView) view.findViewById(R.id.btn_delete));
				} else {
					FavoriteInfo info = adapter.getInfo(position);
					ContentLauncher.launchByType(getActivity(), info.getContentType(), info.getSectionId(), info.getContentId());
					// Reloading on the next resume picks up any change in stored favorites made
					// while the content was open.
					needsRefresh = true;
				}
			}
		});

		int width = ApiHelper.getScreenWidth(getContext());

		emptyPanel = view.findViewById(R.id.empty_panel);
		// Needs adapter and emptyPanel assigned first. Calling updateEmptyView before onCreateView
		// would fail on those null fields.
		updateEmptyView();

		LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) emptyPanel.findViewById(R.id.empty_icon).getLayoutParams();
		// On a 1080 px screen the icon is 216 px square and the button is 270 by 108 px.
		iconParams.width = width / 5;
		iconParams.height = iconParams.width;

		TextView titleView = (TextView) emptyPanel.findViewById(R.id.empty_title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		titleView.setText("您还没有收藏任何内容噢");
		((LinearLayout.LayoutParams) titleView.getLayoutParams()).setMargins(0, 30, 0, 30);

		TextView button = (TextView) emptyPanel.findViewById(R.id.btn_empty);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		button.setText("到处逛逛");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Category 2 switches the main screen to one tab and other categories to another,
				// then the favorites screen closes.
				switch (category) {
				case 2:
					MainActivity.requestTabSwitch("Tab4");
					break;
				default:
					MainActivity.requestTabSwitch("Tab1");
					break;
				}
				getActivity().finish();
			}
		});
		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
		buttonParams.width = width / 4;
		buttonParams.height = (int) (buttonParams.width / 2.5);

		return view;
	}

	@Override
	public void onResume() {
		// The reload runs before super.onResume, so the rows and the empty panel are current when
		// the page resumes.
		if (needsRefresh) {
			needsRefresh = false;
			adapter.reloadItems();
			updateEmptyView();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// The loader is released together with the view, and the next onCreateView creates a new
		// one.
		imageLoader.release();
		super.onDestroyView();
	}

	public boolean isEditing() {
		return adapter.isEditing();
	}

	public void setEditing(boolean active) {
		adapter.setEditing(active);
	}

	public int[] getSelectedIds() {
		return adapter.getSelectedIds();
	}

	public void deleteSelected() {
		adapter.removeSelected();
	}

	public void updateEmptyView() {
		if (adapter.getCount() == 0) {
			emptyPanel.setVisibility(View.VISIBLE);
		} else {
			emptyPanel.setVisibility(View.INVISIBLE);
		}
	}
}
