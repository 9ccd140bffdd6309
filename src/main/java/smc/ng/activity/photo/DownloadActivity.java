/*
 * Shows one image, named by the "photo_path" intent extra, in a multi-touch image view and offers
 * a button that saves it through the same ImageLoader. The loaded bitmap is shrunk first if either
 * side is over 4096 pixels. The save button is disabled while a save runs and stays disabled after
 * success; a failed save restores its first label and re-enables it. The loader is created in
 * onCreate and released in onDestroy.
 */
package smc.ng.activity.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.util.image.QLMutilTouchImageView;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class DownloadActivity extends Activity {

	private ImageLoader imageLoader;

	private TextView saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = new ImageLoader(this);

		this.setContentView(R.layout.activity_photo_download);

		final QLMutilTouchImageView imageView = (QLMutilTouchImageView) this.findViewById(R.id.img_view);

		final String photoPath = this.getIntent().getStringExtra("photo_path");
		imageLoader.load(photoPath, new ImageLoader.ImageLoadCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String path) {

				if (bitmap != null) {
					// Scale down so that neither side exceeds 4096 pixels
					if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) {
						// Scaling by the longer side keeps the aspect ratio: an 8192 x 3000 bitmap
						// gives scale 0.5 and becomes 4096 x 1500.
						float scale = 4096f / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
					imageView.setImage(bitmap, true, true);
				}
			}
		});

		saveButton = (TextView) this.findViewById(R.id.btn_save);
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		saveButton.setText("保存");
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				saveButton.setText("保存中");
				// Disabling the button keeps a second tap from starting another save while one is
				// still pending.
				saveButton.setEnabled(false);
				imageLoader.save(photoPath, new ImageLoader.SaveCallback() {

					@Override
					public void onSaved(boolean result) {

						if (result) {
							saveButton.setText("已保存");
						} else {
							saveButton.setText("保存");
							saveButton.setEnabled(true);
						}
					}
				});
			}
		});

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
		// Button size follows screen width: on a 1080-pixel-wide screen the height is 72 and the
		// width 180.
		layoutParams.height = ApiHelper.getScreenWidth(this) / 15;
		layoutParams.width = (int) (layoutParams.height * 2.5);
		layoutParams.setMargins(0, 0, 20, 20);
	}

	@Override
	protected void onDestroy() {

		imageLoader.release();

		super.onDestroy();
	}
}
