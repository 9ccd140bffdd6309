/*
 * Builds one profile tab fragment per title, and every fragment shares the single
 * ConciseVideoPanel created here with the pager. getCount follows the title list, and each
 * fragment receives whatever info is set when it is created. For that reason titles must be added
 * with addTitle, and setInfo must be called, before the pager asks for items.
 */
package smc.ng.activity.main.mediaself.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;

import smc.ng.data.pojo.MediaSelfInfo;
import app.player.concise.ConciseVideoPanel;

public class MediaSelfHomePageAdapter extends FragmentStatePagerAdapter {

    private boolean isOwner;
    private int userId;
    private ArrayList<String> titles;
    private MediaSelfInfo info;
    private ConciseVideoPanel player;

    public MediaSelfHomePageAdapter(FragmentActivity activity, GestureViewPager pager, int userId, boolean isOwner) {
        super(activity.getSupportFragmentManager());
        this.isOwner = isOwner;
        this.userId = userId;
        player = new ConciseVideoPanel(activity, pager);

        titles = new ArrayList<>();
    }

    public void addTitle(String str) {
        titles.add(str);
    }

    public void setTitle(int position, String str) {
        titles.set(position, str);
    }

    public void setInfo(MediaSelfInfo info) {
        this.info = info;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Tab positions 2, 3 and 4 map to content types 4, 2 and 3; positions 0, 1 and anything
        // above 4 pass through unchanged, so the tabs show types 0, 1, 4, 2, 3 in order.
        switch (position) {
            case 2:
                position = 4;
                break;
            case 3:
                position = 2;
                break;
            case 4:
                position = 3;
                break;
        }
        return MediaSelfHomeFragment.newInstance(position, userId, info, isOwner, player);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
