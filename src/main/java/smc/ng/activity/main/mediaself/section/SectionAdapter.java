/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager with content cards, and when the
 * banner list is non-empty puts a full-width looping banner carousel at position 0, shifting every
 * card down by one. Cover and portrait images load only while the loadImages flag is true. The
 * scroll code flips that flag through updateLoadState, and reloadImages later fills in images
 * skipped during fast scrolling. holderInfoMap links each bound card holder to its item so that
 * those images can be fetched again. Binding and recycling the banner row report its visibility to
 * an optional listener, but only when the carousel has more than one banner.
 */
package smc.ng.activity.main.mediaself.section;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.util.image.ImageLoader.ImageLoadCallback;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.recyclerview.QLRecyclerAdapter;
import com.ng.custom.view.viewflow.CircleFlowIndicator;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.a.R;

public class SectionAdapter extends QLRecyclerAdapter {

    /**
     * One carousel adapter lives as long as this adapter; setBannerList swaps its list and
     * clearItems empties it.
     */
    private BannerAdapter bannerAdapter;
    /**
     * Set when the banner row is bound and nulled when it is recycled; setBannerList and
     * getBannerView only act on the banner while this is non-null.
     */
    private BannerViewHolder bannerHolder;
    /**
     * Changed only by setBannerList; it decides whether position 0 is the banner and whether the
     * count includes one extra row.
     */
    private boolean hasBanner;
    private ResultCallback<Boolean, View> visibilityListener;
    private List<SectionContentInfo> items;

    private ImageLoader imageLoader;
    /**
     * Starts false, so no card images load until updateLoadState or reloadImages turns it on.
     */
    private boolean loadImages;
    /**
     * Holds only holders that are currently bound; entries are added on bind and removed on
     * recycle, and reloadImages walks this map.
     */
    private HashMap<ContentViewHolder, SectionContentInfo> holderInfoMap;

    private final int VIEW_TYPE_BANNER = 0;
    private final int VIEW_TYPE_ITEM = 1;

    public SectionAdapter(Context context, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        holderInfoMap = new HashMap<>();
        bannerAdapter = new BannerAdapter(context);
        items = new ArrayList<>();
    }

    @Override
    public int _getItemCount() {
        // For example, 10 items with a banner give 11 rows, while 10 items without one give 10.
        return hasBanner ? items.size() + 1 : items.size();
    }

    @Override
    public int _getItemViewType(int position) {
        // Position 0 counts as the banner only when hasBanner is set; otherwise the switch falls
        // through to the card type.
        switch (position) {
            case 0:
                if (hasBanner)
                    return VIEW_TYPE_BANNER;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_BANNER:
                holder = new BannerViewHolder(View.inflate(parent.getContext(), R.layout.item_mediaself_section_banner, null));
                break;
            default:
                holder = new ContentViewHolder(View.inflate(parent.getContext(), R.layout.item_mediaself_section_normal, null));
                break;
        }
        return holder;
    }

    @Override
    public void _onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_BANNER:
                // Kept so refresh, setBannerList and getBannerView can reach the live banner row.
                bannerHolder = (BannerViewHolder) holder;
                bannerHolder.refresh();
                // The listener hears about the banner only when it auto-scrolls, which needs two
                // or more banners.
                if (visibilityListener != null)
                    if (bannerAdapter.banners.size() > 1)
                        visibilityListener.onResult(true, holder.itemView);
                break;

            case VIEW_TYPE_ITEM:
                // The banner takes position 0, so with a banner, adapter position 3 maps to items
                // index 2.
                final int contentPos = hasBanner ? position - 1 : position;
                final SectionContentInfo content = items.get(contentPos);
                final ContentViewHolder contentHolder = (ContentViewHolder) holder;
                // Recorded so reloadImages can later rebind this holder with the same item.
                holderInfoMap.put(contentHolder, content);

                if (loadImages) {
                    // The tag holds the URL this holder now wants, so a late callback for an
                    // earlier item shown in a reused holder fails the URL check and is ignored.
                    contentHolder.cover.setTag(ApiHelper.proxyImageUrl(content.getCover(), ApiHelper.screenWidth, 0));
                    // The returned bitmap is not put on the view here; a null return only leads to
                    // the placeholder, and the image is set in the callback.
                    Bitmap bitmap = imageLoader.load(contentHolder.cover.getTag().toString(), 0.75, new ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            // The flag is checked again because fast scrolling may have turned
                            // loading off before the image arrived; marking the item loaded makes
                            // bindContent skip it later.
                            if (loadImages
                                    && bitmap != null && imageUrl.equals(contentHolder.cover.getTag().toString())) {
                                content.setLoadContentImg(true);
                                contentHolder.cover.setImageBitmap(bitmap);
                            }
                        }
                    });
                    if (bitmap == null)
                        contentHolder.cover.setImageResource(R.drawable.img_nodata_loading_small);
                } else
                    contentHolder.cover.setImageResource(R.drawable.img_nodata_loading_small);

                // The play count is shown with a fixed Chinese suffix appended.
                contentHolder.watchCount.setText(content.getPlayCount() + "次播放");
                contentHolder.name.setText(content.getName());

                // The tag carries the item's original id, which onUserClickListener reads back as
                // an Integer.
                contentHolder.userBar.setTag(content.getOriginalId());
                contentHolder.userBar.setOnClickListener(onUserClickListener);
                if (loadImages && !TextUtils.isEmpty(content.getHeadImg())) {
                    // The URL is built with the screen height as its size argument, whereas the
                    // cover uses the screen width.
                    final String portraitUrl = ApiHelper.proxyImageUrl(content.getHeadImg(), ApiHelper.screenHeight, 0);
                    Bitmap headimg = imageLoader.load(portraitUrl,
                            new ImageLoadCallback() {

                                @Override
                                public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                                    if (loadImages
                                            && bitmap != null && imageUrl.equals(portraitUrl)) {
                                        content.setLoadHeadimg(true);
                                        contentHolder.userPortrait.setBackgroundDrawable(
                                                new BitmapDrawable(contentHolder.userPortrait.getResources(), bitmap));
                                    }
                                }
                            });
                    if (headimg == null)
                        contentHolder.userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
                } else
                    contentHolder.userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);

                // The certification icon is shown only when setCertificationIcon reports success
                // for the item's auth name; otherwise it is removed from the layout.
                if (ApiHelper.setCertificationIcon(contentHolder.certifiedIcon, content.getAutoName()))
                    contentHolder.certifiedIcon.setVisibility(View.VISIBLE);
                else
                    contentHolder.certifiedIcon.setVisibility(View.GONE);
                contentHolder.userName.setText(content.getOriginalName());

                // onContentClickListener reads the item back from this tag.
                contentHolder.itemView.setTag(content);
                contentHolder.itemView.setOnClickListener(onContentClickListener);
                break;
        }
    }

    @Override
    public void _onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_BANNER:
                // Stops the carousel's timer so a banner row that is off screen no longer pages.
                bannerHolder.viewFlow.stopAutoFlowTimer();
                bannerHolder = null;
                if (visibilityListener != null)
                    if (bannerAdapter.banners.size() > 1)
                        visibilityListener.onResult(false, holder.itemView);
                break;
            case VIEW_TYPE_ITEM:
                // Clearing both loaded flags makes the next bind or reload request the images
                // again, and removing the entry keeps reloadImages from touching this holder.
                SectionContentInfo content = holderInfoMap.get(holder);
                content.setLoadHeadimg(false);
                content.setLoadContentImg(false);
                holderInfoMap.remove(holder);
                break;
        }
    }

    @Override
    public void _onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams layoutparams =
                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        if (layoutparams != null) {
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_BANNER:
                    // The banner spans every column; cards keep their single-column span.
                    layoutparams.setFullSpan(true);
                    break;
            }
        }
    }

    /**
     * Spaces the grid so that the outer edges and the gap between columns come out equal.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            switch (parent.getChildViewHolder(view).getItemViewType()) {
                case VIEW_TYPE_BANNER:
                    outRect.top = spacing;
                    outRect.left = spacing;
                    outRect.right = spacing;
                    break;
                case VIEW_TYPE_ITEM:
                    outRect.top = spacing;
                    // Span index 0 is the left column. With spacing 20, a left card gets 20 on its
                    // left and 10 on its right, and any other column gets 10 and 20, so
                    // neighbouring cards end up 20 apart, the same as the outer edges.
                    int position = ((StaggeredGridLayoutManager.LayoutParams) parent.getChildViewHolder(view).itemView.getLayoutParams()).getSpanIndex();
                    if (position == 0) {
                        outRect.left = spacing;
                        outRect.right = spacing / 2;
                    } else {
                        outRect.left = spacing / 2;
                        outRect.right = spacing;
                    }
                    break;
            }
        }
    }


    private class ContentViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView watchCount;
        private TextView name;
        private View userBar;
        private ImageView userPortrait;
        private ImageView certifiedIcon;
        private TextView userName;

        public ContentViewHolder(View itemView) {
            super(itemView);
            int screenWidth = ApiHelper.getScreenWidth(itemView.getContext());
            // Sizes scale with the screen width: at 1080 pixels, margin is 21 and padding is 14,
            // because 1080/75 truncates from 14.4.
            int margin = screenWidth / 50, padding = screenWidth / 75;
            cover = (ImageView) itemView.findViewById(R.id.content_cover);

            watchCount = (TextView) itemView.findViewById(R.id.watch_count);
            watchCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingLarge);
            RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams) watchCount.getLayoutParams();
            wlp.setMargins(margin, 0, 0, margin);
            Drawable watchCountDrawable = itemView.getContext().getResources().getDrawable(R.drawable.icon_watch_count);
            // The play-count icon is a square of margin plus padding, which is 35 pixels on a
            // 1080-pixel screen.
            watchCountDrawable.setBounds(0, 0, (int) (margin + padding), (int) (margin + padding));
            watchCount.setCompoundDrawablePadding(padding);
            watchCount.setCompoundDrawables(watchCountDrawable, null, null, null);

            name = (TextView) itemView.findViewById(R.id.content_name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
            RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) name.getLayoutParams();
            nlp.setMargins(padding, padding * 2, 0, 0);

            userBar = itemView.findViewById(R.id.user_bar);
            userBar.setPadding(padding, margin, 0, margin + padding);

            userPortrait = (ImageView) userBar.findViewById(R.id.user_portrait);
            LinearLayout.LayoutParams portraitLp = (LinearLayout.LayoutParams) userPortrait.getLayoutParams();
            // The portrait is a square about 5.6% of the screen width, so 1080 × 0.056 = 60.48
            // truncates to 60.
            portraitLp.width = (int) (screenWidth * 0.056 * 1);
            portraitLp.height = portraitLp.width;
            portraitLp.rightMargin = padding;

            certifiedIcon = (ImageView) userBar.findViewById(R.id.user_certification);
            LinearLayout.LayoutParams certiLp = (LinearLayout.LayoutParams) certifiedIcon.getLayoutParams();
            // The certification icon is a square of width/30, which is 36 pixels at 1080.
            certiLp.width = screenWidth / 30;
            certiLp.height = certiLp.width;
            certiLp.rightMargin = padding;

            userName = (TextView) userBar.findViewById(R.id.user_name);
            userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingMedium);
        }

        // Loads the images that were skipped while loading was paused
        public void bindContent(final SectionContentInfo info) {
            // Images already marked loaded are skipped, and no placeholder is set, so the
            // placeholder set at bind time stays until the callback replaces it.
            if (loadImages && !info.isLoadContentImg()) {
                cover.setTag(ApiHelper.proxyImageUrl(info.getCover(), ApiHelper.screenWidth, 0));
                imageLoader.load(cover.getTag().toString(), 0.75, new ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                        if (loadImages
                                && bitmap != null && imageUrl.equals(cover.getTag().toString())) {
                            info.setLoadContentImg(true);
                            cover.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            if (loadImages && !info.isLoadHeadimg() && !TextUtils.isEmpty(info.getHeadImg())) {
                final String portraitUrl = ApiHelper.proxyImageUrl(info.getHeadImg(), ApiHelper.screenHeight, 0);
                imageLoader.load(portraitUrl,
                        new ImageLoadCallback() {

                            @Override
                            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                                if (loadImages
                                        && bitmap != null && imageUrl.equals(portraitUrl)) {
                                    info.setLoadHeadimg(true);
                                    userPortrait.setBackgroundDrawable(
                                            new BitmapDrawable(userPortrait.getResources(), bitmap));
                                }
                            }
                        });
            }
        }
    }


    public boolean isBannerEmpty() {
        return bannerAdapter.banners.isEmpty();
    }

    /**
     * The list reference itself is stored, and no change notification is sent, so the caller has
     * to refresh the RecyclerView after hasBanner changes.
     */
    public void setBannerList(List<SectionContentInfo> banners) {
        bannerAdapter.banners = banners;
        if (banners.isEmpty())
            hasBanner = false;
        else {
            hasBanner = true;
            // A banner row that is already bound rebuilds its carousel straight away from the new
            // list.
            if (bannerHolder != null)
                bannerHolder.refresh();
        }
    }

    public void setBannerListener(ResultCallback<Boolean, View> visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public List<SectionContentInfo> getItems() {
        return items;
    }

    /**
     * The caller's list is stored directly, so addItems and clearItems later change that same
     * list.
     */
    public void setItems(List<SectionContentInfo> items) {
        this.items = items;
    }

    public void addItems(List<SectionContentInfo> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        // hasBanner stays as it was, so the row count still includes a banner row until
        // setBannerList is called again.
        this.bannerAdapter.banners.clear();
        this.items.clear();
    }

    public View getBannerView() {
        if (bannerHolder != null)
            return bannerHolder.itemView;
        return null;
    }

    // Images are loaded only while the scroll speed is low
    public boolean updateLoadState(int dy) {
        // A scroll step under 50 in either direction turns loading on: dy 30 gives true and dy -80
        // gives false. The new flag value is returned.
        if (Math.abs(dy) < 50)
            return loadImages = true;
        return loadImages = false;
    }

    public void reloadImages() {
        // Loading is forced on first, because bindContent checks the flag before requesting each
        // image.
        loadImages = true;
        for (Map.Entry<ContentViewHolder, SectionContentInfo> set : holderInfoMap.entrySet()) {
            set.getKey().bindContent(set.getValue());
        }
    }


    private class BannerAdapter extends BaseAdapter {

        private Context context;
        private List<SectionContentInfo> banners;

        public BannerAdapter(Context context) {
            this.context = context;
            banners = new ArrayList<>();
        }

        // Practically endless so the banner can loop
        @Override
        public int getCount() {
            // A huge count lets the carousel page forward with no end; getView wraps the position,
            // so with 3 banners, position 7 shows banner 1.
            return (banners != null && !banners.isEmpty()) ? Integer.MAX_VALUE : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No banners means no page view at all.
            if (getCount() == 0)
                return null;

            // A new proportioned image view is built only when there is no view to reuse; a reused
            // view is refilled below.
            if (convertView == null) {
                ProportionImageView image = new ProportionImageView(context);
                image.setHeightProportion(0.333f);
                image.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setBackgroundColor(context.getResources().getColor(R.color.img_background));
                convertView = image;
            }
            final ImageView image = (ImageView) convertView;
            final SectionContentInfo info = banners.get(position % banners.size());
            // The placeholder goes on first so a reused page does not keep showing the previous
            // banner's image.
            image.setImageResource(R.drawable.img_nodata_loading_small);

            // The requested width is the screen width divided by 0.75, so 1080 becomes 1440.
            // Unlike the cards, the callback sets any non-null bitmap without checking the URL.
            imageLoader.load(ApiHelper.proxyImageUrl(info.getCover(), (int) (ApiHelper.screenWidth/0.75), 0),
                    new ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null)
                                image.setImageBitmap(bitmap);
                        }
                    });
            // The listener is attached again on each call so a reused page launches the banner it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentLauncher.launch(context, info);
                }
            });
            return convertView;
        }
    }


    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private ViewFlow viewFlow;
        private CircleFlowIndicator indicator;

        public BannerViewHolder(View itemView) {
            super(itemView);
            viewFlow = (ViewFlow) itemView.findViewById(R.id.viewflow);
            indicator = (CircleFlowIndicator) itemView.findViewById(R.id.indicator);
            // The dot radius is screen width/75, and the bottom margin below is set equal to that
            // radius.
            indicator.setRadius(ApiHelper.getScreenWidth(itemView.getContext()) / 75);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            layoutParams.bottomMargin = (int) indicator.getRadius();
        }

        public void refresh() {
            // Rewires the indicator and adapter on each call and sets the side buffer to the
            // banner count.
            viewFlow.setFlowIndicator(bannerHolder.indicator);
            viewFlow.setAdapter(bannerAdapter);
            viewFlow.setSideBuffer(bannerAdapter.banners.size());
            // With two or more banners, refresh pages back to the first one, stops and starts the
            // timer again on a 4500 ms span, allows swiping and shows the dots.
            if (bannerAdapter.banners.size() > 1) {
                viewFlow.setSelection(0);
                viewFlow.setTimeSpan(4500L);
                viewFlow.stopAutoFlowTimer();
                viewFlow.startAutoFlowTimer();
                viewFlow.setNoScroll(false);
                indicator.setVisibility(View.VISIBLE);
                indicator.requestLayout();
            } else if (1 == bannerAdapter.banners.size()) {
                viewFlow.setNoScroll(true);
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View.OnClickListener onContentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts whatever ContentLauncher opens for the item stored in the card's tag during
            // bind.
            ContentLauncher.launch(v.getContext(), (SectionContentInfo) v.getTag());
        }
    };

    private View.OnClickListener onUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), MediaSelfHomeActivity.class);
            // The user id comes from the user bar's tag set during bind, and the visitor flag is
            // always true from here.
            intent.putExtra("media_self_id", (Integer) v.getTag());
            intent.putExtra("visitor", true);
            v.getContext().startActivity(intent);
        }
    };

}
