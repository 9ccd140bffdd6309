/*
 * Singleton that shows a rotating image ad inside a Dialog. requestAd either starts an AdLoadTask
 * when the ad list is empty or stale, or, once the stored interval has passed, sends message 0
 * with the context to SpotHandler2. showAd picks the next AdSpotInfo by a persisted index, builds
 * its views in buildLayout, puts them into a shared container that the dialog shows, and records
 * the shown form. A screen-state receiver is registered while the dialog is shown; release, reset
 * and destroy each clear views, receiver and dialog in slightly different ways.
 */
package com.ng.ad.sdk.spot;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.ad.anim.AdAnimator;
import com.ng.ad.anim.AdViewFactory;
import com.ng.ad.form.FormElement;
import com.ng.ad.impl.IAdSpotNotifier;
import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.FileChecker;
import com.ng.ad.utils.ImageDownloadTask;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;
import java.util.List;

public class SpotAdController {
	private final String logTag = "TtggSpot";
	/**
	 * Created lazily by getInstance, without any locking.
	 */
	private static SpotAdController instance;
	/**
	 * Entries to rotate through; empty or null makes requestAd start a new load, and both nextInfo
	 * and the show-index update take a modulo by its size.
	 */
	public ArrayList<AdSpotInfo> infos = null;
	private boolean roundCorners = true;//设置圆角开关
	private BitmapCacheTask loadTask = null;
	/**
	 * Checked in buildLayout so no new BitmapCacheTask starts while it is set.
	 */
	boolean loading = false;
	/**
	 * -1 means each ad's own getDelay() seconds decide when the close button is revealed; any
	 * other value overrides it for all ads.
	 */
	private int delaySeconds = -1;
	private int unusedIndex = 0;
	/**
	 * 0 makes createDialog pick a translucent system theme matching the host activity; any other
	 * value is used directly as the dialog style.
	 */
	private int themeId = 0;
	private final int initialDelayMs = 1000;
	/**
	 * Delay in ms before CloseRunnable is posted when more than one ad is available.
	 */
	private final int rotateIntervalMs = 6000;
	/**
	 * Application context the receiver was registered on; null means nothing to unregister.
	 */
	private Context registeredContext = null;
	/**
	 * Result of MyDeviceProfile.getScreenState; it starts at 2, and unregisterScreenReceiver does
	 * nothing while it equals 2.
	 */
	private int screenState = 2;
	private BroadcastReceiver screenReceiver = new ScreenStateReceiver (this);
	
	/**
	 * Layout built for the ad being shown now; lastLayout keeps the previous one so showLayout can
	 * animate between them.
	 */
	RelativeLayout adLayout;
	RelativeLayout container;
	Dialog dialog;
	/**
	 * Reset to 0 by start.
	 */
	int requestCount;
	FormElement currentForm;
	List<FormElement> forms;
	
	RelativeLayout lastLayout;
	IAdSpotNotifier listener;
	public AdSpotSchedule dispatcher;
	private AdViewFactory formManager;
	private SpotHandler2 handler;
	private AdSpotInfo currentInfo;
	
	/**
	 * The handler is given this controller, so messages it receives can act on the shared fields.
	 */
	private SpotAdController()
	{
		dispatcher = new AdSpotSchedule();
		formManager = new AdViewFactory();
		handler = new SpotHandler2(this);
	}
	
	protected static SpotAdController getInstance()
	{
		if (instance == null) {
			instance = new SpotAdController();
		}
		return instance;
	}
	
	/**
	 * Returns null when info is null, when its image is not cached yet (possibly after starting a
	 * BitmapCacheTask), when the URL is blank, or on any exception. Otherwise it builds a
	 * RelativeLayout with the ad image, a hidden dark overlay, a hidden download button, a delayed
	 * close button and a flag icon. Every size is chosen from CommonUtils.getScreenBucket: buckets
	 * 1800, 1080, 720, 320 and 240 get fixed pixel values, and any other value falls to a default.
	 */
	private RelativeLayout buildLayout(final Context context, int themeId, AdSpotInfo info)
	{
		RelativeLayout layout = null;
		
		if (info == null) {
			TtggLog.logError(logTag, "广告信息为空！");
		} else {
			try {
				Bitmap bitmap = null;
				String iconUrl = info.getImageUrl();
				if (!CommonUtils.isBlank(iconUrl)) {
					try {
						// Reads from cache index 9, the same index ImagePreloadTask downloads
						// into.
						bitmap = CommonUtils.getCachedBitmap(9, info.getImageUrl());
						if (bitmap == null) {//图片未加载到时向本地写入
							if (!loading) {
								if (CommonUtils.isNetworkAvailable(context)) {
									loadTask = new BitmapCacheTask(this, context, themeId, true);
									loadTask.execute(iconUrl,info.getFormId());
								}
							}
							// Returning null here means showAd shows nothing on this call; a later
							// request can find the image once the task has stored it.
							return null;
						}
					} catch (Exception e) {
						// A failed lookup leaves bitmap null, so no layout is built and the method
						// returns null.
						bitmap = null;
					}
				}
				
				if (bitmap != null) {
					layout = new RelativeLayout(context);
					// Advances the persisted show index only when a layout is actually built; with
					// 3 entries and a stored index of 2 it stores (2+1)%3 = 0. An empty list
					// throws here and the outer catch returns null.
					AppDataStore.setSpotShowIndex(context, (AppDataStore.getSpotShowIndex(context) + 1)%infos.size());
					
					int width = CommonUtils.getScreenBucket(context);
					
					layout.setGravity(Gravity.CENTER);
					layout.setPadding(3, 3, 3, 3);
					float[] outside = new float[] { 6, 6, 6, 6, 6, 6, 6, 6};
					RoundRectShape rr = new RoundRectShape(outside, null, null);
					ShapeDrawable drawable = new ShapeDrawable(rr);
					// Alpha 0 makes this rounded background fully transparent, so only the 3-pixel
					// padding gap shows around the content.
					drawable.getPaint().setARGB(0, 255, 255, 255);
					layout.setBackgroundDrawable(drawable);
					
					LinearLayout photoLayout = new LinearLayout(context);
					// Id 1 is what the close, button, overlay and flag rules align against.
					photoLayout.setId(1);
					photoLayout.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams photoparams;
					if (width == 1800) {
						photoparams = new RelativeLayout.LayoutParams(1000, 1000);
					} else if (width == 1080) {
						photoparams = new RelativeLayout.LayoutParams(800, 800);
					} else if (width == 720) {
						photoparams = new RelativeLayout.LayoutParams(600, 600);
					} else if (width == 320) {
						photoparams = new RelativeLayout.LayoutParams(270, 270);
					} else if (width == 240) {
						photoparams = new RelativeLayout.LayoutParams(180, 180);
					} else {
						photoparams = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
					}
					photoparams.addRule(RelativeLayout.CENTER_IN_PARENT);
					ImageView photoView = new ImageView(context);
					photoView.setLayoutParams(photoparams);
					// Used only for the overlay's corners; with roundCorners on, bucket 720 gives
					// 22 and an unknown bucket keeps 20.
					int radius = 20;
					if (roundCorners) {
						if (width == 1800) {
							radius = 26;
						} else if (width == 1080) {
							radius = 24;
						} else if (width == 720) {
							radius = 22;
						} else if (width == 320) {
							radius = 12;
						} else if (width == 240) {
							radius = 8;
						} else {
							radius = 20;
						}
					}
					photoView.setImageBitmap(bitmap);
					photoLayout.addView(photoView);
					
					LinearLayout closeLayout = new LinearLayout(context);
					closeLayout.setGravity(Gravity.RIGHT);
					LinearLayout.LayoutParams params;
					if (width == 1800) {
						params = new LinearLayout.LayoutParams(120,120);
					} else if (width == 1080) {
						params = new LinearLayout.LayoutParams(90,90);
					} else if (width == 720) {
						params = new LinearLayout.LayoutParams(70,70);
					} else if (width == 320) {
						params = new LinearLayout.LayoutParams(30,30);
					} else if (width == 240) {
						params = new LinearLayout.LayoutParams(25,25);
					} else {
						params = new LinearLayout.LayoutParams(50,50);
					}
					ImageView close = new ImageView(context);
					close.setLayoutParams(params);
					String closePath = CommonUtils.getCacheRootPath()+ "close";
					// If the file exists but does not decode, the close view stays empty; a
					// download starts only when the file is absent and the network is up.
					if (FileChecker.isExistingFile(closePath)) {
						Bitmap closeImage = BitmapFactory.decodeFile(closePath);
						if (closeImage != null) {
							close.setImageBitmap(closeImage);
						}
					} else {
						if (CommonUtils.isNetworkAvailable(context)) {
							new ImageDownloadTask("http://203.0.113.1/close.png",closePath, close, null).execute();
						}
					}
					close.setMinimumWidth(40);
					close.setMinimumHeight(40);
					close.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// The close view starts hidden and a ShowViewRunnable for it is posted after a
					// delay in seconds times 1000: a per-ad delay of 5 posts it after 5000 ms.
					close.setVisibility(View.INVISIBLE);
					//延迟显示关闭按钮
					if (delaySeconds == -1) {
						close.postDelayed(new ShowViewRunnable(this, close), info.getDelay()*1000);
					} else {
						close.postDelayed(new ShowViewRunnable(this, close), delaySeconds*1000);
					}
					closeLayout.addView(close);
					close.setOnClickListener(new CloseClickListener(this));
					
					RelativeLayout.LayoutParams closeparams = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Pins the close button to the photo's top-right corner.
					closeparams.addRule(RelativeLayout.ALIGN_RIGHT, photoLayout.getId());
					closeparams.addRule(RelativeLayout.ALIGN_TOP, photoLayout.getId());
					
					LinearLayout buttonLayout = new LinearLayout(context);
					// The button and the overlay both start invisible and are handed to the click
					// listeners below, which receive both views.
					buttonLayout.setVisibility(View.INVISIBLE);
					
					LinearLayout marginLayout = new LinearLayout(context);
					marginLayout.setVisibility(View.INVISIBLE);
					ShapeDrawable marginDrawable;
					if (roundCorners) {
						float[] margin_outside = new float[] { radius, radius, radius, radius, radius, radius, radius, radius};
						RoundRectShape margin_rr = new RoundRectShape(margin_outside, null, null);
						marginDrawable = new ShapeDrawable(margin_rr);
						
					} else {
						marginDrawable = new ShapeDrawable(new RectShape());
						
					}
					// Black at alpha 130 of 255 dims whatever lies beneath the overlay.
					marginDrawable.getPaint().setColor(Color.argb(130, 0, 0, 0));
					marginLayout.setBackgroundDrawable(marginDrawable);
					
					RelativeLayout.LayoutParams marginparams;
					if (width == 1800) {
						marginparams = new RelativeLayout.LayoutParams(1000, 1000);
					} else if (width == 1080) {
						marginparams = new RelativeLayout.LayoutParams(800, 800);
					} else if (width == 720) {
						marginparams = new RelativeLayout.LayoutParams(600, 600);
					} else if (width == 320) {
						marginparams = new RelativeLayout.LayoutParams(270, 270);
					} else if (width == 240) {
						marginparams = new RelativeLayout.LayoutParams(180, 180);
					} else {
						// For an unknown bucket the overlay takes the bitmap's raw pixel size
						// instead of a fixed square.
						marginparams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

					}
					marginparams.addRule(RelativeLayout.CENTER_IN_PARENT);
					
					buttonLayout.setGravity(Gravity.CENTER);
					
					int green1 = Color.parseColor( "#33AA00");
					int green2 = Color.parseColor( "#CCFEBF");
					GradientDrawable greenDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{green1, green2, green1});
					int gray1 = Color.parseColor( "#cccccc");
					int gray2 = Color.parseColor("#eeeeee");
					GradientDrawable grayDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{gray1, gray2, gray1});
					greenDrawable.setShape(GradientDrawable.RECTANGLE);
					// Corner radius of the button's backgrounds, 10 for an unknown bucket; bucket
					// 1080 gives 20.
					int round = 10;
					if (width == 1800) {
						round = 25;
					} else if (width == 1080) {
						round = 20;
					} else if (width == 720) {
						round = 15;
					} else if (width == 320) {
						round = 6;
					} else if (width == 240) {
						round = 4;
					}
					float[] rad = new float[] {round,round,round,round,round,round,round,round};
					greenDrawable.setCornerRadii(rad);
					grayDrawable.setCornerRadii(rad);
					// The selector swaps between the green and gray gradients depending on press
					// state.
					buttonLayout.setBackgroundDrawable(CommonUtils.createPressedSelector(greenDrawable, grayDrawable));
					TextView downloadBtn = new TextView(context);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					downloadBtn.setLayoutParams(layoutParams2);
					downloadBtn.setGravity(Gravity.CENTER);
					downloadBtn.setText("立即免费下载");
					downloadBtn.getPaint().setFakeBoldText(true);
					float size = 18;
					if (width == 1800) {
						size = 22;
					} else if (width == 1080) {
						size = 21;
					} else if (width == 720) {
						size = 20;
					} else if (width == 320) {
						size = 19;
					} else if (width == 240) {
						size = 18;
					}
					downloadBtn.setTextSize(size);
					downloadBtn.setTextColor(Color.BLACK);
					buttonLayout.addView(downloadBtn);
					RelativeLayout.LayoutParams buttonparams;
					if (width == 1800) {
						buttonparams = new RelativeLayout.LayoutParams(100,140);
					} else if (width == 1080) {
						buttonparams = new RelativeLayout.LayoutParams(100,120);
					} else if (width == 720) {
						buttonparams = new RelativeLayout.LayoutParams(100,90);
					} else if (width == 320) {
						buttonparams = new RelativeLayout.LayoutParams(100,40);
					} else if (width == 240) {
						buttonparams = new RelativeLayout.LayoutParams(100,30);
					} else {
						buttonparams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,60);
					}
					buttonparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					// Left and right alignment to the photo plus the margins set below place the
					// button within the photo's width, raised from its bottom edge by
					// bottomMargin.
					buttonparams.addRule(RelativeLayout.ALIGN_BOTTOM, photoLayout.getId());
					buttonparams.addRule(RelativeLayout.ALIGN_LEFT, photoLayout.getId());
					buttonparams.addRule(RelativeLayout.ALIGN_RIGHT, photoLayout.getId());
					if (width == 1800) {
						buttonparams.bottomMargin = 70;
						buttonparams.leftMargin = 180;
						buttonparams.rightMargin = 180;
					} else if (width == 1080) {
						buttonparams.bottomMargin = 60;
						buttonparams.leftMargin = 160;
						buttonparams.rightMargin = 160;
					} else if (width == 720) {
						buttonparams.bottomMargin = 50;
						buttonparams.leftMargin = 130;
						buttonparams.rightMargin = 130;
					} else if (width == 320) {
						buttonparams.bottomMargin = 30;
						buttonparams.leftMargin = 40;
						buttonparams.rightMargin = 40;
					} else if (width == 240) {
						buttonparams.bottomMargin = 20;
						buttonparams.leftMargin = 20;
						buttonparams.rightMargin = 20;
					} else {
						buttonparams.bottomMargin = 30;
						buttonparams.leftMargin = 70;
						buttonparams.rightMargin = 70;
					}
					
					ImageView flagIcon = new ImageView(context);
					String flagPath = CommonUtils.getCacheRootPath() + "adv_flag";
					if (FileChecker.isExistingFile(flagPath)) {
						Bitmap flagImage = BitmapFactory.decodeFile(flagPath);
						if (flagImage != null) {
							flagIcon.setImageBitmap(flagImage);
						}
					} else {
						if (CommonUtils.isNetworkAvailable(context)) {
							new ImageDownloadTask("http://203.0.113.1/adv_flag.png", flagPath, flagIcon, null).execute();
						}
					}
					
					flagIcon.bringToFront();
					RelativeLayout.LayoutParams flagparams = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					flagparams.addRule(RelativeLayout.ALIGN_RIGHT, photoLayout.getId());
					flagparams.addRule(RelativeLayout.ALIGN_BOTTOM, photoLayout.getId());
					LinearLayout flagLayout = new LinearLayout(context);
					flagLayout.setGravity(Gravity.RIGHT);
					flagLayout.addView(flagIcon);
					// Children are drawn in the order they are added, so the overlay covers the
					// photo and the flag is drawn last, on top.
					layout.addView(photoLayout, photoparams);
					layout.addView(marginLayout, marginparams);
					layout.addView(buttonLayout, buttonparams);
					layout.addView(closeLayout,closeparams);
					layout.addView(flagLayout,flagparams);
					
					buttonLayout.setOnClickListener(new DownloadClickListener(this,context, info, marginLayout, buttonLayout));
					
					photoView.setOnClickListener(new AppClickListener(this, context, info, marginLayout, buttonLayout));
				}
			} catch (Exception e) {
				layout = null;
			}
		}
		return layout;
	}
	
	/**
	 * Wraps the shown entry in a SpotForm and makes it the sole element of a new forms list, which
	 * DialogCancelListener later reports as closed. Note that priority receives the entry's delay
	 * value. Storing the current time as spot time restarts the interval that requestAd and
	 * canRequest check.
	 */
	private void openForm(Context context,AdSpotInfo info) {
		currentForm = new SpotForm (this);
		currentForm.setId(info.getFormId());
		currentForm.clickEffect = info.getClickUrl();
		currentForm.packageName = info.getPackageName();
		currentForm.iconUrl = info.getImageUrl();
		currentForm.priority = info.getDelay();
		this.forms = new ArrayList<FormElement> ();
		this.forms.add(this.currentForm);
		this.dispatcher.listener.onOpenForms(forms);
		AppDataStore.setSpotTime(context,System.currentTimeMillis());
	}

	/**
	 * Loads when the list is empty or more than 10000 ms have passed since the stored due time,
	 * and only if SpotAdLoader.isLoading is false. Otherwise it sends message 0 once the stored
	 * interval in seconds has elapsed since the last show: with an interval of 30 and a show 20 s
	 * ago, 20000 < 30000 and nothing happens.
	 */
	final void requestAd(final Context context)
	{
		// Restores config from storage when no application context is set yet, before the
		// AppDataStore reads below.
		if (TtggConfig.getInstance().getAppContext() == null) {
			TtggConfig.getInstance().initFromStore(context);
		}
		
		if (ListUtils.isEmpty(this.infos)
				|| (System.currentTimeMillis() - AppDataStore.getSpotDueTime(context) > 10000)) {
			if (!SpotAdLoader.isLoading) {
				new AdLoadTask(this, context, themeId, true).execute();
			}
		} else {
			long last = AppDataStore.getSpotTime(context);
			long curr = System.currentTimeMillis();
			if (curr - last >= AppDataStore.getSpotIntervalTime(context)*1000) {
				if (!ListUtils.isEmpty(this.infos) && this.handler!=null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = context;
					this.handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * A null entry is reported through onFailedAdCb and followed by reset, but only when a
	 * listener is set. adLayout must be assigned before showDialog, which skips showing when it is
	 * null, and the container must exist before the dialog uses it as content and showLayout adds
	 * to it.
	 */
	final void showAd(Context context)
	{
		AdSpotInfo info = this.nextInfo(context);
		this.currentInfo = info;
		if (info == null) {
			if (this.listener != null) {
				this.listener.onFailedAdCb("ad info is null");//广告信息为空
				this.reset();
			}
		} else {
			RelativeLayout layout = this.buildLayout(context, this.themeId, info);
			if (layout != null) {
				this.adLayout = layout;
				this.ensureContainer(context);
				this.showDialog(context);
				this.showLayout(context);
				this.openForm(context, info);
			}
		}
	}
	
	private void setCancelListener() {
		if (this.dialog != null) {
			this.dialog.setOnCancelListener(new DialogCancelListener(this));
		}
	}
	
	/**
	 * The container is created only once and reused for later ads until release, reset or destroy
	 * clears it.
	 */
	private void ensureContainer(Context context)
	{
		if (this.container == null) {
			this.container = new SpotLayout(context);
			container.setGravity(Gravity.CENTER);
			this.container.setBackgroundColor(Color.argb(180, 0, 0, 0));
		}
	}
	
	/**
	 * The modulo keeps a stored index in range even after the list shrinks: a stored 4 with 3
	 * entries picks entry 1.
	 */
	private AdSpotInfo nextInfo(Context context) {
		int index = AppDataStore.getSpotShowIndex(context);
		return this.infos.get(index%infos.size());
	}
	
	/**
	 * Skipped when nothing is registered or the state is still 2; any exception from unregistering
	 * is swallowed, and registeredContext is cleared only on success.
	 */
	final void unregisterScreenReceiver()
	{
		try {
			if (this.registeredContext != null && this.screenState != 2) {
				this.registeredContext.unregisterReceiver(this.screenReceiver);
				this.registeredContext = null;
			}
		} catch (Exception ex) {
			// do nothing
		}
	}
	
	/**
	 * Calls onCloseAdCb once and then drops the listener, so later closes do not report again.
	 * Cancelling the dialog fires DialogCancelListener; unlike reset and destroy, the dialog
	 * object is kept for reuse. When called from CloseClickListener, the dialog is already
	 * cancelled and is not cancelled twice.
	 */
	final void release()
	{
		if (this.listener != null) {
			this.listener.onCloseAdCb();
			this.listener = null;
		}
		this.unregisterScreenReceiver();
		if (this.container != null) {
			this.container = null;
		}
		if (lastLayout != null) {
			this.lastLayout = null;
		}
		if (this.adLayout != null) {
			this.adLayout = null;
		}
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.cancel();
		}
	}
	
	/**
	 * With themeId 0 the context must be an Activity, since it is cast to read the window flags;
	 * the dialog turns fullscreen only when the host activity has FLAG_FULLSCREEN set.
	 */
	private void createDialog(Context context)
	{
		if (themeId == 0) {
			// 判断当前的activity是否为全屏
			Activity activity = (Activity) context;
			boolean isFullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (isFullscreen) {
				this.dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);//全屏
			} else {
				this.dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			}
		} else {
			this.dialog = new Dialog(context, this.themeId);
		}
		this.setCancelListener();
		this.dialog.setOnKeyListener(new DialogKeyListener(this));
	}
	
	/**
	 * The receiver is registered on every call, before the dialog is created or shown. When the
	 * dialog is already showing, its content is left as is and onShowAdCb is not called again.
	 */
	private void showDialog(Context context)
	{
		this.registerScreenReceiver(context);
		if (this.dialog == null) {
			this.createDialog(context);
		}
		if (this.adLayout == null) {
			TtggLog.logError(logTag,"当前广告初始化失败！");
		} else {
			if (!this.dialog.isShowing()) {
				this.dialog.setContentView(this.container);
				this.dialog.show();
				if(this.listener != null){
					this.listener.onShowAdCb();
				}
			}
		}
	}
	
	/**
	 * With a previous layout, the transition is handed to an AdAnimator run on the container
	 * through AnimationRunnable; otherwise the container fades from 0.3 to 1.0 alpha over 500 ms
	 * and the new layout is added. Rotation is only scheduled with more than one entry, which also
	 * sets lastLayout so the next show takes the animated path.
	 */
	private void showLayout(final Context context)
	{
		if (this.lastLayout != null) {
			final AdAnimator animation = this.formManager.createAnimator();
			this.container.post(new AnimationRunnable(this,animation));
		} else {
			AlphaAnimation anim = new AlphaAnimation (0.3f, 1.0f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			anim.setInterpolator(new DecelerateInterpolator());
			this.container.startAnimation(anim);
			this.container.addView(this.adLayout);
		}
		if (infos != null && infos.size()>1) {
			if (this.adLayout!=null) {
				this.lastLayout = this.adLayout;
			}
			this.handler.postDelayed(new CloseRunnable(this,context), rotateIntervalMs);
		}
	}
	
	/**
	 * State 0 clears the auto-close flag and state 1 sets it; any other state returns early
	 * without registering, so registeredContext stays null. Registration uses the application
	 * context, which is kept for unregistering.
	 */
	private void registerScreenReceiver(Context context)
	{
		try {
			Context app = context.getApplicationContext();
			this.screenState = MyDeviceProfile.getScreenState(app);
			if (this.screenState == 0) {
				if (AdSpotSchedule.autoCloseEnabled) {
					AdSpotSchedule.autoCloseEnabled = false;
				}
			} else {
				if (this.screenState != 1) return;
				if (!AdSpotSchedule.autoCloseEnabled) {
					AdSpotSchedule.autoCloseEnabled  = true;
				}
			}
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.SCREEN_OFF");
			filter.addAction("android.intent.action.SCREEN_ON");
			filter.addAction("android.intent.action.USER_PRESENT");
			filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
			app.registerReceiver(this.screenReceiver, filter);
			this.registeredContext = app;
		} catch (Exception ex) {
			// do nothing
		}
	}
	
	/**
	 * The listener is stored only after requestAd returns.
	 */
	protected void start(Context context,IAdSpotNotifier listener)
	{
		this.requestCount = 0;
		this.requestAd(context);
		this.listener = listener;
	}
	
	/**
	 * True when the stored interval has elapsed and either the network is up or the due time is at
	 * most 10000 ms old; with an interval of 60 and a last show 90 s ago, offline, and a due time
	 * 5 s ago, it returns true.
	 */
	protected boolean canRequest(Context context)
	{
		if (System.currentTimeMillis() - AppDataStore.getSpotTime(context) >= AppDataStore.getSpotIntervalTime(context)*1000) {
			if (CommonUtils.isNetworkAvailable(context) || (System.currentTimeMillis() - AppDataStore.getSpotDueTime(context)) <= 10000) {
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Like reset, but first calls onDestoryAdCb and drops the listener. dismiss, unlike cancel,
	 * does not fire DialogCancelListener, and nulling the dialog makes the next showDialog create
	 * a new one.
	 */
	protected void destroy()
	{
		if (this.listener != null) {
			this.listener.onDestoryAdCb();
			this.listener = null;
		}
		this.unregisterScreenReceiver();
		if (this.lastLayout != null) {
			this.lastLayout = null;
		}
		if (this.adLayout != null) {
			this.adLayout = null;
		}
		if (this.container != null) {
			this.container = null;
		}
		if (this.dialog != null) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			this.dialog = null;
		}
	}
	
	/**
	 * Clears views, receiver and dialog but keeps the listener, so a later start or show can still
	 * report to it.
	 */
	protected void reset()
	{
		this.unregisterScreenReceiver();
		if (this.lastLayout != null) {
			this.lastLayout = null;
		}
		if (this.adLayout != null) {
			this.adLayout = null;
		}
		if (this.container != null) {
			this.container = null;
		}
		if (this.dialog != null) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			this.dialog = null;
		}
	}
}
