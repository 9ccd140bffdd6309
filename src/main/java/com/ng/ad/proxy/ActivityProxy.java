/*
 * Lifecycle calls that a host Activity forwards; setProxy passes in that Activity and its Intent.
 */
package com.ng.ad.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 由宿主Activity（TtggActivity）转发生命周期的页面实现。
 */
public interface ActivityProxy {

	void setProxy(Activity activity, Intent intent);

	void onCreate(Bundle savedInstanceState);

	/**
	 * Returns whether the key event was consumed.
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	void onRestoreInstanceState(Bundle state);

	void onSaveInstanceState(Bundle state);
}
