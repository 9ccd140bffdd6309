/*
 * Lets the user crop a picture and passes the result, through a static field, to the activity
 * named in the intent. onCreate decodes the file at a reduced size and, if that fails, shows a
 * toast and finishes. Otherwise it builds the title bar and puts a TailorView over the whole
 * screen area. TailorView keeps two rectangles in view pixels: the fitted picture and the crop
 * frame. Touch events move or resize the frame inside the picture, and crop() maps the frame back
 * to bitmap pixels. The save button stores that crop in the static field before it brings the
 * originator forward.
 */
package smc.ng.activity.photo.tailor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

/**
 * Crops the picture at "photo_path" and hands the result back to the activity named by
 * "originator", which reads it with getTailoredBitmap() in its onNewIntent. "tailor_proportion"
 * is the frame's height to width; -1 (or any value not above 0) leaves the frame free, starting
 * on the whole picture.
 */
public class PhotoTailorActivity extends Activity {

	// The longest side kept when the picture is decoded, the same limit DownloadActivity shows.
	private static final int MAX_SIDE = 4096;

	/**
	 * Static so that it can still be read after this activity has finished. It keeps the last
	 * saved crop until the next save replaces it.
	 */
	private static Bitmap tailoredBitmap;

	private TailorView tailorView;

	public static Bitmap getTailoredBitmap() {
		return tailoredBitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_tailor);

		Bitmap bitmap = decode(getIntent().getStringExtra("photo_path"));
		if (bitmap == null) {
			Toast.makeText(this, "无法读取该图片！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		View topView = findViewById(R.id.top);
		// The title bar's height follows the screen width. For example, a 720 px wide screen gives
		// a bar of 720 / 7.2 = 100 px.
		topView.getLayoutParams().height = (int) (ApiHelper.getScreenWidth(this) / 7.2);
		TextView textView = (TextView) topView.findViewById(R.id.btn_back);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		textView.setText("取消");
		textView.setOnClickListener(clickListener);
		textView = (TextView) topView.findViewById(R.id.title);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		textView.setText("裁剪");
		textView = (TextView) topView.findViewById(R.id.btn_save);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		textView.setText("完成");
		textView.setOnClickListener(clickListener);

		// With no "tailor_proportion" extra the value is -1, which TailorView treats as a free
		// frame.
		tailorView = new TailorView(this, bitmap, getIntent().getDoubleExtra("tailor_proportion", -1));
		((FrameLayout) findViewById(R.id.screen)).addView(tailorView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Decodes the file at the largest power-of-two sample that keeps both sides within MAX_SIDE. */
	private static Bitmap decode(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight, so no pixel
		// memory is allocated yet.
		BitmapFactory.decodeFile(path, options);
		// A missing or unreadable file leaves the sizes at zero or below, and the caller then
		// shows its "cannot read" toast.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Example: for a 6000x4000 picture, 6000 / 1 is above 4096, so sample becomes 2, and 6000
		// / 2 = 3000 ends the loop. The picture decodes at 3000x2000.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A field initializer, so it exists before onCreate registers it on the back and save buttons.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save:
				// Cropping happens before the originator starts, so its onNewIntent already sees
				// the new bitmap. With no originator the crop is only stored, and the screen just
				// closes.
				tailoredBitmap = tailorView.crop();
				String originator = getIntent().getStringExtra("originator");
				if (!TextUtils.isEmpty(originator)) {
					// Going back to the originator closes the photo screens above it, and its
					// onNewIntent picks up the result.
					Intent intent = new Intent();
					intent.setClassName(PhotoTailorActivity.this, originator);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the picture fitted to the view with a crop frame over it. A drag inside the frame moves
	 * it, a drag from a corner resizes it (keeping the proportion when there is one), and the frame
	 * never leaves the picture.
	 */
	private static class TailorView extends View {

		private final Bitmap bitmap;
		private final double proportion;
		private final RectF image = new RectF();
		private final RectF frame = new RectF();
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final float touchSize;
		// The corner that stays put while resizing, or NaN while moving; null when not dragging.
		private float[] anchor;
		private float lastX, lastY;

		TailorView(Context context, Bitmap bitmap, double proportion) {
			super(context);
			this.bitmap = bitmap;
			this.proportion = proportion;
			// One twelfth of the screen width. It sets both the distance within which a corner is
			// grabbed and the smallest side a resize can leave.
			touchSize = ApiHelper.getScreenWidth(context) / 12f;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fits the picture inside the view without distortion and centres it. Example: a
			// 1080x1920 view and a 3000x2000 bitmap give scale min(0.36, 0.96) = 0.36, an image of
			// 1080x720 and a top edge at 600.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
			image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			// The largest frame of the proportion that fits, centred; the whole picture if free.
			float fw = iw, fh = ih;
			if (proportion > 0) {
				// Continuing the example with proportion 1: fh = 1080 exceeds 720, so the frame
				// becomes 720x720, centred on the picture.
				fh = (float) (fw * proportion);
				if (fh > ih) {
					fh = ih;
					fw = (float) (fh / proportion);
				}
			}
			frame.set(image.centerX() - fw / 2, image.centerY() - fh / 2, image.centerX() + fw / 2, image.centerY() + fh / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The frame is drawn after the four dark bands, so its white outline sits on top of
			// their edges. The bands cover the picture above, below, left and right of the frame,
			// and the part inside the frame stays undimmed.
			canvas.drawBitmap(bitmap, null, image, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			canvas.drawRect(image.left, image.top, image.right, frame.top, paint);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(0xFFFFFFFF);
			canvas.drawRect(frame, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				anchor = null;
				// The corners are copied as values at touch-down, so the chosen anchor stays fixed
				// while the frame changes under it.
				float[][] corners = { { frame.left, frame.top }, { frame.right, frame.top }, { frame.left, frame.bottom }, { frame.right, frame.bottom } };
				for (int i = 0; i < 4; i++) {
					if (Math.abs(x - corners[i][0]) < touchSize && Math.abs(y - corners[i][1]) < touchSize) {
						// 3 - i picks the diagonally opposite corner: top-left pairs with
						// bottom-right, and top-right with bottom-left. The corner that is not
						// touched becomes the fixed point.
						anchor = corners[3 - i];
						break;
					}
				}
				// Corners are tested first, so a touch near a corner resizes even when the touch
				// is also inside the frame.
				if (anchor == null && frame.contains(x, y)) {
					anchor = new float[] { Float.NaN, Float.NaN };
				}
				lastX = x;
				lastY = y;
				// Returning false for a touch that misses the frame means Android sends this view
				// no further events of that gesture.
				return anchor != null;
			case MotionEvent.ACTION_MOVE:
				if (anchor == null) {
					return false;
				}
				if (Float.isNaN(anchor[0])) {
					// Clamps the move so that no edge passes the picture. Example: if frame.left
					// is 10 px right of image.left and the finger moves 30 px left, dx = max(-10,
					// -30) = -10.
					float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, x - lastX));
					float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, y - lastY));
					frame.offset(dx, dy);
				} else {
					resize(x, y);
				}
				lastX = x;
				lastY = y;
				invalidate();
				return true;
			default:
				// Up, cancel and any other action end the drag, so the next move event is ignored
				// until a new touch-down.
				anchor = null;
				return true;
			}
		}

		/** Moves the dragged corner to (x, y): no smaller than a touch, unless the picture is. */
		private void resize(float x, float y) {
			float ax = anchor[0], ay = anchor[1];
			// The room available depends on which side of the anchor the finger is on. Crossing
			// the anchor flips the frame to the other side.
			float maxW = x < ax ? ax - image.left : image.right - ax;
			float maxH = y < ay ? ay - image.top : image.bottom - ay;
			// Example: anchor (500, 800), finger (300, 600), image.left 0 and touchSize 90 give
			// maxW = 500 and w = min(500, max(90, 200)) = 200. left then becomes 300.
			float w = Math.min(maxW, Math.max(touchSize, Math.abs(x - ax)));
			float h = Math.min(maxH, Math.max(touchSize, Math.abs(y - ay)));
			if (proportion > 0) {
				// Width leads. When the proportional height does not fit, the height is capped and
				// the width is derived back from it, so the ratio holds exactly.
				h = (float) (w * proportion);
				if (h > maxH) {
					h = maxH;
					w = (float) (h / proportion);
				}
			}
			float left = x < ax ? ax - w : ax, top = y < ay ? ay - h : ay;
			frame.set(left, top, left + w, top + h);
		}

		/** The part of the picture under the frame, at the decoded resolution. */
		Bitmap crop() {
			// View pixels to bitmap pixels. Example: 3000 / 1080 ≈ 2.78, so a frame starting 100
			// px into the image starts at about 278 px in the bitmap.
			float scale = bitmap.getWidth() / image.width();
			int left = Math.max(0, Math.round((frame.left - image.left) * scale));
			int top = Math.max(0, Math.round((frame.top - image.top) * scale));
			int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width() * scale));
			// With a proportion, the height comes from the rounded width, so the output keeps the
			// ratio despite separate rounding of the two sides.
			int height = proportion > 0 ? (int) Math.round(width * proportion) : Math.round(frame.height() * scale);
			// Rounding may take the last row past the picture: the height gives way, and the
			// width with it when there is a proportion.
			if (height > bitmap.getHeight() - top) {
				height = bitmap.getHeight() - top;
				if (proportion > 0) {
					width = (int) Math.round(height / proportion);
				}
			}
			// A frame covering the whole picture returns the decoded bitmap itself, without a
			// copy.
			if (left == 0 && top == 0 && width == bitmap.getWidth() && height == bitmap.getHeight()) {
				return bitmap;
			}
			return Bitmap.createBitmap(bitmap, left, top, width, height);
		}
	}
}
