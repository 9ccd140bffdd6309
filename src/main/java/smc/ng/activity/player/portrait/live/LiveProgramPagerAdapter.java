/*
 * Supplies the seven pages of the live schedule, one fragment per day, with each page index used
 * directly as the weekday from Sunday.
 */
package smc.ng.activity.player.portrait.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import smc.ng.activity.player.VideoPlayerActivity;

/**
 * 七天节目单，页序号即星期（0 为周日）
 */
public class LiveProgramPagerAdapter extends FragmentPagerAdapter {
	private static final String[] TITLES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	private VideoPlayerActivity activity;

	public LiveProgramPagerAdapter(VideoPlayerActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// The position is passed as the weekday, so page 0 loads Sunday's programmes.
		return LiveProgramFragment.newInstance(activity, position);
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexed by the same position, so titles line up with getItem's weekday.
		return TITLES[position];
	}
}
