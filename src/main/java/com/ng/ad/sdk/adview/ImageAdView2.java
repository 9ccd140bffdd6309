/*
 * Builds a vertical ad card from a banner-and-icon form: an icon-and-title header, a single-line
 * description and a banner image. The constructor builds every child view through setupLayout, so
 * setData can write to them at once. create adds 10 dp of padding and binds the form in one step.
 * layoutMode only changes the order of the last two rows, and the banner's width comes from the
 * caller's layout params.
 */
package com.ng.ad.sdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.ad.form.BannerIconFormElement;
import com.ng.ad.form.FormElement;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.FileInputStream;

@SuppressWarnings("serial")
public class ImageAdView2 extends LinearLayout {

	private static final String TAG =  "Ttgg";
    private ViewGroup.LayoutParams imageParams;

    private ImageView iconView;
	private ImageView bannerView;
	private TextView titleView;
	private TextView descView;
	private Bitmap iconBitmap;
	private Bitmap bannerBitmap;
	private int layoutMode;

	public ImageAdView2(Context context, int layoutMode, ViewGroup.LayoutParams imageParams) {
		super(context);
		this.layoutMode = layoutMode;
		this.imageParams = imageParams;
		// setupLayout reads imageParams in buildBanner, so both fields must be assigned before
		// this call.
		setupLayout();
	}

	/**
	 * Returns null when form is null, so callers must check for it; otherwise the view comes back
	 * already padded and filled.
	 */
	public static ImageAdView2 create(Context context, FormElement form, int layoutMode,
			ViewGroup.LayoutParams imageParams) {
		ImageAdView2 imageAdView = null;
		if (form != null) {
			imageAdView = new ImageAdView2(context, layoutMode, imageParams);
			int padding = CommonUtils.dipToPx(context, 10);
			imageAdView.setPadding(padding, padding, padding, padding);
			imageAdView.setData(form);
		}
		return imageAdView;
	}

	private void setupLayout() {
		setOrientation(LinearLayout.VERTICAL);
		// The header is always the first row, whatever the mode.
		buildHeader();
		// Mode 1 puts the description above the banner; any other value puts the banner first.
		if (this.layoutMode == 1) {
			buildDescription();
			buildBanner();
		} else {
			buildBanner();
			buildDescription();
		}
	}

	private void buildHeader() {
		// Converts 30 dp to pixels for the screen density and truncates to int, so a density of
		// 2.0 gives 60 px.
		int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				30.0F, getResources().getDisplayMetrics());
		int iconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				30.0F, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams iconParams = new LayoutParams(iconWidth, iconHeight);

		this.iconView = new ImageView(getContext());
		this.iconView.setId(513);

		// This 5 dp gap goes only on the title's left side, between the icon and the title.
		int margin = CommonUtils.dipToPx(getContext(), 5);
		LinearLayout.LayoutParams titleParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(margin, 0, 0, 0);

		this.titleView = new TextView(getContext());
		this.titleView.setId(515);
		// Opaque black text (-16777216 is 0xFF000000) at 15 sp (unit 2), transparent background,
		// centred, ellipsized at the end when too long.
		this.titleView.setTextColor(-16777216);
		this.titleView.setTextSize(2, 15.0F);
		this.titleView.setBackgroundColor(0);
		this.titleView.setGravity(Gravity.CENTER);
		this.titleView.setSingleLine(true);
		this.titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		LinearLayout ll = new LinearLayout(getContext());
		ll.addView(this.iconView, iconParams);
		ll.addView(this.titleView, titleParams);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// CENTER_VERTICAL lines the icon and title up on one axis.
		ll.setGravity(Gravity.CENTER_VERTICAL);
		addView(ll);
	}

	private void buildDescription() {
		int margin = CommonUtils.dipToPx(getContext(), 5);
		this.descView = new TextView(getContext());
		this.descView.setId(516);
		this.descView.setTextColor(-16777216);
		this.descView.setTextSize(2, 15.0F);
		this.descView.setBackgroundColor(0);
		this.descView.setSingleLine(true);
		this.descView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		this.descView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = margin;
		addView(this.descView, params);
	}

	private void buildBanner() {
		int margin = CommonUtils.dipToPx(getContext(), 5);
		this.bannerView = new ImageView(getContext());
		this.bannerView.setId(514);
		this.bannerView.setAdjustViewBounds(true);
		this.bannerView.setScaleType(ImageView.ScaleType.FIT_XY);

		// The banner width is fixed to imageParams.width while its height wraps the image.
		int imageWidth = this.imageParams.width;
		LinearLayout.LayoutParams params = new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT);
		params.topMargin = margin;
		addView(this.bannerView, params);
	}

	/**
	 * Requires a BannerIconFormElement, because any other form type fails the cast. The banner is
	 * read from the app's private file storage only once per view, while the icon, title and
	 * summary are applied again on every call.
	 */
	public void setData(FormElement e)  {
		BannerIconFormElement form = (BannerIconFormElement) e;
        if ((form.getBannerFileName() != null) && (this.bannerBitmap == null)) {
            try {
                FileInputStream fis = TtggConfig.getInstance().getAppContext()
                        .openFileInput(form.getBannerFileName());
                this.bannerBitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception exception) {
                // A missing or unreadable file is logged here, and the banner row is then left
                // without an image.
                TtggLog.logError(TAG, "[ImageAdView] setData() failed! bannerPicUrl=" + form
                        .getBannerFileName() + " !" + exception);
            }
        }
        if (this.bannerBitmap != null) {
            this.bannerView.setImageBitmap(this.bannerBitmap);
        }

        this.iconBitmap = form.loadIcon();
		if ((this.iconBitmap != null) && (this.iconView != null)) {
            // Rounds the icon's corners with radius 10 before display, and the result replaces the
            // loaded bitmap in the field.
            this.iconBitmap = CommonUtils.toRoundedCorners(this.iconBitmap, 10.0F);
			this.iconView.setImageBitmap(this.iconBitmap);
		}


        // Null or empty text is skipped, which leaves whatever the view already shows.
        if (!TextUtils.isEmpty(form.title) && this.titleView != null) {
            this.titleView.setText(form.title);
		}

		if (!TextUtils.isEmpty(form.summary) && this.descView != null) {
			this.descView.setText(form.summary);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

}
