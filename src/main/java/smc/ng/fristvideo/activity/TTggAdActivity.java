/*
 * Launch screen that shows an open-screen ad before entering the app. After TtggManager is
 * initialised, the ad is shown only when the network is available. Closing the ad opens
 * MainActivity, a failed ad shows the reason and opens WelcomeActivity, and with no network
 * MainActivity opens directly. Every path finishes this activity.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.ng.ad.impl.IAdOpenScreenNotifier;
import com.ng.ad.sdk.TtggManager;
import com.ng.ad.sdk.open.AdOpenScreenManager;

import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.WelcomeActivity;
import smc.ng.fristvideo.util.PayChecker;

/**
 * 实现开屏广告功能
 * 
 */
public class TTggAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any content is set, which is when a window feature can still be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String appid = "YOUR_APP_ID";
		String channel = "YOUR_APP_KEY";
		 TtggManager.init(TTggAdActivity.this, appid, channel, false);
		if(PayChecker.isNetworkAvailable(TTggAdActivity.this))
		{
			AdOpenScreenManager.showOpenScreenAd(TTggAdActivity.this,8, 5000, new IAdOpenScreenNotifier() {
		        public void onFailedAdCb(String reason) {
		        	Toast.makeText(TTggAdActivity.this, reason, Toast.LENGTH_SHORT).show();
		        	startActivity(new Intent(TTggAdActivity.this,WelcomeActivity.class));
		    		finish();
		        }
		        
		        public void onShowAdCb() {
		        }
		        
		        public void onDestoryAdCb() {
		        }
		        
		        public void onCloseAdCb() {
		        	startActivity(new Intent(TTggAdActivity.this,MainActivity.class));
		    		finish();
		        }
		    });
		}else {
			Toast.makeText(TTggAdActivity.this, "无法联网，进入离线模式", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(TTggAdActivity.this,MainActivity.class));
			finish();
		}
	
	}
	
	@Override
	protected void onDestroy() {
		// Releases the ad manager before the activity itself is destroyed.
		AdOpenScreenManager.onDestory();
		super.onDestroy();
	}
}
