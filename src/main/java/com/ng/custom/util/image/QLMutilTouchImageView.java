/*
 * Shows a bitmap through an image matrix that this view owns. resetMatrix fits and centres the
 * picture when fit is set. When touch is enabled, pinch scaling from a ScaleGestureDetector and
 * one-finger drags add up on that same matrix. A new image or a new view size resets it, dropping
 * zoom and pan.
 */
package com.ng.custom.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An image view that fits its picture and lets two fingers zoom it and one finger move it. */
public class QLMutilTouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private boolean fit;
	private boolean touchEnabled;
	private float lastX, lastY;

	public QLMutilTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales about the fingers' focus by the factor since the last event, so zoom
				// accumulates on the current matrix.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * Shows a bitmap; fit centres it scaled to the view (else it shows at its own size),
	 * touchEnabled lets the user zoom and move it.
	 */
	public void setImage(Bitmap bitmap, boolean fit, boolean touchEnabled) {
		this.fit = fit;
		this.touchEnabled = touchEnabled;
		setImageBitmap(bitmap);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	private void resetMatrix() {
		matrix.reset();
		// Without fit, or before layout gives the view a size, the matrix stays identity and the
		// image sits at its own size in the top-left corner.
		if (fit && getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
			int dw = getDrawable().getIntrinsicWidth();
			int dh = getDrawable().getIntrinsicHeight();
			// The smaller ratio keeps the whole image visible. A 400x200 image in a 200x200 view
			// gets scale 0.5 and is moved down 50 to centre it.
			float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
			matrix.postScale(scale, scale);
			matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// When the finger at index 0 lifts, tracking moves to index 1, so the next
				// one-finger move does not jump.
				int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning waits while a pinch is under way or more than one finger is down.
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			default:
				break;
		}
		return true;
	}
}
