/*
 * Presents a full-screen dimmed chooser with three buttons: take a photo, pick from the album, or
 * cancel. The camera route sends an image-capture intent that writes to a fixed file under the
 * app's external cache folder, and when it returns RESULT_OK that path goes to
 * PhotoTailorActivity. The album route opens PhotoAlbumActivity. Both routes forward the caller's
 * "originator" and "tailor_proportion" extras unchanged, with -1 when no proportion was given.
 * Cancel, a click on the root view and the back key all close the chooser with a
 * slide-out-to-bottom animation.
 */
package smc.ng.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import smc.ng.activity.photo.album.PhotoAlbumActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class PhotoActivity extends Activity {

	/**
	 * Stays null when external storage is not mounted; the photograph button checks this before
	 * launching the camera.
	 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_photo, null);
		view.setOnClickListener(clickListener);

		this.setContentView(view);

		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		this.getWindow().getAttributes().dimAmount = 0.5f;

		// All three buttons share one size: a 1080-pixel-wide screen gives 1040 x 104.
		int width = ApiHelper.getScreenWidth(this) - 40;
		int height = width / 10;
		TextView textView = (TextView) findViewById(R.id.btn_photograph);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		textView.setText("拍   照");
		textView.setOnClickListener(clickListener);
		LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;

		textView = (TextView) findViewById(R.id.btn_photo_album);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		textView.setText("相   册");
		textView.setOnClickListener(clickListener);
		layoutParams = (LayoutParams) textView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;

		textView = (TextView) findViewById(R.id.btn_cancel);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		textView.setText("取   消");
		textView.setOnClickListener(clickListener);
		layoutParams = (LayoutParams) textView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.setMargins(0, 30, 0, 30);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + getPackageName() + "/cache/image/photograph.ql";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera is started for a result here, so any successful result means the capture
		// file should now hold the photo; this activity is not finished and stays in the back
		// stack under the tailor screen.
		if (RESULT_OK == resultCode) {
			Intent intent = new Intent(this, PhotoTailorActivity.class);
			intent.putExtra("photo_path", photoPath);
			intent.putExtra("originator", this.getIntent().getStringExtra("originator"));
			intent.putExtra("tailor_proportion", this.getIntent().getDoubleExtra("tailor_proportion", -1));
			this.startActivity(intent);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Runs the close animation, and the event still goes on to the default handling below.
			closeActivity();

			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {
		finish();

		// Called after finish so the closing transition uses the slide-out animation with no enter
		// animation for the screen beneath.
		this.overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.root:
			case R.id.btn_cancel:
				closeActivity();
				break;
			case R.id.btn_photograph: {

				if (TextUtils.isEmpty(photoPath)) {
					Toast.makeText(PhotoActivity.this, "请插入SD卡！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT asks the camera to write the full image to photoPath, which
					// onActivityResult then passes on.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
					PhotoActivity.this.startActivityForResult(intent, 0);
				}
			}
				break;
			case R.id.btn_photo_album: {
				Intent intent = new Intent(PhotoActivity.this, PhotoAlbumActivity.class);
				intent.putExtra("originator", PhotoActivity.this.getIntent().getStringExtra("originator"));
				intent.putExtra("tailor_proportion", PhotoActivity.this.getIntent().getDoubleExtra("tailor_proportion", -1));
				PhotoActivity.this.startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
	};
}
