package com.ng.ad.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.ng.ad.impl.IAdViewBaseNotifier;

public class AlertDialogHelper {
	/**
	 * 确认对话框
	 * 
	 * @param paramContext
	 * @param msg
	 * @param command
	 * @param ttggListener
	 */
	public static void showConfirmDialog(Context paramContext,
			String msg, String command,	IAdViewBaseNotifier ttggListener) {
		
		new AlertDialog.Builder(paramContext).setTitle("提示")
				.setMessage(msg).setCancelable(false).setPositiveButton("确定",
						new ConfirmClickListener(paramContext,
								ttggListener, command))
				.setNegativeButton("取消", new CloseClickListener()) 
				.show();
	}
}
