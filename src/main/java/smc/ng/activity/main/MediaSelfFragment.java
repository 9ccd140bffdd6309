/*
 * Shows content sections as pages under a tab indicator, with a slide-in panel where the user
 * picks and orders which sections become pages. loadSections fetches the section list and inserts
 * two local sections. It then splits the list into selected and unselected grids using the ids
 * saved in LocalSettings, gives the selected list to the pager adapter and writes the ids back.
 * The click, drag and animation listeners share the editMode and animating flags with the two
 * MediaSelfAdapter grids. Closing the panel pushes the selected list to the pager and saves its
 * ids.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.analytics.agent.StatsAgent;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.gridview.DragGridView;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.MediaSelfPagerAdapter;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.LocalSettings;
import smc.ng.data.access.LocalSettings.SettingKey;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;

public class MediaSelfFragment extends Fragment {

	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String TAG = "MediaSelfFragment";

	private View rootView;

	private MediaSelfPagerAdapter pagerAdapter;
	private GestureViewPager pager;
	private TabPageIndicator indicator;

	private ImageView addTabButton;
	private View tabPanel;
	private TextView editorButton, selectedText, unselectedText;
	private DragGridView selectedGrid;
	private QLGridView unselectedGrid;

	private MediaSelfAdapter selectedAdapter, unselectedAdapter;
	private Animation slideOutAnim, slideInAnim;

	private boolean animating;
	private boolean editMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its data are kept across onCreateView calls, so the fetch runs once per
		// fragment instance. The view is detached from any old parent before it is returned,
		// because a view can have only one parent.
		if (rootView == null) {
			rootView = View.inflate(getActivity(), R.layout.fragment_media_self, null);
			this.initViews();

			this.loadSections();
		}

		ViewGroup rootParent = (ViewGroup) rootView.getParent();
		if (rootParent != null) {
			rootParent.removeView(rootView);
		}

		return rootView;
	}

	private void initViews() {
		int screenWidth = ApiHelper.getScreenWidth(getContext());

		View topbar = rootView.findViewById(R.id.top_bar);
		// The bar height is screen width divided by 7.2, for example 150 px on a 1080 px screen.
		topbar.getLayoutParams().height = (int) (screenWidth / 7.2);

		pager = (GestureViewPager) rootView.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(1);
		pagerAdapter = new MediaSelfPagerAdapter(getActivity(), pager);
        pager.setAdapter(pagerAdapter);

		indicator = (TabPageIndicator) topbar.findViewById(R.id.indicator);
		indicator.setTextConfig(ApiHelper.textSize, false);
		indicator.setViewPager(pager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Changing page while the panel is open closes it through the add button's click
				// path, so the usual slide-out and its checks run.
				if (tabPanel.getVisibility() == View.VISIBLE) {
					addTabButton.performClick();
				}

				if (!VideoPlayer.shouldKeepPlaying()) {
					VideoPlayer.stop();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// This is 4% of the screen width, for example 43 px on a 1080 px screen, which gives both
		// top-bar buttons a width of 48 + 43 = 91.
		int extraWidth = (int) (screenWidth * 0.04);

		addTabButton = (ImageView) topbar.findViewById(R.id.btn_add_tab);
		addTabButton.setOnClickListener(clickListener);
		addTabButton.getLayoutParams().width = 48 + extraWidth;
		addTabButton.setPadding(24, 0, 24, 0);

		ImageView searchButton = (ImageView) topbar.findViewById(R.id.btn_search);
		searchButton.setOnClickListener(clickListener);
		searchButton.getLayoutParams().width = 48 + extraWidth;
		searchButton.setPadding(24, 0, 24, 0);

		tabPanel = rootView.findViewById(R.id.tab_panel);
		tabPanel.setPadding(20, 30, 20, 30);

		editorButton = (TextView) tabPanel.findViewById(R.id.tab_btn_editor);
		editorButton.setOnClickListener(clickListener);
		editorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		editorButton.setText("编辑");

		selectedText = (TextView) tabPanel.findViewById(R.id.tab_selected_text);
		selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		selectedText.setText("点击进入频道");

		unselectedText = (TextView) tabPanel.findViewById(R.id.tab_unselected_text);
		unselectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		unselectedText.setText("更多频道，请点击添加");

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) unselectedText.getLayoutParams();
		params.setMargins(0, 40, 0, 20);

		this.selectedAdapter = new MediaSelfAdapter(true, screenWidth);
		selectedGrid = (DragGridView) tabPanel.findViewById(R.id.tab_selected_list);
		selectedGrid.setFixedPostions(0, 1, 2);
		selectedGrid.setAdapter(this.selectedAdapter);
		selectedGrid.setOnSortChangeListener(sortChangeListener);
		selectedGrid.setOnDragStatusChangeListener(dragStatusListener);
		selectedGrid.setOnItemClickListener(itemClickListener);
		selectedGrid.setHorizontalSpacing(20);
		selectedGrid.setVerticalSpacing(20);

		params = (LinearLayout.LayoutParams) selectedGrid.getLayoutParams();
		params.topMargin = 20;

		this.unselectedAdapter = new MediaSelfAdapter(false, screenWidth);
		unselectedGrid = (QLGridView) tabPanel.findViewById(R.id.tab_unselected_list);
		unselectedGrid.setAdapter(this.unselectedAdapter);
		unselectedGrid.setOnItemClickListener(itemClickListener);
		unselectedGrid.setHorizontalSpacing(20);
		unselectedGrid.setVerticalSpacing(20);

		// Both animations share one listener, which tells them apart by identity in
		// onAnimationEnd.
		slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		slideOutAnim.setAnimationListener(animationListener);

		slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		slideInAnim.setAnimationListener(animationListener);
	}

	private void loadSections() {
		HttpRequest request = new HttpGetRequest(getActivity());
		// One page of up to 1000 sub-sections of section id 856 for the current portal.
		request.setUrl(ApiHelper.toApiUrl("/topic-service/section/subList.to"));

		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("start", 0);
		params.put("limit", 1000);
		params.put("portalId", ApiHelper.portalId);
		params.put("id", 856);
		request.setParams(params);

		request.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
                JSONObject object = JsonUtils.parseObject(response.getBody());
				// A body that does not parse leaves both grids and the saved ids untouched.
				if (object != null) {
                    String json = JsonUtils.getString(object.get("jsonObject"), "[]");
					List<SectionInfo> sections = ApiHelper.getGson().fromJson(json, new TypeToken<List<SectionInfo>>() {
					}.getType());

					// The two local sections go after the first server section, or at the front
					// when the server list is empty. For example, server [A,B] becomes [A, 最新, 图文,
					// B].
					int insertIndex = sections.isEmpty() ? 0 : 1;

					SectionInfo section = new SectionInfo();
					section.setSectionname("最新");
					section.setJsonprameters("{\"recommend\":true}");
					sections.add(insertIndex, section);

					section = new SectionInfo();
					section.setSectionname("图文");
					section.setJsonprameters("{\"recommend\":true}");
					sections.add(insertIndex + 1, section);

					StringBuilder idStringBuilder = new StringBuilder();

					LocalSettings settings = LocalSettings.getInstance();
					String selfSections = settings.getString(SettingKey.mediaSelf);
					String[] splited = null;
					// With no saved ids, or with a saved string that splits into nothing, each
					// section is selected when its parameters fail to parse or their recommend
					// flag is true or absent. The two local sections therefore always start
					// selected.
					if (TextUtils.isEmpty(selfSections) || (splited = selfSections.split(",")).length == 0) {
						for (SectionInfo sectionInfo : sections) {
                            JSONObject jsonObject = JsonUtils.parseObject(sectionInfo.getJsonprameters());
							if (jsonObject == null
                                    || JsonUtils.getBoolean(jsonObject.get("recommend"), true)) {
								selectedAdapter.sections.add(sectionInfo);
								idStringBuilder.append(sectionInfo.getId() + ",");
							} else {
								unselectedAdapter.sections.add(sectionInfo);
							}

							// Parsed parameters also set the new-online flag. When they contain a
							// nested section object, they mark the section as second-level with
							// that object's id and parent flag.
							if (jsonObject != null) {
								sectionInfo.setNewOnline(JsonUtils.getBoolean(jsonObject.get("new"), false));

                                JSONObject p = JsonUtils.parseObject(jsonObject.get("section"));
								if (p != null) {
									sectionInfo.setSection(true); //二级频道
									sectionInfo.setSectionId(JsonUtils.getInt(p.get("id"), 0));
									sectionInfo.setSectionParent(JsonUtils.getBoolean(p.get("parent"), false));
								}
							}
						}
					} else {
						// Each saved entry is parsed as an int, and a non-numeric entry throws
						// NumberFormatException.
						ArrayList<Integer> ids = new ArrayList<Integer>();
						for (String value : splited) {
							ids.add(Integer.parseInt(value));
						}

						// The first section is always selected first, whatever ids were saved. It
						// is removed from the list so that the id loop cannot add it again.
						selectedAdapter.sections.add(sections.get(0));
						idStringBuilder.insert(0, sections.get(0).getId() + ",");
						sections.remove(0);

                        JSONObject jsonObject;
                        JSONObject p;
						// The selected order follows the saved ids. For each id the remaining list
						// is scanned, and a match is moved out so it cannot match twice, while an
						// id with no match is skipped. For example, saved 7,3 over remaining
						// [3,5,7] selects 7 then 3 and leaves [5].
						for (Integer id : ids) {
							for (int i = 0; i < sections.size(); ++i) {
								section = sections.get(i);
								jsonObject = JsonUtils.parseObject(section.getJsonprameters());
								if (jsonObject != null) {
									section.setNewOnline(JsonUtils.getBoolean(jsonObject.get("new"), false));

									p = JsonUtils.parseObject(jsonObject.get("section"));
									if (p != null) {
										section.setSection(true); //二级频道
										section.setSectionId(JsonUtils.getInt(p.get("id"), 0));
										section.setSectionParent(JsonUtils.getBoolean(p.get("parent"), false));
									}
								}

								if (section.getId() == id.intValue()) {
									selectedAdapter.sections.add(sections.get(i));
									idStringBuilder.append(id + ",");

									sections.remove(i);
									break;
								}
							}
						}

						// Sections not named in the saved ids go to the unselected grid.
						unselectedAdapter.sections.addAll(sections);
					}

					// Both grids refresh before the pager takes the selected list and the
					// indicator rebuilds its tabs from it.
					selectedAdapter.notifyDataSetChanged();
					unselectedAdapter.notifyDataSetChanged();

					pagerAdapter.updateSections(selectedAdapter.sections);
					indicator.notifyDataSetChanged();

					// Drops the trailing comma. The builder always holds at least one "id," here,
					// because both paths select at least one section.
					idStringBuilder.setLength(idStringBuilder.length() - 1);
					settings.putString(SettingKey.mediaSelf, idStringBuilder.toString());
				}
			}
		});
	}

	private DragGridView.OnSortChangeListener sortChangeListener = new DragGridView.OnSortChangeListener() {
		@Override
		public void notifyDataSetChanged(ListAdapter adapter) {
			((MediaSelfAdapter) adapter).notifyDataSetChanged();
		}

		@Override
		public void change(ListAdapter adapter, int from, int to) {
			List<SectionInfo> sections = ((MediaSelfAdapter) adapter).sections;
			SectionInfo section = sections.get(from);
			if (from < to) {
				for (int i = from; i < to; i++) {
					sections.set(i, sections.get(i + 1));
				}
			} else if (from > to) {
				for (int i = from; i > to; i--) {
					sections.set(i, sections.get(i - 1));
				}
			}

			sections.set(to, section);
		}
	};

	private DragGridView.OnDragStatusChangeListener dragStatusListener = new DragGridView.OnDragStatusChangeListener() {
		@Override
		public boolean change(ListAdapter adapter, boolean start) {
			// Returns true only when edit mode was off. A drag that starts then switches on edit
			// mode and its labels, and in edit mode nothing changes.
			boolean intercept = !editMode;
			if (intercept) {
				if (start) {
					editMode = true;
					editorButton.setText("完成");
					selectedText.setText("长按频道可拖动进行排序");
					selectedGrid.setImmediately(true);
				}

				selectedAdapter.notifyDataSetChanged();
				unselectedAdapter.notifyDataSetChanged();
			}
			return intercept;
		}
	};

	private AnimationAdapter animationListener = new AnimationAdapter() {

		@Override
		public void onAnimationStart(Animation animation) {
			// The item-click path starts the slide-out without setting this flag, so it is set
			// here as well. The refresh re-colours the current page in the selected grid.
			animating = true;
			selectedAdapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == slideInAnim) {
				tabPanel.setVisibility(View.VISIBLE);
			} else {
				tabPanel.setVisibility(View.INVISIBLE);
				// The tabs are rebuilt and the ids saved only when the pager adapter reports a
				// change. The ids are saved comma-joined, so ids 4, 9 and 2 are saved as "4,9,2".
				if (pagerAdapter.updateSections(selectedAdapter.sections)) {
					indicator.notifyDataSetChanged();

					StringBuilder idStringBuilder = new StringBuilder();
					for (SectionInfo sectionInfo : selectedAdapter.sections) {
						idStringBuilder.append(sectionInfo.getId() + ",");
					}

					idStringBuilder.setLength(idStringBuilder.length() - 1);
					LocalSettings.getInstance().putString(SettingKey.mediaSelf, idStringBuilder.toString());
				}

				// The tag holds the position tapped in the selected grid. The indicator moves to
				// it only after the pager has the new list, and the tag is then cleared so that a
				// later close does not jump again.
				if (tabPanel.getTag() != null) {
					indicator.setCurrentItem(Integer.parseInt(tabPanel.getTag().toString()));
					tabPanel.setTag(null);
				}
			}
			animating = false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_search:
				getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
				break;

			case R.id.tab_btn_editor:
				if (editMode) {
					editorButton.setText("编辑");
					selectedText.setText("点击进入频道");
				} else {
					editorButton.setText("完成");
					selectedText.setText("长按频道可拖动进行排序");
				}

				editMode = !editMode;
				// Drag mode in the selected grid follows edit mode, and both grids redraw with the
				// new state.
				selectedGrid.setImmediately(editMode);
				selectedAdapter.notifyDataSetChanged();
				unselectedAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_add_tab:
				// Taps are ignored while a slide runs, so two slides never overlap.
				if (!animating) {
					animating = true;

					if (tabPanel.getVisibility() == View.VISIBLE) {
						tabPanel.startAnimation(slideOutAnim);
					} else {
						tabPanel.startAnimation(slideInAnim);
					}
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.tab_selected_list:
				if (!editMode) {
					// Outside edit mode, tapping a selected section closes the panel and opens
					// that section once the slide-out ends.
					tabPanel.setTag(position);
					tabPanel.startAnimation(slideOutAnim);
				}
				break;

			case R.id.tab_unselected_list:
				// Moves the tapped section to the end of the selected list. It becomes a page only
				// when the panel closes and the pager adapter takes the list.
				selectedAdapter.addItem(selectedAdapter.getCount(), unselectedAdapter.getSection(position));
				unselectedAdapter.removeItem(position);

				selectedAdapter.notifyDataSetChanged();
				unselectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Backs one grid with its own list, which the loader and listeners edit directly before
	 * calling notifyDataSetChanged. With highlightCurrent set, the item at the pager's current
	 * index is drawn in the app colour.
	 */
	private class MediaSelfAdapter extends BaseAdapter {
		private List<SectionInfo> sections;
		private int itemHeight;
		private boolean highlightCurrent;

		MediaSelfAdapter(boolean highlightCurrent, int screenWidth) {
			this.highlightCurrent = highlightCurrent;
			this.sections = new ArrayList<SectionInfo>();

			// The subtraction and division are done in ints before halving. For example, 1080 px
			// gives (980 / 4) * 0.5 = 122 px.
			itemHeight = (int) ((screenWidth - 100) / 4 * 0.5);
		}

		public void addItem(int index, SectionInfo section) {
			sections.add(index, section);
		}

		public void removeItem(int index) {
			sections.remove(index);
		}

		@Override
		public int getCount() {
			return sections.size();
		}

		public SectionInfo getSection(int index) {
			return sections.get(index);
		}

		@Override
		public Object getItem(int index) {
			return getSection(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(getContext());
			textView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.img_item_home_tab_unselected);

			if (highlightCurrent) {
				// Grid positions are compared with the pager's current page index.
				if (pager.getCurrentItem() != position) {
					textView.setTextColor(0xFF333333);
				} else {
					textView.setTextColor(getResources().getColor(R.color.app_style));
				}
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
			textView.setText(sections.get(position).getSectionname());

			return textView;
		}

	}

	/**
	 * When the panel is visible, it is closed through the add button and the press is reported as
	 * handled. Otherwise MainActivity goes on with its own exit handling.
	 */
	public boolean handleBackPress() {
		if (tabPanel.getVisibility() == View.VISIBLE) {
			addTabButton.performClick();
			return true;
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reports this page to the analytics agent as started, and onPause reports it ended under
		// the same name.
		StatsAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();

		StatsAgent.onPageEnd(TAG);
	}

}
