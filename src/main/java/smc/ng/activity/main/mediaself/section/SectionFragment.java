/*
 * Shows one section as a two-column staggered grid with a banner header and a sort panel offering
 * "most popular" and "newest" orders. onCreateView builds the views and calls loadSubSections,
 * which picks a banner sub-section id and a content sub-section id, then requests the banners and
 * the first content page in parallel. Whichever of those two responses lands first is parked in
 * pageCache under its lock, and the second calls showContentPages with both. Refresh and sort
 * changes repeat that pair of requests, while load-more fetches the next content page alone and
 * appends it after dropping ids already shown.
 */
package smc.ng.activity.main.mediaself.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.recyclerview.QLRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;

public class SectionFragment extends Fragment {

    private ImageLoader imageLoader;

    /**
     * Starts as the parent section id from newInstance and is overwritten with the content
     * sub-section id once the sub-section list arrives.
     */
    private int sectionId;
    private int bannerId;
    /**
     * One-based content page number; incremented before a load-more request and decremented again
     * if that response cannot be parsed.
     */
    private int page;
    /**
     * Sent as the "sort" parameter, and compared with the order each content response was
     * requested with so stale responses are dropped.
     */
    private String sortOrder;

    private GestureViewPager viewPager;
    private View sortPanel;
    private TextView hotListText;
    private TextView newListText;
    private View hotListUnderline;
    private View newListUnderline;
    private View sortDivider;

    private QLRecyclerView recyclerView;
    private SectionAdapter adapter;

    // Holds whichever of the banner / content responses arrives first
    private HttpResponse2 pageCache;

    /**
     * Restyles both sort tabs, stores the new order, empties the grid and reloads the banners
     * together with page 1 so the two responses pair up again through pageCache.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hot_list_parent:
                    hotListText.setTextColor(getResources().getColor(R.color.app_style));
                    newListText.setTextColor(getResources().getColor(R.color.text_title));
                    hotListUnderline.setVisibility(View.VISIBLE);
                    newListUnderline.setVisibility(View.INVISIBLE);
                    sortOrder = "playCount desc";
                    break;
                case R.id.new_list_parent:
                    hotListText.setTextColor(getResources().getColor(R.color.text_title));
                    newListText.setTextColor(getResources().getColor(R.color.app_style));
                    hotListUnderline.setVisibility(View.INVISIBLE);
                    newListUnderline.setVisibility(View.VISIBLE);
                    sortOrder = "createTime desc";
                    break;
            }
            // Clearing first keeps items of the old order from staying on screen while the new
            // page loads.
            adapter.clearItems();
            adapter.notifyDataSetChanged();

            loadBanners();

            page = 1;
            loadContent(page, sortOrder, false);
        }
    };

    /**
     * Fields are assigned directly on the new instance, with the default order set to newest
     * first.
     */
    public static SectionFragment newInstance(int sectionId, GestureViewPager viewPager)
    {
        SectionFragment fragment = new SectionFragment();
        fragment.sectionId = sectionId;
        fragment.viewPager = viewPager;
        fragment.sortOrder = "createTime desc";
        // Created here so it exists before any response arrives; both callbacks also synchronize
        // on this object.
        fragment.pageCache = new HttpResponse2();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        imageLoader = new ImageLoader(getActivity());

        View view = View.inflate(getActivity(), R.layout.pager_mediaself_section, null);

        recyclerView = (QLRecyclerView) view.findViewById(R.id.list);

        // Two columns, scrolling vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        adapter = new SectionAdapter(getActivity(), imageLoader);
        // The adapter reports its banner view being added or removed; the view is registered with,
        // or removed from, the gesture views of both the grid and the outer pager.
        adapter.setBannerListener(new ResultCallback<Boolean, View>() {
            @Override
            public void onResult(Boolean added, View bannerView) {
                if (added) {
                    recyclerView.addGesturesView(bannerView);
                    viewPager.addGesturesView(bannerView);
                } else {
                    recyclerView.removeGesturesView(bannerView);
                    viewPager.removeGesturesView(bannerView);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Spacing value of 10 passed to the adapter's inner decoration class.
        recyclerView.addItemDecoration(adapter.new SpaceItemDecoration(10));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Set once updateLoadState returns false during a scroll, and cleared after the images
            // are reloaded.
            private boolean pending;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!pending && !adapter.updateLoadState(dy)){
                    pending = true;
                }
                // Show the sort panel once the banner has scrolled under it
                if (adapter.getBannerView() != null) {
                    // Pixel comparison within the grid: with a 115 px panel and a banner bottom at
                    // 100 px the panel is shown; at 200 px it is hidden again.
                    if (adapter.getBannerView().getBottom() <= sortPanel.getHeight()) {
                        if (sortPanel.getVisibility() != View.VISIBLE) {
                            sortPanel.setVisibility(View.VISIBLE);
                            sortDivider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sortPanel.getVisibility() == View.VISIBLE) {
                            sortPanel.setVisibility(View.INVISIBLE);
                            sortDivider.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only reloads when scrolling has fully stopped and a scroll marked a reload as
                // pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pending) {
                    // The 100 ms delay lets the settled layout be used before the adapter reloads
                    // its images.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.reloadImages();
                            pending = false;
                        }
                    }, 100);
                }
            }
        });
        recyclerView.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh reloads the banners and page 1 as one pair, like a sort change.
                loadBanners();

                page = 1;
                loadContent(page, sortOrder, false);
            }

            @Override
            public void onLoadMore() {

                // Load-more skips the banner request and appends to the grid, so it bypasses the
                // pageCache pairing.
                page++;
                loadContent(page, sortOrder, true);
            }
        });

        int screenWidth = ApiHelper.getScreenWidth(getContext());

        sortPanel = view.findViewById(R.id.sort_panel);
        // Panel height scales with screen width, e.g. 1080 px wide gives 115 px.
        sortPanel.getLayoutParams().height = (int)(screenWidth / 9.375);

        hotListText = (TextView) sortPanel.findViewById(R.id.btn_hot_list);
        hotListText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        hotListText.setText("人气最高");
        sortPanel.findViewById(R.id.hot_list_parent).setOnClickListener(sortClickListener);
        hotListUnderline = sortPanel.findViewById(R.id.hot_list_underline);
        // Each underline is 24% of the screen width (259 px on a 1080 px screen) and 4 px thick.
        hotListUnderline.getLayoutParams().width = (int) (screenWidth * 0.24);
        hotListUnderline.getLayoutParams().height = 4;

        newListText = (TextView) sortPanel.findViewById(R.id.btn_new_list);
        newListText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        newListText.setText("最新发布");
        sortPanel.findViewById(R.id.new_list_parent).setOnClickListener(sortClickListener);
        newListUnderline = sortPanel.findViewById(R.id.new_list_underline);
        newListUnderline.getLayoutParams().width = (int) (screenWidth * 0.24);
        newListUnderline.getLayoutParams().height = 4;

        sortDivider = view.findViewById(R.id.sort_divider);

        // Content only loads after the sub-section list resolves the banner and content ids.
        loadSubSections(sectionId);

        return view;
    }

    @Override
    public void onDestroyView() {

        // Releases the loader created in onCreateView.
        imageLoader.release();

        // Unregisters the banner from both gesture owners, since the pager outlives this view.
        View bannerView = adapter.getBannerView();
        if (bannerView != null) {
            recyclerView.removeGesturesView(bannerView);
            viewPager.removeGesturesView(bannerView);
        }
        super.onDestroyView();
    }

    private void loadSubSections(final int id) {

        // No context means the fragment is detached, so no request is built.
        if (getContext() == null) return;

        HttpRequest request = new HttpGetRequest(getContext());
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/subList.to"));

        Map<String, Object> params = new HashMap<String, Object>();
        // Asks for up to 1000 sub-sections starting at 0.
        params.put("start", 0);
        params.put("limit", 1000);
        params.put("id", id);

        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                if (response == null)
                    return;

                JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
                if (jsonObject == null)
                    return;

                // A missing "jsonObject" field falls back to "[]", giving an empty list and no
                // further loading.
                String jsonArray = JsonUtils.getString(jsonObject.get("jsonObject"), "[]");

                List<SectionInfo> subSections = ApiHelper.getGson().fromJson(jsonArray,
                        new TypeToken<List<SectionInfo>>(){}.getType());
                if (!subSections.isEmpty()) {

                    // The sub-section with show mode 1 or 2 holds the banners, the other the content
                    if (1 == subSections.get(0).getShowmode() || 2 == subSections.get(0).getShowmode()) {
                        // Worked case: if the first entry has show mode 2, its id becomes bannerId
                        // and the second entry's id becomes sectionId.
                        bannerId = subSections.get(0).getId();
                        sectionId = subSections.get(1).getId();
                    } else {
                        bannerId = subSections.get(1).getId();
                        sectionId = subSections.get(0).getId();
                    }
                    // Banners and page 1 go out together; showContentPages runs when the second of
                    // them answers.
                    loadBanners();

                    page = 1;
                    loadContent(page, sortOrder, false);
                }
            }
        });
    }

    private void loadBanners() {

        if (getContext() == null) return;

        Map<String, Object> params = new HashMap<String, Object>();
        // Banners are requested from start 1, up to 100.
        params.put("start", 1);
        params.put("limit", 100);
        params.put("id", bannerId);

        HttpRequest bannerRequest = new HttpGetRequest(getContext());
        bannerRequest.setDescription("获取自媒体banner");
        bannerRequest.setUrl(ApiHelper.toApiUrl("/topic-service/section/contentList.to"));
        bannerRequest.setParams(params);
        bannerRequest.setShowProgress(false);
        bannerRequest.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                // Show both once the content response has also arrived, otherwise keep this one
                synchronized (pageCache) {
                    // Data already cached means the content page came first, so this banner
                    // response completes the pair.
                    if (pageCache.getData() != null) {
                        showContentPages(response, pageCache, false);
                    } else {
                        pageCache.setData(response.getData());
                    }
                }
            };
        });
    }

    private void loadContent(final int nPage, final String sort, final boolean isAddMore) {

        if (getContext() == null) return;

        final Map<String, Object> parameters = new HashMap<String, Object>();
        // The page number is sent as "start", with 10 items per page.
        parameters.put("start", nPage);
        parameters.put("limit", 10);
        parameters.put("id", sectionId);
        parameters.put("sort", sort);

        final HttpRequest httpRequest = new HttpGetRequest(getContext());
        httpRequest.setDescription("获取栏目内容");
        httpRequest.setUrl(ApiHelper.toApiUrl("/topic-service/section/contentList.to"));
        httpRequest.setParams(parameters);
        httpRequest.setShowProgress(false);
        httpRequest.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {

                // Ignore responses for a sort order that is no longer selected
                if (!sort.equals(sortOrder)) return;

                // Appends go straight to display without waiting for a banner response.
                if (isAddMore) {
                    showContentPages(null, response, isAddMore);
                } else {
                    // Mirrors the banner callback: the first arrival is cached, the second
                    // triggers the display.
                    synchronized (pageCache) {
                        if (pageCache.getData() != null) {
                            showContentPages(pageCache, response, isAddMore);
                        } else {
                            pageCache.setData(response.getData());
                        }
                    }
                }
            }
        });
    }

    /**
     * Either argument may be null to skip that part. It ends by stopping both loading indicators
     * and clearing pageCache, so the next banner and content pair starts from an empty cache.
     */
    private void showContentPages(HttpResponse2 responseBanner, HttpResponse2 response, boolean isAddMore) {

        if (responseBanner != null) {
            JSONObject jsonBanner = JsonUtils.parseObject(responseBanner.getBody());
            if (jsonBanner != null) {

                String content = JsonUtils.getString(jsonBanner.get("jsonObject"), "[]");
                List<SectionContentInfo> bannerList = ApiHelper.getGson().fromJson(content,
                        new TypeToken<List<SectionContentInfo>>() {
                        }.getType());

                // No banners: the panel stays visible and the grid is laid out below it instead of
                // scrolling under it.
                if (bannerList.isEmpty()) {
                    sortPanel.setVisibility(View.VISIBLE);
                    sortDivider.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams)recyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, sortPanel.getId());
                    recyclerView.setLayoutParams(recyclerView.getLayoutParams());
                } else if (!adapter.isBannerEmpty()) {
                    sortPanel.setVisibility(View.INVISIBLE);
                    sortDivider.setVisibility(View.INVISIBLE);
                    ((RelativeLayout.LayoutParams)recyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                    recyclerView.setLayoutParams(recyclerView.getLayoutParams());
                }

                adapter.setBannerList(bannerList);
            }
        }

        if (response != null) {
            JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
            if (jsonObject != null) {

                String content = JsonUtils.getString(jsonObject.get("jsonObject"), "[]");
                List<SectionContentInfo> pageList = ApiHelper.getGson().fromJson(content,
                        new TypeToken<List<SectionContentInfo>>(){}.getType());

                // A full page of 10 suggests more may follow; any shorter page, including an empty
                // one, ends load-more.
                if (pageList.size() == 10) {
                    recyclerView.setNoMore(false);
                } else {
                    recyclerView.setNoMore(true);
                }

                // Drop items that are already shown
                if (isAddMore) {
                    // Walking backwards keeps the indexes of unvisited entries valid after a
                    // removal.
                    for (int i = pageList.size() - 1; i >= 0; i--) {
                        int id = pageList.get(i).getId();
                        for (SectionContentInfo item : adapter.getItems()) {
                            if (item.getId() == id) {
                                pageList.remove(i);
                                break;
                            }
                        }
                    }
                }

                // On page 1 the list replaces the grid contents, even when empty.
                if (1 == page) {
                    adapter.setItems(pageList);
                } else if (!pageList.isEmpty()){
                    adapter.addItems(pageList);
                    // Example: after appending 10 items to 10 existing ones the count is 20, so 11
                    // items are refreshed starting at index 9, covering the last old item and all
                    // the new ones.
                    adapter.notifyItemRangeChanged(adapter.getItemCount() - pageList.size() - 1, pageList.size() + 1);
                }
            } else if (isAddMore) {
                // Rolls back the increment from onLoadMore so the next load-more requests the same
                // page again.
                page--;
            }
        }

        recyclerView.stopRefresh();
        recyclerView.stopLoadMore();
        pageCache.setData(null);
    }
}
