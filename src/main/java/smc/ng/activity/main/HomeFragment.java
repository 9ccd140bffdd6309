/*
 * Builds the home screen: a top bar with search and channel buttons, a tabbed ViewPager of section
 * pages, and a sliding panel where sections are moved between a draggable selected grid and an
 * unselected grid. loadSections fetches the section list when the root view is first built and
 * splits it between the two grid adapters, either by each section's recommend flag or by a
 * comma-separated id order saved in LocalSettings. It then hands the selected list to the pager
 * adapter. Panel edits change only the adapters' lists; they reach the pager and the saved order
 * when the slide-out animation ends. The shared flags editMode and animating tie the click, drag
 * and animation listeners together: animating blocks overlapping panel toggles, and editMode
 * decides whether a tap on a selected item moves it or opens its page.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ng.custom.view.gridview.DragGridView.OnDragStatusChangeListener;
import com.ng.custom.view.gridview.DragGridView.OnSortChangeListener;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.HomePagerAdapter;
import smc.ng.activity.main.home.TabFragment;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.LocalSettings;
import smc.ng.data.access.LocalSettings.SettingKey;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;

public class HomeFragment extends Fragment {

	private final String pageName = "HomeFragment";
	private View rootView;
	private View landscapeHiddenView;
	private GestureViewPager pager;
	private HomePagerAdapter pagerAdapter;
	private TabPageIndicator indicator;

	private View tabPanel;
	private TextView selectedHint;
	private TextView unselectedHint;
	private TextView editorButton;
	private DragGridView selectedGrid;
	private QLGridView unselectedGrid;

	private SectionAdapter selectedAdapter;
	private SectionAdapter unselectedAdapter;
	private boolean editMode;// 编辑状态
	private boolean animating;// 判断动画是否处理完毕

	private Animation slideOutAnimation;
	private Animation slideInAnimation;
	private ImageView addTabButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built only once per fragment instance, so later onCreateView calls
		// reuse it and the section request is not sent again.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_main_home, null);
			/**
			 * 顶部搜索标签栏
			 */
			initViews();
			/**
			 * 获取顶部标签数据
			 */
			loadSections();
		}

		// A reused view may still be attached to the container from an earlier call, and Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews() {
		/**
		 * 顶部搜索
		 */
		// 顶部栏高度按屏幕宽度比例设置
		int width = ApiHelper.getScreenWidth(getContext());
		View topBar = rootView.findViewById(R.id.top_bar);
		landscapeHiddenView = topBar;
		LayoutParams lp = topBar.getLayoutParams();
		// Example: a screen width of 1080 gives a bar height of 1080 / 7.2 = 150 pixels.
		lp.height = (int) (width / 7.2);

		pager = (GestureViewPager) rootView.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(1);
		pagerAdapter = new HomePagerAdapter(getActivity(), pager);
		pager.setAdapter(pagerAdapter);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setTextConfig(ApiHelper.textSize, false);
		indicator.setViewPager(pager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 切换标签时先收起频道面板
				if (tabPanel.getVisibility() == View.VISIBLE) {
					// Going through the add-tab button reuses its animating guard and slide-out
					// animation, so the panel closes and any pending order is applied the same way
					// as a manual close.
					addTabButton.performClick();
				}
				// A page switch stops any playing video so that it does not carry on behind the
				// new page.
				if (!VideoPlayer.isIdle())
					VideoPlayer.stop();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					// ensureLoaded is sent only once scrolling has settled, and only to pages that
					// are TabFragments.
					Fragment fragment = pager.getFragmentByIndex(pager
							.getCurrentItem());
					if (fragment != null
							&& fragment instanceof TabFragment) {
						((TabFragment) fragment)
								.ensureLoaded();
					}
					break;
				}
			}
		});

		addTabButton = (ImageView) topBar.findViewById(R.id.btn_add_tab);
		addTabButton.setOnClickListener(clickListener);
		int p = 24;
		int factor = 48;
		lp = addTabButton.getLayoutParams();
		// Example: with a width of 1080 the button is 48 + 43.2, truncated to 91 pixels wide; the
		// search button below uses the same size and padding.
		lp.width = (int) (factor + width * 0.04);
		addTabButton.setPadding(p, 0, p, 0);

		ImageView searchButton = (ImageView) topBar.findViewById(R.id.btn_search);
		searchButton.setOnClickListener(clickListener);
		lp = searchButton.getLayoutParams();
		lp.width = (int) (factor + width * 0.04);
		searchButton.setPadding(p, 0, p, 0);

		/**
		 * ITEM 高度按照比例的形式设置
		 */
		tabPanel = rootView.findViewById(R.id.tab_panel);
		tabPanel.setPadding(20, 30, 20, 30);

		editorButton = (TextView) tabPanel.findViewById(R.id.tab_btn_editor);
		editorButton.setOnClickListener(clickListener);
		editorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		editorButton.setText("\u7f16\u8f91");

		selectedHint = (TextView) tabPanel
				.findViewById(R.id.tab_selected_text);
		selectedHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		selectedHint.setText("\u70b9\u51fb\u8fdb\u5165\u9891\u9053");

		unselectedHint = (TextView) tabPanel
				.findViewById(R.id.tab_unselected_text);

		unselectedHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		unselectedHint.setText("\u66f4\u591a\u9891\u9053\uff0c\u8bf7\u70b9\u51fb\u6dfb\u52a0");
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) unselectedHint
				.getLayoutParams();
		llp.setMargins(0, 40, 0, 20);

		selectedAdapter = new SectionAdapter(true, width);
		selectedGrid = (DragGridView) tabPanel
				.findViewById(R.id.tab_selected_list);
		// Positions 0 and 1 are registered as fixed; getView later asks isFixedPostions to decide
		// which background these items get in edit mode.
		selectedGrid.setFixedPostions(0, 1);
		selectedGrid.setAdapter(selectedAdapter);
		selectedGrid.setOnSortChangeListener(sortChangeListener);
		selectedGrid.setOnDragStatusChangeListener(dragStatusListener);
		selectedGrid.setOnItemClickListener(itemClickListener);
		selectedGrid.setHorizontalSpacing(20);
		selectedGrid.setVerticalSpacing(20);

		llp = (LinearLayout.LayoutParams) selectedGrid.getLayoutParams();
		llp.topMargin = 20;

		unselectedAdapter = new SectionAdapter(false, width);
		unselectedGrid = (QLGridView) tabPanel
				.findViewById(R.id.tab_unselected_list);
		unselectedGrid.setAdapter(unselectedAdapter);
		unselectedGrid.setOnItemClickListener(itemClickListener);
		unselectedGrid.setHorizontalSpacing(20);
		unselectedGrid.setVerticalSpacing(20);

		/**
		 * 动画效果
		 */
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_right);
		// One listener serves both animations; onAnimationEnd tells them apart by comparing
		// against slideInAnimation.
		slideOutAnimation.setAnimationListener(animationListener);
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_right);
		slideInAnimation.setAnimationListener(animationListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is sent as a literal, matching the one passed to onPageEnd in onPause.
		StatsAgent.onPageStart("HomeFragment");
	}

	@Override
	public void onPause() {
		// Pausing rather than stopping keeps the player's position while the fragment is in the
		// background.
		if (!VideoPlayer.isIdle()) {
			VideoPlayer.pause();
		}
		super.onPause();
		StatsAgent.onPageEnd("HomeFragment");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The top bar is hidden in landscape and shown again in portrait; any other orientation
		// value leaves it unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			landscapeHiddenView.setVisibility(View.VISIBLE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			landscapeHiddenView.setVisibility(View.GONE);
		}
	}

	private OnSortChangeListener sortChangeListener = new OnSortChangeListener() {
		@Override
		public void notifyDataSetChanged(ListAdapter adapter) {
			((SectionAdapter) adapter).notifyDataSetChanged();
		}

		// Moves one item from index from to index to and shifts the items between them by one
		// place. Example: [A,B,C,D] with from=1, to=3 becomes [A,C,D,B]; with from=3, to=1 it
		// becomes [A,D,B,C].
		@Override
		public void change(ListAdapter adapter, int from, int to) {
			List<SectionInfo> sections = ((SectionAdapter) adapter).sections;
			SectionInfo item = sections.get(from);
			if (from < to) {
				for (int i = from; i < to; i++) {
					sections.set(i, sections.get(i + 1));
				}
			} else {
				for (int i = from; i > to; i--) {
					sections.set(i, sections.get(i - 1));
				}
			}
			sections.set(to, item);
		}
	};

	private OnDragStatusChangeListener dragStatusListener = new OnDragStatusChangeListener() {
		@Override
		public boolean change(ListAdapter adapter, boolean dragEnable) {
			// Outside edit mode the listener returns true and refreshes both grids; a drag start
			// (dragEnable true) also switches edit mode on with the same label changes as the
			// editor button. In edit mode it returns false and changes nothing.
			boolean intercept;
			if (editMode) {
				intercept = false;
			} else {
				intercept = true;
				if (dragEnable) {
					editMode = true;
					editorButton.setText("\u5b8c\u6210");
					selectedHint.setText("\u957f\u6309\u9891\u9053\u53ef\u62d6\u52a8\u8fdb\u884c\u6392\u5e8f\uff0c\u5355\u51fb\u53ef\u5220\u9664\u9891\u9053");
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
			// Set again here as well as in the click handler, because an item click starts the
			// slide-out animation without going through that handler.
			animating = true;
			selectedAdapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clicking the editor button while editMode is true switches edit mode off, so both
			// opening and closing the panel leave edit mode.
			if (editMode) {
				editorButton.performClick();
			}
			if (animation == slideInAnimation) {
				tabPanel.setVisibility(View.VISIBLE);
			} else {
				tabPanel.setVisibility(View.INVISIBLE);

				// The pager, indicator and saved order are only updated when updateSections
				// returns true for the edited selected list.
				if (pagerAdapter.updateSections(selectedAdapter.sections)) {
					indicator.notifyDataSetChanged();
					StringBuilder sb = new StringBuilder();
					for (SectionInfo section : selectedAdapter.sections) {
						sb.append(section.getId() + ",");
					}
					// Drops the trailing comma, so for sections with ids 1, 7 and 9 the saved
					// value is "1,7,9".
					sb.setLength(sb.length() - 1);
					LocalSettings.getInstance().putString(SettingKey.home, sb.toString());
				}
				// The tag holds the grid position set by an item click, in the new order, so the pager
				// jumps to it after its pages are updated. Clearing it stops a later plain close from
				// jumping to that page again.
				if (tabPanel.getTag() != null) {
					indicator.setCurrentItem(Integer.parseInt(tabPanel
							.getTag().toString()));
					tabPanel.setTag(null);
				}
			}
			animating = false;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_search:
				intent = new Intent(getActivity(), SearchActivity.class);

				getActivity().startActivity(intent);
				break;
			case R.id.btn_add_tab:
				// While either animation runs, further toggles are ignored; animating is cleared
				// at the end of onAnimationEnd.
				if (!animating) {
					animating = true;
					if (tabPanel.getVisibility() == View.VISIBLE) {
						tabPanel.startAnimation(slideOutAnimation);
					} else {
						tabPanel.startAnimation(slideInAnimation);
					}
				}
				break;
			case R.id.tab_btn_editor:
				// The label and hint are switched to the other state before editMode is flipped,
				// then the grid's immediate mode follows the new value.
				if (editMode) {
					editorButton.setText("\u7f16\u8f91");
					selectedHint.setText("\u70b9\u51fb\u8fdb\u5165\u9891\u9053");
				} else {
					editorButton.setText("\u5b8c\u6210");
					selectedHint.setText("\u957f\u6309\u9891\u9053\u53ef\u62d6\u52a8\u8fdb\u884c\u6392\u5e8f\uff0c\u5355\u51fb\u53ef\u5220\u9664\u9891\u9053");
				}
				editMode = !editMode;
				selectedGrid.setImmediately(editMode);
				selectedAdapter.notifyDataSetChanged();
				unselectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			switch (adapter.getId()) {
			case R.id.tab_selected_list:
				// In edit mode a tap on a selected section moves it to the front of the unselected
				// list; otherwise the tap closes the panel and opens that section's page.
				if (editMode) {
					unselectedAdapter.insertSection(0,
							selectedAdapter.getSection(position));
					selectedAdapter.removeSection(position);
					selectedAdapter.notifyDataSetChanged();
					unselectedAdapter.notifyDataSetChanged();
				} else {
					// The tap position is stored on the panel so onAnimationEnd can select that
					// page once the pager holds the new list.
					tabPanel.setTag(position);
					tabPanel.startAnimation(slideOutAnimation);
				}
				break;
			case R.id.tab_unselected_list:
				// A tap on an unselected section appends it to the end of the selected list,
				// whether or not edit mode is on.
				selectedAdapter.insertSection(selectedAdapter.getCount(),
						unselectedAdapter.getSection(position));
				unselectedAdapter.removeSection(position);
				selectedAdapter.notifyDataSetChanged();
				unselectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Backs both grids: selectedMode picks the selected-grid styling, and the sections list is
	 * read and changed directly by the listeners and loadSections as well as through the helper
	 * methods.
	 */
	private class SectionAdapter extends BaseAdapter {
		private boolean selectedMode;
		private List<SectionInfo> sections;
		private int itemHeight;

		public SectionAdapter(boolean selectedMode, int width) {
			this.selectedMode = selectedMode;
			this.sections = new ArrayList<SectionInfo>();
			// Integer division comes first: a width of 1080 gives (980 / 4) = 245, and half of
			// that truncates to 122 pixels.
			itemHeight = (int) (((width - 100) / 4) * 0.5);
		}

		public void insertSection(int location, SectionInfo section) {
			sections.add(location, section);
		}

		public void removeSection(int location) {
			sections.remove(location);
		}

		@Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public Object getItem(int position) {
			return getSection(position);
		}

		public SectionInfo getSection(int position) {
			return sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// convertView is not reused; each call builds a new TextView.
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
			tv.setGravity(Gravity.CENTER);
			if (selectedMode) {
				// In edit mode, items not registered as fixed get the selected background; the
				// fixed positions and all items outside edit mode keep the plain one.
				if (editMode && !selectedGrid.isFixedPostions(position)) {
					tv.setBackgroundResource(R.drawable.img_item_home_tab_selected);
				} else {
					tv.setBackgroundResource(R.drawable.img_item_home_tab_unselected);
				}
				// Text colour highlights the entry whose position equals the pager's current page,
				// so it relies on grid order matching page order.
				if (pager.getCurrentItem() != position) {
					tv.setTextColor(0xFF333333);
				} else {
					tv.setTextColor(getResources().getColor(R.color.app_style));
				}
			} else {
				tv.setBackgroundResource(R.drawable.img_item_home_tab_unselected);
			}

			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
			tv.setText(sections.get(position).getSectionname());
			view = tv;
			return view;
		}
	}

	private void loadSections() {
		HttpRequest request = new HttpGetRequest(getActivity());
		request.setUrl(ApiHelper.toApiUrl("/topic-service/section/subList.to"));
		Map<String, Object> params = new HashMap<String, Object>();
		// Asks for up to 1000 entries starting at 0 under parent id 926.
		params.put("start", 0);
		params.put("limit", 1000);
		params.put("id", 926);
		request.setParams(params);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				// If the body cannot be parsed as a JSON object nothing is filled in, and both
				// grids and the pager stay empty.
				JSONObject json = JsonUtils.parseObject(response.getBody());
				if (json != null) {
					// A missing jsonObject field falls back to "[]", which yields an empty list.
					String s = JsonUtils.getString(json.get("jsonObject"), "[]");
					List<SectionInfo> sections = ApiHelper
							.getGson()
							.fromJson(
									s,
									new TypeToken<List<SectionInfo>>() {
									}.getType());
					// 将直播插入首页 start
					int position = !sections.isEmpty() ? 1 : 0;
					SectionInfo ns = new SectionInfo();
					ns.setId(4915);
					ns.setSectionname("直播");
					ns.setShowmode(14);
					ns.setJsonprameters("{\"recommend\":true}");
					// Example: a fetched list [X, Y] becomes [X, new section, Y]; an empty list
					// becomes just the new section, so the list is never empty afterwards.
					sections.add(position, ns);
					// 将直播插入首页 end
					StringBuilder sb = new StringBuilder();
					LocalSettings settings = LocalSettings.getInstance();
					String ss = settings
							.getString(SettingKey.home);
					String[] _selected = null;
					// Sort mode is used only when a non-empty saved order exists.
					boolean _sortMode = !TextUtils.isEmpty(ss);
					if (_sortMode) {
						_selected = ss.split(",");
						_sortMode = _selected.length != 0;
					}
					if (!_sortMode) {
						for (SectionInfo section : sections) {
							JSONObject parameters = JsonUtils
									.parseObject(section.getJsonprameters());
							// recommend defaults to true, so a section with no parameters or no
							// recommend key goes to the selected grid.
							if (parameters == null
									|| JsonUtils.getBoolean(
											parameters.get("recommend"), true)) {
								selectedAdapter.sections.add(section);
								sb.append(section.getId() + ",");
							} else {
								unselectedAdapter.sections.add(section);
							}

							// Parameters may also mark a section as new and point it at another
							// section through a nested object holding an id and a parent flag.
							if (parameters != null) {
								section.setNewOnline(JsonUtils.getBoolean(
										parameters.get("new"), false));
								JSONObject sec = JsonUtils.parseObject(parameters
										.get("section"));
								if (sec != null) {
									section.setSection(true);
									section.setSectionId(JsonUtils.getInt(
											sec.get("id"), 0));
									section.setSectionParent(JsonUtils.getBoolean(
											sec.get("parent"), false));
								}
							}
						}
					} else {
						List<Integer> temp = new ArrayList<Integer>();
						for (String _section : _selected) {
							temp.add(Integer.parseInt(_section));
						}
						// 插入首页
						selectedAdapter.sections.add(sections.get(0));
						// The first fetched section is always selected first and taken out of the
						// pool, whatever the saved order holds, so its saved id finds no match
						// later and is skipped.
						sections.remove(0);

						// Saved ids are applied in saved order; each one moves its matching
						// section from the pool to the selected list, and ids with no match are
						// skipped.
						for (Integer section : temp) {
							for (int i = 0; i < sections.size(); i++) {
								SectionInfo section2 = sections.get(i);
								JSONObject parameters = JsonUtils
										.parseObject(section2.getJsonprameters());
								if (parameters != null) {
									section2.setNewOnline(JsonUtils.getBoolean(
											parameters.get("new"), false));
									JSONObject sec = JsonUtils.parseObject(parameters
											.get("section"));
									if (sec != null) {
										section2.setSection(true);
										section2.setSectionId(JsonUtils.getInt(
												sec.get("id"), 0));
										section2.setSectionParent(JsonUtils.getBoolean(
												sec.get("parent"), false));
									}
								}
								// The id is compared as an unboxed int against the section's id,
								// so equal values match.
								if (section2.getId() == section) {
									selectedAdapter.sections.add(sections
											.get(i));
									sb.append(section + ",");
									sections.remove(i);
									break;
								}
							}
						}
						// Whatever was not claimed by a saved id stays in the pool and becomes the
						// unselected list, in its fetched order.
						unselectedAdapter.sections.addAll(sections);
					}
					selectedAdapter.notifyDataSetChanged();
					unselectedAdapter.notifyDataSetChanged();
					// The return value is not checked here, so the indicator is refreshed after
					// every successful load.
					pagerAdapter.updateSections(selectedAdapter.sections);
					indicator.notifyDataSetChanged();

					// The first selected section's id is put at the front of the saved value, then
					// the trailing comma is cut.
					sb.insert(
							0,
							selectedAdapter.sections.get(0).getId() + ",");
					sb.setLength(sb.length() - 1);
					settings
							.putString(SettingKey.home,
									sb.toString());
				}
			}
		});
	}

	/**
	 * Returns true whenever the panel is visible, even when a running animation makes the toggle
	 * click do nothing.
	 */
	public boolean handleBack() {
		boolean handled = false;
		if (tabPanel.getVisibility() == View.VISIBLE) {
			addTabButton.performClick();
			handled = true;
		}
		return handled;
	}

}
