/*
 * Shows one self-media profile: a collapsible header with portrait, name, counts and a subscribe
 * button, and a tabbed pager of that profile's works. onCreate builds the views and fetches the
 * profile; only when that succeeds are the header filled and five tab titles added. The tab titles
 * are "all", video, image-text, audio and album, and their indices 0 to 4 are relied on later. An
 * app-bar offset listener switches the header between its expanded and collapsed looks and keeps
 * the expanded flag, which touch dispatch uses to allow pull-to-refresh only on a fully open
 * header. onNewIntent applies a removal or update of one work to the affected pages and counts,
 * and the subscribe button follows or unfollows through ApiHelper.setFollow.
 */
package smc.ng.activity.main.mediaself.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatsAgent;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.CustomTabLayout;
import com.ng.custom.view.gesture.GestureViewPager;

import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.mediaself.subscription.SubscriptionRepository;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyAccouActivity;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.player.VideoPlayer;

public class MediaSelfHomeActivity extends AppCompatActivity {
    private TextView titleView; // 标题
    private ImageView certificationIcon; // 认证
    private ImageView userPortrait; // 头像
    private TextView userName; // 用户名
    private TextView userAbstract; // 介绍
    private TextView subscribeCount; // 订阅数
    private TextView worksCount; // 作品数
    private ImageView subscribeButton; // 订阅按钮
    private ImageView backButton;
    private View topDivider; // 折叠时显示的顶部分割线
    private View infoDivider; // 信息面板分割线
    private GestureViewPager viewPager;
    private CustomTabLayout tabLayout;


    /**
     * Stays null until the profile fetch succeeds, so every reader either checks for null or runs
     * only after the fetch.
     */
    private MediaSelfInfo mediaInfo; // 自媒体信息
    private MediaSelfHomePageAdapter pageAdapter;
    /**
     * The page that touch handling talks to. It is set on page selection or, the first time, on
     * the first touch.
     */
    private MediaSelfHomeFragment currentFragment;

    /**
     * Set true when the app bar offset is 0 and false while it is partly collapsed. A full
     * collapse leaves it as it was.
     */
    private boolean expanded;
    /**
     * A copy of expanded taken at ACTION_DOWN and consumed by the first ACTION_MOVE of the same
     * gesture.
     */
    private boolean expandedAtTouch;
    private float lastTouchY;

    /**
     * Shared by the back button and the subscribe button and told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // When the screen was opened with the "upload" extra, back goes to
                    // MainActivity. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
                    // removes the activities above it, so this screen goes too.
                    if (getIntent().getBooleanExtra("upload", false)) {
                        Intent intent = new Intent(MediaSelfHomeActivity.this,
                                MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_subscribe:
                    final UserInfo userInfo =
                            AccountManager.getInstance().getCurrentUser();
                    if (userInfo != null) {
                        // The profile has not arrived yet, so there is nothing to follow.
                        if (mediaInfo == null) {
                            break;
                        }
                        // On one's own profile the button shows the edit icon and opens the
                        // account screen instead of following.
                        if (mediaInfo.getId() != userInfo.getUserId()) {
                            if (1 == mediaInfo.getIsFollow()) {
                                // Unfollowing needs a confirmation first. The icon is swapped
                                // before the request, and toggleSubscription puts it back if the
                                // request fails.
                                ApiHelper.showConfirmDialog(MediaSelfHomeActivity.this,
                                        "是否取消订阅该用户？",
                                        new ResultCallback<Boolean, Void>() {
                                            @Override
                                            public void onResult(Boolean success, Void data) {
                                                if (success) {
                                                    subscribeButton.setImageResource(
                                                            R.drawable.btn_mediaself_subscribe);
                                                    toggleSubscription(userInfo, false, subscribeButton);
                                                }
                                            }
                                        });
                            } else {
                                // Following needs no confirmation and uses the same swap-first
                                // pattern as unfollowing.
                                subscribeButton.setImageResource(
                                        R.drawable.btn_mediaself_unsubscribe);
                                toggleSubscription(userInfo, true, subscribeButton);
                            }
                        } else {
                            startActivity(new Intent(v.getContext(), MyAccouActivity.class));
                        }
                    } else {
                        // Without a logged-in user the tap only explains itself and opens the
                        // login screen.
                        Toast.makeText(MediaSelfHomeActivity.this,
                                "请登录后使用订阅功能", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(MediaSelfHomeActivity.this, MyLoginActivity.class));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The profile's pages hold the header's data and player, which a restored page would lack:
        // a recreated screen builds them anew from its intent.
        super.onCreate(null);
        setContentView(R.layout.activity_mediaself_home);
        // A missing id gives 0, and a missing "visitor" flag means visitor. The adapter receives
        // the flag negated.
        int userId = getIntent().getIntExtra("media_self_id", 0);
        initViews(userId, getIntent().getBooleanExtra("visitor", true));
        // The current user, which may be null, goes with the request. If it fails, nothing is
        // filled in and no tabs are added, so the pager stays empty.
        ApiHelper.fetchMediaSelfInfo(this, userId,
                AccountManager.getInstance().getCurrentUser(),
                new ResultCallback<Boolean, MediaSelfInfo>() {
                    @Override
                    public void onResult(Boolean success, MediaSelfInfo data) {
                        if (success) {
                            mediaInfo = data;
                            // The portrait is fetched through the image proxy sized to the screen
                            // height and drawn as a circle. The loader is released in its own
                            // callback once that single load is done.
                            if (!TextUtils.isEmpty(mediaInfo.getHeadImg())) {
                                final ImageLoader imageLoader =
                                        new ImageLoader(MediaSelfHomeActivity.this);
                                imageLoader.load(ApiHelper.proxyImageUrl(mediaInfo.getHeadImg(),
                                        ApiHelper.screenHeight, 0),
                                        new ImageLoader.ImageLoadCallback() {
                                            @Override
                                            public void onImageLoaded(Bitmap bitmap, String url) {
                                                if (bitmap != null) {
                                                    userPortrait.setImageBitmap(ApiHelper.toCircleBitmap(bitmap));
                                                }
                                                imageLoader.release();
                                            }
                                        });
                            }
                            ApiHelper.setCertificationIcon(certificationIcon,
                                    mediaInfo.getAuthName());
                            titleView.setText(mediaInfo.getName());
                            userName.setText(mediaInfo.getName());
                            // "保密" gets no gender icon, "男" gets the boy icon, and any other value
                            // gets the girl icon.
                            if (!"保密".equals(mediaInfo.getSex())) {
                                Drawable drawable;
                                if ("男".equals(mediaInfo.getSex())) {
                                    drawable = getResources().getDrawable(R.drawable.img_media_self_boy);
                                } else {
                                    drawable = getResources().getDrawable(R.drawable.img_media_self_girl);
                                }
                                // The icon is a square sized from the screen width, for example
                                // 1080 / 25.7143 = 42 px.
                                int width = (int) (ApiHelper.getScreenWidth(userName.getContext())
                                                            / 25.7143);
                                drawable.setBounds(0, 0, width, width);
                                userName.setCompoundDrawables(null, null, drawable, null);
                            }
                            if (TextUtils.isEmpty(mediaInfo.getDescription())) {
                                userAbstract.setText("这个人很懒，什么也没有留下");
                            } else {
                                userAbstract.setText(mediaInfo.getDescription());
                            }
                            // The info is handed to the adapter before the titles, and
                            // notifyDataSetChanged is called only after all five, so the pages are
                            // first built with the profile known.
                            pageAdapter.setInfo(mediaInfo);
                            subscribeCount.setText(mediaInfo.getFollowCount() + "\n订阅");
                            worksCount.setText(mediaInfo.getContentCount() + "\n作品");
                            updateSubscribeButton(false);
                            // The title order fixes page indices: 0 all, 1 video, 2 image-text, 3
                            // audio, 4 album. onNewIntent depends on this.
                            pageAdapter.addTitle("全部 " + mediaInfo.getContentCount());
                            pageAdapter.addTitle("视频 " + mediaInfo.getMediaCount());
                            pageAdapter.addTitle("图文 " + mediaInfo.getImgAndTextCount());
                            pageAdapter.addTitle("音频 " + mediaInfo.getAudioCount());
                            pageAdapter.addTitle("专辑 " + mediaInfo.getAlbumCount());
                            pageAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing action_type (-1) is ignored. Action 0 calls removeContent and lowers the
        // counts; action 1 calls updateContent and leaves the counts unchanged.
        int action = intent.getIntExtra("action_type", -1);
        if (action != -1) {
            // Any action other than -1 reads content.getType() below, so such an intent must carry
            // a "content" extra.
            MediaSelfContent content =
                    (MediaSelfContent) intent.getSerializableExtra("content");
            MediaSelfHomeFragment fragment =
                    (MediaSelfHomeFragment) viewPager.getFragmentByIndex(0);
            if (fragment != null) {
                switch (action) {
                    case 0:
                        fragment.removeContent(content);
                        break;
                    case 1:
                        fragment.updateContent(content);
                        break;
                }
            }
            // The work type picks the second page: 1 gives video (1), 2 gives audio (3), 3 gives
            // album (4), and any other type gives image-text (2).
            switch (content.getType()) {
                case 1:
                    fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(1);
                    break;
                case 2:
                    fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(3);
                    break;
                case 3:
                    fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(4);
                    break;
                default:
                    fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(2);
                    break;
            }
            if (fragment != null) {
                switch (action) {
                    case 0:
                        fragment.removeContent(content);
                        break;
                    case 1:
                        fragment.updateContent(content);
                        break;
                }
            }

            // Only action 0 changes the counters: the type's count and the whole count drop by 1
            // and its tab title, the "all" title and the works label are rewritten.
            if (action == 0) {
                switch (content.getType()) {
                    case 1:
                        mediaInfo.setMediaCount(mediaInfo.getMediaCount() - 1);
                        pageAdapter.setTitle(1, "视频 " + mediaInfo.getMediaCount());
                        break;
                    case 2:
                        mediaInfo.setAudioCount(mediaInfo.getAudioCount() - 1);
                        pageAdapter.setTitle(3, "音频 " + mediaInfo.getAudioCount());
                        break;
                    case 3:
                        mediaInfo.setAlbumCount(mediaInfo.getAlbumCount() - 1);
                        pageAdapter.setTitle(4, "专辑 " + mediaInfo.getAlbumCount());
                        break;
                    default:
                        mediaInfo.setImgAndTextCount(mediaInfo.getImgAndTextCount() - 1);
                        pageAdapter.setTitle(2, "图文 " + mediaInfo.getImgAndTextCount());
                }
                mediaInfo.setContentCount(mediaInfo.getContentCount() - 1);
                pageAdapter.setTitle(0, "全部 " + mediaInfo.getContentCount());
                // This lets the adapter's observers pick up the rewritten titles. The header's
                // works label is updated by hand because it is not part of the adapter.
                pageAdapter.notifyDataSetChanged();
                worksCount.setText(mediaInfo.getContentCount() + "\n作品");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // VideoPlayer is static, so playback is paused whenever this screen leaves the foreground.
        if (VideoPlayer.isReady()) {
            VideoPlayer.pause();
        }
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The shared player is released with the screen so it does not outlive it.
        if (VideoPlayer.isReady()) {
            VideoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pull-to-refresh on the current page is allowed only if the header was fully expanded at
        // touch down. On that gesture's first move, dragging up turns it off so the swipe can
        // collapse the header, and dragging down keeps it. For example, down at y=500 and a move
        // to 480 gives -20, which turns it off. Events are always passed on to super.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ViewPager fires no onPageSelected for the first page, so it is fetched on the
                // first touch.
                if (currentFragment == null) {
                    currentFragment = (MediaSelfHomeFragment) viewPager.getCurrentFragment();
                }
                // No page exists until the profile has arrived.
                if (currentFragment == null) {
                    break;
                }
                expandedAtTouch = expanded;
                currentFragment.setPullRefreshEnabled(expanded);
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first move after an expanded touch down decides. Later moves just track
                // the y value.
                if (expandedAtTouch) {
                    expandedAtTouch = false;
                    if (ev.getY() - lastTouchY < 0) {
                        currentFragment.setPullRefreshEnabled(false);
                    } else {
                        currentFragment.setPullRefreshEnabled(true);
                    }
                }
                lastTouchY = ev.getY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the "upload" extra, back also brings up MainActivity. super still runs, so the
        // normal back handling follows.
        if (KeyEvent.KEYCODE_BACK == keyCode &&
                getIntent().getBooleanExtra("upload", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Every size here is derived from the screen width. For a 1080 px screen: titleHeight 150,
     * btnWidth 60 (the back icon's side padding), paddingSmall 28.
     */
    private void initViews(int userId, boolean visitor) {
        int screenWidth = ApiHelper.getScreenWidth(this);
        int titleHeight = (int) (screenWidth / 7.2);
        int btnWidth = (int) (titleHeight/2.5);
        int paddingSmall = (int) (screenWidth / 37.5);

        // 整个自媒体信息面板
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // At offset 0 the header counts as expanded. At full collapse the toolbar switches to the
        // dark back icon, the visible title, the collapsed-style subscribe icon and the top
        // divider, and it hides the counts. In between, the expanded look is restored only if the
        // title is still visible, so the swap runs once per transition and not on every offset.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    expanded = true;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    backButton.setImageResource(R.drawable.btn_activity_back);
                    titleView.setVisibility(View.VISIBLE);
                    worksCount.setVisibility(View.INVISIBLE);
                    updateSubscribeButton(true);
                    infoDivider.setVisibility(View.INVISIBLE);
                    subscribeCount.setVisibility(View.INVISIBLE);
                    topDivider.setVisibility(View.VISIBLE);
                } else  {
                    expanded = false;
                    if (titleView.getVisibility() == View.VISIBLE) {
                        backButton.setImageResource(R.drawable.btn_activity_back_unfold);
                        titleView.setVisibility(View.INVISIBLE);
                        worksCount.setVisibility(View.VISIBLE);
                        updateSubscribeButton(false);
                        infoDivider.setVisibility(View.VISIBLE);
                        subscribeCount.setVisibility(View.VISIBLE);
                        topDivider.setVisibility(View.GONE);
                    }
                }
            }
        });


        // 标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.getLayoutParams().height = titleHeight;

        // 返回按钮
        backButton = (ImageView) toolbar.findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        backButton.getLayoutParams().width = titleHeight;
        backButton.setPadding(btnWidth, 0, btnWidth, 0);

        // 标题
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        // 自媒体资料面板
        View infoPanel = appBarLayout.findViewById(R.id.info_panel);
        // 头像
        userPortrait = (ImageView) infoPanel.findViewById(R.id.user_portrait);
        RelativeLayout.LayoutParams lParams =
                (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
        // The portrait is square, for example 1080 / 6.8182 = 158 px on a side.
        lParams.width = (int) (screenWidth / 6.8182);
        lParams.height = lParams.width;
        lParams.topMargin = (int) (screenWidth / 16.3043);

        // 认证标志
        certificationIcon = (ImageView) findViewById(R.id.user_certification);
        certificationIcon.getLayoutParams().width = screenWidth / 20;
        certificationIcon.getLayoutParams().height = certificationIcon.getLayoutParams().width;

        // 用户名(加性别标志)
        userName = (TextView) infoPanel.findViewById(R.id.user_name);
        userName.setCompoundDrawablePadding(screenWidth/75);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        lParams = (RelativeLayout.LayoutParams) userName.getLayoutParams();
        lParams.topMargin = paddingSmall;

        // 用户备注信息
        userAbstract = (TextView) infoPanel.findViewById(R.id.user_abstract);
        userAbstract.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
        lParams = (RelativeLayout.LayoutParams) userAbstract.getLayoutParams();
        lParams.setMargins(0, paddingSmall * 3, 0, paddingSmall * 3);

        // 订阅数
        subscribeCount = (TextView) infoPanel.findViewById(R.id.subscribe_count);
        subscribeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
        lParams = (RelativeLayout.LayoutParams) subscribeCount.getLayoutParams();
        lParams.width = (int) (screenWidth / 5.7692);

        // 信息面板分割线
        infoDivider = appBarLayout.findViewById(R.id.info_divider);
        infoDivider.getLayoutParams().height = (int) (screenWidth/ (17.4419));

        // 作品数
        worksCount = (TextView) infoPanel.findViewById(R.id.works_count);
        worksCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
        // The works label is given the subscriber label's width so the two counters line up.
        worksCount.getLayoutParams().width = subscribeCount.getLayoutParams().width;

        // 订阅按钮
        subscribeButton = (ImageView) infoPanel.findViewById(R.id.btn_subscribe);
        subscribeButton.setOnClickListener(clickListener);
        lParams = (RelativeLayout.LayoutParams) subscribeButton.getLayoutParams();
        lParams.width = screenWidth / 6;
        lParams.height = (int) (screenWidth / 16.3636);
        lParams.rightMargin = (int) (paddingSmall * 1.5);

        lParams = (RelativeLayout.LayoutParams)
                infoPanel.findViewById(R.id.divider_line).getLayoutParams();
        lParams.topMargin = (int) (paddingSmall * 1.5);

        ((RelativeLayout.LayoutParams) infoPanel.findViewById(R.id.bot_divider).getLayoutParams()).height = paddingSmall;
        topDivider = findViewById(R.id.top_divider);


        // 内容视图
        viewPager = (GestureViewPager) findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Its pages are built only by the adapter (onCreate restores no fragments), so the pager
        // keeps no state for a recreated screen to restore.
        viewPager.setSaveEnabled(false);
        pageAdapter = new MediaSelfHomePageAdapter(MediaSelfHomeActivity.this, viewPager, userId, !visitor);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Changing pages releases the shared player so a video from the previous page
                // stops, and points touch handling at the new page.
                if (VideoPlayer.isReady()) {
                    VideoPlayer.release();
                }
                currentFragment =
                        (MediaSelfHomeFragment) viewPager.getFragmentByIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 页标
        tabLayout = (CustomTabLayout) findViewById(R.id.indicator);
        tabLayout.setTabTextSize(ApiHelper.paddingMedium * 2.0F);
        tabLayout.setupWithViewPager(viewPager);
        // The indicator height is in pixels and does not scale with the screen.
        tabLayout.setSelectedTabIndicatorHeight(6);
        tabLayout.getLayoutParams().height = (int) (screenWidth / 7.8125);
    }

    /**
     * black selects the collapsed-style icons. Another user's profile shows "subscribe" when
     * isFollow is 0 and "unsubscribe" otherwise, and one's own profile shows the edit icon. It
     * does nothing before the profile has loaded.
     */
    private void updateSubscribeButton(boolean black) {
        if (mediaInfo == null) {
            return;
        }
        if (mediaInfo.getId() != AccountManager.getInstance().getCurrentUserId()) {
            if (mediaInfo.getIsFollow() == 0) {
                if (black) {
                    subscribeButton.setImageResource(R.drawable.btn_mediaself_subscribe);
                } else {
                    subscribeButton.setImageResource(R.drawable.btn_mediaself_subscribe_unfold);
                }
            } else {
                if (black) {
                    subscribeButton.setImageResource(R.drawable.btn_mediaself_unsubscribe);
                } else {
                    subscribeButton.setImageResource(R.drawable.btn_mediaself_unsubscribe_unfold);
                }
            }
        } else {
            if (black) {
                subscribeButton.setImageResource(R.drawable.btn_mediaself_editor);
            } else {
                subscribeButton.setImageResource(R.drawable.btn_mediaself_editor_unfold);
            }
        }
    }

    private void toggleSubscription(final UserInfo userInfo, final boolean subscribed,
                                    final ImageView button) {
        // mediaInfo's isFollow changes only after a successful request, so the callback reads it
        // to know which way the request went.
        ApiHelper.setFollow(this, subscribed, userInfo, mediaInfo.getId(),
                new ResultCallback<Boolean, Void>() {
                    @Override
                    public void onResult(Boolean success, Void data) {
                        // Following before the request means this was an unfollow. Success clears
                        // the flag and asks the subscription list to refresh, and failure restores
                        // the unsubscribe icon that the click handler swapped out.
                        if (1 == mediaInfo.getIsFollow()) {
                            if (success) {
                                mediaInfo.setIsFollow(0);
                                SubscriptionRepository.getInstance().setNeedsRefresh(true);
                                Toast.makeText(MediaSelfHomeActivity.this,
                                        "退订\"" + mediaInfo.getName() + "\"成功!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                button.setImageResource(R.drawable.btn_mediaself_unsubscribe);
                                Toast.makeText(MediaSelfHomeActivity.this,
                                        "退订\"" + mediaInfo.getName() + "\"失败!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // This was a follow. Success sets the flag and marks the subscription
                            // list for refresh, and failure restores the subscribe icon.
                            if (success) {
                                mediaInfo.setIsFollow(1);
                                SubscriptionRepository.getInstance().setNeedsRefresh(true);
                                Toast.makeText(MediaSelfHomeActivity.this,
                                        "订阅\"" + mediaInfo.getName() + "\"成功!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                button.setImageResource(R.drawable.btn_mediaself_subscribe);
                                Toast.makeText(MediaSelfHomeActivity.this,
                                        "订阅\"" + mediaInfo.getName() + "\"失败!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
