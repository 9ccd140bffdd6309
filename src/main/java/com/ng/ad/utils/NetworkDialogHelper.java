/*
 * Checks whether the active network is available and, if it is not, shows a prompt whose Yes
 * button goes to NetworkSettingsClickListener and whose No button cancels. Both listeners are
 * created with a reference to this helper.
 */
package com.ng.ad.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络代码类
 *
 */

public class NetworkDialogHelper {

	Context context;

	/**
	 * Field initializers run before the constructor body assigns context, so context is still null
	 * when these listeners are built.
	 */
	private DialogInterface.OnClickListener positiveListener = new NetworkSettingsClickListener(this);

	private DialogInterface.OnClickListener neutralListener = new CancelClickListener(this);

	public NetworkDialogHelper(Context context) {
		this.context = context;
	}

	/**
	 * 判断网络
	 * @return true为正常
	 */
	public boolean isNetworkAvailable() {
		// Returns false when there is no active network and also when the active one reports
		// itself unavailable.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean bool = false;
		if (networkInfo != null)
			bool = networkInfo.isAvailable(); 
		return bool;
	}

	/**
	 * 检查网络显示对话框
	 */
	public void promptNetworkSettings() {

		// Exceptions from the check or from building the dialog are printed and swallowed; nothing
		// is shown when the network is available.
		try {
			if (!isNetworkAvailable()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("您的网络没有开启，是否对网络进行设置？");

				builder.setPositiveButton("是", positiveListener);

				builder.setNeutralButton("否", neutralListener);

				builder.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
