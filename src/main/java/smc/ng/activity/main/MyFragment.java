/*
 * Builds the "my" tab of the app: a user header, a column of menu rows that open other screens,
 * and a cache row that shows and clears cached files. The layout is inflated once and then reused.
 * initViews sizes every row from the screen width, and onResume refreshes the login state, the
 * avatar, the unread-message badge and the cache size each time the tab is shown. A background
 * Runnable adds up the sizes of two cache folders, and an AsyncTask deletes the files in them. The
 * two coordinate through the volatile flags calculating and clearing, so a size result is not
 * posted while a clear is running.
 */
package smc.ng.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatsAgent;
import com.ng.custom.util.FileExtensionUtil;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;

import java.io.File;
import java.io.FileFilter;

import smc.ng.AppContext;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.my.favorite.FavoriteActivity;
import smc.ng.activity.my.help.HelpActivity;
import smc.ng.activity.my.message.MessageActivity;
import smc.ng.activity.my.play_record.PlayRecordActivity;
import smc.ng.activity.my.reserve.ReserveActivity;
import smc.ng.activity.my.update.AboutActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.activity.AccouManageActivtiy;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyAccouActivity;
import smc.ng.fristvideo.activity.MyGiveAcrivity;
import smc.ng.fristvideo.activity.MyLoginActivity;

/**
 * Fragment for the personal page. Each row in it is routed through the single clickListener, which
 * switches on the clicked view's id.
 */
public class MyFragment extends Fragment {

    /**
     * Kept for the life of the fragment object, so the inflated layout and the fields bound in
     * initViews survive when onCreateView is called again.
     */
    private View rootView;

    /**
     * Page name passed to StatsAgent in both onResume and onPause. The start and end events must
     * use the same name to pair up.
     */
    private final String TAG = "MyFragment";

    private ImageLoader imageLoader;

    /**
     * The tag of userPortrait holds the image URL currently shown, or null, and onResume uses it
     * to skip reloading the same avatar.
     */
    private ImageView userPortrait;
    private ImageView userCertification;

    private TextView loginText, userName, userDescribe;
    /**
     * Unread-message badge. onResume shows it only when the fetched count is above zero.
     */
    private TextView msgCount;
    /**
     * Written from three places: the size thread (through post), the clear button handler, and the
     * clear task's onPostExecute.
     */
    private TextView cacheSizeText;

    /**
     * Shared between the UI thread, the size thread and the clear task's worker thread.
     * calculating is true while a size run is in progress, and clearing is true from the start of
     * a clear until its onPostExecute. volatile makes each flag change visible to the other
     * threads without locking.
     */
    private volatile boolean calculating, clearing;

    /**
     * Adds up the byte sizes of the files directly inside the cache/image and cache/network
     * folders under the app's external data folder, then shows the total in cacheSizeText. The run
     * is cut short, and the total is not shown, once clearing becomes true.
     */
    private class CacheSizeTask implements Runnable {

        /**
         * Running total for one run. It is reset at the start of run because a single instance
         * (cacheSizeTask) is reused for every run.
         */
        private long cacheSize;

        @Override
        public void run() {
            // Set before any file work so that onResume will not start a second thread and the
            // clear task knows to wait.
            calculating = true;
            cacheSize = 0;
            // The same base path is built again in the clear task. The two must stay in step, or
            // the size shown will not match what gets deleted.
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "android/data/" + AppContext.getInstance().getPackageName());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            String cachePath = cacheDir.getAbsolutePath();

            File imageCacheSizeDirectory = new File(cachePath + "/cache/image");
            // listFiles returns null when the folder does not exist or cannot be read, and
            // accumulateSize treats that as zero. Only the direct children are counted; subfolders
            // are not descended into.
            File[] files = imageCacheSizeDirectory.listFiles();
            accumulateSize(files);

            File networkCacheSizeDirectory = new File(cachePath + "/cache/network");
            files = networkCacheSizeDirectory.listFiles();
            accumulateSize(files);

            // When a clear started during this run, the total is skipped so it does not overwrite
            // the "clearing" text. post runs the update on the UI thread, because views may only
            // be touched there.
            if (!clearing) {
                cacheSizeText.post(new Runnable() {

                    @Override
                    public void run() {
                        // Shows the size in parentheses, for example "(" + formatSize(n) + ")".
                        // The exact number format comes from FileExtensionUtil.
                        cacheSizeText.setText("(" +
                                FileExtensionUtil.formatSize(cacheSize) + ")"
                        );
                    }
                });
            }

            // Cleared last. This lets the clear task's wait end and lets the next onResume start a
            // new run.
            calculating = false;
        }

        /**
         * Adds each file's length to cacheSize. The loop condition checks clearing before every
         * file, so a clear that starts partway through stops the sum at once. A null array adds
         * nothing.
         */
        private void accumulateSize(File[] files) {
            if (files != null) {
                int count = files.length;
                for (int i = 0; !clearing && i < count; i++) {
                    cacheSize += files[i].length();
                }
            }
        }
    }

    /**
     * Deletes every regular file under cacheDir, going down into subfolders. listFiles is used
     * only to visit the entries: the filter deletes each file as a side effect, calls itself on
     * each subfolder, and the returned array is ignored. The folders themselves are left in place,
     * and a missing cacheDir does nothing.
     */
    private void clearDirectory(File cacheDir) {
        if (cacheDir.exists()) {
            cacheDir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    boolean accepted = false;
                    if (file.isFile()) {
                        file.delete();
                        accepted = true;
                    } else if (file.isDirectory()) {
                        clearDirectory(file);
                    }
                    return accepted;
                }
            });
        }
    }

    /**
     * The single Runnable handed to a new Thread on each qualifying onResume.
     */
    private Runnable cacheSizeTask = new CacheSizeTask();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and sizes the layout only on the first call. Later calls return the same view
        // tree with its current state.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_my, null);
            initViews();
        }
        // A view can have only one parent, so the kept rootView is detached from any earlier
        // container before it is returned. Without this, adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume so the header reflects logins or logouts made on other screens.
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            loginText.setVisibility(View.INVISIBLE);
            userName.setVisibility(View.VISIBLE);
            userDescribe.setVisibility(View.VISIBLE);

            // A user with no image URL gets the default portrait.
            if (TextUtils.isEmpty(user.getUserImg())) {
                userPortrait.setImageResource(R.drawable.img_mediaself_portrait);
            } else {
                // Loads the avatar only when the URL differs from the tag. For example, resuming
                // twice with the same URL loads it once. The placeholder is set and the tag
                // updated before the load starts, so an overlapping resume sees the new URL and
                // does not start a second load.
                if (userPortrait.getTag() == null ||
                        !user.getUserImg().equals(userPortrait.getTag().toString())) {
                    userPortrait.setImageResource(R.drawable.img_mediaself_portrait);
                    userPortrait.setTag(user.getUserImg());
                    imageLoader.load(

                            ApiHelper.proxyImageUrl(user.getUserImg(), ApiHelper.screenHeight, 0),

                            new ImageLoader.ImageLoadCallback() {

                                @Override
                                public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                                    if (bitmap != null) {
                                        // A loaded bitmap is cropped to a circle by
                                        // ApiHelper.toCircleBitmap. A null bitmap means the load
                                        // failed, and the default portrait is shown instead.
                                        userPortrait.setImageBitmap(ApiHelper.toCircleBitmap(bitmap));
                                    } else {
                                        userPortrait.setImageResource(R.drawable.img_mediaself_portrait);
                                    }
                                }
                            });
                }
            }

            ApiHelper.setCertificationIcon(userCertification, user.getAutoname());
            userName.setText(user.getUserName());
            userDescribe.setText(user.getDescription());

        } else {

            loginText.setVisibility(View.VISIBLE);
            // Clearing the tag means the next login always loads its avatar, even if the URL
            // matches the previous user's.
            userPortrait.setTag(null);
            userPortrait.setImageResource(R.drawable.img_mediaself_portrait);

            ApiHelper.setCertificationIcon(userCertification, null);

            userName.setVisibility(View.INVISIBLE);
            userDescribe.setVisibility(View.INVISIBLE);
        }

        // The badge is updated on every resume. succeed with a count of 3 shows "3"; a count of 0,
        // or a failed request, hides the badge. INVISIBLE is used rather than GONE, so the row
        // keeps its space.
        AccountManager.getInstance().fetchMessageCount(getActivity(), new ResultCallback<Boolean, MessageCountInfo>() {

            @Override
            public void onResult(Boolean succeed, MessageCountInfo info) {
                if (succeed) {
                    int count = info.getCount();
                    if (count > 0) {
                        msgCount.setText(String.valueOf(count));
                        msgCount.setVisibility(View.VISIBLE);
                    } else {
                        msgCount.setVisibility(View.INVISIBLE);
                    }
                } else {
                    msgCount.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Starts a new size run only when no run or clear is in progress, so a quick resume, or a
        // return during a clear, does not start overlapping sums.
        if (!calculating && !clearing) {
            new Thread(cacheSizeTask).start();
        }
        super.onResume();

        // 页面统计
        StatsAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        // Ends the page timing that onResume started, under the same TAG.
        super.onPause();

        // 页面统计
        StatsAgent.onPageEnd(TAG);
    }

    /**
     * Sizes the rows from the screen width in pixels, so the layout keeps its proportions on any
     * screen. Worked example with screenWidth 750: parentHeight 100, iconSize 45,
     * userPortraitLeftMargin 32, userMarginLeft 20, userDescribeMarginTop 18, userParentHeight
     * 229, arrowSize 20, arrowHeight 34, arrowMargin 25, iconMargin 30. The (int) casts truncate,
     * so 750 / 3.2609 (about 229.99) becomes 229.
     */
    private void initViews() {

        Context context = getActivity();
        imageLoader = new ImageLoader(context);

        int screenWidth = ApiHelper.getScreenWidth(getContext());

        int parentHeight = (int) (screenWidth / 7.5);
        int iconSize = (int) (screenWidth * 0.06);

        int userPortraitLeftMargin = (int) (screenWidth / 23.4375);
        // 头像右边距，同时用作分组之间的上边距
        int userMarginLeft = (int) (screenWidth / 37.5);
        int userDescribeMarginTop = (int) (screenWidth * 0.024);
        int userParentHeight = (int) (screenWidth / 3.2609);

        int arrowSize = (int) (screenWidth / 37.5);
        int arrowHeight = (int) (screenWidth / 21.4286);
        int arrowMargin = screenWidth / 30;

        int iconMargin = screenWidth / 25;

        // 用户基本信息部分
        View my_userSection = rootView.findViewById(R.id.user_parent);
        // Every row is wired to the same clickListener, which tells the rows apart by their layout
        // ids. A new row needs both an id here and a case there.
        my_userSection.setOnClickListener(clickListener);

        // 用户头像部分
        my_userSection.getLayoutParams().height = userParentHeight;
        userPortrait = (ImageView) my_userSection.findViewById(R.id.user_portrait);
        // 边框宽度
        userPortrait.setPadding(3, 3, 3, 3);
        RelativeLayout.LayoutParams userPortraitParams = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
        // Square portrait. With screenWidth 750 this is 750 / 5.3571, which truncates to 140 for
        // both width and height.
        userPortraitParams.width = (int) (screenWidth / 5.3571);
        userPortraitParams.height = userPortraitParams.width;
        userPortraitParams.setMargins(userPortraitLeftMargin, 0,
                userMarginLeft, 0);

        // 用户认证标识
        userCertification = (ImageView) my_userSection.findViewById(R.id.user_certification);
        RelativeLayout.LayoutParams userCertificationParams = (RelativeLayout.LayoutParams) userCertification
                .getLayoutParams();
        userCertificationParams.width  =  screenWidth / 20;
        userCertificationParams.height = userCertificationParams.width;
        // A negative right margin of a quarter of the badge's width lets the badge stick out past
        // its anchor. With screenWidth 750 the width is 37 and the margin is -37 / 4 = -9.
        userCertificationParams.rightMargin = -userCertificationParams.width / 4;

        // 登录文字
        loginText = (TextView) my_userSection.findViewById(R.id.user_text);
        loginText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        // Shown only while nobody is logged in. onResume toggles it against userName and
        // userDescribe.
        loginText.setText("登陆/注册");

        // 用户名字
        userName = (TextView) my_userSection.findViewById(R.id.user_name);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        // 用户描述
        userDescribe = (TextView) my_userSection.findViewById(R.id.user_describe);
        userDescribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        LinearLayout.LayoutParams userDescribeParams = (LinearLayout.LayoutParams) userDescribe
                .getLayoutParams();
        userDescribeParams.topMargin = userDescribeMarginTop;

        // 我的右箭头
        RelativeLayout.LayoutParams userEnterParams = (RelativeLayout.LayoutParams) my_userSection.findViewById(R.id.user_enter)
                .getLayoutParams();
        userEnterParams.width = arrowSize;
        userEnterParams.height = arrowHeight;
        userEnterParams.rightMargin = arrowMargin;

        // 管理自媒体
        View my_mediaSelfSection = rootView.findViewById(R.id.media_self_parent);
        my_mediaSelfSection.setOnClickListener(clickListener);
        LinearLayout.LayoutParams mediaSelfParams = (LinearLayout.LayoutParams) my_mediaSelfSection
                .getLayoutParams();
        mediaSelfParams.height = parentHeight;
        // The LinearLayout top margin starts a new group above this row. The rows that get this
        // cast and margin (media self, messages, play record, share account) are the first of
        // their groups.
        mediaSelfParams.topMargin = userMarginLeft;
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) my_mediaSelfSection
                .findViewById(R.id.media_self_icon). getLayoutParams();
        iconParams.width = iconSize;
        iconParams.height = iconSize;
        iconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView label = (TextView) my_mediaSelfSection
                .findViewById(R.id.media_self_text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        label.setText("管理自媒体");
        RelativeLayout.LayoutParams mediaSelfEnterParams = (RelativeLayout.LayoutParams) my_mediaSelfSection
                .findViewById(R.id.media_self_enter).getLayoutParams();
        mediaSelfEnterParams.width = arrowSize;
        mediaSelfEnterParams.height = arrowHeight;
        mediaSelfEnterParams.rightMargin = arrowMargin;

        // 我的打赏
        View my_tipSection = rootView.findViewById(R.id.tip_parent);
        my_tipSection.setOnClickListener(clickListener);
        my_tipSection.getLayoutParams().height = parentHeight;
        RelativeLayout.LayoutParams tipIconParams = (RelativeLayout.LayoutParams) my_tipSection
                .findViewById(R.id.tip_icon). getLayoutParams();
        tipIconParams.width = iconSize;
        tipIconParams.height = iconSize;
        tipIconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView tipLabel = (TextView) my_tipSection.findViewById(R.id.tip_text);
        tipLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        tipLabel.setText("我的打赏");
        RelativeLayout.LayoutParams tipEnterParams = (RelativeLayout.LayoutParams) my_tipSection
                .findViewById(R.id.tip_enter).getLayoutParams();
        tipEnterParams.width = arrowSize;
        tipEnterParams.height = arrowHeight;
        tipEnterParams.rightMargin = arrowMargin;

        // 消息通知
        View my_msgSection = rootView.findViewById(R.id.msg_parent);
        my_msgSection.setOnClickListener(clickListener);
        LinearLayout.LayoutParams msgParams = (LinearLayout.LayoutParams) my_msgSection
                .getLayoutParams();
        msgParams.height = parentHeight;
        msgParams.topMargin = userMarginLeft;
        RelativeLayout.LayoutParams msgIconParams = (RelativeLayout.LayoutParams) my_msgSection
                .findViewById(R.id.msg_icon).getLayoutParams();
        msgIconParams.width = iconSize;
        msgIconParams.height = iconSize;
        msgIconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView label2 = (TextView) my_msgSection.findViewById(R.id.msg_text);
        label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        label2.setText("消息通知");
        // Looked up from rootView instead of the message row, and bound to a field so that
        // onResume can update it.
        msgCount = (TextView) rootView.findViewById(R.id.msg_count);
        msgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        // A square badge with the same side as an arrow's height. With screenWidth 750 that is 34
        // by 34.
        msgCount.getLayoutParams().width = arrowHeight;
        msgCount.getLayoutParams().height = arrowHeight;
        RelativeLayout.LayoutParams msgEnterParams = (RelativeLayout.LayoutParams) my_msgSection
                .findViewById(R.id.msg_enter).getLayoutParams();
        msgEnterParams.width = arrowSize;
        msgEnterParams.height = arrowHeight;
        // The only arrow that also gets a left margin.
        msgEnterParams.leftMargin = arrowMargin;
        msgEnterParams.rightMargin = arrowMargin;

        // 播放记录
        View my_playRecordSection = rootView.findViewById(R.id.play_record_parent);
        my_playRecordSection.setOnClickListener(clickListener);
        LinearLayout.LayoutParams playRecordParams = (LinearLayout.LayoutParams) my_playRecordSection
                .getLayoutParams();
        playRecordParams.height = parentHeight;
        playRecordParams.topMargin = userMarginLeft;
        RelativeLayout.LayoutParams playRecordIconParams = (RelativeLayout.LayoutParams) my_playRecordSection
                .findViewById(R.id.play_record_icon). getLayoutParams();
        playRecordIconParams.width = iconSize;
        playRecordIconParams.height = iconSize;
        playRecordIconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView label3 = (TextView) my_playRecordSection
                .findViewById(R.id.play_record_text);
        label3.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        label3.setText("播放记录");
        RelativeLayout.LayoutParams playRecordEnterParams = (RelativeLayout.LayoutParams) my_playRecordSection
                .findViewById(R.id.play_record_enter).getLayoutParams();
        playRecordEnterParams.width = arrowSize;
        playRecordEnterParams.height = arrowHeight;
        playRecordEnterParams.rightMargin = arrowMargin;

        // 我的收藏
        View my_favoriteSection = rootView.findViewById(R.id.favorite_parent);
        my_favoriteSection.setOnClickListener(clickListener);
        my_favoriteSection.getLayoutParams().height = parentHeight;
        RelativeLayout.LayoutParams favoriteIconParams = (RelativeLayout.LayoutParams) my_favoriteSection
                .findViewById(R.id.favorite_icon).getLayoutParams();
        favoriteIconParams.width = iconSize;
        favoriteIconParams.height = iconSize;
        favoriteIconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView label4 = (TextView) my_favoriteSection
                .findViewById(R.id.favorite_text);
        label4.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        label4.setText("我的收藏");
        RelativeLayout.LayoutParams favoriteEnterParams = (RelativeLayout.LayoutParams) my_favoriteSection
                .findViewById(R.id.favorite_enter).getLayoutParams();
        favoriteEnterParams.width = arrowSize;
        favoriteEnterParams.height = arrowHeight;
        favoriteEnterParams.rightMargin = arrowMargin;

        // 我的预约
        View my_reserveSection = rootView.findViewById(R.id.reserve_parent);
        my_reserveSection.setOnClickListener(clickListener);
        my_reserveSection.getLayoutParams().height = parentHeight;
        RelativeLayout.LayoutParams reserveIconParams = (RelativeLayout.LayoutParams) my_reserveSection
                .findViewById(R.id.reserve_icon).getLayoutParams();
        reserveIconParams.width = iconSize;
        reserveIconParams.height = iconSize;
        reserveIconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView label5 = (TextView) my_reserveSection
                .findViewById(R.id.reserve_text);
        label5.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        label5.setText("我的预约");
        RelativeLayout.LayoutParams reserveEnterParams = (RelativeLayout.LayoutParams) my_reserveSection
                .findViewById(R.id.reserve_enter).getLayoutParams();
        reserveEnterParams.width = arrowSize;
        reserveEnterParams.height = arrowHeight;
        reserveEnterParams.rightMargin = arrowMargin;

        // 分享账号管理
        View my_share_account_Section = rootView.findViewById(R.id.share_account_parent);
        my_share_account_Section.setOnClickListener(clickListener);
        LinearLayout.LayoutParams share_account_Params = (LinearLayout.LayoutParams) my_share_account_Section
                .getLayoutParams();
        share_account_Params.height = parentHeight;
        share_account_Params.topMargin = userMarginLeft;
        RelativeLayout.LayoutParams share_account_IconParams = (RelativeLayout.LayoutParams) my_share_account_Section
                .findViewById(R.id.share_account_icon). getLayoutParams();
        share_account_IconParams.width = iconSize;
        share_account_IconParams.height = iconSize;
        share_account_IconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView share_account_Label = (TextView) my_share_account_Section
                .findViewById(R.id.share_account_text);
        share_account_Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        share_account_Label.setText("分享账号管理");
        RelativeLayout.LayoutParams share_account_EnterParams = (RelativeLayout.LayoutParams) my_share_account_Section
                .findViewById(R.id.share_account_enter).getLayoutParams();
        share_account_EnterParams.width = arrowSize;
        share_account_EnterParams.height = arrowHeight;
        share_account_EnterParams.rightMargin = arrowMargin;

        // 清理缓存
        View my_cacheSection = rootView.findViewById(R.id.cache_parent);
        my_cacheSection.setOnClickListener(clickListener);
        my_cacheSection.getLayoutParams().height = parentHeight;
        RelativeLayout.LayoutParams cacheIconParams = (RelativeLayout.LayoutParams) my_cacheSection
                .findViewById(R.id.cache_icon).getLayoutParams();
        cacheIconParams.width = iconSize;
        cacheIconParams.height = iconSize;
        cacheIconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView label6 = (TextView) my_cacheSection.findViewById(R.id.cache_text);
        label6.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        label6.setText("清理缓存");
        cacheSizeText = (TextView) my_cacheSection.findViewById(R.id.cache_size);
        cacheSizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        RelativeLayout.LayoutParams cacheSizeParams = (RelativeLayout.LayoutParams) cacheSizeText.getLayoutParams();
        // Fixed 18 pixels, not scaled by screen width.
        cacheSizeParams.leftMargin = 18;
        RelativeLayout.LayoutParams cacheEnterParams = (RelativeLayout.LayoutParams) my_cacheSection
                .findViewById(R.id.cache_enter).getLayoutParams();
        cacheEnterParams.width = arrowSize;
        cacheEnterParams.height = arrowHeight;
        cacheEnterParams.rightMargin = arrowMargin;

        // 帮助
        View my_helpSection = rootView.findViewById(R.id.help_parent);
        my_helpSection.setOnClickListener(clickListener);
        my_helpSection.getLayoutParams().height = parentHeight;
        RelativeLayout.LayoutParams helpIconParams = (RelativeLayout.LayoutParams) my_helpSection
                .findViewById(R.id.help_icon).getLayoutParams();
        helpIconParams.width = iconSize;
        helpIconParams.height = iconSize;
        helpIconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView label7 = (TextView) my_helpSection.findViewById(R.id.help_text);
        label7.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        label7.setText("帮助");
        RelativeLayout.LayoutParams helpEnterParams = (RelativeLayout.LayoutParams) my_helpSection
                .findViewById(R.id.help_enter).getLayoutParams();
        helpEnterParams.width = arrowSize;
        helpEnterParams.height = arrowHeight;
        helpEnterParams.rightMargin = arrowMargin;

        // 关于我们
        RelativeLayout my_aboutUsSection = (RelativeLayout) rootView
                .findViewById(R.id.about_parent);
        my_aboutUsSection.setOnClickListener(clickListener);
        my_aboutUsSection.getLayoutParams().height = parentHeight;
        RelativeLayout.LayoutParams aboutUsIconParams = (RelativeLayout.LayoutParams) my_aboutUsSection
                .findViewById(R.id.about_icon). getLayoutParams();
        aboutUsIconParams.width = iconSize;
        aboutUsIconParams.height = iconSize;
        aboutUsIconParams.setMargins(iconMargin, 0, iconMargin, 0);
        TextView aboutUsLabel = (TextView) my_aboutUsSection.findViewById(R.id.about_text);
        aboutUsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        aboutUsLabel.setText("关于我们");
        RelativeLayout.LayoutParams aboutUsEnterParams = (RelativeLayout.LayoutParams) my_aboutUsSection
                .findViewById(R.id.about_enter).getLayoutParams();
        aboutUsEnterParams.width = arrowSize;
        aboutUsEnterParams.height = arrowHeight;
        aboutUsEnterParams.rightMargin = arrowMargin;
    }

    /**
     * Dispatches row clicks by view id. Rows that need an account send logged-out users to
     * MyLoginActivity, each deciding by its own test: isLoggedIn, getCurrentUser, or both.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            Intent i = null;
            switch (id) {

                // 用户基本信息部分
                case R.id.user_parent:
                    // The header opens the account screen when logged in, and the login screen
                    // otherwise.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        i = new Intent(getActivity(), MyAccouActivity.class);
                    } else {
                        i = new Intent(getActivity(), MyLoginActivity.class);
                    }
                    startActivity(i);
                    break;

                // 管理自媒体
                case R.id.media_self_parent:
                    UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
                    if (userInfo != null) {
                        // A positive user id opens the media home page for that id as its owner
                        // (visitor is false). Any other id opens the empty-state screen, which
                        // gets the whole user serialised as JSON under "user_info".
                        boolean mediaSelfEnabled = userInfo.getId() > 0;
                        if (mediaSelfEnabled) {
                            i = new Intent(getActivity(), MediaSelfHomeActivity.class);
                            i.putExtra("visitor", false);
                            i.putExtra("media_self_id", userInfo.getId());
                            startActivity(i);

                        } else {
                            // Written fully qualified because this class has the same simple name
                            // as the imported MediaSelfHomeActivity.
                            i = new Intent(getContext(), smc.ng.activity.main.mediaself.home.empty.MediaSelfHomeActivity.class);
                            i.putExtra("user_info", ApiHelper.getGson().toJson(userInfo));
                            startActivity(i);
                        }

                    } else {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        i = new Intent(getActivity(), MyLoginActivity.class);
                        startActivity(i);
                    }
                    break;

                // 我的打赏
                case R.id.tip_parent:
                    UserInfo user = AccountManager.getInstance().getCurrentUser();
                    // Checks isLoggedIn first and returns early. A logged-in user is then routed
                    // on getCurrentUser, and a null user leads nowhere.
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        i = new Intent(getActivity(), MyLoginActivity.class);
                        startActivity(i);
                        return;
                    }
                    if (user != null) {
                        // A nonzero login type without a binding shows BindDialogShow. Login type
                        // 0, or a bound account, opens the tip screen.
                        if (user.getLoginType() != 0
                                && !user.isBinding()) {
                            i = new Intent(getActivity(),
                                    BindDialogShow.class);
                            startActivity(i);
                        } else {
                            i = new Intent(getActivity(),
                                    MyGiveAcrivity.class);
                            startActivity(i);
                        }
                    }
                    break;

                // 消息通知
                case R.id.msg_parent:
                    i = new Intent(getActivity(), MessageActivity.class);
                    startActivity(i);
                    break;

                // 播放记录
                case R.id.play_record_parent:
                    i = new Intent(getActivity(), PlayRecordActivity.class);
                    startActivity(i);
                    break;

                // 我的收藏
                case R.id.favorite_parent:
                    i = new Intent(getActivity(), FavoriteActivity.class);
                    startActivity(i);
                    break;

                // 我的预约
                case R.id.reserve_parent:
                    i =new Intent(getActivity(), ReserveActivity.class);
                    startActivity(i);
                    break;

                // 管理分享账号
                case R.id.share_account_parent:
                    // Decides on getCurrentUser being null, not on isLoggedIn.
                    if (AccountManager.getInstance().getCurrentUser() == null) {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        i = new Intent(getActivity(), MyLoginActivity.class);
                        startActivity(i);
                        return;
                    }
                    i = new Intent(getActivity(), AccouManageActivtiy.class);
                    startActivity(i);
                    break;


                // 清理缓存
                case R.id.cache_parent:
                    // Clearing works on external storage, so it is refused with a toast when that
                    // storage is not mounted.
                    final String status = Environment.getExternalStorageState();
                    if (!Environment.MEDIA_MOUNTED.equals(status)) {
                        Toast.makeText(getActivity(), "SD卡不存在", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Placeholder shown until onPostExecute clears the text. A size thread
                        // that sees clearing will not overwrite it.
                        cacheSizeText.setText("缓存清理中...");
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                // clearing is set first, so a running size thread stops its sum
                                // and skips its post. The loop then spins until that thread sets
                                // calculating to false, so deletion never overlaps a size run.
                                clearing = true;
                                while (calculating) {
                                    // 等待
                                }

                                // Must match the base path and subfolders in CacheSizeTask, so the
                                // files removed are the ones that were counted.
                                File cacheDir = new File(Environment.getExternalStorageDirectory(), "android/data/" + AppContext.getInstance().getPackageName());
                                if (!cacheDir.exists()) {
                                    cacheDir.mkdirs();
                                }
                                String cachePath = cacheDir.getAbsolutePath();

                                File imageCacheSizeDirectory = new File(cachePath + "/cache/image");
                                clearDirectory(imageCacheSizeDirectory);

                                File networkCacheSizeDirectory = new File(cachePath + "/cache/network");
                                clearDirectory(networkCacheSizeDirectory);
                                return null;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // Runs on the UI thread after both folders are cleared. The size
                                // text is emptied rather than recalculated; the next qualifying
                                // onResume shows a fresh size.
                                cacheSizeText.setText("");
                                // Uses the application context, so the toast does not hold on to
                                // the activity.
                                Toast.makeText(cacheSizeText.getContext().getApplicationContext(), "清理完成", Toast.LENGTH_SHORT).show();
                                // Reset only here, after deletion has finished. Until then
                                // onResume will not start a size run.
                                clearing = false;
                            }

                        }.execute();
                    }
                    break;

                case R.id.help_parent:
                    i = new Intent(getActivity(), HelpActivity.class);
                    startActivity(i);
                    break;

                case R.id.about_parent:
                    i = new Intent(getActivity(), AboutActivity.class);
                    startActivity(i);
                    break;

                // Clicks on any view not listed above do nothing.
                default:
                    break;
            }
        }

    };
}
