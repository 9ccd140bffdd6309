/*
 * Pager adapter that serves a list of AdView pages, each used directly as its own page object.
 * AdFocusView passes it a new list through updateAdViews and then sets it on the pager again.
 */
package com.ng.ad.sdk.focus;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ng.ad.sdk.adview.AdView;
import com.ng.ad.sdk.adview.ImageAdView;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;
import java.util.List;

public class FocusPagerAdapter extends PagerAdapter {
    private List<AdView> adViews;
    private String tag = "AdFocusViewPagerAdapter";
    private ViewPager viewPager;

    public FocusPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Recycles the bitmaps of the previous views and clears the old list, then copies in the new
     * views and removes all pager children so pages are rebuilt from the new list. Each view's
     * content is expected to be an ImageAdView.
     */
    public void updateAdViews(List<AdView> list) {
        // Recycle bitmap memory
        if (!ListUtils.isEmpty(adViews)) {
            for (AdView adView : adViews) {
                ImageAdView imageAdView = (ImageAdView) adView.getContentView();
                if (imageAdView != null && imageAdView.getImage() != null) {
                    imageAdView.getImage().recycle();
                    imageAdView.setImage(null);
                }
                TtggLog.logDebug(tag, "释放广告资源 ： " + adView.getFormElement().id);
            }
            adViews.clear();
        }
        if (adViews == null)
            adViews = new ArrayList<AdView>();
        adViews.addAll(list);
        // 清除viewPager中的view  
        if (viewPager != null)
            viewPager.removeAllViews();
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        // The position is taken modulo the list size, matching instantiateItem.
        if (!ListUtils.isEmpty(adViews))
            ((ViewPager) view).removeView(adViews.get(position % adViews.size()));
    }

    @Override
    public int getCount() {
        int count = ListUtils.isEmpty(adViews) ? 0 : adViews.size();
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /** 这个方法用来实例化页卡 */
    @Override
    public Object instantiateItem(View view, int position) {
        Object object = null;
        if (!ListUtils.isEmpty(adViews)) {
            // Binds the image to its form before adding the view; with an empty list, null is
            // returned and nothing is added.
            AdView adView = adViews.get(position % adViews.size());
            ImageAdView imageView = (ImageAdView) adView.getContentView();
            imageView.setData(adView.getFormElement());
            ((ViewPager) view).addView(adView, 0);
            object = adView;
        }
        return object;
    }

    /**
     * 来判断显示的是否是同一张图片， 这里我们将两个参数相比较返回即可
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself.
        return view == object;
    }
}
