/*
 * A clickable overlay that shares its tap state with two package-private listeners: formElement
 * and clickRunnable decide what a tap does, and panel is the dark layer holding the close button.
 * A tap on the mask goes to MaskClickListener, which may launch an app, toggle the panel or post
 * clickRunnable. The close button goes to CloseClickListener, which hides the panel before posting
 * the same runnable. The background turns translucent green while pressed and enabled, and
 * disabling the view hides the panel.
 */
package com.ng.ad.sdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ng.ad.form.FormElement;
import com.ng.ad.res.CloseIconData;

public class MaskView extends RelativeLayout {

	/**
	 * Public so AdView can set it directly; while null, non-mcpa taps and the close button do
	 * nothing.
	 */
	public Runnable clickRunnable;
	FormElement formElement;

	private View.OnClickListener maskClickListener;

	private View.OnClickListener closeClickListener;

	RelativeLayout panel;

	private ImageButton closeButton;

	public MaskView(Context context) {
		super(context);
		// Both listeners are created before init, because init and initLayout attach them.
		maskClickListener = new MaskClickListener(this);
		closeClickListener = new CloseClickListener(this);
		init(context);
	}

	private void setStateBackground() {
		StateListDrawable srcDrawable = new StateListDrawable();
		
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		
		canvas.drawColor(Color.argb(68, 0, 255, 0));
		canvas.save();
		
		int green = Color.argb(68, 0, 255, 0);
		int trans = Color.argb(0, 0, 0, 0);
		
		// Translucent green while pressed, transparent otherwise
		srcDrawable.addState(new int[] { android.R.attr.state_enabled,android.R.attr.state_pressed}, 
					    new ColorDrawable(green));
		// An empty state set matches every state, so it must follow the pressed entry, since a
		// StateListDrawable uses the first entry that matches.
		srcDrawable.addState(new int[] {  }, new ColorDrawable(trans));

		setBackgroundDrawable(srcDrawable);
	}

	private void init(Context context) {
		setStateBackground();
		this.setEnabled(true);
		this.setClickable(true);
		initLayout(context);
		setOnClickListener(maskClickListener);
	}

	private void initLayout(Context context) {
		panel = new RelativeLayout(context);
		panel.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Alpha 180 of 255 gives a mostly opaque black layer over the ad.
		panel.setBackgroundColor(Color.argb(180, 0, 0, 0));

		closeButton = new ImageButton(context);
		Bitmap bitmap = BitmapFactory.decodeByteArray(CloseIconData.getIconBytes(), 0, CloseIconData.getIconBytes().length);
		final Drawable drawable = new BitmapDrawable(bitmap);
		closeButton.setBackgroundDrawable(drawable);
		closeButton.setOnClickListener(closeClickListener);

		// Size is in pixels, not density-independent units, so the button's physical size changes
		// with screen density.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				220, 50);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		layoutParams.bottomMargin = 20;
		closeButton.setLayoutParams(layoutParams);

		// Stays hidden until an mcpa tap for an app that is not installed shows it.
		panel.setVisibility(View.GONE);

		panel.addView(closeButton);

		this.addView(panel);
	}

	public void setData(FormElement _formElement) {
		formElement = _formElement;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// init calls this with true before panel exists, which works only because the true branch
		// never touches panel; enabling again does not bring the panel back.
		if (!enabled) {
			panel.setVisibility(View.INVISIBLE);
		}
	}

}
