/*
 * Click handler that chooses between downloading and launching, based on the ad's click URL. A URL
 * starting with "http" is a download: offline (network type 0) it shows the network dialog,
 * otherwise it marks the current form closed in the schedule and hands the URL to AdUrlHandler.
 * Any other URL targets an app package: an installed app is started, and an uninstalled one gets a
 * download confirm dialog only on network type 2.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.AlertDialogHelper;
import com.ng.ad.utils.CommonUtils;

class LaunchClickListener implements View.OnClickListener {
	final AdSpotPresenter owner;
	private final Context context;
	private final AdSpotInfo info;
	private final LinearLayout firstLayout;
	private final LinearLayout secondLayout;
	LaunchClickListener(AdSpotPresenter presenter, Context _context, AdSpotInfo _info, LinearLayout _firstLayout, LinearLayout _secondLayout) {
		owner = presenter;
		this.context = _context;
		this.info = _info;
		this.firstLayout = _firstLayout;
		this.secondLayout = _secondLayout;
	}
	@Override
	public void onClick(View v) {
		int networkType = CommonUtils.getNetworkType(context);
		// The match is a plain prefix test, so a URL beginning "https" also takes the download
		// branch.
		boolean isApkUrl = info.getClickUrl().startsWith("http") ? true : false;
		if(isApkUrl){
			// 0 表示无网络
			if(networkType == 0){
				CommonUtils.showNetworkDialog(context);
			}else{
				owner.schedule.markFormClosed(owner.currentForm);
				new AdUrlHandler(context, owner.notifier).handleUrl(info.getClickUrl());
			}
		}else{
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
			if (intent != null) {
				// NEW_TASK is added because the start comes from a plain Context, which may not be
				// an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				// For any network type other than 2, a click on an app that isn't installed does
				// nothing.
				if(networkType == 2){
					String url = info.getClickUrl();
					AlertDialogHelper.showConfirmDialog(context, "确定下载该应用？", url,owner.notifier);
					firstLayout.setVisibility(View.INVISIBLE);
					secondLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
