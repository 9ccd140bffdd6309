/*
 * Shows a single ad picture that fills its RelativeLayout and is centred in it. The bitmap comes
 * from the icon loader of a banner-and-icon form. create builds the view and binds the form in one
 * step.
 */
package com.ng.ad.sdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ng.ad.form.BannerIconFormElement;
import com.ng.ad.form.FormElement;

@SuppressWarnings("serial")
public class PictureAdView extends RelativeLayout implements OnClickListener {
	private static final String TAG = "Ttgg";
	private ImageView imageView;
    private Bitmap bitmap;
	
	/**
	 * Returns null when form is null, so callers must check for it.
	 */
	public static PictureAdView create(Context context,FormElement form){
		PictureAdView pictureAdView = null;
		if(form != null){
			pictureAdView = new PictureAdView(context);
			pictureAdView.setData(form);
		}
		return pictureAdView;
	}
	
	public PictureAdView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		buildImage();
		// Registering itself as its own click listener also makes the view clickable.
		setOnClickListener(this);
	}
	
	private void buildImage(){
		imageView = new ImageView(getContext());
		imageView.setId(257);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(imageView, layoutParams);
	}
	
	/**
	 * Requires a BannerIconFormElement. A null bitmap from loadIcon leaves the current image in
	 * place.
	 */
	public void setData(FormElement e)  {
		BannerIconFormElement form = (BannerIconFormElement) e;

        this.bitmap = form.loadIcon();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
	}

}
