/*
 * Runs the open-screen ad as one shared instance whose package-private fields the listeners, tasks
 * and handler of this package read and write directly. loadAndShow checks the network, stores the
 * skip seconds and timeout, calls requestAd and may start a timeout timer. requestAd either
 * fetches the list with an AdRequestTask or posts message 0 to AdHandler, which calls displayAd.
 * displayAd picks an ad, builds the views and starts a CountDownTask that shows the dialog once
 * the image is ready. resetState, dismiss and destroy tear the display down. callbackSent lets at
 * most one failure, close or destroy callback through per run.
 */
package com.ng.ad.sdk.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.ad.form.FormElement;
import com.ng.ad.impl.IAdOpenScreenNotifier;
import com.ng.ad.model.AdOpenScreenInfo;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.DateUtils;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashAdManager {

	/**
	 * Created lazily on the first getInstance call and kept in this static field afterwards.
	 */
	private static SplashAdManager instance;

	private final String tag = "TtggOpenScreen";

	/**
	 * Timeout timer from startTimeoutTimer. Its onFinish acts only while waitingForAd is true, and
	 * CountDownTask cancels it once the ad is displayed.
	 */
	CountDownTimer countDownTimer;

	private final int timeoutMillis = 2000;

	/**
	 * 是否展示广告中
	 */
	private boolean showing;

	protected boolean destroyed;

	/**
	 * At most one countdown runs: displayAd cancels any previous task before starting a new one,
	 * and every teardown path cancels and clears it.
	 */
	private CountDownTask countDownTask;

	/**
	 * notifyClose and destroy set this to null after their callback, so later events reach no one
	 * until the next loadAndShow.
	 */
	protected IAdOpenScreenNotifier notifier;

	/**
	 * A new dialog is created by each showDialog call, and teardown drops it.
	 */
	private Dialog dialog;

	/**
	 * 广告集合信息
	 */
	ArrayList<AdOpenScreenInfo> adInfoList = null;

	/**
	 * 广告展示信息
	 */
	AdOpenScreenInfo adInfo;

	/**
	 * Set by showAdForm. The cancel listener reports a close only when it is non-null.
	 */
	FormElement currentForm;

	/**
	 * One-element list holding currentForm, sent to the dispatcher when the ad opens and again
	 * when the dialog is cancelled.
	 */
	List<FormElement> formList;

	/**
	 * Points at the adInfo that buildAdLayout laid out; CountDownTask reports this one as
	 * displayed.
	 */
	AdOpenScreenInfo displayedInfo;

	/**
	 * Holds the rotation, in degrees, passed through by the last adjustBitmap call. loadAndShow
	 * resets it to 0.
	 */
	private int lastScreenWidth = 0;

	/**
	 * 重试次数
	 */
	int retryCount = 0;

	/**
	 * Milliseconds until the timeout timer fires; loadAndShow starts no timer when it is 0.
	 */
	private long timeout;
	/**
	 * True only between startTimeoutTimer and the first teardown, so the teardown paths cancel the
	 * timer once.
	 */
	private boolean timerRunning;
	/**
	 * While true, the timer's onFinish reports a timeout and destroys the manager; each teardown
	 * and a zero timeout clear it.
	 */
	boolean waitingForAd;

	/**
	 * Reset to false by loadAndShow and set just before any failure, close or destroy callback, so
	 * only the first of them is delivered.
	 */
	boolean callbackSent;

	/**
	 * 展示倒计时界面
	 */
	RelativeLayout rootLayout;

	/**
	 * The image shown in imageView. Each teardown recycles it and sets it to null, so it must not
	 * be used after resetState, dismiss or destroy.
	 */
	Bitmap bitmap;

	ImageView imageView;

	private ImageDownloadTask imageTask = null;

	/**
	 * Raised by ImageDownloadTask for the length of a download; loadImage starts no new download
	 * while it is set.
	 */
	boolean imageLoading = false;

	public OpenFormController dispatcher = new OpenFormController();

	/**
	 * Countdown length in seconds taken from loadAndShow; it is -1 until the first call.
	 */
	private int skipSeconds = -1;

	/**
	 * 默认展示模式
	 */
	private int defaultMode = 0;

	/**
	 * An ad is due once the time since the last display reaches the stored interval, which is
	 * multiplied by 1000 to get milliseconds. For example, an interval of 300 needs 300000 ms.
	 * Without a network, the ad is still due only within 10 seconds after the stored due time.
	 */
	protected boolean shouldShowAd(Context context) {
		if (System.currentTimeMillis() - AppDataStore.getVideoLastTime(context) >= AppDataStore.getOpenScreenIntervalTime(context) * 1000) {
			// 判断网络是否可用
			boolean networkOn = CommonUtils.isNetworkAvailable(context);
			if (networkOn) {
				return true;
			} else {
				long dueTime = AppDataStore.getOpenScreenDueTime(context);
				if (System.currentTimeMillis() - dueTime <= 10 * 1000) {// 网络不可用，则判断时间是否没有超过有效时间（10秒）再显示广告。

					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the manager.
	 */
	AdHandler handler = new AdHandler(this);

	private SplashAdManager() {
	}

	public static SplashAdManager getInstance() {
		if (instance == null) {
			instance = new SplashAdManager();
		}
		return instance;
	}

	/**
	 * Non-null only while the screen receiver is registered; unregisterScreenReceiver uses it as
	 * its flag.
	 */
	private Context appContext = null;

	/**
	 * 屏幕当前状态
	 */
	private int screenState = 2;

	/**
	 * One receiver instance, registered and unregistered each time an ad is shown and torn down.
	 */
	private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	/**
	 * Reads the current screen state first. State 0 disables the form controller, state 1 enables
	 * it, and any other value returns without registering, which leaves appContext null.
	 * Registration uses the application context, and any exception is swallowed.
	 */
	private void registerScreenReceiver(Context context) {
		try {
			Context _c = context.getApplicationContext();
			screenState = MyDeviceProfile.getScreenState(_c);
			if (screenState == 0) {
				OpenFormController.enabled = false;
			} else if (screenState == 1) {
				OpenFormController.enabled = true;
			} else {
				return;
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.SCREEN_OFF");
			filter.addAction("android.intent.action.SCREEN_ON");
			filter.addAction("android.intent.action.USER_PRESENT");// 解锁屏广播
			filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");// home事件广播
			_c.registerReceiver(screenReceiver, filter);
			appContext = _c;
		} catch (Exception ex) {
		}
	}

	/**
	 * Does nothing unless a registration got past the state check. Clearing appContext makes a
	 * second call a no-op, for example when DialogCancelListener runs after resetState has already
	 * unregistered.
	 */
	final void unregisterScreenReceiver() {
		try {
			if (appContext != null && screenState != 2) {
				appContext.unregisterReceiver(screenReceiver);
				appContext = null;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 展示广告
	 */
	final void displayAd(Context context) {
		// Setting showing first makes loadAndShow ignore new requests and lets resetState tear
		// this display down.
		showing = true;
		try {
			Activity activity = (Activity) context;
			if (activity.isFinishing())
				return;// 当页面已经finish则不显示
		} catch (Exception ex) {
			return;
		}
		// adInfo is null when the list is empty; buildAdLayout then reports the failure from
		// CountDownTask.onPreExecute.
		adInfo = pickAdInfo(context);
		createRootLayout(context);
		TextView title = createSkipButton(context);
		// Cancelling the old countdown keeps two tasks from updating the shared fields at once.
		if (countDownTask != null) {
			countDownTask.cancel(true);
			countDownTask = null;
		}

		countDownTask = new CountDownTask(this, context, title, rootLayout, skipSeconds);// 并不是由ui控件驱动的，是非ui线程驱动！
		countDownTask.execute();
	}

	/**
	 * 创建展示页面显示容器
	 * 
	 * @param context
	 */
	private void createRootLayout(Context context) {
		rootLayout = new OpenScreenView(context);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setBackgroundColor(Color.argb(180, 0, 0, 0));// 设置启动广告背景图半透明
	}

	/**
	 * 选择广告展示信息
	 * 
	 * @param context
	 * @return
	 */
	private AdOpenScreenInfo pickAdInfo(Context context) {
		// The stored show index wraps around the list, so index 7 with 3 ads picks position 1.
		// buildAdLayout advances the stored index after each pick.
		if (ListUtils.isEmpty(adInfoList)) {
			return null;
		} else {
			int showIndex = AppDataStore.getOpenScreenShowIndex(context);
			return adInfoList.get(showIndex % adInfoList.size());

		}
	}

	/**
	 * 重置状态
	 */
	final void resetState() {
		// The timer is cancelled only if startTimeoutTimer ran and no teardown has cancelled it
		// since.
		if (countDownTimer != null && timerRunning) {
			countDownTimer.cancel();
			timerRunning = false;
			waitingForAd = false;
		}
		// Everything below runs only during a display, so when both the skip button and the
		// countdown's zero tick call this, the second call does nothing.
		if (showing) {
			showing = false;
			destroyed = true;
			unregisterScreenReceiver();// 释放receiver
			// 取消计时器操作
			if (countDownTask != null) {
				countDownTask.cancel(true);
				countDownTask = null;
			}
			if (dialog != null) {
				if (dialog.isShowing()) {
					// Unlike dismiss, cancel fires DialogCancelListener, which sends the
					// close-forms report and unregisters again as a no-op.
					dialog.cancel();
				}
				dialog = null;
			}
			if (rootLayout != null) {
				rootLayout = null;
			}
			if (imageView != null) {
				imageView = null;
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	/**
	 * 启动开机广告加载的超时定时器
	 */
	private void startTimeoutTimer() {
		// SkipCountDownTimer ticks every second but acts only in onFinish, after timeout
		// milliseconds.
		timerRunning = false;
		countDownTimer = new SkipCountDownTimer(this, timeout, 1000);
		countDownTimer.start();

		timerRunning = true;
	}

	/**
	 * 创建用于展示开机广告的Dialog
	 */
	private void createDialog(Context context) {
		// The context must be an Activity; the cast throws otherwise, and showDialog does not
		// catch it.
		Activity activity = (Activity) context;
		boolean fullscreen = ((activity.getWindow().getAttributes().flags) & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (fullscreen) {
			dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else {
			dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}
		dialog.setOnKeyListener(new DialogKeyListener(this));// 禁用返回键和搜索键
		dialog.setOnCancelListener(new DialogCancelListener(this));
	}

	/**
	 * 展示Dialog
	 */
	final void showDialog(Context context) {
		// Registers the screen receiver before showing. If setting the content or showing throws,
		// destroy tears everything down and sends the destroy callback if no callback went out
		// yet.
		registerScreenReceiver(context);
		createDialog(context);
		if (dialog != null) {
			if (!dialog.isShowing()) {
				try {
					dialog.setContentView(rootLayout);
					dialog.show();
				} catch (Exception ex) {
					destroy();
				}
			}
		}
	}

	/**
	 * 构建广告界面
	 * 
	 * @param context
	 * @return
	 */
	final RelativeLayout buildAdLayout(Context context) {
		// Returns null when adInfo is null or any step inside the try throws. A null adInfo also
		// triggers the failure callback and dismiss.
		RelativeLayout layout = null;
		if (adInfo == null) {
			if (notifier != null && !callbackSent) {
				callbackSent = true;
				notifier.onFailedAdCb("ad info is null!");
				dismiss();
			}
			TtggLog.logError(tag, "广告信息为空！");
		} else {
			// 缓存广告信息
			displayedInfo = adInfo;
			// Inside the try, the image is loaded, possibly starting a download, and the stored
			// show index moves to the next ad. For example, it goes from 2 to 0 with 3 ads.
			try {
				// 加载背景图片
				bitmap = loadImage(context, adInfo.getImageUrl());
				// 修改索引
				AppDataStore.setOpenScreenShowIndex(context, (AppDataStore.getOpenScreenShowIndex(context) + 1) % adInfoList.size());

				// 构造显示容器
				RelativeLayout containerLayout = createBackgroundLayout(context);
				CommonUtils.getScreenBucket(context);

				// 构造LinearLayout 作为中间容器(里面包含广告图片)
				LinearLayout sublayout = new LinearLayout(context);
				sublayout.setId(1);
				sublayout.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams linparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				linparam.addRule(RelativeLayout.CENTER_IN_PARENT);

				// 显示广告图片信息
				imageView = new ImageView(context);
				// CENTER_CROP fills the view and crops whatever part of the image overflows it.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(linparam);
				// bitmap may still be null while a download runs; ImageDownloadTask puts the
				// result on this view when it finishes.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				sublayout.addView(imageView);
				containerLayout.addView(sublayout, linparam);
				imageView.setOnClickListener(new AdClickListener(this, context));
				layout = containerLayout;
			} catch (Exception ex) {
			}
		}
		return layout;
	}

	// -----start---- 创建广告页面显示容器
	private RelativeLayout createBackgroundLayout(Context context) {
		RelativeLayout containerLayout = new RelativeLayout(context);
		containerLayout.setGravity(Gravity.CENTER);
		containerLayout.setPadding(3, 3, 3, 3);
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 6, 6, 6, 6, 6, 6, 6, 6 }, null, null));
		// Alpha 0 makes the rounded background fully transparent, so only the 3-pixel padding
		// affects the layout.
		shapeDrawable.getPaint().setARGB(0, 0xFF, 0xFF, 0xFF);
		containerLayout.setBackgroundDrawable(shapeDrawable);
		return containerLayout;
	}

	private TextView createSkipButton(Context context) {
		// 跳过计时显示
		TextView title = new TextView(context);
		title.setText(Html.fromHtml("跳过 " + skipSeconds + " S"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		int px = CommonUtils.toHalfPx(context, 30);
		float[] resPx = new float[] { px, px, px, px, px, px, px, px };
		ShapeDrawable getShape = new ShapeDrawable();
		getShape.setShape(new RoundRectShape(resPx, null, null));
		getShape.getPaint().setColor(Color.argb(0, 0, 0, 0));
		// setColor sets transparent black, and setAlpha(102) then makes it about 40 percent opaque
		// black.
		getShape.getPaint().setAlpha(102);
		title.setBackgroundDrawable(getShape);
		title.setOnClickListener(new SkipClickListener(this));
		// Hidden until ShowViewRunnable reveals it two seconds after the ad appears.
		title.setVisibility(TextView.GONE);
		return title;
	}

	// -----end-----

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param imageUrl
	 * @return
	 */
	Bitmap loadImage(Context context, String imageUrl) {
		// Returns the cached bitmap, rotated for the screen, when it exists. Otherwise it may
		// start one ImageDownloadTask and returns null, and the bitmap arrives later through that
		// task. A blank URL or any exception also yields null.
		Bitmap bitmap = null;
		// The flag is true when the URL is blank, in which case all loading is skipped.
		boolean isDrawableNotNull = CommonUtils.isBlank(imageUrl);
		try {
			if (!isDrawableNotNull) {
				bitmap = CommonUtils.getCachedBitmap(4, imageUrl);
				if (bitmap == null) {
					// 图片资源不存在，则直接下载图片
					if (!imageLoading && CommonUtils.isNetworkAvailable(context)) {
						imageTask = new ImageDownloadTask(this, context, defaultMode, true);
						imageTask.execute(imageUrl);
					}
				} else {
					TtggLog.logDebug(tag, "开机广告图片资源存在，直接获取本地资源 ：" + DateUtils.formatDate(new Date()));
					bitmap = adjustBitmap(context, bitmap);
					return bitmap;
				}
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	private Bitmap adjustBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			int degrees = CommonUtils.getScreenRotationDegrees(context);
			// rotateBitmap receives the stored value minus the current degrees. For example, right
			// after loadAndShow the stored value is 0, so a screen at 90 rotates the image by -90.
			// A later refresh at 0 then rotates it by 90.
			bitmap = CommonUtils.rotateBitmap(bitmap, lastScreenWidth - degrees);
			lastScreenWidth = degrees;
			return bitmap;
		}
	}

	/**
	 * 刷新广告图
	 * 
	 * @param context
	 */
	protected void refreshImage(Context context) {
		// Does nothing once a teardown has released imageView.
		if (imageView != null) {
			bitmap = adjustBitmap(context, bitmap);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 对外提供加载与展示接口
	 */
	protected void loadAndShow(Context context, int seconds, int timeoutMillis, IAdOpenScreenNotifier notifier) {
		if (showing) {// 任务执行中不再接收新的请求
			return;
		}
		this.notifier = notifier;
		// callbackSent is cleared here so this run can deliver its own callback.
		callbackSent = false;

		// 判断网络是否连接
		NetworkDialogHelper helper = new NetworkDialogHelper(context);
		boolean isNetworkAvailable = helper.isNetworkAvailable();
		if (!isNetworkAvailable) {// 未开启网络
			TtggLog.logError(tag, "网路连接失败！");
			// Setting callbackSent before destroy means only the failure callback is sent, not the
			// destroy callback as well.
			callbackSent = true;
			if (this.notifier != null) {
				this.notifier.onFailedAdCb("网络连接失败！");
			}
			destroy();
			return;
		}
		this.skipSeconds = seconds;
		this.timeout = timeoutMillis;
		// retryCount and the rotation baseline start fresh on each run.
		this.retryCount = 0;
		this.lastScreenWidth = 0;

		// 检查广告信息
		requestAd(context);

		// With a timeout of 0 no timer runs, so a slow request never fails by timeout.
		if (timeout != 0) {
			// 开启超时控制计时器
			waitingForAd = true;
			startTimeoutTimer();
		} else {
			timerRunning = false;
			waitingForAd = false;
		}
	}

	/**
	 * 请求广告与内容填充
	 * 
	 * @param context
	 */
	final void requestAd(Context context) {
		// Loads the config from storage when it has no app context yet. With an empty list it
		// starts a fetch unless the loader is busy, and that task calls back here when it ends.
		// With a filled list it posts message 0 carrying the context to the handler, which calls
		// displayAd.
		if (TtggConfig.getInstance().getAppContext() == null) {
			TtggConfig.getInstance().initFromStore(context);
		}
		if (ListUtils.isEmpty(adInfoList)) {
			if (!OpenScreenAdLoader.busy) {
				new AdRequestTask(this, context, true).execute();
			}
		} else {
			if (!ListUtils.isEmpty(adInfoList)) {
				if (handler != null) {
					Message message = new Message();
					message.what = 0;
					message.obj = context;
					handler.sendMessage(message);
				}
			}
		}

	}

	/**
	 * Sends the close callback at most once and then drops the notifier, so a later teardown sends
	 * no destroy callback.
	 */
	public void notifyClose() {
		// 向外抛出关闭事件
		if (notifier != null && !callbackSent) {
			callbackSent = true;
			notifier.onCloseAdCb();
			notifier = null;
		}
	}

	/**
	 * 释放资源
	 */
	protected void destroy() {
		// Same teardown as dismiss, followed by the destroy callback if no other callback was
		// sent. Unlike resetState, it runs even when nothing is showing, and it uses dismiss, so
		// the cancel listener does not fire.
		if (countDownTimer != null && timerRunning) {
			countDownTimer.cancel();
			timerRunning = false;
			waitingForAd = false;
		}
		showing = false;
		destroyed = true;
		unregisterScreenReceiver();
		if (countDownTask != null) {
			countDownTask.cancel(true);
			countDownTask = null;
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		if (rootLayout != null) {
			rootLayout = null;
		}
		if (imageView != null) {
			imageView = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// 向外抛出销毁事件
		if (notifier != null && !callbackSent) {
			callbackSent = true;
			notifier.onDestoryAdCb();
			notifier = null;
		}
	}

	/**
	 * 关闭开机广告
	 */
	protected void dismiss() {
		// Tears down the same way as destroy but sends no callback; the failure paths call it
		// right after they report.
		if (countDownTimer != null && timerRunning) {
			countDownTimer.cancel();
			timerRunning = false;
			waitingForAd = false;
		}
		showing = false;
		destroyed = true;
		unregisterScreenReceiver();
		if (countDownTask != null) {
			countDownTask.cancel(true);
			countDownTask = null;
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		if (rootLayout != null) {
			rootLayout = null;
		}
		if (imageView != null) {
			imageView = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * 展示开机广告
	 * 
	 * @param context
	 * @param adInfo
	 */
	void showAdForm(Context context, AdOpenScreenInfo adInfo) {
		// Reports the displayed ad to the dispatcher as a one-form list, then sends the show
		// callback, then stores the display time that shouldShowAd compares against.
		OpenScreenForm form = new OpenScreenForm(this);
		form.setId(adInfo.getFormId());
		form.clickEffect = adInfo.getClickUrl();
		form.packageName = adInfo.getPackageName();
		form.iconUrl = adInfo.getImageUrl();
		// 使用priority字段传送显示时间
		form.priority = adInfo.getDelay();
		currentForm = form;
		formList = new ArrayList<FormElement>();
		formList.add(currentForm);
		dispatcher.listener.onOpenForms(formList);
		if (notifier != null) {
			notifier.onShowAdCb();
		}
		AppDataStore.setVideoLastTime(context, System.currentTimeMillis());
	}
}
