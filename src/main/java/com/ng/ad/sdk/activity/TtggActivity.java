/*
 * Hosts ad content whose behaviour lives in an ActivityProxy obtained from the plugin loader.
 * onCreate hands the proxy this activity and its intent, then forwards creation, key presses and
 * instance-state saving and restoring to it. When no proxy is available the activity runs as a
 * plain activity without a title bar. Destruction always notifies the splash ad manager of the
 * close, whether or not a proxy exists.
 */
package com.ng.ad.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.ng.ad.plugin.PluginLoader;
import com.ng.ad.proxy.ActivityProxy;
import com.ng.ad.sdk.open.SplashAdManager;

public class TtggActivity extends Activity {
	private ActivityProxy delegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set, which is why it runs before the delegate's
		// onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.delegate = PluginLoader.getInstance().createAdShowDetail();
		if (this.delegate != null) {
			this.delegate.setProxy(this, getIntent());
			this.delegate.onCreate(savedInstanceState);
		}
	}

	@Override
    protected void onDestroy() {
        SplashAdManager.getInstance().notifyClose();
        super.onDestroy();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The delegate sees the key first; default handling runs only when there is no delegate or
		// it returns false.
		return (this.delegate != null && this.delegate.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (this.delegate != null) {
			this.delegate.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.delegate != null) {
			this.delegate.onSaveInstanceState(outState);
		}
	}

}
