/*
 * Builds a self-advancing image carousel for one section. It inflates the banner layout, sizes the
 * caption panel from the screen width, and fetches the section's contents asynchronously. When a
 * non-empty list arrives, it binds the list to the ViewFlow and advances every 4500 ms. The
 * adapter reports Integer.MAX_VALUE pages and maps each position to an item by modulo, so the
 * carousel wraps without end. A switch listener keeps the caption and the "n/total" counter in
 * step. Each page loads its cover through the shared ImageLoader and launches its content when
 * clicked.
 */
package smc.ng.activity.main.home.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.a.R;

/**
 * @category 首页的showmode=1, Banner图类型
 */
public class BannerCard {

    private View view;// 其内容

    private Context context;

    private ImageLoader imageLoader;

    /**
     * Reads contents directly, so it reflects whatever the last successful load put there.
     */
    private BannerAdapter adapter;

    private ViewFlow viewFlow;

    /**
     * Filled in place by the load callback and never replaced, so the adapter and the switch
     * listener always read the same list.
     */
    private List<SectionContentInfo> contents;

    private TextView titleView;

    private TextView serialView; // 正在第几幅图片

    public BannerCard(Context ctx, ImageLoader il, int sectionId) {
        this.context = ctx;
        this.imageLoader = il;
        this.contents = new ArrayList<SectionContentInfo>();
        this.view = View.inflate(context, R.layout.home_tab_layout_banner, null);// 本view
        this.adapter = new BannerAdapter();
        this.viewFlow = (ViewFlow) this.view.findViewById(R.id.viewflow);

        View infoView = this.view.findViewById(R.id.info_panel);
        // The caption panel height is the screen width divided by 9.375; a 750 px wide screen
        // gives 80 px.
        infoView.getLayoutParams().height = (int) (ApiHelper.getScreenWidth(ctx) / 9.375);
        this.titleView = (TextView) infoView.findViewById(R.id.viewflow_text);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        this.titleView.setPadding(20, 10, 0, 5);
        this.serialView = (TextView) infoView.findViewById(R.id.viewflow_serial);
        this.serialView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        this.serialView.setPadding(0, 10, 20, 5);

        // The request is asynchronous. getView returns the layout at once, and the carousel stays
        // unbound until a non-empty result arrives.
        loadBanners(sectionId, new ResultCallback<Boolean, List<SectionContentInfo>>() {
            @Override
            public void onResult(Boolean success, List<SectionContentInfo> result) {
                // On failure the earlier contents and bindings are left untouched.
                if (success) {
                    contents.clear();
                    contents.addAll(result);
                    if (contents != null && contents.size() != 0) {
                        viewFlow.setAdapter(adapter); // 显示图片
                        // The side buffer is set to the item count, for example 5 for five
                        // banners.
                        viewFlow.setSideBuffer(contents.size());
                        viewFlow.setTimeSpan(4500);
                        // Both selections land on the first item, because the count times 1000
                        // modulo the count is 0: with 5 items, 5000 and then 0 both map to index
                        // 0.
                        viewFlow.setSelection(contents.size() * 1000);
                        viewFlow.setSelection(0);
                        // Stopping before starting restarts the auto-flow timer with the 4500 ms
                        // span just set.
                        viewFlow.stopAutoFlowTimer();
                        viewFlow.startAutoFlowTimer();
                        // Caption and counter are set for the first item here, because they
                        // otherwise change only on a switch event.
                        titleView.setText(contents.get(0).getShowName());
                        serialView.setText("1/" + contents.size());
                        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

                            @Override
                            public void onSwitched(View view, int position) {

                                // The position is reduced modulo the list size: with 5 items,
                                // position 12 shows item index 2 and the counter reads "3/5".
                                if (position % contents.size() < contents.size()) {
                                    titleView.setText(contents.get(position % contents.size()).getShowName());
                                    serialView.setText(((position % contents.size()) + 1) + "/" + contents.size());
                                }
                            }
                        });
                    }

                }
            }
        });
    }


    /**
     * Requests the section's content list with start 1 and limit 1000. An unparseable body reports
     * false with an empty list. A missing jsonObject field yields "[]", which reports true with an
     * empty list, so the carousel is not bound.
     */
    private void loadBanners(int sectionId, final ResultCallback<Boolean, List<SectionContentInfo>> callback) {
        HttpRequest request = new HttpGetRequest(context);
        request.setDescription("banner");
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/contentList.to"));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("start", 1);
        params.put("limit", 1000);
        params.put("portalId", ApiHelper.portalId);
        params.put("id", sectionId);
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 resp) {
                List<SectionContentInfo> result = null;
                JSONObject map = JsonUtils.parseObject(resp.getBody());
                if (map != null) {
                    String js = JsonUtils.getString(map.get("jsonObject"), "[]");
                    result = ApiHelper.getGson().fromJson(js,
                            new TypeToken<List<SectionContentInfo>>() {
                            }.getType());
                }
                if (result != null) {
                    callback.onResult(true, result);
                } else {
                    callback.onResult(false, new ArrayList<SectionContentInfo>());
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    /**
     * Adapts the shared contents list to an endless sequence of cover images for the ViewFlow.
     */
    private class BannerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns Integer.MAX_VALUE for any non-empty list so that positions never run out,
            // and 0 when there is nothing to show.
            return ((contents == null) || (contents.size() == 0)) ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are the raw position; the real item is found by modulo in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A new ProportionImageView is configured only when no recycled view is passed in;
            // recycled views keep that setup.
            if (v == null) {
                ProportionImageView imageView = new ProportionImageView(context);
                v = imageView;

                imageView.setHeightProportion(0.333F);
                imageView.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBackgroundColor(context.getResources().getColor(R.color.img_background));
            }
            // Modulo maps the unbounded position to a real item: with 3 items, position 7 gives
            // index 1.
            final SectionContentInfo info = contents.get(position % contents.size());
            final ImageView image = (ImageView) v;
            // The placeholder clears any image left from the view's previous use while the new
            // cover loads.
            image.setImageResource(R.drawable.img_nodata_loading_small);
            // The cover is requested at the screen width divided by 0.75; a 1080 px screen asks
            // for 1440 px.
            final String url = ApiHelper.proxyImageUrl(info.getCover(), (int) (ApiHelper.screenWidth / 0.75), 0);
            // The tag records which url this view now expects, and the load callback compares
            // against it.
            image.setTag(url);
            imageLoader.load(url, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bm, String loadedUrl) {
                    // 视图可能已被复用, 只显示当前地址的图片
                    if (bm != null && loadedUrl.equals(image.getTag())) {
                        image.setImageBitmap(bm);
                    }
                }
            });
            // The listener is set again on every bind, so a recycled view launches the item it
            // currently shows.
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ContentLauncher.launch(context, info);
                }
            });
            return v;
        }
    }

    /**
     * Exposed so the host can register the carousel as a gesture view.
     */
    public ViewFlow getViewFlow() {
        return viewFlow;
    }
}
