/*
 * Supplies the pages and tab titles of a ViewPager from a list of SectionInfo. Positions 0 to 2
 * always get fixed fragments, and later positions get a SectionFragment for that section's id. All
 * pages built here share one ConciseVideoPanel. updateSections swaps in a new list and forces
 * every page to be rebuilt.
 */
package smc.ng.activity.main.mediaself;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.main.mediaself.section.ContentFragment;
import smc.ng.activity.main.mediaself.section.HomeFragment;
import smc.ng.activity.main.mediaself.section.SectionFragment;
import smc.ng.data.pojo.SectionInfo;
import app.player.concise.ConciseVideoPanel;

public class MediaSelfPagerAdapter extends FragmentStatePagerAdapter {
    private GestureViewPager viewPager;
    private List<SectionInfo> sections;
    private ConciseVideoPanel player;
    /**
     * Set by updateSections and cleared after the next notifyDataSetChanged. While it is true,
     * getItemPosition reports every page as gone.
     */
    private boolean pendingRefresh;

    public MediaSelfPagerAdapter(FragmentActivity activity,
                                 GestureViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        this.viewPager = viewPager;
        sections = new ArrayList<>();
        player = new ConciseVideoPanel(activity, viewPager);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = HomeFragment.newInstance(viewPager);
                break;
            case 1:
                fragment = ContentFragment.newInstance("/topic-service/original/getNewBest.to",
                        player);
                break;
            case 2:
                fragment = ContentFragment.newInstance("/topic-service/original/getImgAndText.to",
                        player);
                break;
            default:
                fragment = SectionFragment.newInstance(sections.get(position).getId(),
                        viewPager);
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
        // POSITION_NONE makes FragmentStatePagerAdapter drop each existing fragment and call
        // getItem again, so a changed list rebuilds every page.
        return pendingRefresh ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The flag is cleared after super has queried getItemPosition for every page, so the
        // forced rebuild happens only once per update.
        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    /**
     * 更新栏目数据
     * @param data 栏目数据
     */
    public boolean updateSections(List<SectionInfo> data) {
        // List.equals compares sizes and then elements in order. An equal list therefore returns
        // false and triggers no refresh, while a null list counts as changed and then fails in
        // addAll.
        boolean changed = !sections.equals(data);
        if (changed) {
            if (!sections.isEmpty()) {
                sections.clear();
            }
            sections.addAll(data);
            pendingRefresh = true;
            notifyDataSetChanged();
        }
        return changed;
    }
}
