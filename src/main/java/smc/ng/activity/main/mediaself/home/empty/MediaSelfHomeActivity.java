/*
 * Shows the profile of a user who has no contents. The user is decoded by Gson from the intent and
 * fills the title, name and description. An empty user name or image falls back to the third-party
 * name or portrait. An empty description shows a placeholder text. The portrait loads through an
 * ImageLoader that belongs to this activity and is released in onDestroy.
 */
package smc.ng.activity.main.mediaself.home.empty;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;

/**
 * The profile of a user who has no self-media page yet (a third-party account not bound to a
 * phone account): portrait, name and description from the "user_info" extra (Gson UserInfo), and
 * no contents.
 */
public class MediaSelfHomeActivity extends Activity {
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaself_home_empty);
		imageLoader = new ImageLoader(this);

		// Precondition: the "user_info" extra holds UserInfo JSON. Every field read below goes
		// through this object.
		UserInfo user = ApiHelper.getGson().fromJson(getIntent().getStringExtra("user_info"), UserInfo.class);
		// A third-party user has only its third-party name and portrait.
		String name = TextUtils.isEmpty(user.getUserName()) ? user.getThirdNickName() : user.getUserName();
		String portrait = TextUtils.isEmpty(user.getUserImg()) ? user.getThirdImg() : user.getUserImg();

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		title.setText(name);
		TextView userName = (TextView) findViewById(R.id.user_name);
		userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		userName.setText(name);
		TextView userAbstract = (TextView) findViewById(R.id.user_abstract);
		userAbstract.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		userAbstract.setText(TextUtils.isEmpty(user.getDescription()) ? "这个人很懒，什么也没有留下" : user.getDescription());
		TextView emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		emptyText.setText("TA还没发布任何内容哦");

		// Without a portrait URL, the layout's own image stays in place.
		if (!TextUtils.isEmpty(portrait)) {
			final ImageView portraitView = (ImageView) findViewById(R.id.user_portrait);
			// The bitmap returned directly and the one the callback receives are both used, each
			// cropped to a circle. Whichever one arrives fills the view.
			Bitmap bitmap = imageLoader.load(ApiHelper.proxyImageUrl(portrait, ApiHelper.screenHeight, 0),
					new ImageLoader.ImageLoadCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String url) {
							if (bitmap != null) {
								portraitView.setImageBitmap(ApiHelper.toCircleBitmap(bitmap));
							}
						}
					});
			if (bitmap != null) {
				portraitView.setImageBitmap(ApiHelper.toCircleBitmap(bitmap));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, so no load outlives the activity's views.
		imageLoader.release();
		super.onDestroy();
	}
}
