/*
 * Runs one keyword search across three result tabs shown in a ViewPager with a tab indicator.
 * search() resets the pager, builds one SearchResultPage per title, sets pendingCount to the
 * number of titles and shows a loading dialog. Each page's request answer calls onLoadFinished.
 * When the count reaches zero, the dialog closes, and the empty notice shows if every page has
 * removed itself through removePage. Pages reach the shared keyword, context and image loader
 * through the getters.
 */
package smc.ng.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

class SearchPagerAdapter extends PagerAdapter {

	/**
	 * Read by each page on every refresh and load-more, so a new search() changes what all later
	 * requests of every tab send.
	 */
	private String keyword;
	/**
	 * Counts answers still awaited. onLoadFinished decrements it on every answer from any page, so
	 * it reaches zero after the first three answers, whichever pages send them.
	 */
	private int pendingCount;
	private ArrayList<SearchResultPage> pages;
	private String[] titles = { "自媒体", "用户", "精选" };
	private View rootView;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	private TextView noDataView;
	private AlertDialog loadingDialog;
	private ImageLoader imageLoader;
	private Activity activity;

	SearchPagerAdapter(Activity activity, View rootView) {
		this.activity = activity;
		imageLoader = new ImageLoader(activity);
		pages = new ArrayList<SearchResultPage>();
		this.rootView = rootView;
		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		viewPager.setAdapter(this);
		int mScreenWidth = ApiHelper.getScreenWidth(activity);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		// Indicator height and tab margin are fixed shares of screen width: a 750 px screen gives
		// 750 / 9.375 = 80 px high and a 750 / 18 = 41 px margin.
		indicator.getLayoutParams().height = (int) (mScreenWidth / 9.375);
		indicator.setTextConfig(ApiHelper.marginMedium, true);
		indicator.setMargin(mScreenWidth / 18);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(viewPager);
		
		noDataView = (TextView)rootView.findViewById(R.id.nodata);
		noDataView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		noDataView.setText("无符合条件的内容");
	}

	void search(String keyword) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		this.keyword = keyword;
		noDataView.setVisibility(View.INVISIBLE);
		// Detaches the previous pages' views from the pager before their page objects are dropped
		// and replaced.
		viewPager.removeAllViews();
		indicator.notifyDataSetChanged();
		indicator.setCurrentItem(0);
		if (!pages.isEmpty()) {
			pages.clear();
		}
		// 三个子页各自异步加载，记录未完成的数量
		pendingCount = titles.length;
		// The second argument is the tab title and the third the type value that page sends with
		// its request.
		pages.add(new SearchResultPage(this, titles[0], "ori"));
		pages.add(new SearchResultPage(this, titles[1], "user"));
		pages.add(new SearchResultPage(this, titles[2], "reptile"));
		notifyDataSetChanged();

		// Cancelling the loading dialog closes the whole screen, not only the running search.
		loadingDialog = ApiHelper.showLoadingDialog(activity, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
	}

	/**
	 * Called by a page whose first request came back empty. The tab disappears and the indicator
	 * jumps back to the first remaining tab.
	 */
	public void removePage(SearchResultPage page) {
		viewPager.removeAllViews();
		pages.remove(page);
		notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		indicator.setCurrentItem(0);
	}

	void onLoadFinished() {
		pendingCount--;
		if (pendingCount == 0) {// 如果三个子页全是空的就提示
			if (0 == pages.size()) {
				noDataView.setVisibility(View.VISIBLE);
			}
			rootView.setVisibility(View.VISIBLE);
			indicator.notifyDataSetChanged();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/** Closes the loading dialog of a search still running; its late answers then dismiss it again, which does nothing. */
	void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's own view as the key object, so identity comparison is
		// enough here.
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < pages.size() ? pages.get(position).getTitle() : "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position).getView());
		return pages.get(position).getView();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// After removePage, an old position can lie past the end of the list, so a view is only
		// removed while the index is still valid.
		if(position<pages.size()){
			container.removeView(pages.get(position).getView());
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the ViewPager drop and re-create every page on
		// notifyDataSetChanged, which is how a removed page leaves the pager and the later pages
		// shift left.
		return POSITION_NONE;
	}

	public Context getContext() {
		return activity;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	String getKeyword(){
		return keyword;
	}
}
