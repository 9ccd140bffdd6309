/*
 * Drives a RecyclerView list of self-media content items, each with a header (portrait, name,
 * relative time, status), an optional praise/comment/share bar and a body picked by the item's
 * type code. _onCreateViewHolder maps the type code to a ContentViewHolder subclass. Each
 * subclass's bind calls the shared header bind first and then fills its own body. Image fetching
 * is gated by imageLoadEnabled: onScrollChanged turns it off during fast scrolls, and reloadImages
 * turns it back on and asks every holder in boundHolders to fetch whatever its content has not yet
 * marked as loaded. setContents and addContents do not notify the adapter, so the caller must
 * refresh after them; updateContent and removeContent refresh by themselves.
 */
package smc.ng.activity.main.mediaself.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureView;
import com.ng.custom.view.recyclerview.QLRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfActionActivity;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.access.PraiseManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyLoginActivity;
import app.player.concise.ConciseVideoPanel;

/**
 * Fills in QLRecyclerAdapter's underscore-prefixed hooks. visitorMode decides whether the
 * owner-only controls (status label, edit-button listener and size, action-bar visibility) are
 * managed.
 */
class MediaSelfHomeAdapter extends QLRecyclerAdapter {

    private Context context;
    private boolean visitorMode;
    private ConciseVideoPanel player;
    private ImageLoader imageLoader;
    /**
     * Items in display order; every adapter position is an index into this list.
     */
    private List<MediaSelfContent> contents;
    /**
     * Holders that have been bound and not yet recycled; reloadImages walks this list, and
     * _onViewRecycled takes holders back out.
     */
    private ArrayList<ContentViewHolder> boundHolders;

    private int screenWidth;
    private int screenHeight;
    /**
     * 40 px narrower than the screen, for example 1080 gives 1040.
     */
    private int contentWidth;
    /**
     * Three quarters of contentWidth (1040 gives 780); NewspaperViewHolder uses it for pictures
     * judged too large.
     */
    private int imageHeight;
    /**
     * A tenth of the screen width (1080 gives 108); sets the portrait size, the action-bar height
     * and the status label height.
     */
    private int avatarSize;
    /**
     * Kept as a double at 4% of the screen width (1080 gives 43.2) and cut to an int where
     * drawable bounds are set.
     */
    private double iconSize;

    /**
     * When false, bind shows placeholders and loadImage does nothing, so no network or decode work
     * starts while the list moves fast.
     */
    private boolean imageLoadEnabled;

    /**
     * Every pixel size used by the holders is worked out here once from the screen width read
     * through ApiHelper.
     */
    MediaSelfHomeAdapter(Context context, boolean visitorMode, ImageLoader imageLoader, ConciseVideoPanel player) {
        this.context = context;
        this.visitorMode = visitorMode;
        this.imageLoader = imageLoader;
        this.player = player;
        contents = new ArrayList<>();
        screenWidth = ApiHelper.getScreenWidth(context);
        screenHeight = ApiHelper.getScreenHeight(context);
        contentWidth = screenWidth - 40;
        imageHeight = (int) (contentWidth * 0.75);
        iconSize = screenWidth * 0.04;
        avatarSize = screenWidth / 10;
        imageLoadEnabled = true;
        boundHolders = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself, so later addContents, updateContent and removeContent
     * change that same list.
     */
    public void setContents(List<MediaSelfContent> contents) {
        this.contents = contents;
    }

    /**
     * Appends in place to whichever list setContents last stored, and does not notify the adapter.
     */
    public void addContents(List<MediaSelfContent> contents) {
        this.contents.addAll(contents);
    }

    /**
     * Replaces only the first item whose id equals the given one (compared with ==). When nothing
     * matches, the list stays as it was, but the whole adapter is still refreshed.
     */
    void updateContent(MediaSelfContent content) {
        for (int i = 0, n = contents.size(); i < n; i++)
            if (content.getId() == contents.get(i).getId()) {
                contents.set(i, content);
                break;
            }
        notifyDataSetChanged();
    }

    void removeContent(MediaSelfContent content) {
        // Stops after the first removal: n was fixed before the loop, so carrying on after the
        // list shrank would read past its new end.
        for (int i = 0, n = contents.size(); i < n; i++)
            if (content.getId() == contents.get(i).getId()) {
                contents.remove(i);
                break;
            }
        notifyDataSetChanged();
    }

    /**
     * Assigns the flag and returns it. dy 30 or -49 keeps loading on; dy 50 or -80 turns it off,
     * so the caller can tell whether to call reloadImages later.
     */
    boolean onScrollChanged(int dy) {
        return imageLoadEnabled = (Math.abs(dy) < 50);
    }

    /**
     * The flag must be set before the loop, because every loadImage checks it first. Each holder
     * then asks only for images its content has not yet marked as loaded.
     */
    void reloadImages() {
        imageLoadEnabled = true;
        for (ContentViewHolder holder : boundHolders) holder.loadImage();
    }

    @Override
    public int _getItemCount() {
        return contents.size();
    }

    @Override
    public int _getItemViewType(int position) {
        return contents.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentViewHolder holder = null;
        switch (viewType) {
            case 1111:
                holder = new ArticleViewHolder(View.inflate(parent.getContext(), R.layout.item_media_self_home_article, null));
                break;
            case 1112:
                holder = new NewspaperViewHolder(View.inflate(parent.getContext(), R.layout.item_media_self_home_spaper, null));
                break;
            case 3:
                holder = new AlbumViewHolder(View.inflate(parent.getContext(), R.layout.item_media_self_home_album, null));
                break;
            default:
                holder = new VideoViewHolder(View.inflate(parent.getContext(), R.layout.item_media_self_home_media, null));
                break;
        }
        return holder;
    }

    @Override
    public void _onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentHolder = (ContentViewHolder) holder;
        contentHolder.bind(position);
        boundHolders.add(contentHolder);
    }

    @Override
    public void _onViewRecycled(RecyclerView.ViewHolder holder) {
        MediaSelfContent content = ((ContentViewHolder) holder).content;
        content.setLoadHeadimg(false);
        content.setLoadContentImg(false);
        boundHolders.remove(holder);
    }

    @Override
    public void _onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

    }

    /**
     * Base holder for the shared header and bottom bar. Subclasses override bind and loadImage and
     * call the base version first, so content is already set when their own code reads it.
     */
    private abstract class ContentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Item shown now, set by bind; every click listener reads it when the click happens, so it
         * follows rebinding.
         */
        MediaSelfContent content;
        private TextView userName;
        private TextView createTime;
        private TextView stateText;
        private ImageView portrait, certificationIcon;
        private View actionButton;
        private View actionBar;//包含praiseButton，commentButton，shareButton
        private View praiseButton, commentButton, shareButton;
        private TextView praiseText, commentText;

        /**
         * Screen width divided by 37.5 (1080 gives 28). Field initializers run before the
         * constructor body, so this value and clickListener are ready when the constructor uses
         * them.
         */
        int padding = (int) (ApiHelper.getScreenWidth(context) / 37.5);

        private ContentViewHolder(final View itemView) {
            super(itemView);
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setOnClickListener(new OnClickListener() {
                // Reacts only once bind has set content. Status 1 with type 1111, 1112 or 1113
                // opens the item through ContentLauncher; status 1 with any other type plays
                // inline at this adapter position. For any other status only type 3 opens, and
                // everything else ignores the tap.
                @Override
                public void onClick(View v) {
                    if (null != content)
                        if (1 == content.getStatus())
                            switch (content.getType()) {
                                case 1111:
                                case 1112:
                                case 1113:
                                    ContentLauncher.launchByType(context, content.getType(), 0, content.getId());
                                    break;
                                default:
                                    player.play(getAdapterPosition(), 0, content.getId(), content.getType());
                                    break;
                            }
                        else if (3 == content.getType())
                            ContentLauncher.launchByType(context, content.getType(), 0, content.getId());
                }
            });
            //头部
            View wrap = itemView.findViewById(R.id.top);
            wrap.setPadding(padding, padding, padding, padding);
            portrait = (ImageView) wrap.findViewById(R.id.user_portrait);
            // The portrait becomes a square of avatarSize with one padding of space to its right.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) portrait.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
            layoutParams.rightMargin = padding;
            certificationIcon = (ImageView) wrap.findViewById(R.id.user_certification);
            layoutParams = (RelativeLayout.LayoutParams) certificationIcon.getLayoutParams();
            // The badge is a twenty-fifth of the screen wide and tall, with a negative right
            // margin of a quarter of that (1080 gives 43 and -10).
            layoutParams.width = screenWidth / 25;
            layoutParams.height = layoutParams.width;
            layoutParams.rightMargin = -layoutParams.width / 4;
            userName = (TextView) wrap.findViewById(R.id.user_name);
            userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
            createTime = (TextView) wrap.findViewById(R.id.create_time);
            createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingLarge);
            stateText = (TextView) wrap.findViewById(R.id.mediaself_state);
            stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
            layoutParams = (RelativeLayout.LayoutParams) stateText.getLayoutParams();
            // The status label is 80% of avatarSize high and 3.7 times that wide; avatarSize 108
            // gives 86 by 318.
            layoutParams.height = (int) (avatarSize * 0.8);
            layoutParams.width = (int) (layoutParams.height * 3.7);
            actionButton = wrap.findViewById(R.id.btn_action);
            // In visitor mode the action button gets neither a listener nor its size here.
            if (!visitorMode) {
                actionButton.setOnClickListener(clickListener);
                layoutParams = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
                // The button is a twelfth of the screen square and its icon area is 4.8% of the
                // screen. For 1080 that is 90 and 51, so actionPadding is 19. The left padding is
                // doubled to 38 and the right is 0, which shifts the icon to the right.
                layoutParams.width = screenWidth / 12;
                layoutParams.height = layoutParams.width;
                int actionPadding = (layoutParams.width - (int) (screenWidth * 0.048)) / 2;
                actionButton.setPadding(actionPadding * 2, actionPadding, 0, actionPadding);
            }
            //底部
            wrap = itemView.findViewById(R.id.bottom);
            // Layouts without a bottom block leave actionBar, the buttons and the praise and
            // comment text views null; bind touches praiseText and commentText only for types
            // other than 3.
            if (null != wrap) {
                actionBar = wrap.findViewById(R.id.action_bar);
                actionBar.getLayoutParams().height = avatarSize;
                praiseButton = actionBar.findViewById(R.id.btn_praise);
                praiseButton.setOnClickListener(clickListener);
                praiseText = (TextView) praiseButton.findViewById(R.id.txt_praise);
                praiseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
                praiseText.setCompoundDrawablePadding(padding / 2);
                commentButton = actionBar.findViewById(R.id.btn_comment);
                commentButton.setOnClickListener(clickListener);
                commentText = (TextView) commentButton.findViewById(R.id.txt_comment);
                commentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
                Drawable drawable = context.getResources().getDrawable(R.drawable.btn_media_self_comment);
                // The comment icon is 1.025 times as tall as it is wide, the same bounds the
                // praise icon gets.
                drawable.setBounds(0, 0, (int) iconSize, (int) (iconSize * 1.025));
                commentText.setCompoundDrawables(drawable, null, null, null);
                commentText.setCompoundDrawablePadding(padding / 2);
                shareButton = actionBar.findViewById(R.id.btn_share);
                shareButton.setOnClickListener(clickListener);
                TextView shareText = (TextView) shareButton.findViewById(R.id.txt_share);
                shareText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
                shareText.setText("分享");
                drawable = context.getResources().getDrawable(R.drawable.img_media_self_share_1);
                drawable.setBounds(0, 0, (int) iconSize, (int) iconSize);
                shareText.setCompoundDrawables(drawable, null, null, null);
                shareText.setCompoundDrawablePadding(padding / 2);
            }
        }

        public void bind(int position) {
            // Binds the header for the item at position and leaves any type-specific body to the
            // subclass.
            content = contents.get(position);
//加载头像
            if (imageLoadEnabled && !TextUtils.isEmpty(content.getUserImg())) {
                // The portrait's tag keeps the requested proxy URL. The callback compares the
                // delivered uri with the current tag, so a late bitmap for an item this holder no
                // longer shows is dropped.
                portrait.setTag(ApiHelper.proxyImageUrl(content.getUserImg(), ApiHelper.screenHeight, 0));
                // A null return from load shows the default portrait until a matching callback
                // sets the bitmap and marks the head image as loaded.
                if (null == imageLoader.load(portrait.getTag().toString(), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String uri) {
                        if (null != bitmap && uri.equals(portrait.getTag().toString())) {
                            content.setLoadHeadimg(true);
                            portrait.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                })) portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
            } else portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
            //设置名字和认证标志
            ApiHelper.setCertificationIcon(certificationIcon, content.getAutoName());
            userName.setText(content.getUserName());
            //设置创建时间
            try {
                // modifyTime is parsed with ApiHelper.dateTimeFormat and shown as relative time;
                // any exception, such as a parse failure, shows the raw string instead.
                createTime.setText(ApiHelper.formatRelativeTime(ApiHelper.dateTimeFormat.parse(content.getModifyTime()).getTime()));
            } catch (Exception e) {
                createTime.setText(content.getModifyTime());
            }
            // Status text and the action bar are touched only outside visitor mode.
            if (!visitorMode) {//不是访客模式
                stateText.setVisibility(View.VISIBLE);
                // A reused holder may have been hidden by an earlier status-4 item, so the bar is
                // shown again before the switch decides.
                if (null != actionBar && View.VISIBLE != actionBar.getVisibility())
                    actionBar.setVisibility(View.VISIBLE);
                // Status 1 makes the label invisible but keeps its space. Statuses 2 to 6 set
                // label text, and status 4 also removes the action bar. Any other status leaves
                // the label visible with its earlier text.
                switch (content.getStatus()) {
                    case 1://上线：显示点赞评论
                        stateText.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        stateText.setText("待上线");
                        break;
                    case 3:
                        stateText.setText("待审核");
                        break;
                    case 4:
                        stateText.setText("审核不通过");
                        if (null != actionBar && View.VISIBLE == actionBar.getVisibility())
                            actionBar.setVisibility(View.GONE);
                        break;
                    case 5:
                        stateText.setText("下线");
                        break;
                    case 6:
                        stateText.setText("转码失败");
                        break;
                }
            }
            // This runs in visitor mode too: status 2 hides the action button and every other status
            // shows it again.
            if (2 == content.getStatus()) {//待上线：去掉action menu
                if (View.VISIBLE == actionButton.getVisibility())
                    actionButton.setVisibility(View.INVISIBLE);
            } else if (View.VISIBLE != actionButton.getVisibility())
                actionButton.setVisibility(View.VISIBLE);
            // Type 3 items skip the counts. isQuery makes PraiseManager be asked only on the first
            // bind of a given content object; later binds reuse the cached praise flag.
            if (3 != content.getType()) {//设置点赞数和评论数
                if (!content.isQuery()) {
                    content.setQuery(true);
                    content.setPraise(PraiseManager.getInstance().isPraised(content.getId(), content.getType()));
                }
                Drawable drawable;
                if (content.isPraise())
                    drawable = context.getResources().getDrawable(R.drawable.btn_media_self_praise_pressed);
                else
                    drawable = context.getResources().getDrawable(R.drawable.btn_media_self_praise_default);
                drawable.setBounds(0, 0, (int) iconSize, (int) (iconSize * 1.025));
                praiseText.setCompoundDrawables(drawable, null, null, null);
                // A positive count is shown as a number (12 becomes "12"); zero or less shows the
                // label text instead.
                praiseText.setText(content.getUpCount() > 0 ? String.valueOf(content.getUpCount()) : "点赞");
                commentText.setText(content.getCommonCount() > 0 ? String.valueOf(content.getCommonCount()) : "评论");
            }
        }

        /**
         * Unlike bind, this skips an image already marked as loaded and sets no placeholder, so a
         * bitmap already on screen stays put.
         */
        public void loadImage() {
            //加载头像
            if (imageLoadEnabled && !content.isLoadHeadimg() && !TextUtils.isEmpty(content.getUserImg())) {
                portrait.setTag(ApiHelper.proxyImageUrl(content.getUserImg(), ApiHelper.screenHeight, 0));
                imageLoader.load(portrait.getTag().toString(), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String uri) {
                        if (null != bitmap && uri.equals(portrait.getTag().toString())) {
                            content.setLoadHeadimg(true);
                            portrait.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        }

        /**
         * Shared by the edit, praise, comment and share buttons and told apart by view id. The
         * edit and share branches cast context to Activity, so the adapter must be built with an
         * Activity context.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_action://编辑按钮
                        Intent intent = new Intent(context, MediaSelfActionActivity.class);
                        intent.putExtra("content", content);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, 0);
                        break;
                    case R.id.btn_comment:
                        // Acts only when the status is 1 or the type is 3. A video row plays
                        // inline at its position; any other row opens through ContentLauncher.
                        if (1 == content.getStatus() || 3 == content.getType())
                            if (ContentViewHolder.this instanceof VideoViewHolder)
                                player.play(getAdapterPosition(), 0, content.getId(), content.getType());
                            else
                                ContentLauncher.launchByType(context, content.getType(), 0, content.getId());
                        break;
                    case R.id.btn_praise:
                        // Not logged in gives a toast and opens the login screen. Already praised
                        // gives a toast only. Otherwise the item is marked praised, the praise is
                        // sent to PraiseManager, and the count is raised on screen, for example 4
                        // to 5. v is the praise button, so the text view is found inside it.
                        if (AccountManager.getInstance().isLoggedIn())
                            if (content.isPraise())
                                Toast.makeText(context, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
                            else {
                                content.setPraise(true);
                                PraiseManager.getInstance().praiseContent(context, content.getId(), content.getType());
                                TextView praiseText = (TextView) v.findViewById(R.id.txt_praise);
                                content.setUpCount(content.getUpCount() + 1);
                                praiseText.setText(String.valueOf(content.getUpCount()));
                                Drawable drawable = context.getResources().getDrawable(R.drawable.btn_praise_pressed);
                                drawable.setBounds(0, 0, (int) iconSize, (int) (iconSize * 1.025));
                                praiseText.setCompoundDrawables(drawable, null, null, null);
                            }
                        else {
                            Toast.makeText(context, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
                            context.startActivity(new Intent(context, MyLoginActivity.class));
                        }
                        break;
                    case R.id.btn_share://分享
                        // Type 1111 gets no poster, type 3 uses imgpath and every other type uses
                        // visitPath. The finished ShareInfo goes to ShareActivity as a Gson JSON
                        // string.
                        ShareInfo shareInfo = new ShareInfo(context, content.getUserName(), content.getType());
                        shareInfo.setName(content.getName());
                        shareInfo.setDescription(content.getDescription());
                        if (1111 != content.getType()) {
                            if (3 == content.getType())
                                shareInfo.setPoster(content.getImgpath());
                            else shareInfo.setPoster(content.getVisitPath());
                        }
                        shareInfo.setUrl(content.getType(), content.getId(), 0);
                        Intent shareIntent = new Intent(context, ShareActivity.class);
                        shareIntent.putExtra("share_info", ApiHelper.getGson().toJson(shareInfo));
                        context.startActivity(shareIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, 0);
                        break;
                }
            }
        };
    }

    /**
     * Album rows: a picture as wide as contentWidth at a 4:3 ratio (1040 by 780), indented by
     * padding on both sides, with the album name below.
     */
    private class AlbumViewHolder extends ContentViewHolder {

        private ImageView image;
        private TextView nameText;

        private AlbumViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = contentWidth;
            layoutParams.height = (int) (layoutParams.width * 0.75);
            layoutParams.setMargins(padding, 0, padding, 0);
            nameText = (TextView) itemView.findViewById(R.id.name);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
            layoutParams = (LinearLayout.LayoutParams) nameText.getLayoutParams();
            layoutParams.setMargins(padding, padding, padding, (int) (padding * 1.5));
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // Requests the proxied image with a 0.75 ratio argument; a null return, a disabled
            // flag or an empty path shows the small loading placeholder.
            if (imageLoadEnabled && !TextUtils.isEmpty(content.getImgpath())) {
                image.setTag(ApiHelper.proxyImageUrl(content.getImgpath(), ApiHelper.screenWidth, 0));
                if (null == imageLoader.load(image.getTag().toString(), 0.75, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String uri) {
                        if (null != bitmap && uri.equals(image.getTag().toString())) {
                            content.setLoadContentImg(true);
                            image.setImageBitmap(bitmap);
                        }
                    }
                }))
                    image.setImageResource(R.drawable.img_nodata_loading_small);
            } else image.setImageResource(R.drawable.img_nodata_loading_small);
            nameText.setText(content.getAlbumname());
        }

        @Override
        public void loadImage() {
            super.loadImage();
            if (imageLoadEnabled && !content.isLoadContentImg() && !TextUtils.isEmpty(content.getImgpath())) {
                image.setTag(ApiHelper.proxyImageUrl(content.getImgpath(), ApiHelper.screenWidth, 0));
                imageLoader.load(image.getTag().toString(), 0.75, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String uri) {
                        if (null != bitmap && uri.equals(image.getTag().toString())) {
                            content.setLoadContentImg(true);
                            image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * Video rows: poster, title and a play button. The button's tag holds the screen_parent view
     * that player.attach receives as the place to play.
     */
    private class VideoViewHolder extends ContentViewHolder {

        private View playButton;
        private ImageView videoPoster;
        private TextView describeText;

        private VideoViewHolder(View itemView) {
            super(itemView);
//中间视频卡片区域
            View wrap = itemView.findViewById(R.id.content);
            ((LinearLayout.LayoutParams) wrap.getLayoutParams()).setMargins(padding, 0, padding, 0);
            videoPoster = (ImageView) itemView.findViewById(R.id.video_poster);
            describeText = (TextView) wrap.findViewById(R.id.describe);
            describeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
            ((LinearLayout.LayoutParams) describeText.getLayoutParams()).setMargins(0, padding * 2, 0, (int) (padding * 1.5));
            playButton = wrap.findViewById(R.id.btn_start);
            playButton.setTag(wrap.findViewById(R.id.screen_parent));
        }

        @Override
        public void bind(int position) {
            super.bind(position);
//加载视频截图
            if (imageLoadEnabled && !TextUtils.isEmpty(content.getVisitPath())) {
                videoPoster.setTag(ApiHelper.proxyImageUrl(content.getVisitPath(), ApiHelper.screenWidth, 0));
                // Here the callback also requires imageLoadEnabled when the bitmap arrives. A
                // poster that lands during a fast scroll is dropped and stays unmarked, so the
                // next reloadImages fetches it again.
                if (null == imageLoader.load(videoPoster.getTag().toString(), 0.5625, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String uri) {
                        if (imageLoadEnabled)
                            if (null != bitmap && uri.equals(videoPoster.getTag().toString())) {
                                content.setLoadContentImg(true);
                                videoPoster.setImageBitmap(bitmap);
                            }
                    }
                }))
                    videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
            } else videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
            describeText.setText(content.getName());
            // Only status 1 rows get a play button, and it is shown only while the player is idle.
            // The listener is set again on each bind; other statuses hide the button.
            if (1 == content.getStatus()) {//视频文件为上线状态时，显示'播放'按钮
                if (player.isIdle() && View.VISIBLE != playButton.getVisibility())
                    playButton.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.INVISIBLE);
                        // Hides the button and attaches the player at this row. The cast requires
                        // the item view's parent, the RecyclerView, to be a GestureView.
                        player.attach(getAdapterPosition(), (View) v.getTag(), (GestureView) itemView.getParent(), 0, content.getId(), content.getType());
                    }
                });
            } else if (View.VISIBLE == playButton.getVisibility())
                playButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void loadImage() {
            super.loadImage();
            if (imageLoadEnabled && !content.isLoadContentImg() && !TextUtils.isEmpty(content.getVisitPath())) {
                videoPoster.setTag(ApiHelper.proxyImageUrl(content.getVisitPath(), ApiHelper.screenWidth, 0));
                imageLoader.load(videoPoster.getTag().toString(), 0.5625, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String uri) {
                        if (imageLoadEnabled)
                            if (null != bitmap && uri.equals(videoPoster.getTag().toString())) {
                                content.setLoadContentImg(true);
                                videoPoster.setImageBitmap(bitmap);
                            }
                    }
                });
            }
        }
    }

    /**
     * Picture rows: an optional description, a picture sized from the file's dimensions and a type
     * icon marking oversized files. Tapping the picture opens DownloadActivity with the visitPath.
     */
    private class NewspaperViewHolder extends ContentViewHolder {

        private ImageView image, typeIcon;
        private TextView describeText;

        private NewspaperViewHolder(View itemView) {
            super(itemView);
//中间图片文件区域
            View wrap = itemView.findViewById(R.id.content);
            ((LinearLayout.LayoutParams) wrap.getLayoutParams()).setMargins(padding, 0, padding, 0);
            image = (ImageView) wrap.findViewById(R.id.img);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DownloadActivity.class);
                    intent.putExtra("photo_path", content.getVisitPath());
                    context.startActivity(intent);
                }
            });
            typeIcon = (ImageView) wrap.findViewById(R.id.img_type);
            // The icon is 4.8% of the screen high and 1.8333 times that wide; 1080 gives 51 by 93.
            typeIcon.getLayoutParams().height = (int) (screenWidth * 0.048);
            typeIcon.getLayoutParams().width = (int) (typeIcon.getLayoutParams().height * 1.8333);
            describeText = (TextView) itemView.findViewById(R.id.describe);
            describeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
            ((LinearLayout.LayoutParams) describeText.getLayoutParams()).setMargins(padding, padding, padding, (int) (padding * 1.5));
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // An empty description removes the text view with GONE, so it takes no space; a
            // non-empty one shows it again on reused holders.
            if (TextUtils.isEmpty(content.getDescription())) {
                if (View.VISIBLE == describeText.getVisibility())
                    describeText.setVisibility(View.GONE);
            } else {
                if (View.VISIBLE != describeText.getVisibility())
                    describeText.setVisibility(View.VISIBLE);
                describeText.setText(content.getDescription());
            }
            // A file wider than 4000 or taller than screenHeight gets the fixed imageHeight and
            // the icon. Otherwise the height is contentWidth times the file's scale, so a scale of
            // 0.5 with 1040 gives 520.
            if (content.getDpFileWidth() > 4000 || content.getDpFileHeight() > screenHeight) {
                image.getLayoutParams().height = imageHeight;
                typeIcon.setVisibility(View.VISIBLE);
            } else {
                image.getLayoutParams().height = (int) (contentWidth * content.getDpFileScale());
                typeIcon.setVisibility(View.INVISIBLE);
            }
            // Re-applying the same params makes the changed height take effect on a reused view.
            image.setLayoutParams(image.getLayoutParams());
            // The placeholder is drawn with FIT_CENTER and the callback switches to CENTER_CROP
            // for the real bitmap. The raw visitPath is used with no proxy, and the loader is
            // given the target width and height.
            image.setScaleType(ScaleType.FIT_CENTER);
            if (imageLoadEnabled && !TextUtils.isEmpty(content.getVisitPath())) {
                image.setTag(content.getVisitPath());
                if (null == imageLoader.load(image.getTag().toString(), contentWidth, image.getLayoutParams().height, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String uri) {
                        if (null != bitmap && uri.equals(image.getTag().toString())) {
                            content.setLoadContentImg(true);
                            image.setScaleType(ScaleType.CENTER_CROP);
                            image.setImageBitmap(bitmap);
                        }
                    }
                }))
                    image.setImageResource(R.drawable.img_nodata_loading_small);
            } else image.setImageResource(R.drawable.img_nodata_loading_small);
        }

        @Override
        public void loadImage() {
            super.loadImage();
            // Reuses whatever height the last bind set on the picture, so it must follow a bind
            // for the same item.
            if (imageLoadEnabled && !content.isLoadContentImg() && !TextUtils.isEmpty(content.getVisitPath())) {
                image.setTag(content.getVisitPath());
                imageLoader.load(image.getTag().toString(), contentWidth, image.getLayoutParams().height, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String uri) {
                        if (null != bitmap && uri.equals(image.getTag().toString())) {
                            content.setLoadContentImg(true);
                            image.setScaleType(ScaleType.CENTER_CROP);
                            image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * Article rows add only a description text under the shared header and bar, and load no image
     * of their own.
     */
    private class ArticleViewHolder extends ContentViewHolder {

        private TextView describeText;

        private ArticleViewHolder(View itemView) {
            super(itemView);
            describeText = (TextView) itemView.findViewById(R.id.describe);
            describeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
            ((LinearLayout.LayoutParams) describeText.getLayoutParams()).setMargins(padding, padding, padding, (int) (padding * 1.5));
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            describeText.setText(content.getDescription());
        }
    }
}
