/*
 * Supplies the three favorite pages, creating each with its position as the category, so the title
 * order must match categories 0, 1 and 2 as used by the item adapter.
 */
package smc.ng.activity.my.favorite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FavoritePageAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> titles = new ArrayList<>();

	public FavoritePageAdapter(FragmentManager fm) {
		super(fm);

		titles.add("视频");
		titles.add("音频");
		titles.add("直播");
	}

	public Fragment getItem(int position) {
		// The state adapter calls this when it needs a new page fragment, and the position becomes
		// that page's category.
		return FavoriteFragment.newInstance(position);
	}

	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
