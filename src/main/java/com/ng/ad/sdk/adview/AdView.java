/*
 * Builds one ad view from three layers: a content container, a mask stacked over the same bounds
 * to catch taps, and a flag image pinned to the container's bottom-right corner. The static
 * factories choose the content from the form element. Image and text content hand the element to
 * the mask, while web content hides the mask so the page gets touches directly. Taps reach callers
 * only through the runnable set with setClickRunnable, which the mask posts. Only the constructor
 * taking layout params builds these children, so instances made through the XML constructors must
 * not use the other methods.
 */
package com.ng.ad.sdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.WebViewFormElement;
import com.ng.ad.impl.IAdViewBaseNotifier;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.FileChecker;
import com.ng.ad.utils.ImageDownloadTask;
import com.ng.ad.utils.TtggLog;

public class AdView extends RelativeLayout {

	/**
	 * Fixed id so the mask and flag can anchor to the container with relative-layout rules; it
	 * must stay unique among this view's children.
	 */
	private int CONTAINER_ID = 0x300;
	private View contentView;
	private MaskView maskView;
	private LinearLayout container;
	private FormElement formElement;

	public AdView(Context context, ViewGroup.LayoutParams params) {
		super(context);
		initView(context, params);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Unlike the two-argument overload, this does not record the child as the content view, so
	 * getContentView keeps its previous value.
	 */
	public void addContentView(View child) {
		container.addView(child, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addContentView(View child, ViewGroup.LayoutParams params) {
		container.addView(child, params);
		setContentView(child);
	}

	public View getContentView() {
		return contentView;
	}

	public FormElement getFormElement() {
		return formElement;
	}

	public void setFormElement(FormElement element) {
		formElement = element;
	}

	/**
	 * Container and mask share one params object, so the mask stays sized to the content.
	 */
	public void initChildLayoutParams(RelativeLayout.LayoutParams params) {
		container.setLayoutParams(params);
		maskView.setLayoutParams(params);
	}

	/**
	 * Children are added in drawing order: container first, then the mask over it, then the flag
	 * layout on top.
	 */
	public void initView(Context context, ViewGroup.LayoutParams params) {
		container = new LinearLayout(context);
		container.setId(CONTAINER_ID);
		addView(container, params);

		// The mask covers exactly the content container
		RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(
				params.width, params.height);
		adContainerParams.addRule(ALIGN_TOP, CONTAINER_ID);
		adContainerParams.addRule(ALIGN_BOTTOM, CONTAINER_ID);
		adContainerParams.addRule(ALIGN_LEFT, CONTAINER_ID);
		adContainerParams.addRule(ALIGN_RIGHT, CONTAINER_ID);
		maskView = new MaskView(context);
		addView(maskView, adContainerParams);
		
		ImageView imageView = new ImageView(context);
        String fileName = CommonUtils.getCacheRootPath()+"adv_flag";
        if(FileChecker.isExistingFile(fileName)){
        	Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        	if(bitmap!=null)
            	imageView.setImageBitmap(bitmap);
        }else if(CommonUtils.isNetworkAvailable(context)){
        	new ImageDownloadTask("http://203.0.113.10/adv_flag.png", fileName, imageView, null).execute();
        }
        imageView.bringToFront();
        
	    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchors the wrapping layout to the container's right and bottom edges, so the flag sits
		// in that corner whatever the container's size.
		params2.addRule(ALIGN_RIGHT, CONTAINER_ID);
		params2.addRule(ALIGN_BOTTOM, CONTAINER_ID);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.RIGHT);
		layout.addView(imageView);
		
        addView(layout, params2);
		
	}
	
	/**
	 * The mask posts this runnable on a non-mcpa tap, and the close button posts it after hiding
	 * the panel; it is stored on the mask, so initView must have run.
	 */
	public void setClickRunnable(Runnable arg) {
		maskView.clickRunnable = arg;
	}

	
	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public void setData(FormElement element) {
		maskView.setData(element);
	}


	/**
	 * Type 0 builds an image view and type 1 a text view, both with the element handed to the
	 * mask. Type 2 must be a WebViewFormElement, because the element is cast to read its URL. Any
	 * other type leaves the container empty.
	 */
	public static AdView create(Context context, FormElement element,
			IAdViewBaseNotifier notifier) {
		// The same params object sizes the container and later the content child, so both fill
		// this view.
		final LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final AdView adView = new AdView(context, params);
		adView.setFormElement(element);
		if (element != null) {
			View contentView = null;
			switch (element.getType()) {
			case 0:
				adView.setData(element);
				contentView = ImageAdView.create(context, element);
				break;
			case 1:
				adView.setData(element);
				contentView = TextAdView.create(context, element);
				break;
			case 2:
				adView.maskView.setVisibility(View.GONE);
				contentView = new WebView(context);
				((WebView) contentView)
						.loadUrl(((WebViewFormElement) element)
								.getUrlWithParams());
				break;
			default:
				break;
			}
			if (contentView != null) {
				// Going through the two-argument overload also records the child as the content
				// view.
				adView.addContentView(contentView, params);
			}
		} else {
			TtggLog.logError("View", "构建广告的数据为空");
		}
		return adView;
	}
	
	/**
	 * Same as create, except type 0 uses ImageAdView.createFocus, which builds a center-cropping
	 * image view without loading the element's bitmap, and a null element is not logged.
	 */
	public static AdView createFocus(Context context, FormElement element,
			IAdViewBaseNotifier notifier) {
		final LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final AdView adView = new AdView(context, params);
		adView.setFormElement(element);
		if (element != null) {
			View contentView = null;
			switch (element.getType()) {
			case 0:
				adView.setData(element);
				contentView = ImageAdView.createFocus(context, element);
				break;
			case 1:
				adView.setData(element);
				contentView = TextAdView.create(context, element);
				break;
			case 2:
				adView.maskView.setVisibility(View.GONE);
				contentView = new WebView(context);
				((WebView) contentView)
						.loadUrl(((WebViewFormElement) element)
								.getUrlWithParams());
				break;
			default:
				break;
			}
			if (contentView != null) {
				adView.addContentView(contentView, params);
			}
		}
		return adView;
	}
	
	/**
	 * Chooses content by templateId, not by element type: 1 builds an ImageAdView2 with the given
	 * style and params, 2 a PictureAdView, and any other value adds no content. The mask receives
	 * the element whatever the template, so tap handling applies even when no content is added.
	 */
	public static AdView createNavite(Context context, FormElement element,IAdViewBaseNotifier notifier
			, int templateId, int style
			, ViewGroup.LayoutParams params) {
		AdView adView = new AdView(context, params);
		adView.setFormElement(element);
		if (element != null) {
				adView.setData(element);
				View contentView = null;
				switch (templateId) {
				case 1:
					contentView = ImageAdView2.create(context, element, style, params);
					break;
				case 2:
					contentView = PictureAdView.create(context, element);
					break;
				default:
					break;
				}
			if (contentView != null) {
				adView.addContentView(contentView, params);
			}
		}
		return adView;
	}

}
