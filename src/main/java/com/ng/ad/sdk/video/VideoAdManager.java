/*
 * Singleton that plays a video ad made of several segments inside a dialog and logs each segment
 * as a form. startAd reads the duration and segments from adInfo and picks the first segment that
 * has a URL. It then builds the container with its VideoView and countdown label, plays the
 * segment, opens a form for it and shows the dialog. From there the listener classes take over:
 * PreparedListener starts the progress timer, ProgressTask sends the remaining time to handler,
 * CompletionListener moves to the next segment or calls release, and ErrorListener calls reset. A
 * screen receiver is registered when the dialog is shown and unregistered on cancel, release or
 * reset.
 */
package com.ng.ad.sdk.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ng.ad.form.FormElement;
import com.ng.ad.impl.IAdVideoNotifier;
import com.ng.ad.model.AdVideoInfo;
import com.ng.ad.model.SingleVideoInfo;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.AlertDialogHelper;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class VideoAdManager {
    static final String TAG = "Ttgg";
    // 创建一个计时器
    private Timer timer;
    private ProgressTask progressTask;
    protected boolean isActive = false;
    Dialog dialog;
    private int mode = 0;
    /**
     * Total for the countdown. startAd sets it to the ad duration, and CompletionListener lowers
     * it to the ad duration minus the next segment's start. ProgressTask subtracts the playback
     * position from it.
     */
    long duration;
    long remainingTime;
    TextView countdownView;
    AdVideoInfo adInfo;
    /**
     * Index of the next segment to consider. CompletionListener advances it, and nextSegment
     * pushes it past entries without a URL. segmentCount caches segments.size() from startAd, and
     * reset puts both back to 0.
     */
    int segmentIndex = 0;
    List<SingleVideoInfo> segments;
    SingleVideoInfo currentSegment;
    VideoView videoView;
    private int segmentCount=0;

    private int retryCount;
    private String[] fallbackUrls = {
            "http://video.example:8800/10.215.136.69,63195,7/320x180.m3u8",
            "http://video.example:8800/10.215.136.69,63195,8/320x180.m3u8",
            "http://video.example:8800/10.215.136.69,63195,9/320x180.m3u8" };
    private int retry = 0;
    private Context receiverContext = null;
    /**
     * Holds the last value read by registerScreenReceiver. unregisterScreenReceiver acts only when
     * this is not 2, which is the starting value.
     */
    private int screenState = 2;
    /**
     * A single receiver instance, reused for every register and unregister call.
     */
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    private LinearLayout container;
    private FormElement currentForm;
    private List<FormElement> forms;
    VideoHandler handler = new VideoHandler(this);
    /**
     * May be null. PreparedListener, release and reset check it before use; handleClick passes it
     * on as it is.
     */
    IAdVideoNotifier notifier;
    Runnable showCountdownTask = new CountdownRunnable(this);
    public AdVideoController controller = new AdVideoController();

    /**
     * Created on the first getInstance call and kept in this static field. VideoContainerView
     * reaches the manager through it.
     */
    private static VideoAdManager instance;

    private VideoAdManager() {
    }

    protected static VideoAdManager getInstance() {
        if (null == instance) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    private void showDialog(Context context, LinearLayout container) {
        // Registers the screen receiver and builds a new dialog every time. The container is added
        // and shown only if both exist and the dialog is not already showing.
        registerScreenReceiver(context);
        createDialog(context);
        if (null != container && null != dialog
                && !dialog.isShowing()) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            registerScreenReceiver(context);
            dialog.setContentView(container);
            dialog.show();
        }
    }

    void handleClick(Context context, SingleVideoInfo info) {
        // With an http click URL: network type 0 shows the network dialog, and any other type
        // marks the current form reported, so its close sends no play event, and then opens the
        // URL. Without http: the installed package is launched if it has a launch intent;
        // otherwise a download confirmation is shown only when the network type is 2.
        int networkType = CommonUtils.getNetworkType(context);
        if (info.getClickUrl().startsWith("http")) {
            if (networkType == 0) {
                CommonUtils.showNetworkDialog(context);
            } else {
                controller.onFormClosed(currentForm);
                new AdUrlHandler(context, notifier).handleUrl(info
                        .getClickUrl());
            }
        } else {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(info.getPackageName());
            if (null != intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (networkType == 2) {
                AlertDialogHelper.showConfirmDialog(context,
                        "确定下载该应用？", info.getClickUrl(), notifier);
            }
        }
    }

    void playUrl(Context context, String url) {
        // The VideoView is created only if it is missing. An empty URL is just logged and leaves
        // the view as it was. Playback really begins once preparing is done, which triggers
        // PreparedListener.
        if (videoView == null) {
            createVideoView(context);
        }
        retryCount = 0;
        if (TextUtils.isEmpty(url)) {
            TtggLog.logError(TAG, "播放地址为空...");
        } else {
            videoView.setVideoURI(Uri.parse(url));
            videoView.setOnTouchListener(new VideoTouchListener(this, context));
            videoView.start();
        }
    }

    final FormElement createForm(Context context, SingleVideoInfo item) {
        // Copies the segment's form id, click URL and package name, and stores its delay as the
        // priority. The form becomes the only element of a new forms list. Notifying the
        // controller's listener then starts its log record, and the show time is saved to
        // AppDataStore.
        FormElement formElement = new SegmentForm(this);

        formElement.setId(item.getFormId());
        formElement.clickEffect = item.getClickUrl();
        formElement.packageName = item.getPackageName();
        formElement.priority = item.getDelay();
        this.currentForm = formElement;
        forms = new ArrayList<FormElement>();
        forms.add(currentForm);
        // notify the listener
        controller.formListener.onOpenForms(forms);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.getDefault());
        TtggLog.logDebug("开始显示" + formElement.id + "包名："
                + formElement.packageName, sdf.format(new Date()));
        AppDataStore.setVideoLastTimeAlt(context, System.currentTimeMillis());
        return formElement;
    }

    /**
     * 获取下一个可播放的片段
     */
    final SingleVideoInfo nextSegment() {
        // Returns the first segment at or after segmentIndex that has a non-empty URL, or null.
        // With URLs ["", "", "b"] and index 0: i=0 is empty so the index becomes 1, i=1 is empty
        // so it becomes 2, and i=2 returns "b" with the index left at 2. If every URL is empty,
        // the index ends equal to segmentCount and null is returned.
        SingleVideoInfo sinfo = null;
        if (segmentCount > segmentIndex) {
            for (int i = 0; i < segmentCount; i++){
                if (i >= segmentIndex) {
                    SingleVideoInfo tmp = segments.get(i);
                    String tmpUrl = tmp.getVideoUrl();
                    if (!TextUtils.isEmpty(tmpUrl)) {
                        sinfo = segments.get(i);
                        break;
                    }else{
                        segmentIndex +=1;
                    }
                }
            }
        }
        return sinfo;
    }

    // 创建对话框
    private void createDialog(Context context) {

        // The context must be an Activity, or this cast throws. The dialog theme follows the host
        // window's fullscreen flag, so the ad keeps or hides the status bar to match the host.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        // 1024 -->WindowManager.LayoutParams.FLAG_FULLSCREEN
        if ((params.flags & 1024) == 1024) {
            dialog = new Dialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            dialog = new Dialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar);
        }
        dialog.setOnKeyListener(new DialogKeyListener(this));
        dialog.setOnShowListener(new DialogShowListener(this));
        dialog.setOnCancelListener(new DialogCancelListener(this));
    }

    final void unregisterScreenReceiver() {
        try {
            // Does nothing unless a receiver was registered and the last screen state was not 2.
            // Clearing receiverContext makes repeat calls do nothing, and exceptions are
            // swallowed.
            if (null != receiverContext
                    && screenState != 2) {
                receiverContext.unregisterReceiver(screenReceiver);
                receiverContext = null;
            }
        } catch (Exception e) {
        }
    }

    // 开始播放
    final void startAd(Context context) {

        // adInfo must be set before this is called, since it is dereferenced straight away. An
        // empty segment list, or no segment with a URL, is only logged and nothing is shown.
        this.duration = adInfo.getDuration();
        this.segments = adInfo.getSingleVideoInfos();
        if (ListUtils.isEmpty(segments)) {
            TtggLog.logError(TAG, "视频信息为空！");
        } else {
            segmentCount=segments.size();
            currentSegment = nextSegment();
            if (null == currentSegment) {
                TtggLog.logError(TAG, "无视频可播放！");
            } else {
                container = createContainer(context);
                updateBackground(context);
                container.addView(createVideoLayout(context));
                playUrl(context, currentSegment.getVideoUrl());
                createForm(context, currentSegment);
                showDialog(context, container);
            }
        }
    }

    private TextView createCountdownView(Context context) {
        TextView countdownView = new TextView(context);
        // The seconds shown are rounded from duration / 1000; for example, 29600 shows 30.
        String content = "剩余  <font color='red'><B>"
                + (Math.round((float) duration / 1000)) + "</B></font> 秒";
        countdownView.setText(Html.fromHtml(content));
        countdownView.setTextSize(10);
        countdownView.setTextColor(Color.BLACK);
        countdownView.setPadding(8, 3, 6, 2);
        // The corner radius is 18 by default. Bucket 240 uses 6 with tighter padding and text size
        // 14, 320 uses 10 with tighter padding and text size 12, 720 uses 24, and 1080 uses 30.
        int bucket = CommonUtils.getScreenBucket(context);
        int corner = 18;
        if(bucket==240){
            corner = 6;
            countdownView.setPadding(4, 1, 3, 1);
            countdownView.setTextSize(14);
        }else if(bucket==720){
            corner = 24;
        }else if(bucket==1080){
            corner = 30;
        }
        else if(bucket==320){
            corner = 10;
            countdownView.setPadding(4, 1, 3, 1);
            countdownView.setTextSize(12);
        }
        // Radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left corners.
        // Only top-right and bottom-left are rounded, by corner/2 in integer division; for
        // example, 18 gives 9.
        float[] outerR = new float[]{0, 0, corner/2, corner/2, 0, 0,corner/2, corner/2};
        // 创建背景图形
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(new RoundRectShape(outerR, null, null));
        drawable.getPaint().setColor(Color.argb(255, 255, 255, 255));
        countdownView.setBackgroundDrawable(drawable);
        return countdownView;
    }

    final void onPlayComplete() {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.getDefault());
        // currentForm must be set here, which createForm ensures for every segment that is played.
        TtggLog.logDebug("视频播放完成：" + currentForm.id + "包名："
                + currentForm.packageName, sdf.format(new Date()));
        // Sends close for the current forms list, which reports a play event if the controller's
        // flags allow it.
        controller.formListener.onCloseForms(forms);
    }

    final void release() {
        if (null != notifier) {
            // Stops the pending countdown task, the timer and the receiver, then stops playback
            // and cancels the dialog. Cancelling fires DialogCancelListener, whose unregister call
            // then does nothing because receiverContext is already null. Unlike reset, adInfo and
            // the segment state are kept.
            notifier.onCloseAdCb();
        }
        handler.removeCallbacks(showCountdownTask);
        cancelTimers();
        unregisterScreenReceiver();
        if (null != videoView) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            videoView = null;
        }
        if (null != container) {
            container = null;
        }
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            dialog = null;
        }
    }

    private void updateBackground(Context context) {
        // Uses a black background in landscape and a transparent one otherwise. If videoView is
        // null, as after release or reset, the resize does nothing, and createVideoView sizes the
        // view later.
        int ori = context.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            container.setBackgroundColor(Color.BLACK);
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);

        }
        updateVideoLayout(context);
    }

    /**
     * 启动进度条保护
     */
    final void startProgressTimer() {
        // The timer and task are created only once, so the prepare for each later segment adds no
        // second task. The first run is after 1000 ms, then every 500 ms. cancelTimers nulls both
        // fields so the next call starts fresh.
        if (timer == null) {
            timer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new ProgressTask(this);
            timer.schedule(progressTask, 1000, 500);
        }
    }

    final void updateVideoLayout(Context context) {
        if (null != videoView) {
            int screenWidth = CommonUtils.getScreenWidth(context);
            int screenHeight = CommonUtils.getScreenHeight(context);
            // 视频宽高比 采用16:9
            if (screenWidth / screenHeight >= 1) {
                screenWidth = (screenHeight * 16) / 9;
            } else {
                screenHeight = (screenWidth * 9) / 16;
            }
            // Existing params must be RelativeLayout params, because the view sits in the
            // RelativeLayout frame. New params are centered in the parent.
            RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) videoView
                    .getLayoutParams();
            if (null == vParams) {
                vParams = new RelativeLayout.LayoutParams(screenWidth,
                        screenHeight);
                vParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                vParams.width = screenWidth;
                vParams.height = screenHeight;
            }
            videoView.setLayoutParams(vParams);

        }

    }

    private void cancelTimers() {
        if (timer != null) {
            // Timer.cancel discards every scheduled run; nulling the fields lets
            // startProgressTimer build a new pair.
            timer.cancel();
            timer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    private void createVideoView(Context context) {
        // Always replaces the field with a new view. The three listeners capture this context for
        // later layout and click handling.
        videoView = new VideoView(context);
        updateVideoLayout(context);
        videoView.requestFocus();
        videoView.setOnCompletionListener(new CompletionListener(this,context));
        videoView.setOnErrorListener(new ErrorListener(this));
        videoView.setOnPreparedListener(new PreparedListener(this,context));
    }

    private void registerScreenReceiver(Context context) {
        try {
            // Uses the application context so the registration does not depend on the Activity.
            // State 1 sets screenOn to true and 0 sets it to false; any other value returns
            // without registering. Exceptions are swallowed, leaving whatever screenState was
            // assigned.
            Context appContext = context.getApplicationContext();
            screenState = MyDeviceProfile.getScreenState(appContext);
            if (screenState == 1) {
                AdVideoController.screenOn = true;
            } else if (screenState == 0) {
                AdVideoController.screenOn = false;
            } else {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            appContext.registerReceiver(screenReceiver, filter);
            receiverContext = appContext;
        } catch (Exception e) {
        }
    }

    protected LinearLayout createContainer(Context context) {
        // container
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setBackgroundColor(Color.TRANSPARENT);
        return container;
    }

    protected RelativeLayout createVideoLayout(Context context) {
        // frame
        RelativeLayout frame = new VideoContainerView(context);
        frame.setBackgroundColor(Color.TRANSPARENT);

        // videoview
        createVideoView(context);
        frame.addView(videoView);
        // countdown view
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.topMargin = 1;
        mParams.rightMargin = 2;
        // createCountdownView reads duration, so startAd must set duration first. The label starts
        // invisible until CountdownRunnable shows it.
        countdownView = createCountdownView(context);
        frame.addView(countdownView, mParams);
        countdownView.setVisibility(View.INVISIBLE);
        return frame;
    }

    protected void reset() {
        // Tears down the same resources as release, and also clears adInfo, the segments, the form
        // and the indexes. Unlike release, the dialog is not cancelled here; only its reference is
        // dropped.
        if (null != notifier) {
            notifier.onCloseAdCb();
        }
        handler.removeCallbacks(showCountdownTask);
        cancelTimers();
        unregisterScreenReceiver();
        segmentCount = 0;
        segmentIndex = 0;
        adInfo = null;
        segments = null;
        currentSegment = null;
        currentForm = null;
        forms = null;
        if (null != videoView) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            videoView = null;
        }
        if (null != container) {
            container = null;
        }
        if (null != dialog) {
            dialog = null;
        }
    }

    protected void refreshLayout(Context context) {
        // Called from VideoContainerView on configuration change. Only the video size is updated;
        // the background colour is left as it is.
        updateVideoLayout(context);
    }
}
