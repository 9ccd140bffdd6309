/*
 * Reacts to a tap on the ad image using the manager's current ad info. A click URL starting with
 * "http" is passed to AdUrlHandler, except when the network type is 0, where only the network
 * dialog appears and the ad stays open. Any other URL launches the ad's package if it is
 * installed, or, with network type 2, asks for confirmation before a download.
 */
package com.ng.ad.sdk.open;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.AlertDialogHelper;
import com.ng.ad.utils.CommonUtils;

class AdClickListener implements View.OnClickListener {

	final SplashAdManager manager;

	private final Context context;

	AdClickListener(SplashAdManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// 获取网络状态
		int networkType = CommonUtils.getNetworkType(context);
		if (manager.adInfo.getClickUrl().startsWith("http")) {
			if (networkType == 0) {
				CommonUtils.showNetworkDialog(context);
			} else {
				// 用户点击立即关闭，移除
				manager.dispatcher.onFormClosed(manager.currentForm);
				// 关闭广告页面
				manager.resetState();
				// The form-closed report and resetState run before the URL is handled, so the ad
				// dialog is already taken down when the handler starts.
				new AdUrlHandler(context, manager.notifier).handleUrl(manager.adInfo.getClickUrl());
			}
		} else {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(manager.adInfo.getPackageName());
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (networkType == 2) {
				final String clickUrl = manager.adInfo.getClickUrl();
				AlertDialogHelper.showConfirmDialog(context, "确定下载该应用？", clickUrl, manager.notifier);
			}
		}
	}
}
