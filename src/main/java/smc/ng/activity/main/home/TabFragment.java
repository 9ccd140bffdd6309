/*
 * Shows one tab of the home page: it asks the server for the sub-sections of its section, then
 * builds a vertical stack of cards, choosing the card type from each sub-section's showmode. The
 * fragment is made through newInstance. That call either loads as soon as the view exists or waits
 * for ensureLoaded. Pull-to-refresh runs the same loadSections, which tears down the previous
 * cards before rebuilding. Each banner's ViewFlow is registered as a gesture view with both the
 * parent pager and this tab's scroll view. It is also kept in views so it can be unregistered on
 * refresh and in onDestroyView.
 */
package smc.ng.activity.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureScrollView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListViewHeader;
import com.ng.custom.view.scrollview.RefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.cards.BannerCard;
import smc.ng.activity.main.home.cards.LiveRecommendView;
import smc.ng.activity.main.home.cards.RecommendListView;
import smc.ng.activity.main.home.cards.SectionCard;
import smc.ng.activity.main.home.cards.SectionHeaderView;
import smc.ng.activity.main.home.cards.items.SectionItem;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;

/**
 * @category 首页中的分页
 */
public class TabFragment extends Fragment {

    /**
     * The showmode value that loadSections builds as a BannerCard.
     */
    private final int bannerMode = 1; // Banner图

    /**
     * The showmode value that loadSections builds as a LiveRecommendView.
     */
    private final int listMode = 5;

    /**
     * The showmode value that loadSections builds as a RecommendListView.
     */
    private final int tableMode = 7;

    /**
     * Created anew in each onCreateView, shared by every banner and grid card of this tab, and
     * released in onDestroyView.
     */
    private ImageLoader imageLoader;

    /**
     * Set only by newInstance. Banner view flows are added to and removed from it as gesture
     * views.
     */
    private GestureViewPager viewPager;// 其父view

    private GestureScrollView scrollView;// 本view

    private LinearLayout contentLayout;

    /**
     * True once a load has been asked for. newInstance can set it so that onCreateView loads at
     * once; otherwise ensureLoaded sets it on first call.
     */
    private boolean loaded;

    /**
     * Adapters of the grid cards (SectionCard) built by the last load, cleared on each rebuild.
     */
    private ArrayList<SectionItem> cards;

    /**
     * Banner ViewFlows registered with viewPager and scrollView. The list is kept so they can be
     * unregistered before a rebuild and when the view is destroyed.
     */
    private ArrayList<View> views;

    private SectionInfo sectionInfo;// 栏目块

    /**
     * The fragment must be created here: this is the only place viewPager, sectionInfo, views and
     * cards are set, and onCreateView and loadSections dereference all of them.
     */
    public static TabFragment newInstance(GestureViewPager v, SectionInfo si, boolean load) {
        TabFragment f = new TabFragment();
        f.viewPager = v;
        f.sectionInfo = si;
        f.loaded = load;
        f.views = new ArrayList<View>();
        f.cards = new ArrayList<SectionItem>();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = new ImageLoader(getActivity());

        View view = View.inflate(getContext(), R.layout.pager_main_home_tab, null);
        this.scrollView = (GestureScrollView) view.findViewById(R.id.scroll_view);

        // A pull on the refresh header reloads the sub-section list, which rebuilds every card of
        // the tab.
        this.scrollView.setRefreshView((QLXListViewHeader) view.findViewById(R.id.refresh_view));
        this.scrollView.setOnRefreshListener(new RefreshScrollView.OnRefreshListener() {

            @Override
            public void refresh() {
                loadSections();
            }
        });
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
        // The section button is shown only for entries that are sections. It opens SectionActivity
        // with the same parent flag and id extras that SectionCard's header labels send.
        if (sectionInfo.isSection()) {
            View sectionViewButton = view.findViewById(R.id.btn_section);
            sectionViewButton.setVisibility(View.VISIBLE);
            sectionViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SectionActivity.class);
                    intent.putExtra("parent", sectionInfo.isSectionParent());
                    intent.putExtra("id", sectionInfo.getSectionId());
                    startActivity(intent);
                }
            });
            // The cast requires the button's parent in pager_main_home_tab to be a RelativeLayout;
            // otherwise a ClassCastException is thrown here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sectionViewButton.getLayoutParams();
            params.setMargins(20, 0, 0, 30);
        }

        if (loaded) {
            loadSections();
        }
        return view;
    }

    /**
     * Loads at most once through this path, however often it is called. The response handler
     * writes into contentLayout and scrollView, so the view must already have been created.
     */
    public void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            loadSections();
        }
    }

    /**
     * @category 获取栏目标块, 包括栏目名、类型及showmode
     */
    private void loadSections() {
        // Fetches every sub-section of this tab's section in one page: start 0, limit 1000.
        HttpRequest request = new HttpGetRequest(getContext());

        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/subList.to"));


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("start", 0);
        params.put("limit", 1000);
        params.put("portalId", ApiHelper.portalId);
        params.put("id", sectionInfo.getId());
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 resp) {
                // If the body cannot be parsed into a JSON object, nothing changes and the cards
                // already shown stay.
                JSONObject map = JsonUtils.parseObject(resp.getBody());
                if (map != null) {
                    // A missing jsonObject field becomes "[]", which parses to an empty list. The
                    // tab is then cleared and no card is added.
                    String js = JsonUtils.getString(map.get("jsonObject"), "[]");
                    List<SectionInfo> sections = ApiHelper.getGson().fromJson(js, new TypeToken<List<SectionInfo>>() {
                    }.getType());

                    if (sections != null) {
                        // Old banner flows are unregistered from both gesture containers before
                        // the layout is emptied, so neither keeps views that are no longer shown.
                        for (View v : views) {
                            viewPager.removeGesturesView(v);
                            scrollView.removeGesturesView(v);
                        }
                        views.clear();
                        cards.clear();
                        contentLayout.removeAllViews();
                        // A single LayoutParams instance, with margins of 20, 40, 20, 20 px, is
                        // passed to every live, recommend and grid card built in this pass.
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        cardParams.setMargins(20, 40, 20, 20);
                        FragmentActivity ctx = getActivity();
                        for (SectionInfo section : sections) {
                            // The response may arrive after the fragment is detached or its view
                            // destroyed. Building stops there, and cards already added in this
                            // loop stay.
                            if (getActivity() == null || getView() == null) {
                                return;
                            }

                            // Mapping of showmode to card: 1 gives a banner, 5 a live
                            // recommendation, 7 a recommend list, 2 to 4 a header view, and 6 and
                            // 8 to 11 a SectionCard grid. Any other value adds nothing.
                            switch (section.getShowmode()) {
                                case 1:
                                    // showmode=1, Banner图类型
                                    BannerCard bannerCard = new BannerCard(ctx, imageLoader, section.getId()/* id */);
                                    // 添加bannerCard的取得View函数
                                    contentLayout.addView(bannerCard.getView());
                                    // The same ViewFlow is registered with the pager and with the
                                    // scroll view, and it is recorded in views so both
                                    // registrations can be undone.
                                    viewPager.addGesturesView(bannerCard.getViewFlow());
                                    views.add(bannerCard.getViewFlow());
                                    scrollView.addGesturesView(bannerCard.getViewFlow());
                                    break;
                                case 5:
                                    contentLayout.addView(new LiveRecommendView(ctx, cardParams, section
                                            .getId() /* id */).getRootView());
                                    break;
                                case 7:
                                    contentLayout.addView(new RecommendListView(ctx, cardParams, section.getId()/* id */)
                                            .getRootView());
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    SectionHeaderView sectionHeaderView = new SectionHeaderView(ctx, imageLoader, section);
                                    contentLayout.addView(sectionHeaderView.getRootView());
                                    break;
                                case 6:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                    // Grid类型
                                    SectionCard sectionCard = new SectionCard(ctx, imageLoader, cardParams, section);
                                    // Grid adapters are collected in cards in the order the
                                    // sections arrive.
                                    cards.add(sectionCard.getAdapter());
                                    contentLayout.addView(sectionCard.getView());
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Only the pager outlives this view, so only its registrations are removed here. The views
        // list itself is emptied by the next loadSections.
        for (View v : views) {
            viewPager.removeGesturesView(v);
        }
        // The loader is released here and a fresh one is made in the next onCreateView.
        imageLoader.release();
        super.onDestroyView();
    }

}
