/*
 * Shows an ad bitmap filling the view, stretched in the default mode or center-cropped in mode 3.
 * setData reads the bitmap named by an ImageFormElement from the app's private file storage,
 * reuses a bitmap that is already set unless it has been recycled, and hands the result to the
 * inner ImageView. create loads the data at once, while createFocus only builds the cropping view
 * and leaves loading to a later setData call.
 */
package com.ng.ad.sdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.ImageFormElement;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.FileInputStream;

public class ImageAdView extends RelativeLayout {

	private static final String TAG = "Ttgg";

	private Bitmap image;

	private ImageView imageView;

	/**
	 * 0 unless the two-argument constructor is used; only the value 3 changes behaviour, in
	 * initView.
	 */
	private int mode;

	public ImageAdView(Context context) {
		super(context);
		initView();
	}

	public ImageAdView(Context context, int mode) {
		super(context);
		this.mode = mode;
		initView();
	}

	private void initView() {
		imageView = new ImageView(getContext());

		// mode must already be set here, which is why the two-argument constructor assigns it
		// before calling initView.
		if (mode == 3) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(imageView, params);
	}

	public Bitmap getImage() {
		return image;
	}

	/**
	 * A bitmap set here before setData is kept by it, so the stored file is not read.
	 */
	public void setImage(Bitmap image) {
		this.image = image;
	}

	/**
	 * The element must be an ImageFormElement; any other type makes the cast throw
	 * ClassCastException.
	 */
	public void setData(FormElement element) {
		ImageFormElement elementImage = ((ImageFormElement) element);

		// Load the image from app-private storage unless a usable bitmap is already set
		if ((elementImage.getImageFileName() != null)
				&& ((image == null) || (image.isRecycled()))) {
			TtggLog.logError(TAG,
					"[ImageAdView] setData() failed! elementImage.getImageFile() ："
							+ elementImage.getImageFileName());
			try {
				// openFileInput resolves the name in the app context's private files directory; a
				// missing file or read error is only logged and leaves image as it was.
				FileInputStream is = TtggConfig.getInstance().getAppContext()
						.openFileInput(elementImage.getImageFileName());
				image = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				TtggLog.logError(TAG,
						"[ImageAdView] setData() failed! bannerPicUrl="
								+ elementImage.getImageFileName() + " !" + e);
			}
		} else {
			TtggLog.logError(TAG,
					"[ImageAdView] setData() failed! elementImage.getImageFile() is null");
		}

		// This check covers both branches, so without a usable bitmap the image view keeps
		// whatever it showed before.
		if ((image == null) || (image.isRecycled())) {
			TtggLog.logError(TAG, "[ImageAdView] setData() failed! bitmap is null");
		} else {
			imageView.setImageBitmap(image);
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

	public static ImageAdView create(Context context, FormElement element) {
		ImageAdView view = null;
		if (element != null) {
			view = new ImageAdView(context);
			view.setData(element);
		}
		return view;
	}

	public static ImageAdView createFocus(Context context, FormElement element) {
		ImageAdView view = null;
		if (element != null) {
			view = new ImageAdView(context, 3);
		}
		return view;
	}

}
