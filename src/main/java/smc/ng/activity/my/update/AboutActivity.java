/*
 * Shows the About screen: a header sized like the app's other screens, a background made by tiling
 * a scaled image down a screen-sized bitmap, the app name and version, and an update-check button.
 * The update check asks ApiHelper.fetchClientInfo for the server's client info and compares its
 * version with the installed versionCode. If the server version is newer and a file path is
 * present, it opens UpdateRemindActivity with the download URL, a force-update flag and a message;
 * otherwise it shows a toast.
 */
package smc.ng.activity.my.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;

import smc.ng.activity.main.UpdateRemindActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.fristvideo.app.R;

public class AboutActivity extends Activity {

	/**
	 * Filled in onCreate. It stays null if the package lookup fails; then the version shows "1.0"
	 * and every update check ends in the toast.
	 */
	private PackageInfo packageInfo;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_update:
				ApiHelper.fetchClientInfo(AboutActivity.this, new ResultCallback<Void, ClientInfo>() {
					
					@Override
					public void onResult(Void v, ClientInfo info) {
						// The toast is shown when the server returned nothing, the local package
						// info is missing, or the server version is not greater than the installed
						// one.
						if(info == null || packageInfo == null || info.getVersion() <= packageInfo.versionCode) {
							Toast.makeText(AboutActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
						} else {
							// The update screen is not launched if the activity is already
							// finishing when the callback arrives.
							if(!isFinishing() && info != null){
								int code = 0;
								try {
									// If this lookup throws, code stays 0, so any server version
									// above 0 counts as newer.
									code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								if(!TextUtils.isEmpty(info.getFilepath()) && (code < info.getVersion())){
									Intent intent = new Intent(AboutActivity.this, UpdateRemindActivity.class);
									intent.putExtra("updateUrl", info.getFilepath());
									// Any forceupdate value above 0 becomes true.
									intent.putExtra("forceUpdate", info.getForceupdate() > 0);
									intent.putExtra("message", info.getDescription());
									startActivity(intent);
									// Fades the new screen in with alpha_in; 0 means no exit
									// animation.
									overridePendingTransition(R.anim.alpha_in, 0);
								}
							}
						}
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		int winWidth = ApiHelper.getScreenWidth(this);
		int topHeight = (int) (winWidth / 7.2);
		int commonMargin = (int) (topHeight / 2.5);
		
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = topHeight;
		
		View backButton = top.findViewById(R.id.btn_back);
		backButton.getLayoutParams().width = topHeight;
		backButton.setPadding(commonMargin, 0, commonMargin, 0);
		backButton.setOnClickListener(clickListener);
		
		TextView title = (TextView)top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		title.setText("关于我们");
		
		int screenHeight = ApiHelper.getScreenHeight(this);
		// Worked example: width 1080 gives pbHeight 575. With a screen height of 1920, 1920 / 575
		// = 3 with 195 left over, so bgnum becomes 4 and the last tile is cut off at the bottom.
		int pbHeight = (int) (winWidth * 0.5326);
		int bgnum = screenHeight / pbHeight;
		int right = screenHeight % pbHeight;
		if (right > 0) {
			bgnum += 1;
		}
		
		//获取背景,并且重新缩放
		Bitmap bpbOrgin = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_app_logo_bg);
		Matrix matrix = new Matrix();
		// The horizontal factor is winWidth/552, about 1.957 for a 1080-pixel screen; the vertical
		// factor is pbHeight/294.
		matrix.postScale(winWidth / 552f, pbHeight / 294f);
		Bitmap bpb = Bitmap.createBitmap(bpbOrgin, 0, 0, bpbOrgin.getWidth(),
				bpbOrgin.getHeight(), matrix, true);

		// The whole screen is one RGB_565 bitmap, and tiles are drawn at y = i × pbHeight.
		Bitmap sigleBitmap = Bitmap.createBitmap(winWidth, screenHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(sigleBitmap);
		Paint paint = new Paint();
		for (int i = 0; i < bgnum; i++) {
			canvas.drawBitmap(bpb, 0, i * pbHeight, paint);
		}
		
		View parent = findViewById(R.id.parent);
		parent.setBackgroundDrawable(new BitmapDrawable(getResources(), sigleBitmap));
		
		// Both source bitmaps are recycled only after their pixels have been drawn into
		// sigleBitmap, which the background drawable keeps.
		bpbOrgin.recycle();
		bpb.recycle();
		
		View appLogoView = findViewById(R.id.app_logo);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) appLogoView.getLayoutParams();
		llp.width = ApiHelper.getScreenWidth(this) / 5;
		// The logo height is 0.947 of its width, e.g. 216 wide gives 204 high.
		llp.height = (int) (llp.width * 0.947);
		
		TextView appName = (TextView)findViewById(R.id.app_name);
		appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		appName.setText(getResources().getString(com.yixia.camera.R.string.app_name));
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) appName.getLayoutParams();
		params.topMargin = 20;
		
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		TextView appVersion = (TextView)findViewById(R.id.app_version);
		appVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		appVersion.setText(packageInfo == null ? "1.0" : packageInfo.versionName);
		
		params = (LinearLayout.LayoutParams) appVersion.getLayoutParams();
		params.topMargin = 20;
		
		TextView btnUpdate = (TextView)findViewById(R.id.btn_update);
		btnUpdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		btnUpdate.setText("检查更新");
		btnUpdate.setPadding(20, 20, 20, 20);
		btnUpdate.setOnClickListener(clickListener);
		
		params = (LinearLayout.LayoutParams) btnUpdate.getLayoutParams();
		params.topMargin = 20;
		
		TextView copyright = (TextView)findViewById(R.id.app_copyright);
		copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		copyright.setText("示例工作室版权所示");
		params = (LinearLayout.LayoutParams) copyright.getLayoutParams();
		params.topMargin = 20;
	}
}
