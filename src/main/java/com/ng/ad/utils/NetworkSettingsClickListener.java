/*
 * Starts the wireless settings screen through the owner's context field, adding NEW_TASK so a
 * non-Activity context can start it. It then dismisses the dialog, whichever button index was
 * passed.
 */
package com.ng.ad.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 网络不可用对话框的“设置”按钮：打开无线设置。
 */
class NetworkSettingsClickListener implements DialogInterface.OnClickListener {
	final NetworkDialogHelper owner;

	NetworkSettingsClickListener(NetworkDialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.context.startActivity(intent);
		dialog.dismiss();
	}
}
