/*
 * A layout that shows one rotating corner ad with a close button. The AdViewSchedule created in
 * init fetches forms while the window is visible and pauses when it is invisible or gone. Each
 * fetched form reaches notifierOneAdsReached, which builds its AdView and messages AdViewHandler.
 * The handler rebuilds the children: an animated container switching from the previous view to the
 * new one, the close button, and addAdvImage. Width is kept at least the type-6 size and height at
 * most the alternate type-6 size, and the view hides itself when the erase switch is on and the
 * stored score reaches the threshold.
 */
package com.ng.ad.sdk.kakari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ng.ad.anim.AdViewFactory;
import com.ng.ad.form.AdSizeUtil;
import com.ng.ad.form.FormElement;
import com.ng.ad.impl.IAdKakariViewNotifier;
import com.ng.ad.sdk.AdvBaseLayout;
import com.ng.ad.sdk.adview.AdView;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.FileChecker;
import com.ng.ad.utils.ImageDownloadTask;
import com.ng.ad.utils.TtggLog;

public class AdKakariView extends AdvBaseLayout
{
  public static final int DURATION_ANIMATION = 1000;
  
  public static final int DURATION_INTERVAL = 10000;
  
  private static final String TAG = "Ttgg";
  
  /**
   * One factory is shared by all instances and supplies the animator for every switch.
   */
  private static AdViewFactory factory = new AdViewFactory();
  
  AdViewSchedule adSchedule;
  
  private IAdKakariViewNotifier adViewNotifier;
  
  private int adWidth;
  
  private View currentView;
  
  private AdViewHandler mAdKakariViewHandler;
  
  private int minWidth;
  
  private View preView;
  
  public AdKakariView(Context context)
  {
    super(context);
    init(context, null);
  }
  
  public AdKakariView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }
  
  public AdKakariView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context, attrs);
  }
  
  private void init(Context context, AttributeSet attrs)
  {
    // The handler is created during construction, so its messages run on the constructing thread.
    this.mAdKakariViewHandler = new AdViewHandler(this);
    this.minWidth = AdSizeUtil.getSizeForType(6);
    if (attrs != null) {
      for (int i = 0; i < attrs.getAttributeCount(); i++)
      {
        // a wrap_content width keeps the view at its minimum width
        if (("layout_width".equals(attrs.getAttributeName(i))) && (attrs.getAttributeValue(i).endsWith("-2"))) {
          // Setting adWidth equal to minWidth also makes onMeasure keep the width fixed from then
          // on.
          this.adWidth = this.minWidth;
        }
      }
    }
    this.adSchedule = new AdViewSchedule(this);
    // An empty ImageView, so that the first form's switch has an outgoing view to animate away.
    this.currentView = new ImageView(context);
  }
  
  /**
   * Wraps the outgoing and incoming views in a full-size RelativeLayout and animates the switch
   * over DURATION_ANIMATION (1000 ms).
   */
  final void initAdView()
  {
    TtggLog.logDebug(TAG, "挂角广告构建完毕，准备显示广告");
    RelativeLayout container = new RelativeLayout(getContext());
    factory.createAnimator().animate(container, this.preView, this.currentView, DURATION_ANIMATION);
    addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }
  
  /**
   * Adds a 20dp close button aligned to the parent's right edge (ALIGN_PARENT_RIGHT). A
   * cached "close" image replaces the stock icon if it decodes. Otherwise the image is downloaded
   * into the cache when online, and the stock icon shows meanwhile.
   */
  final void initCloseBtn()
  {
    ImageView closeButton = new ImageView(getContext());
    closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    closeButton.setOnClickListener(new AdViewCloseListener(this));
    Object localObject = new RelativeLayout.LayoutParams(CommonUtils.dipToPx(getContext(), 20), CommonUtils.dipToPx(getContext(), 20));
    ((RelativeLayout.LayoutParams)localObject).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    addView(closeButton, (android.view.ViewGroup.LayoutParams)localObject);
    // The cache path is also the download target, so a later call finds the downloaded file and
    // decodes it.
    localObject = CommonUtils.getCacheRootPath() + "close";
    if (FileChecker.isExistingFile((String)localObject))
    {
      Bitmap closeBitmap = BitmapFactory.decodeFile((String)localObject);
      if (closeBitmap != null) {
        closeButton.setImageBitmap(closeBitmap);
      }
    }
    else if (CommonUtils.isNetworkAvailable(getContext()))
    {
      new ImageDownloadTask("http://203.0.113.10/close.png", (String)localObject, closeButton, null).execute(new Void[0]);
    }
  }
  
  /**
   * Returns true only when the erase switch is on and the stored score is at least
   * ClientProfile.eraseAd: with a threshold of 100, a score of 100 erases and 99 does not.
   */
  private boolean isCanErase()
  {
    if (!ClientProfile.eraseAdSwitch) {
      return false;
    }
    return AppDataStore.getScores(getContext()) >= ClientProfile.eraseAd;
  }
  
  public int getAdViewHeight()
  {
    return getHeight();
  }
  
  public IAdKakariViewNotifier getAdViewListener()
  {
    return this.adViewNotifier;
  }
  
  public int getAdViewWidth()
  {
    return getWidth();
  }
  
  /**
   * Called for each fetched form. The current view moves to preView before the new one is created,
   * so the animation has both views. The actual switch happens later, when the handler processes
   * message 0.
   */
  protected void notifierOneAdsReached(FormElement form)
  {
    TtggLog.logDebug(TAG, "[AdKakariView]notifierOneAdsReached() aForm=" + form.id);
    if (isCanErase()) {
      // Once hidden here, the view stays GONE, because this method never makes it visible again.
      setVisibility(View.GONE);
    }
    else if (form != null)
    {
      this.preView = this.currentView;
      this.currentView = AdView.create(getContext(), form, this.adViewNotifier);
      if (this.currentView == null) {
        TtggLog.logError(TAG, "挂角 广告view is null");
      }
      else
      {
        this.currentView.setEnabled(true);
        this.currentView.setClickable(true);
        ((AdView)this.currentView).setClickRunnable(new AdViewClickRunnable(this, form));
        if (this.currentView != null) {
          this.mAdKakariViewHandler.sendEmptyMessage(0);
        }
      }
    }
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(true, left, top, right, bottom);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The measured width is tracked only while adWidth differs from minWidth. With minWidth 300, a
    // spec of 200 clamps to 300; that now equals minWidth, so later measures keep 300.
    if (this.adWidth != this.minWidth)
    {
      this.adWidth = MeasureSpec.getSize(widthMeasureSpec);
      this.adWidth = this.adWidth < this.minWidth ? this.minWidth : this.adWidth;
    }
    int height = AdSizeUtil.getSizeForTypeAlt(6);
    // AT_MOST lets the content come out smaller than the computed width and height.
    super.onMeasure(MeasureSpec.makeMeasureSpec(this.adWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
  }
  
  @Override
  protected void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    // Window visibility drives the schedule: visible resumes fetching, and invisible or gone
    // pauses it so that results still in flight are dropped.
    switch (visibility)
    {
    case View.VISIBLE: 
      this.adSchedule.resume();
      break;
    case View.INVISIBLE: 
    case View.GONE: 
      this.adSchedule.pause();
      break;
    default: 
      break;
    }
  }
  
  public void setAdViewListener(IAdKakariViewNotifier notifier)
  {
    this.adViewNotifier = notifier;
  }
}
