/*
 * Shows a non-cancelable confirm dialog whose OK button passes the command string to AdUrlHandler
 * through ConfirmClickListener, while Cancel only dismisses it.
 */
package com.ng.ad.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.ng.ad.impl.IAdViewBaseNotifier;

public class AlertDialogHelper {
	/**
	 * 确认对话框
	 * 
	 * @param context
	 * @param msg
	 * @param command
	 * @param ttggListener
	 */
	public static void showConfirmDialog(Context context,
			String msg, String command,	IAdViewBaseNotifier ttggListener) {
		
		// Because the dialog is not cancelable, back presses and outside taps do nothing, so the
		// user must pick one of the two buttons.
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage(msg).setCancelable(false).setPositiveButton("确定",
						new ConfirmClickListener(context,
								ttggListener, command))
				.setNegativeButton("取消", new CloseClickListener()) 
				.show();
	}
}
