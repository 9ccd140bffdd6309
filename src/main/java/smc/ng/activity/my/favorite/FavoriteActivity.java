/*
 * Hosts three favorite category pages under a tab indicator, with a back button and an edit button
 * in a scaled top bar. The edit button drives a two-step delete on the visible page. The first tap
 * puts that page in editing mode. The second sends the selected ids to FavoriteManager and, when
 * the callback reports success, removes those rows from the page. currentFragment remembers which
 * page is being edited, and switching pages cancels that editing and clears it.
 */
package smc.ng.activity.my.favorite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.FavoriteManager;
import smc.ng.fristvideo.a.R;

public class FavoriteActivity extends FragmentActivity {

	private FavoritePageAdapter pageAdapter;
	private GestureViewPager viewPager;
	private TabPageIndicator indicator;

	private TextView editButton;
	private View loadingView;
	private FavoriteFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);

		int width = ApiHelper.getScreenWidth(this);

		// On a 1080 px screen the top bar is 150 px high and the square back button gets 60 px
		// padding on each side.
		int top = (int) (width / 7.2);
		int spacingH = (int) (top / 2.5);

		View topView = findViewById(R.id.top);
		topView.getLayoutParams().height = top;

		View backButton = topView.findViewById(R.id.btn_back);
		backButton.getLayoutParams().width = top;
		backButton.setPadding(spacingH, 0, spacingH, 0);
		backButton.setOnClickListener(clickListener);

		TextView titleView = (TextView) topView.findViewById(R.id.title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		titleView.setText("我的收藏");

		editButton = (TextView) topView.findViewById(R.id.btn_delete);
		editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
		editButton.setText("编辑");
		editButton.setOnClickListener(clickListener);
		((RelativeLayout.LayoutParams) editButton.getLayoutParams()).rightMargin = spacingH;

		pageAdapter = new FavoritePageAdapter(getSupportFragmentManager());
		viewPager = (GestureViewPager) findViewById(R.id.view_pager);
		// With three pages, a limit of 3 keeps every page alive, so each page's list and editing
		// state survive tab switches.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pageAdapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setTextConfig(ApiHelper.marginMedium, true);
		indicator.setMargin(width / 12);
		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Editing belongs to the page where it started. Leaving that page turns editing
				// off and resets the label before another page can be edited.
				if (currentFragment != null && currentFragment.isEditing()) {
					editButton.setText("编辑");
					currentFragment.setEditing(false);
					currentFragment = null;
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		// The tab bar height is 12 percent of width. The loading spinner is a square fifth of
		// width, 216 px on a 1080 px screen.
		indicator.getLayoutParams().height = (int) (width * 0.12);

		loadingView = findViewById(R.id.loadding);
		RelativeLayout.LayoutParams loaddingParams = (RelativeLayout.LayoutParams) loadingView.findViewById(R.id.loadding_progress).getLayoutParams();
		loaddingParams.width = width / 5;
		loaddingParams.height = loaddingParams.width;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_delete:
				// The current page is read on each tap, so the editing page is whichever page was
				// shown when the button was pressed.
				currentFragment = (FavoriteFragment) viewPager.getCurrentFragment();
				if (currentFragment.isEditing()) {
					int[] ids = currentFragment.getSelectedIds();
					// Confirming with nothing selected just leaves editing mode and sends no
					// request.
					if (ids == null || ids.length == 0) {
						editButton.setText("编辑");
						currentFragment.setEditing(false);
						currentFragment = null;
					} else {
						loadingView.setVisibility(View.VISIBLE);
						// The page is captured in a final local because a page change can clear
						// currentFragment before the asynchronous callback runs.
						final FavoriteFragment fragment = currentFragment;
						FavoriteManager.getInstance().removeFavorites(FavoriteActivity.this, new ResultCallback<Boolean, Void>() {
							public void onResult(Boolean result, Void info) {
								// On failure the rows stay in place. Either way the spinner hides,
								// editing ends and the empty panel is rechecked against the
								// remaining rows.
								if (result) {
									fragment.deleteSelected();
									Toast.makeText(FavoriteActivity.this, "删除收藏成功！", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(FavoriteActivity.this, "删除收藏失败！", Toast.LENGTH_LONG).show();
								}
								loadingView.setVisibility(View.INVISIBLE);

								editButton.setText("编辑");
								fragment.setEditing(false);
								fragment.updateEmptyView();
								currentFragment = null;
							}
						}, ids);
					}
				} else {
					editButton.setText("删除");
					currentFragment.setEditing(true);
				}
			default:
				break;
			}
		}
	};
}
