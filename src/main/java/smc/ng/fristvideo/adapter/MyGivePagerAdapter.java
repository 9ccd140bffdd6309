/*
 * Supplies a ViewPager with exactly two pages: the SendFragment at position 0 and the GetFragmnt
 * at position 1. Both fragments are created eagerly in the constructor and returned from getItem
 * each time it is asked. Any other position returns null. The instantiate and destroy overrides
 * simply defer to FragmentPagerAdapter.
 */
package smc.ng.fristvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import smc.ng.fristvideo.activity.GetFragmnt;
import smc.ng.fristvideo.activity.SendFragment;

public class MyGivePagerAdapter extends FragmentPagerAdapter {

	private SendFragment sendFragment = null;
	private GetFragmnt getFragment = null;

	public MyGivePagerAdapter(FragmentManager fm) {
		super(fm);

		sendFragment = new SendFragment();
		getFragment = new GetFragmnt();

	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		switch (position) {
		case 0:
			fragment = sendFragment;
			break;

		case 1:
			fragment = getFragment;
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Must stay in step with the cases in getItem, because the pager asks for every position
		// below this count.
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

}
