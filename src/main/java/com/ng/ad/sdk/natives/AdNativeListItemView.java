/*
 * Native ad container for list items. It owns an AdSchedule that fetches forms while its window is
 * visible, and a ListItemViewHandler that rebuilds its content. When a form arrives,
 * notifierOneAdsReached either hides the view under the erase rule or builds an AdView, then sends
 * a message so initNaviteView swaps it in as the only child. Width and height read from XML layout
 * attributes size the created AdView. Unless XML supplies a background, the view paints a rounded
 * two-layer background.
 */
package com.ng.ad.sdk.natives;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ng.ad.form.AdSizeUtil;
import com.ng.ad.form.FormElement;
import com.ng.ad.sdk.adview.AdView;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.TtggLog;

public class AdNativeListItemView extends AdNativeBaseView{
	
	private static final String TAG = "Ttgg";
	private Context mContext;
	private ListItemViewHandler mAdNaviteListItemViewHandler;
	private FormElement curFormElement;
	private AdView currentAdView;
	/**
	 * Passed to AdView.createNavite as 1 when true and 0 when false.
	 */
	private boolean isDefault = true;
	/**
	 * Package-private because AdClickRunnable reaches it to mark clicks.
	 */
	AdSchedule adSchedule;
	/**
	 * Stays WRAP_CONTENT (-2) unless initBackground reads -1 or -2 from the layout_width
	 * attribute.
	 */
	private int adWidth = LayoutParams.WRAP_CONTENT;
	private int adHeight = LayoutParams.WRAP_CONTENT;
	/**
	 * With 0, both background layers share the same bounds, and the size checks in getViewWidth
	 * and getViewHeight reduce to a zero check.
	 */
	private int backOffset = 0;
	
	public AdNativeListItemView(Context context) {
		super(context);
		this.mContext = context;
		init(this.mContext);
		this.initBackground(null);
	}

	public AdNativeListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(this.mContext);
		this.initBackground(attrs);
	}

	public AdNativeListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(this.mContext);
		this.initBackground(attrs);
	}
	
	public AdNativeListItemView(Context context,boolean isDefault) {
		super(context);
		this.mContext = context;
		// Set before init and initBackground so the flag is in place before any ad view is built.
		this.isDefault = isDefault;
		init(this.mContext);
		this.initBackground(null);
	}
	
	/**
	 * 初始化相关的构造
	 * @param context
	 */
	private void init(Context context){
		// The Handler inside ListItemViewHandler binds to the looper of the constructing thread,
		// so initNaviteView later runs on that thread.
		this.adSchedule = new AdSchedule(this);
		mAdNaviteListItemViewHandler = new ListItemViewHandler(this);
	}
	
	/**
	 * 初始化背景
	 */
	private void initBackground(AttributeSet attrs){
		// The scan stops at a background attribute, so width or height attributes after it are not
		// read, and the default background is skipped.
		if(attrs != null){
			boolean isContainBackgroundInAttr = false;
			for(int i = 0;i < attrs.getAttributeCount();i++){
				String attrName = attrs.getAttributeName(i);
				if("background".equals(attrName)){
					isContainBackgroundInAttr = true;
					break;
				}
				if ("layout_width".equals(attrs.getAttributeName(i))) {
					String width = attrs.getAttributeValue(i);
					// Only raw values ending in -1 or -2 are taken; a dimension string such as one
					// in dip leaves the field at WRAP_CONTENT.
					if (width.endsWith("-1") || width.endsWith("-2")) {
						this.adWidth = Integer.parseInt(width);
					}
				}
				if ("layout_height".equals(attrs.getAttributeName(i))) {
					String height = attrs.getAttributeValue(i);
					if (height.endsWith("-1")||height.endsWith("-2")) {
						this.adHeight = Integer.parseInt(height);
					}
				}
			}
			if(isContainBackgroundInAttr){
				return ;
			}
		}
		// A 5dp radius fills all eight entries, an x and y pair for each of the four corners.
		float dipCorner = CommonUtils.dipToPx(getContext(), 5);
		GradientDrawable strokeGradientDrawable = new GradientDrawable();
		strokeGradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
		strokeGradientDrawable.setCornerRadii(new float[]{dipCorner,dipCorner,dipCorner,dipCorner,
		                                                  dipCorner,dipCorner,dipCorner,dipCorner});
		strokeGradientDrawable.setColor(Color.GRAY);
		
		GradientDrawable shapeDrawable = new GradientDrawable();
		shapeDrawable.setGradientType(GradientDrawable.RECTANGLE);
		shapeDrawable.setCornerRadii(new float[]{dipCorner,dipCorner,dipCorner,dipCorner,
												 dipCorner,dipCorner,dipCorner,dipCorner});
		// The light fill is drawn above the gray layer. With backOffset 0 it covers the gray layer
		// completely; a positive offset would show gray along the right and bottom edges.
		shapeDrawable.setColor(Color.argb(0xFF, 0xF0, 0xF0, 0xF0));
		Drawable[] drawables = {strokeGradientDrawable,shapeDrawable};
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		layerDrawable.setLayerInset(0, this.backOffset, this.backOffset, 0,0);
		layerDrawable.setLayerInset(1, 0, 0, this.backOffset, this.backOffset);
		setBackgroundDrawable(layerDrawable);
	}
	
	/**
	 * 去广告活动时，操作此方法
	 * @return
	 */
	private boolean isCanErase(){
		boolean eraseAdSwitch = ClientProfile.eraseAdSwitch;
		if (eraseAdSwitch) {
			int myScores = AppDataStore.getScores(getContext());
			int eraseAdNeedScores = ClientProfile.eraseAd;
			if (myScores>=eraseAdNeedScores) {
				return true;
			}
		}
		return false;
	}
	
	public int getAdViewHeight(){
		// Both sizes are looked up with the value 5, the same value the schedule passes when
		// requesting and reporting forms.
		return AdSizeUtil.getSizeForTypeAlt(5);
	}
	
	public int getAdViewWidth(){
		return AdSizeUtil.getSizeForType(5);
	}
	
	protected void initNaviteView() {
		// Runs only from ListItemViewHandler; it clears any previous ad view, then adds
		// currentAdView centred at its own wrap size.
		removeAllViews();
		//增加卡片广告视图
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(this.currentAdView, relativeLayoutParams);
	}

	@Override
	protected void notifierOneAdsReached(FormElement form) {
		// The erase check comes first, so a qualifying user gets a gone view and no ad view is
		// built.
		if(isCanErase()){
			setVisibility(View.GONE);
			return ;
		}
		if(form != null){
			this.curFormElement = form;
			this.currentAdView = getAdView(curFormElement);
			if(this.currentAdView != null){
				// The view swap is posted through the handler instead of being done here, so it
				// runs on the handler's looper thread.
				mAdNaviteListItemViewHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * 获取卡片广告视图
	 * @return
	 */
	private AdView getAdView(FormElement form){
		TtggLog.logInfo(TAG, "[AdNativeListItemView]notifierOneAdsReached() aForm="+ (form.id));
		int isDefaultViewConfig = isDefault ? 1 : 0;
		// The layout params are built from adWidth and adHeight as they stand now, so an XML
		// match_parent (-1) reaches the ad view.
		AdView currentAdView1 = AdView.createNavite(mContext, form, getAdViewListener(), 1,isDefaultViewConfig,
				new RelativeLayout.LayoutParams(adWidth, adHeight));
		currentAdView1.setEnabled(true);
		currentAdView1.setClickable(true);
		// Clicks go through AdClickRunnable, which checks the network before opening the form's
		// target.
		currentAdView1.setClickRunnable(new AdClickRunnable(this, form));
		return currentAdView1;
	}
	
	/**
	 * 专门用于获取View的宽
	 * @return
	 */
	private int getViewWidth(){
		int width = LayoutParams.WRAP_CONTENT;
		// Before the first layout getWidth() is 0, so WRAP_CONTENT is returned; for example, after
		// layout at 320 pixels, 320 is returned.
		if(getWidth() != 0 && getWidth() != LayoutParams.WRAP_CONTENT && getWidth() != this.backOffset){
			width = getWidth();
		}
		return width;
	}
	
	/**
	 * 专门用于获取View的高
	 * @return
	 */
	private int getViewHeight(){
		int height = LayoutParams.WRAP_CONTENT;
		if(getHeight() != 0 && getHeight() != LayoutParams.WRAP_CONTENT && getHeight() != this.backOffset){
			height = getHeight();
		}
		return height;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stored size is overwritten with the measured size only when it already holds an
		// explicit size; -1 and -2 are kept as they are.
		if(adWidth != LayoutParams.WRAP_CONTENT && adWidth != LayoutParams.MATCH_PARENT){
			this.adWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
		if (adHeight != LayoutParams.WRAP_CONTENT && adHeight != LayoutParams.MATCH_PARENT) {
			this.adHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// VISIBLE resumes the schedule, which fetches at once if nothing has been shown yet and
		// otherwise after the interval; GONE and INVISIBLE pause it.
		switch (visibility) {
			case View.VISIBLE:
				adSchedule.resume();
				break;
			case View.GONE:
			case View.INVISIBLE:
				adSchedule.pause();
				break;
		}
	}

	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
	}

}
