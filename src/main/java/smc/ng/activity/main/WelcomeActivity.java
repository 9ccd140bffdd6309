/*
 * Holds a splash layout for two seconds with a main-thread Handler, then opens MainActivity and
 * finishes, so Back from MainActivity does not return here.
 */
package smc.ng.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import smc.ng.fristvideo.a.R;

/**
 * Splash shown when the open-screen ad fails: the app's name for two seconds, then MainActivity.
 */
public class WelcomeActivity extends Activity {
	private Handler handler = new Handler();

	private Runnable enter = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		// After 2000 ms; onDestroy removes the callback.
		handler.postDelayed(enter, 2000);
	}

	@Override
	protected void onDestroy() {
		// Leaving with Back before the delay ends does not open MainActivity.
		handler.removeCallbacks(enter);
		super.onDestroy();
	}
}
