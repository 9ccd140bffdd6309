/*
 * Shows a pull-to-refresh list of topic sections under a swipeable banner carousel. Each refresh,
 * loadData sends a GET for the section tree and, at the same time, asks the ad SDK for focus ads.
 * Whichever of the two finishes second calls fillBanner, with pendingBannerLoad and the request
 * status deciding which one that is. fillBanner moves one banner-mode child of the first section
 * into the carousel, ahead of the ads, then redraws the list and ends the refresh. All rows,
 * carousel pages and holders share one click listener that acts on the clicked view's id and tag,
 * and one ImageLoader that onDestroyView releases.
 */
package smc.ng.activity.main.mediaself.section;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.ad.model.AdFocusInfo;
import com.ng.ad.model.AdSize;
import com.ng.ad.sdk.privates.PrivateManager;
import com.ng.ad.sdk.privates.impl.CommiteLogListener;
import com.ng.ad.sdk.privates.impl.PrivateGetFocusListener;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXView;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.proportion.ProportionRelativeLayout;
import com.ng.custom.view.viewflow.CircleFlowIndicator;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.access.LocalSettings;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;

public class HomeFragment extends Fragment {

    /**
     * Outer pager that hosts this fragment. Only newInstance sets it, and createBanner and
     * onDestroyView both need it, so the fragment must be built through newInstance.
     */
    private GestureViewPager viewPager;
    private SectionAdapter adapter;
    private BannerAdapter bannerAdapter;
    private ImageLoader imageLoader;
    private GestureQLXListView listView;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indicator;

    /**
     * Set when the ad request ends before the HTTP request reaches status 3. The HTTP callback
     * then clears it and fills the carousel, so fillBanner runs once per load.
     */
    private boolean pendingBannerLoad;

    /**
     * Time the ads arrived. reportClick sends it to the ad log as the start time, with the click
     * time as the end.
     */
    private Date focusDate;

    /**
     * Shared by the section-enter button, the user bars, the content cells and the carousel pages,
     * so each tag type below must match its view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Views whose tag is cleared, such as an empty content cell after bind(null), ignore
            // clicks.
            if (v.getTag() == null) {
                return;
            }

            switch (v.getId()){
                // The tag is the section's query parameter, set in getView. Its index in the
                // comma-separated mediaSelf setting is the pager page to show. For example, with
                // the setting "5,9,12" and tag "9", the loop stops at i = 1. An id that is not in
                // the list changes nothing.
                case R.id.top_enter:{
                    String mediaId = v.getTag().toString();
                    if (!TextUtils.isEmpty(mediaId)) {
                        String mediaIds = LocalSettings.getInstance().getString(LocalSettings.SettingKey.mediaSelf);
                        if (!TextUtils.isEmpty(mediaIds)) {
                            int i = 0;
                            for (String id : mediaIds.split(",")) {
                                if (mediaId.equals(id)) {
                                    viewPager.setCurrentItem(i, true);
                                    break;
                                }
                                i++;
                            }
                        }
                    }
                    break;
                }
                // The tag is the content's original id, set in ContentHolder.bind, and is cast to
                // Integer as the media id of the home page being opened.
                case R.id.user_bar:{
                    Intent intent = new Intent(v.getContext(), MediaSelfHomeActivity.class);
                    intent.putExtra("media_self_id", (Integer) v.getTag());
                    intent.putExtra("visitor", true);
                    v.getContext().startActivity(intent);
                    break;
                }
                // Content cells and carousel pages tag a SectionContentInfo. Type 800 marks the
                // items built from ads in loadData, so these are reported to the ad SDK and are
                // not launched as content.
                default:{
                    SectionContentInfo content = (SectionContentInfo)v.getTag();
                    if (content != null) {
                        if (content.getType() == 800) {
                            reportClick(content.getArea(),content.getCover2());
                        } else {
                            ContentLauncher.launch(getContext(), content);
                        }
                    }
                }
            }
        }
    };

    /**
     * adId is the ad's form id and clickUrl its click URL, which loadData stored in the area and
     * cover2 fields. The click is passed to the SDK first and then logged with the ad's arrival
     * time and the click time. A failed log write is only logged.
     */
    private void reportClick(String adId,String clickUrl){
        Log.e("信息",adId+"--"+clickUrl);
        Date date = new Date(System.currentTimeMillis());
        PrivateManager.getInstance().onClick(getContext(),clickUrl);
        PrivateManager.getInstance().commiteLog(adId, focusDate,date, 3,new CommiteLogListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String error) {
                Log.e("信息",error);
            }
        });
    }

    public HomeFragment() {
    }

    /**
     * Keeps a direct reference to the outer pager so the banner can register itself there for
     * gesture handling.
     */
    public static HomeFragment newInstance(GestureViewPager viewPager) {
        HomeFragment fragment = new HomeFragment();
        fragment.viewPager = viewPager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One loader per created view. It is released in onDestroyView, and the adapters and
        // holders all load through it.
        imageLoader = new ImageLoader(getActivity());
        int screenWidth = ApiHelper.getScreenWidth(getContext());

        // Sizes below come from the screen width and not from resources, so the layout scales with
        // the device width.
        View view = View.inflate(getContext(), R.layout.pager_mediaself_section_home, null);
        adapter = new SectionAdapter(screenWidth);
        listView = view.findViewById(R.id.list_view);

        // Load-more is switched off, so onLoadMore below never has work to do. Pull-to-refresh is
        // the only way to reload.
        listView.setPullLoadEnable(false, true);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading images is paused while the finger drags the list. It resumes on idle,
                // and the redraw rebinds the visible rows so they fetch the images they skipped. A
                // fling leaves the flag as it is.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        adapter.loadImages = true;
                        adapter.notifyDataSetChanged();
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                        adapter.loadImages = false;
                        break;

                    case SCROLL_STATE_FLING:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                // Each pull reloads both the sections and the banner ads.
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The banner is a header that cannot be selected. It is built before setAdapter, and
        // createBanner also registers viewFlow with listView, which must already exist.
        listView.addHeaderView(createBanner(screenWidth), null, false);
        listView.setAdapter(adapter);
        // Starts the first load as soon as the view is created.
        listView.startRefresh();

        return view;
    }

    @Override
    public void onDestroyView() {
        imageLoader.release();

        // Undoes the two registrations made in createBanner so the pager and list stop referring
        // to this carousel.
        viewPager.removeGesturesView(viewFlow);
        listView.removeGesturesView(viewFlow);

        super.onDestroyView();
    }

    private View createBanner(int screenWidth) {
        ProportionRelativeLayout bannerLayout = (ProportionRelativeLayout) View.inflate(getContext(),
                R.layout.item_mediaself_section_banner, null);
        // Height is 0.5625 of the width, which is 16:9. The ad request uses the same ratio.
        bannerLayout.setHeightProportion(0.5625f);

        bannerAdapter = new BannerAdapter();
        indicator = bannerLayout.findViewById(R.id.indicator);
        // The dot radius scales with the width. For example, 1080 / 90f = 12 px, which the next
        // lines also use as the gap under the dots.
        indicator.setRadius(screenWidth / 90f);

        viewFlow = bannerLayout.findViewById(R.id.viewflow);
        viewFlow.setFlowIndicator(indicator);

        ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).bottomMargin = (int) indicator.getRadius();

        // Registered with both the pager and the list so the carousel's swipes are not taken by
        // either container.
        viewPager.addGesturesView(viewFlow);
        listView.addGesturesView(viewFlow);

        return bannerLayout;
    }

    private void loadData() {
        HttpRequest request = new HttpGetRequest(getContext());
        request.setDescription("获取首页栏目列表");
        // The section id 1110 is fixed, so each load fetches the same section tree.
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getSubListAndContentList.to") +
                "?id=" + "1110");
        request.setShowProgress(false);
        request.setTimeout(30 * 1000);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                JSONObject json = JsonUtils.parseObject(response.getBody());
                if (json != null) {
                    // The section array sits under the "jsonObject" key. A missing key gives "[]",
                    // an empty list. An unparseable body leaves the previous sections in place.
                    String jsonArray = JsonUtils.getString(json.get("jsonObject"), "[]");
                    adapter.sections = ApiHelper.getGson().fromJson(jsonArray,
                            new TypeToken<List<SectionInfo>>(){}.getType());
                }

                //广告已先返回时，在此填充轮播图
                if (pendingBannerLoad) {
                    pendingBannerLoad = false;

                    fillBanner();
                }
            }
        });

        /*
        获取广告获取
         */
        int screenWidth = ApiHelper.getScreenWidth(getContext());
        // A new list for every refresh, so the ads and section items from the last load are not
        // kept. The ad callbacks and fillBanner add to it.
        bannerAdapter.items = new ArrayList<>();

        // Asks for ads at the carousel's size. For example, a 1080 px wide screen asks for 1080 ×
        // 607.
        PrivateManager.getInstance().getFocusInfo(new AdSize(screenWidth,(int)(screenWidth*0.5625)), new PrivateGetFocusListener() {
            @Override
            public void onSuccess(List<AdFocusInfo> list) {
                focusDate = new Date(System.currentTimeMillis());
                // Each ad becomes a SectionContentInfo so the carousel adapter and click listener
                // can treat it like content. Type 800, cover2 and area carry the ad data through
                // to reportClick.
                for (int i = 0; i < list.size(); i++) {
                    AdFocusInfo adFocusInfo = list.get(i);
                    String imageUrl = adFocusInfo.getImageUrl();
                    SectionContentInfo info = new SectionContentInfo();
                    info.setType(800);//设置拦截点击事件
                    info.setCover(imageUrl);//设置cover
                    info.setCover2(adFocusInfo.getClickUrl());//cover2存放clickUrl
                    info.setArea(adFocusInfo.getFormId());//area存放formId
                    Log.e("信息",info.getCover()+"adFocusInfo**"+adFocusInfo.getClickUrl());

                    bannerAdapter.items.add(info);
                }

                // With the HTTP request at status 3, the list data is taken as present, and
                // fillBanner is posted to run through viewFlow. Otherwise the HTTP callback is
                // left to fill the carousel through pendingBannerLoad.
                if (request.getStatus() == 3) {//在主线程填充轮播图
                    viewFlow.post(new Runnable() {
                        @Override
                        public void run() {
                            fillBanner();
                        }
                    });
                } else {
                    pendingBannerLoad = true;
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e("信息",error+"*********");
                // Without ads the carousel holds the section's banner items alone, filled once
                // as on success.
                if (request.getStatus() == 3) {
                    viewFlow.post(new Runnable() {
                        @Override
                        public void run() {
                            fillBanner();
                        }
                    });
                } else {
                    pendingBannerLoad = true;
                }
            }
        });
    }

    /**
     * Looks only at the first two children of the first section and uses the first one in banner
     * mode. Its contents go in front of the ads, and the child is then removed from the section so
     * the list row does not draw it again. Because of this removal, each load must call it only
     * once. The list redraw and end of refresh always happen, even with no sections or no banner
     * child.
     */
    private void fillBanner() {
        if (!adapter.sections.isEmpty()) {
            List<SectionInfo> subList = adapter.sections.get(0).getChildren();
            if (subList != null && !subList.isEmpty()) {
                for (int i = 0, size = Math.min(subList.size(), 2); i < size; ++i) {
                    if (adapter.isBannerMode(subList.get(i).getShowmode())) {
                        //栏目内容插入到广告之前
                        if (subList.get(i).getCommonContents() != null) {
                            // Inserting at index 0 puts the section's own items before the ads.
                            // For example, two items and three ads give the order item, item, ad,
                            // ad, ad.
                            bannerAdapter.items.addAll(0,subList.get(i).getCommonContents());
                        }

                        if (bannerAdapter.items != null && !bannerAdapter.items.isEmpty()) {
                            viewFlow.setAdapter(bannerAdapter);
                            // The side buffer equals the item count, and pages auto-advance every
                            // 3500 ms.
                            viewFlow.setSideBuffer(bannerAdapter.items.size());
                            viewFlow.setTimeSpan(3500);
                            viewFlow.setSelection(bannerAdapter.items.size() * 1000);
                            viewFlow.setSelection(0);
                            // Stopping before starting restarts the timer for the new data instead
                            // of leaving an earlier one running.
                            viewFlow.stopAutoFlowTimer();
                            viewFlow.startAutoFlowTimer();

                            indicator.setVisibility(View.VISIBLE);
                        }

                        // Index i is still valid, because the loop stops on the next line straight
                        // after this removal.
                        subList.remove(i);
                        break;
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
        listView.stopRefresh();
    }

    /**
     * One row per section. Each row has a header bar, an optional banner image and a grid of four
     * content cells. Its screenWidth field is also read by ContentHolder for sizing.
     */
    private class SectionAdapter extends BaseAdapter {

        private List<SectionInfo> sections;
        private boolean loadImages;
        private int screenWidth;

        boolean isBannerMode(int showMode) {
            // Show mode 1 is banner mode. Every other mode is drawn as the four-cell grid.
            return 1 == showMode;
        }

        SectionAdapter(int screenWidth) {
            this.screenWidth = screenWidth;
            this.loadImages = true;
            this.sections = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the section. The list only needs positions.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row keeps its child views in a map stored as its tag, so a missing map
            // means the row must be inflated and sized.
            HashMap<String, Object> map = view == null ? null : (HashMap<String, Object>) view.getTag();
            if (map == null) {
                // For example, a 1080 px screen gives padding 21 and margin 14, a 144 px top bar,
                // a 54 px icon and a roughly 104 × 38 enter button.
                int padding = screenWidth / 50, margin = screenWidth / 75;

                view = View.inflate(getContext(), R.layout.item_mediaself_section_home, null);

                View topBar = view.findViewById(R.id.top_bar);
                topBar.getLayoutParams().height = (int) (screenWidth / 7.5);

                View topIcon = topBar.findViewById(R.id.top_icon);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topIcon.getLayoutParams();
                params.width = screenWidth / 20;
                params.height = params.width;
                params.leftMargin = padding;
                params.rightMargin = margin;

                TextView topName = topBar.findViewById(R.id.top_name);
                topName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);

                View topEnter = topBar.findViewById(R.id.top_enter);
                topEnter.setOnClickListener(clickListener);
                params = (RelativeLayout.LayoutParams) topEnter.getLayoutParams();
                params.width = (int) (screenWidth / 10.3846);
                params.height = (int) (screenWidth / 28.4211);
                params.rightMargin = margin * 2;

                View bannerImg = view.findViewById(R.id.banner_img);
                bannerImg.setOnClickListener(clickListener);
                params = (RelativeLayout.LayoutParams) bannerImg.getLayoutParams();
                params.setMargins(padding, 0, padding, padding);

                View divider = view.findViewById(R.id.divider);
                divider.getLayoutParams().height = margin * 2;

                // Always four holders, matching the four cells in the layout. Sections with fewer
                // items clear the unused ones.
                List<ContentHolder> holders = new ArrayList<>(4);
                holders.add(new ContentHolder(view.findViewById(R.id.content_one), padding, margin));
                holders.add(new ContentHolder(view.findViewById(R.id.content_two), padding, margin));
                holders.add(new ContentHolder(view.findViewById(R.id.content_three), padding, margin));
                holders.add(new ContentHolder(view.findViewById(R.id.content_four), padding, margin));

                map = new HashMap<>();
                map.put("topIcon", topIcon);
                map.put("topName", topName);
                map.put("topEnter", topEnter);
                map.put("bannerImg", bannerImg);
                map.put("contentViews", holders);

                view.setTag(map);
            }

            SectionInfo section = sections.get(position);

            ((ImageView) map.get("topIcon")).setImageResource(R.drawable.icon_hot_live);
            ((TextView) map.get("topName")).setText(section.getSectionname());

            View topEnter = (View) map.get("topEnter");
            // clickListener looks up this query parameter in the mediaSelf setting to switch pager
            // pages.
            topEnter.setTag(section.getQueryparam());

            ImageView bannerImg = (ImageView) map.get("bannerImg");
            // Row 0 belongs to the first section, whose banner child fillBanner moved into the
            // carousel. So its enter button is hidden while keeping its space, and its banner
            // image takes no space at all.
            if (position != 0) {
                topEnter.setVisibility(View.VISIBLE);
                bannerImg.setVisibility(View.VISIBLE);
            } else {
                topEnter.setVisibility(View.INVISIBLE);
                bannerImg.setVisibility(View.GONE);
            }

            List<SectionContentInfo> subList;
            if (section.getChildren() != null && !section.getChildren().isEmpty()) {
                // Only the first two children are read, as in fillBanner. If both are grid
                // children, the second one's contents overwrite the first's in the same four
                // holders.
                for (int j = 0, size = Math.min(section.getChildren().size(), 2); j < size; ++j) {
                    SectionInfo child = section.getChildren().get(j);
                    if (child == null) {
                        continue;
                    }

                    subList = child.getCommonContents();
                    if (isBannerMode(child.getShowmode())) {
                        if (subList != null && !subList.isEmpty()) {
                            final Object first = subList.get(0);
                            // The first item is both the click target and the identity that the
                            // image callback checks. A row recycled for other content fails that
                            // check and keeps its new image.
                            bannerImg.setTag(first);

                            String imageUrl = subList.get(0).getCover();
                            if (loadImages && !TextUtils.isEmpty(imageUrl)) {
                                // Asks the proxy for an image at screenWidth / 0.75. For example,
                                // 1080 gives 1440 px.
                                final String proxyUrl = ApiHelper.proxyImageUrl(imageUrl, (int)(ApiHelper.screenWidth/0.75), 0);

                                // A null result from load shows the placeholder. A late bitmap is
                                // applied only while the view still shows the content it was
                                // requested for.
                                if (imageLoader.load(proxyUrl, 0.5625, new ImageLoader.ImageLoadCallback() {
                                    @Override
                                    public void onImageLoaded(Bitmap bitmap, String url) {
                                        if (bitmap != null && bannerImg.getTag() == first) {
                                            bannerImg.setImageBitmap(bitmap);
                                        }
                                    }
                                }) == null) {
                                    bannerImg.setImageResource(R.drawable.img_nodata_loading_small);
                                }
                            } else {
                                // While images are paused during a drag, or with no cover, the
                                // placeholder shows. The scroll-idle redraw later asks again.
                                bannerImg.setImageResource(R.drawable.img_nodata_loading_small);
                            }
                        }
                    } else {
                        if (subList != null && !subList.isEmpty()) {
                            int count = subList.size();
                            List<ContentHolder> holders = (List<ContentHolder>) map.get("contentViews");

                            // Cells past the item count are bound to null so a recycled row does
                            // not keep stale content. For example, two items fill cells one and
                            // two and clear cells three and four.
                            for (int i1 = 0; i1 < 4; ++i1) {
                                if (i1 < count) {
                                    holders.get(i1).bind(subList.get(i1));
                                } else {
                                    holders.get(i1).bind(null);
                                }
                            }
                        }
                    }
                }
            }

            return view;
        }
    }

    /**
     * Feeds the carousel from items, which holds the section items followed by the ads that
     * loadData and fillBanner put in. The list is shared by index with the auto-flowing pager.
     */
    private class BannerAdapter extends BaseAdapter {

        private List<SectionContentInfo> items;

        @Override
        public int getCount() {
            // A non-empty list reports Integer.MAX_VALUE items so the carousel can keep flowing;
            // positions map back with position % items.size(). An empty or null list reports 0.
            return items == null || items.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // Like the section adapter, returns the raw position. The real item is found with the
            // modulo in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ImageView imageView;
            if (view == null) {
                // The page height is set from the width with the same 0.5625 ratio as the banner
                // layout.
                imageView = new ProportionImageView(getContext());
                ((ProportionImageView) imageView).setHeightProportion(0.5625F);
                ((ProportionImageView) imageView).setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBackgroundColor(getContext().getResources().getColor(R.color.img_background));
                imageView.setOnClickListener(clickListener);
                view = imageView;
            } else {
                imageView = (ImageView) view;
            }

            // For example, with three items, position 3001 maps to index 1.
            final SectionContentInfo info = items.get(position % this.items.size());
            // The tag lets clickListener tell ad items apart from content and open the right
            // target, and lets a late image tell whether the view still shows its item.
            imageView.setTag(info);

            if (TextUtils.isEmpty(info.getCover())) {
                imageView.setImageResource(R.drawable.img_nodata_loading_small);
            } else {
                // Banner images ignore the loadImages flag, because the carousel is a header that
                // keeps moving on its own timer.
                final String imageUrl = ApiHelper.proxyImageUrl(info.getCover(), (int)(ApiHelper.screenWidth/0.75), 0);

                if (imageLoader.load(imageUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String url) {
                        if (bitmap != null && imageView.getTag() == info) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }) == null) {
                    imageView.setImageResource(R.drawable.img_nodata_loading_small);
                }
            }
            return view;
        }
    }

    /**
     * Holds the views of one content cell, sizes them once, and rebinds them for each section. The
     * shared click listener reads the tags that bind sets on the cell and on the user bar.
     */
    private class ContentHolder {
        private View itemView, userBar;
        private ImageView coverView, portraitView, certificationView;
        private TextView watchCountView, nameView, userNameView;

        ContentHolder(View view, int padding, int margin) {
            itemView = view;
            itemView.setOnClickListener(clickListener);

            coverView = itemView.findViewById(R.id.content_cover);

            watchCountView = itemView.findViewById(R.id.watch_count);
            watchCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingLarge);
            ((RelativeLayout.LayoutParams) watchCountView.getLayoutParams()).setMargins(padding, 0, 0, padding);
            // The watch-count icon is a square of padding + margin. For example, 21 + 14 = 35 px
            // on a 1080 px screen.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_watch_count);
            drawable.setBounds(0,0, padding + margin, padding + margin);
            watchCountView.setCompoundDrawablePadding(margin);
            watchCountView.setCompoundDrawables(drawable,null, null, null);

            nameView = itemView.findViewById(R.id.content_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
            ((RelativeLayout.LayoutParams) nameView.getLayoutParams()).setMargins(margin, margin * 2, 0, 0);

            userBar = itemView.findViewById(R.id.user_bar);
            userBar.setPadding(margin, padding, 0, padding + margin);
            userBar.setOnClickListener(clickListener);

            LinearLayout.LayoutParams params;

            portraitView = userBar.findViewById(R.id.user_portrait);
            params = (LinearLayout.LayoutParams) portraitView.getLayoutParams();
            // For example, a 1080 px screen gives a 60 px portrait and a 36 px certification
            // badge.
            params.width = (int) (adapter.screenWidth * 0.056);
            params.height = params.width;
            params.rightMargin = margin;

            certificationView = userBar.findViewById(R.id.user_certification);
            params = (LinearLayout.LayoutParams) certificationView.getLayoutParams();
            params.width = adapter.screenWidth / 30;
            params.height = params.width;
            params.rightMargin = margin;

            userNameView = userBar.findViewById(R.id.user_name);
            userNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingMedium);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Cells one and three form the left column and get the full outer padding on the left
            // and half the padding toward the middle. The other cells mirror this. For example,
            // padding 21 gives 21 and 10.
            switch (view.getId()) {
                case R.id.content_one:
                case R.id.content_three:
                    params2.leftMargin = padding;
                    params2.rightMargin = padding / 2;
                    break;
                default:
                    params2.leftMargin = padding / 2;
                    params2.rightMargin = padding;
                    break;
            }
        }

        /**
         * A null content clears every view and tag, so the cell ignores clicks and drops late
         * image results. Otherwise each view is filled from the content.
         */
        public void bind(SectionContentInfo content) {
            if (content != null) {
                itemView.setTag(content);

                if (adapter.loadImages && !TextUtils.isEmpty(content.getCover())) {
                    // The requested proxy URL is kept in the tag. The callback compares the
                    // returned url with it, so a bitmap for an earlier binding is dropped.
                    coverView.setTag(ApiHelper.proxyImageUrl(content.getCover(), ApiHelper.screenWidth, 0));
                    if (imageLoader.load(coverView.getTag().toString(), 0.75, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String url) {
                            if (bitmap != null && url.equals(coverView.getTag())) {
                                coverView.setImageBitmap(bitmap);
                            }
                        }
                    }) == null) {
                        coverView.setImageResource(R.drawable.img_nodata_loading_small);
                    }
                } else {
                    coverView.setImageResource(R.drawable.img_nodata_loading_small);
                }

                watchCountView.setText(String.valueOf(content.getPlayCount()));
                nameView.setText(content.getName());

                // clickListener casts this to Integer to open the author's home page.
                userBar.setTag(content.getOriginalId());

                if (adapter.loadImages && !TextUtils.isEmpty(content.getHeadImg())) {
                    // The portrait is requested at the screen height and shown as the view's
                    // background. The fallback portrait uses the background too.
                    portraitView.setTag(ApiHelper.proxyImageUrl(content.getHeadImg(), ApiHelper.screenHeight, 0));
                    if (imageLoader.load(portraitView.getTag().toString(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String url) {
                            if (bitmap != null && url.equals(portraitView.getTag())) {
                                portraitView.setBackgroundDrawable(new BitmapDrawable(portraitView.getResources(), bitmap));
                            }
                        }
                    }) == null) {
                        portraitView.setBackgroundResource(R.drawable.img_mediaself_portrait);
                    }
                } else {
                    portraitView.setBackgroundResource(R.drawable.img_mediaself_portrait);
                }

                // setCertificationIcon returns whether it set a badge for this auto name. The
                // badge is hidden when it did not.
                if (ApiHelper.setCertificationIcon(certificationView, content.getAutoName())) {
                    certificationView.setVisibility(View.VISIBLE);
                } else {
                    certificationView.setVisibility(View.GONE);
                }

                userNameView.setText(content.getOriginalName());
            } else {
                // Clearing the image tags as well makes any image still loading for the earlier
                // content fail its url check.
                itemView.setTag(null);
                userBar.setTag(null);
                coverView.setTag(null);
                coverView.setImageResource(R.drawable.img_nodata_loading_small);
                watchCountView.setText("");
                nameView.setText("");
                userNameView.setText("");
                portraitView.setTag(null);
                portraitView.setBackgroundResource(R.drawable.img_mediaself_portrait);
                certificationView.setVisibility(View.GONE);
            }
        }
    }
}
