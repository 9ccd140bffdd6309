/*
 * Supplies one fragment per home-page section to a GestureViewPager, and chooses the fragment
 * class by the section's show mode. updateSections replaces the section list only when it differs
 * from the current one. It sets dataChanged so that getItemPosition reports every existing page as
 * gone during the following notifyDataSetChanged, which forces all pages to be rebuilt. A single
 * ConciseVideoPanel is created here and shared by every list-player page.
 */
package smc.ng.activity.main.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.main.home.live.LiveContentFragment;
import smc.ng.data.pojo.SectionInfo;
import app.player.concise.ConciseVideoPanel;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private GestureViewPager viewPager;
    private List<SectionInfo> sections;

    private ConciseVideoPanel concisePlayer;

    public HomePagerAdapter(FragmentActivity activity, GestureViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        this.viewPager = viewPager;
        sections = new ArrayList<SectionInfo>();

        // One panel for the whole adapter, passed to each ListVideoPlayerFragment so that all list
        // pages drive the same player.
        concisePlayer = new ConciseVideoPanel(activity, viewPager);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Show modes 12, 13 and 14 get dedicated fragments; every other value gets a TabFragment.
        switch (sections.get(position).getShowmode()) {
            case 12:
                fragment = PlayerFragment.newInstance(viewPager.getContext(), position, viewPager, sections.get(position));
                break;
            case 13:
                fragment = ListVideoPlayerFragment.newInstance(concisePlayer, sections.get(position));
                break;
            case 14:
                fragment = LiveContentFragment.newInstance(viewPager, sections.get(position).getId(), true);
                break;
            default:
                // The last flag is true only for the first page while the pager has no child views
                // yet.
                fragment = TabFragment.newInstance(viewPager, sections.get(position), position == 0 && viewPager.getChildCount() == 0);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sections.get(position).getSectionname();
    }

    @Override
    public int getItemPosition(Object object) {
        // While dataChanged is set, every page is reported as POSITION_NONE, so the pager destroys
        // it and asks getItem for a new one.
        return dataChanged ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The flag is cleared only after super has queried getItemPosition, so the reset affects
        // later, unrelated notifications and not this one.
        if (dataChanged) {
            dataChanged = false;
        }
    }

    private boolean dataChanged;

    /**
     * Returns true and rebuilds all pages when the new list differs from the current one by
     * equals; an equal list returns false and leaves the pages untouched.
     */
    public boolean updateSections(List<SectionInfo> sections) {
        if (!this.sections.equals(sections)) {
            if (!this.sections.isEmpty()) {
                this.sections.clear();
            }
            this.sections.addAll(sections);
            dataChanged = true;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
