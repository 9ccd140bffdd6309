/*
 * Drives an interstitial spot ad: it gets the ad list, builds a view for one entry, shows it
 * inside a root layout, and then rotates or tears it down. start clears the retry count and calls
 * requestAd. requestAd starts a FormRequestTask when no list is held and otherwise posts message 0
 * to closeHandler. show picks an entry by the persisted show index and builds its layout, or
 * starts an image download and returns. It then reports the opened form to the schedule listener
 * and animates the layout in. With more than one entry, animateIn schedules a CloseSpotRunnable
 * after six seconds. Both close and reset drop the layouts, the list and the receiver
 * registration.
 */
package com.ng.ad.sdk.spot;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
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
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.FileChecker;
import com.ng.ad.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdSpotPresenter {
	RelativeLayout rootLayout;
	/**
	 * This is the layout shown before the current one. animateIn uses an animator instead of a
	 * plain fade when it is set, and copies the current layout into it whenever a rotation is
	 * scheduled.
	 */
	RelativeLayout previousLayout;
	RelativeLayout currentLayout;
	IAdSpotNotifier notifier;
	int retryCount;
	private ImageLoadTask loadTask;
	public ArrayList<AdSpotInfo> infos;
	AdSpotView spotView;
	private Dialog dialog;
	private SpotHandler closeHandler;
	public AdSpotSchedule schedule;
	protected boolean closed;
	private AdViewFactory viewFactory;
	private final int fadeDuration = 1000;
	private final int switchInterval = 6000;
	private final String tag = "ExampleSpot";
	private boolean roundCorners;
	/**
	 * While this is true, buildLayout returns null without starting a second image download.
	 */
	boolean loading;
	/**
	 * A value of -1 means the close button waits for the ad's own delay; any other value is a
	 * delay in seconds that overrides it.
	 */
	private int delaySeconds;
	private int counter;
	/**
	 * This is passed as the slot to ImageLoadTask and FormRequestTask, and nothing in this class
	 * changes it from 0.
	 */
	private int index;
	private AdSpotInfo currentInfo;
	List<FormElement> forms;
	FormElement currentForm;
	private Context receiverContext;
	/**
	 * It starts at 2. unregisterReceiver acts only when this differs from 2 and a registration
	 * context is held.
	 */
	private int receiverState;
	private BroadcastReceiver receiver;

	/**
	 * The presenter starts closed, with no ad list and round corners on. The handler and the
	 * receiver are both built around this presenter.
	 */
	protected AdSpotPresenter(AdSpotView spotView) {
		this.roundCorners = true;
		this.loadTask = null;
		this.loading = false;
		this.delaySeconds = -1;
		this.counter = 0;
		this.index = 0;
		this.receiverContext = null;
		this.receiverState = 2;
		this.receiver = new ScreenStateReceiver2(this);
		this.spotView = spotView;
		this.schedule = new AdSpotSchedule();
		this.viewFactory = new AdViewFactory();
		this.closeHandler = new SpotHandler(this);
		this.closed = true;
	}

	// builds the ad view; returns null while the image still has to be downloaded
	private RelativeLayout buildLayout(final Context context, final int slot, final AdSpotInfo info) {
		// A null info is logged and yields null, which show handles the same way as a pending
		// download.
		if(info == null) {
			TtggLog.logError(this.tag, "广告信息为空！");
			return null;
		} else {
			try {
				String tag = info.getImageUrl();
				Bitmap imgBitmap = null;
				// A blank image URL skips the cache lookup and leaves the bitmap null, so the
				// method falls through to the final null return.
				if (!CommonUtils.isBlank(tag)) {
					try {
						imgBitmap = CommonUtils.getCachedBitmap(9,info.getImageUrl());
						if(imgBitmap == null) {
							// If a download is already running, no second task is started.
							if(this.loading) {
								return null;
							}

							// Without a network no download starts, but null is still returned, so
							// nothing is shown on this call.
							if(CommonUtils.isNetworkAvailable(context)) {
								this.loadTask = new ImageLoadTask(this, context, slot, true);
								 // The task receives the image URL followed by the form id.
								 this.loadTask.execute(tag, info.getFormId());
							}

							return null;
						}
					} catch (Exception e) {
					}
				}

				if (imgBitmap != null) {
					RelativeLayout relativeLayout = new RelativeLayout(context);
					// The persisted show index is advanced modulo the list size each time a layout
					// is built, so pickInfo rotates through the entries. With 3 entries the stored
					// index runs 1, 2, 0, 1.
					AppDataStore.setSpotShowIndex(context, (AppDataStore.getSpotShowIndex(context) + 1) % this.infos.size());
					// The screen bucket drives every size below. Values other than 1800, 1080,
					// 720, 320 and 240 fall to each chain's last branch.
					int bucket = CommonUtils.getScreenBucket(context);
					relativeLayout.setGravity(Gravity.CENTER);
					relativeLayout.setPadding(3, 3, 3, 3);
					float[] outerRadii = new float[]{6, 6, 6, 6, 6, 6, 6, 6};
					ShapeDrawable layoutBackgroundDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, (RectF) null, (float[]) null));
					// Alpha 0 leaves the rounded background fully transparent.
					layoutBackgroundDrawable.getPaint().setARGB(0, 255, 255, 255);
					relativeLayout.setBackgroundDrawable(layoutBackgroundDrawable);
					LinearLayout maskContainer = new LinearLayout(context);
					// Id 1 lets the close container and the button anchor to this image container
					// through layout rules.
					maskContainer.setId(1);
					maskContainer.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams imgContainerParams ;

					if (bucket == 1800) {
						imgContainerParams = new RelativeLayout.LayoutParams(1000, 1000);
					} else if (bucket == 1080) {
						imgContainerParams = new RelativeLayout.LayoutParams(800, 800);
					} else if (bucket == 720) {
						imgContainerParams = new RelativeLayout.LayoutParams(600, 600);
					} else if (bucket == 320) {
						imgContainerParams = new RelativeLayout.LayoutParams(270, 270);
					} else if (bucket == 240) {
						imgContainerParams = new RelativeLayout.LayoutParams(180, 180);
					} else {
						// For other buckets, the image keeps its natural size.
						imgContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					}

					imgContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					ImageView adImageView = new ImageView(context);
					adImageView.setLayoutParams(imgContainerParams);
					int roundCornerRadius = 20;
					// The corner radius grows with the bucket; other buckets keep 20.
					if (roundCorners) {
						if (bucket == 1800) {
							roundCornerRadius = 26;
						} else if (bucket == 1080) {
							roundCornerRadius = 24;
						} else if (bucket == 720) {
							roundCornerRadius = 22;
						} else if (bucket == 320) {
							roundCornerRadius = 12;
						} else if (bucket == 240) {
							roundCornerRadius = 8;
						}

						imgBitmap = CommonUtils.toRoundedCorners(imgBitmap, roundCornerRadius);
					}

					adImageView.setImageBitmap(imgBitmap);
					maskContainer.addView(adImageView);
					LinearLayout closeContainer = new LinearLayout(context);
					// Gravity.RIGHT puts the close button at the right edge.
					closeContainer.setGravity(Gravity.RIGHT);
					LinearLayout.LayoutParams closeImgParams;
					if (bucket == 1800) {
						closeContainer.setPadding(0, 12, 12, 0);
						closeImgParams = new LinearLayout.LayoutParams(120, 120);
					} else if (bucket == 1080) {
						closeContainer.setPadding(0, 10, 10, 0);
						closeImgParams = new LinearLayout.LayoutParams(90, 90);
					} else if (bucket == 720) {
						closeContainer.setPadding(0, 8, 8, 0);
						closeImgParams = new LinearLayout.LayoutParams(70, 70);
					} else if (bucket == 320) {
						closeContainer.setPadding(0, 3, 3, 0);
						closeImgParams = new LinearLayout.LayoutParams(30, 30);
					} else if (bucket == 240) {
						closeContainer.setPadding(0, 1, 1, 0);
						closeImgParams = new LinearLayout.LayoutParams(25, 25);
					} else {
						closeContainer.setPadding(0, 5, 5, 0);
						closeImgParams = new LinearLayout.LayoutParams(50, 50);
					}

					ImageView closeImageView = new ImageView(context);
					closeImageView.setLayoutParams(closeImgParams);
					String imgPath = CommonUtils.getCacheSubDir(9) + File.separator + "close";
					// A cached close image is used when the file exists, and the view stays empty
					// if that file fails to decode. A missing file falls back to a built-in
					// resource id.
					if (FileChecker.isExistingFile(imgPath)) {
						Bitmap closeImgBitmap = BitmapFactory.decodeFile(CommonUtils.getCacheSubDir(9) + File.separator + "close");
						if (closeImgBitmap != null) {
							closeImageView.setImageBitmap(closeImgBitmap);
						}
					} else {
						closeImageView.setImageResource(17301560);
					}

					closeImageView.setMinimumWidth(40);
					closeImageView.setMinimumHeight(40);
					closeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// The close button starts invisible and is revealed by ShowImageRunnable after
					// the delay. For example, with delaySeconds at -1 and an info delay of 3, the
					// wait is 3000 ms.
					closeImageView.setVisibility(View.INVISIBLE);
					if (this.delaySeconds == -1) {
						closeImageView.postDelayed(new ShowImageRunnable(this, closeImageView), (long) (info.getDelay() * 1000));
					} else {
						closeImageView.postDelayed(new ShowImageRunnable(this, closeImageView), (long) (this.delaySeconds * 1000));
					}

					closeContainer.addView(closeImageView);

					closeImageView.setOnClickListener(new CloseClickListener2(this));

					RelativeLayout.LayoutParams closeContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// ALIGN_RIGHT and ALIGN_TOP place the close button at the top-right corner of
					// the image container.
					closeContainerParams.addRule(RelativeLayout.ALIGN_RIGHT, maskContainer.getId());
					closeContainerParams.addRule(RelativeLayout.ALIGN_TOP, maskContainer.getId());
					final LinearLayout maskLayer = new LinearLayout(context);
					maskLayer.setVisibility(View.INVISIBLE);
					ShapeDrawable maskDrawable;
					// The dimming mask uses the image's corner radius so both cover the same
					// rounded area.
					if (this.roundCorners) {
						outerRadii = new float[]{(float) roundCornerRadius, (float) roundCornerRadius, (float) roundCornerRadius, (float) roundCornerRadius, (float) roundCornerRadius, (float) roundCornerRadius, (float) roundCornerRadius, (float) roundCornerRadius};
						maskDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, (RectF) null, (float[]) null));
					} else {
						maskDrawable = new ShapeDrawable(new RectShape());
					}

					// Alpha 130 of 255 gives a roughly half-opaque black overlay.
					maskDrawable.getPaint().setColor(Color.argb(130, 0, 0, 0));
					maskLayer.setBackgroundDrawable(maskDrawable);
					final RelativeLayout.LayoutParams maskImgParams;
					if (bucket == 1800) {
						maskImgParams = new RelativeLayout.LayoutParams(1000, 1000);
					} else if (bucket == 1080) {
						maskImgParams = new RelativeLayout.LayoutParams(800, 800);
					} else if (bucket == 720) {
						maskImgParams = new RelativeLayout.LayoutParams(600, 600);
					} else if (bucket == 320) {
						maskImgParams = new RelativeLayout.LayoutParams(270, 270);
					} else if (bucket == 240) {
						maskImgParams = new RelativeLayout.LayoutParams(180, 180);
					} else {
						// In the default branch the mask takes the bitmap's pixel size, matching
						// the wrap-content image there.
						maskImgParams =  new RelativeLayout.LayoutParams(imgBitmap.getWidth(), imgBitmap.getHeight());
					}

					maskImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					final LinearLayout btnLayout = new LinearLayout(context);
					btnLayout.setGravity(Gravity.CENTER);
					GradientDrawable btnNormalGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#33AA00"), Color.parseColor("#CCFEBF"), Color.parseColor("#33AA00")});
					GradientDrawable btnPressedGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#cccccc"), Color.parseColor("#eeeeee"), Color.parseColor("#cccccc")});
					btnNormalGradient.setShape(0);
					int btnRadius;
					if (bucket == 1800) {
						btnRadius = 25;
					} else if (bucket == 1080) {
						btnRadius = 20;
					} else if (bucket == 720) {
						btnRadius = 15;
					} else if (bucket == 320) {
						btnRadius = 6;
					} else if (bucket == 240) {
						btnRadius = 4;
					} else {
						btnRadius = 10;
					}
					float[] btnCornerRadii = new float[]{(float) btnRadius, (float) btnRadius, (float) btnRadius, (float) btnRadius, (float) btnRadius, (float) btnRadius, (float) btnRadius, (float) btnRadius};
					btnNormalGradient.setCornerRadii(btnCornerRadii);
					btnPressedGradient.setCornerRadii(btnCornerRadii);
					// The selector shows the gray gradient while pressed and the green one
					// otherwise.
					btnLayout.setBackgroundDrawable(CommonUtils.createPressedSelector(btnNormalGradient, btnPressedGradient));
					TextView buttonText = new TextView(context);
					buttonText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					buttonText.setGravity(Gravity.CENTER);
					buttonText.setText("立即免费下载");
					buttonText.getPaint().setFakeBoldText(true);
					float textSize;
					if (bucket == 1800) {
						textSize = 22.0F;
					} else if (bucket == 1080) {
						textSize = 21.0F;
					} else if (bucket == 720) {
						textSize = 20.0F;
					} else if (bucket == 320) {
						textSize = 19.0F;
					} else if (bucket == 240) {
						textSize = 18.0F;
					} else {
						textSize = 18.0F;
					}

					buttonText.setTextSize(textSize);
					buttonText.setTextColor(Color.BLACK);
					btnLayout.addView(buttonText);
					RelativeLayout.LayoutParams btnParams;
					if (bucket == 1800) {
						btnParams = new RelativeLayout.LayoutParams(100, 140);
					} else if (bucket == 1080) {
						btnParams = new RelativeLayout.LayoutParams(100, 120);
					} else if (bucket == 720) {
						btnParams = new RelativeLayout.LayoutParams(100, 90);
					} else if (bucket == 320) {
						btnParams = new RelativeLayout.LayoutParams(100, 40);
					} else if (bucket == 240) {
						btnParams = new RelativeLayout.LayoutParams(100, 30);
					} else {
						btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
					}

					// CENTER_HORIZONTAL; ALIGN_BOTTOM, ALIGN_LEFT and ALIGN_RIGHT align the bottom,
					// left and right edges with the image container. With left and right both
					// aligned, the width of 100 is replaced by the container width minus the
					// margins. For bucket 720: 600 - 130 - 130 = 340 px.
					btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					btnParams.addRule(RelativeLayout.ALIGN_BOTTOM, maskContainer.getId());
					btnParams.addRule(RelativeLayout.ALIGN_LEFT, maskContainer.getId());
					btnParams.addRule(RelativeLayout.ALIGN_RIGHT, maskContainer.getId());
					if (bucket == 1800) {
						btnParams.bottomMargin = 70;
						btnParams.leftMargin = 180;
						btnParams.rightMargin = 180;
					} else if (bucket == 1080) {
						btnParams.bottomMargin = 60;
						btnParams.leftMargin = 160;
						btnParams.rightMargin = 160;
					} else if (bucket == 720) {
						btnParams.bottomMargin = 50;
						btnParams.leftMargin = 130;
						btnParams.rightMargin = 130;
					} else if (bucket == 320) {
						btnParams.bottomMargin = 30;
						btnParams.leftMargin = 40;
						btnParams.rightMargin = 40;
					} else if (bucket == 240) {
						btnParams.bottomMargin = 20;
						btnParams.leftMargin = 20;
						btnParams.rightMargin = 20;
					} else {
						btnParams.bottomMargin = 30;
						btnParams.leftMargin = 70;
						btnParams.rightMargin = 70;
					}

					// The button starts hidden, like the mask. Both views are handed to the click
					// listeners below.
					btnLayout.setVisibility(View.INVISIBLE);
					// The order of addView sets the stacking: the image first, then the mask over
					// it, then the button, and the close container on top.
					relativeLayout.addView(maskContainer, imgContainerParams);
					relativeLayout.addView(maskLayer, maskImgParams);
					relativeLayout.addView(btnLayout, btnParams);
					relativeLayout.addView(closeContainer, closeContainerParams);



					// The button and the image each get a listener that receives this info, the
					// mask and the button.
					btnLayout.setOnClickListener(new DownloadClickListener2(this, context, info, maskLayer, btnLayout));
					adImageView.setOnClickListener(new LaunchClickListener(this, context, info, maskLayer, btnLayout));
					return relativeLayout;
				}
			} catch (Exception e) {

			}

			// This is reached when no bitmap was obtained or an exception was swallowed above.
			// Callers see the same null as for a pending download.
			return null;
		}
	}

	/**
	 * Wraps the shown ad as a single-element form list and tells the schedule listener it opened,
	 * then stores the show time. The form and the list are kept so close can pass the same list to
	 * onCloseForms. The ad's delay is copied into the priority field.
	 */
	private void notifyOpen(Context context, AdSpotInfo info) {
		NullSpotInfo formInfo = new NullSpotInfo(this);
		formInfo.setId(info.getFormId());
		formInfo.clickEffect = info.getClickUrl();
		formInfo.packageName = info.getPackageName();
		formInfo.iconUrl = info.getImageUrl();
		formInfo.priority = info.getDelay();
		this.currentForm = formInfo;
		this.forms = new ArrayList<>();
		this.forms.add(this.currentForm);
		this.schedule.listener.onOpenForms(this.forms);
		AppDataStore.setSpotTime(context, System.currentTimeMillis());
	}

	/**
	 * Initialises the config from stored data when it has no application context. With no ad list,
	 * it starts a FormRequestTask unless a load is already flagged. With a list, it posts message
	 * 0 carrying the context to closeHandler, so the show runs later from the handler.
	 */
	final void requestAd(Context context) {
		if(TtggConfig.getInstance().getAppContext() == null) {
			TtggConfig.getInstance().initFromStore(context);
		}

		if(ListUtils.isEmpty(this.infos)) {
			if(!SpotAdLoader.isLoading) {
				FormRequestTask formRequestTask = new FormRequestTask(this, context, this.index, true);
				formRequestTask.execute(new Void[0]);
			}
		} else if(!ListUtils.isEmpty(this.infos) && this.closeHandler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = context;
			this.closeHandler.sendMessage(msg);
		}

	}

	/**
	 * Unregisters only when a registration context is held and receiverState is not 2. Any
	 * exception from the platform call is swallowed, and the context is cleared only when the call
	 * succeeds.
	 */
	private void unregisterReceiver() {
		try {
			if(this.receiverContext != null && this.receiverState != 2) {
				this.receiverContext.unregisterReceiver(this.receiver);
				this.receiverContext = null;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * If no entry can be picked, the notifier gets a failure and the presenter resets, but only
	 * when a notifier is set. A null layout means the image is pending or failed, and nothing else
	 * happens on this call.
	 */
	final void show(Context context) {
		this.currentInfo = this.pickInfo(context);
		if(this.currentInfo == null) {
			if(this.notifier != null) {
				this.notifier.onFailedAdCb("ad info is null");
				this.reset();
			}
			return;
		}

		RelativeLayout newLayout = this.buildLayout(context, this.index, this.currentInfo);
		if(newLayout != null) {
			this.currentLayout = newLayout;
			this.ensureRootLayout(context);
			this.notifyOpen(context, this.currentInfo);
			this.animateIn(context);
			// The root is handed to the spot view only when the view has no children, so later
			// rotations reuse the root already on screen.
			if (spotView.getChildCount() == 0) {
				this.spotView.showSpotView(this.rootLayout);
			}
		}

	}

	/**
	 * The root is created lazily and kept across rotations until close or reset clears it.
	 * Background 0 makes it fully transparent.
	 */
	private void ensureRootLayout(Context context) {
		if(this.rootLayout == null) {
			this.rootLayout = new SpotLayout(context);
			this.rootLayout.setGravity(Gravity.CENTER);
			this.rootLayout.setBackgroundColor(0);
		}
	}

	// rotates through the ad list by the stored show index
	private AdSpotInfo pickInfo(Context context) {
		// For example, a stored index of 4 with 3 entries picks entry 1. The stored index is
		// advanced in buildLayout, not here.
		int index = AppDataStore.getSpotShowIndex(context);
		int size =this.infos.size();
		return (AdSpotInfo)this.infos.get(index % size);
	}

	/**
	 * The first layout fades in from 0.3 to full alpha over 500 ms, with a decelerating curve, and
	 * is added to the root directly. When a previous layout exists, an animator from the factory
	 * is posted to the root's queue instead.
	 */
	private void animateIn(Context context) {
		if(this.previousLayout != null) {
			AdAnimator animator = this.viewFactory.createAnimator();
			this.rootLayout.post(new AnimationRunnable2(this, animator));
		} else {
			AlphaAnimation animation = new AlphaAnimation(0.3F, 1.0F);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			this.rootLayout.startAnimation(animation);
			this.rootLayout.addView(this.currentLayout);
		}

		// Rotation runs only with two or more entries. The current layout becomes the previous one
		// for the next call, and a CloseSpotRunnable is posted to run after 6000 ms.
		if(this.infos != null && this.infos.size() > 1) {
			if(currentLayout != null) {
				previousLayout = currentLayout;
			}
			closeHandler.postDelayed(new CloseSpotRunnable(this, context), 6000L);
		}
	}

	/**
	 * Reports the form list closed, then notifies the notifier and drops it, so a later close does
	 * not notify again. It also unregisters the receiver, empties and drops each layout, cancels a
	 * showing dialog, and clears the ad list so the next requestAd fetches again.
	 */
	protected void close() {
		schedule.listener.onCloseForms(forms);
		this.closed = true;
		if(notifier != null) {
			notifier.onCloseAdCb();
			notifier = null;
		}
		this.unregisterReceiver();
		if(this.previousLayout != null) {
			this.previousLayout.removeAllViews();
			this.previousLayout = null;
		}
		if(this.currentLayout != null) {
			this.currentLayout.removeAllViews();
			this.currentLayout = null;
		}
		if(this.rootLayout != null) {
			this.rootLayout.removeAllViews();
			this.rootLayout = null;
		}
		if(this.dialog != null && this.dialog.isShowing()) {
			this.dialog.cancel();
		}
		if(this.infos != null) {
			this.infos.clear();
			this.infos = null;
		}
	}

	protected void start(Context context) {
		this.retryCount = 0;
		this.requestAd(context);
	}

	protected void setNotifier(IAdSpotNotifier notifier) {
		this.notifier = notifier;
	}

	/**
	 * Unlike close, this tells no listener and drops the layouts without removing their children.
	 * It also dismisses and drops the dialog instead of cancelling it. Clearing the list makes the
	 * next requestAd start a fresh fetch.
	 */
	protected void reset() {
		this.unregisterReceiver();
		this.closed = true;
		if(this.previousLayout != null) {
			this.previousLayout = null;
		}
		if(this.currentLayout != null) {
			this.currentLayout = null;
		}
		if(this.rootLayout != null) {
			this.rootLayout = null;
		}
		if(this.dialog != null) {
			if(this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			this.dialog = null;
		}
		if(this.infos != null) {
			this.infos.clear();
			this.infos = null;
		}
	}
}
