package com.ng.ad.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.ng.ad.impl.IAdViewBaseNotifier;

class ConfirmClickListener implements
		DialogInterface.OnClickListener {
	private final IAdViewBaseNotifier listener;
	private final String command;
	private final Context context;

	ConfirmClickListener(Context paramContext,
			IAdViewBaseNotifier paramTtggSpotListener, String paramString) {
		this.context = paramContext;
		this.listener = paramTtggSpotListener;
		this.command = paramString;
	}

	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		new AdUrlHandler(this.context, this.listener)
				.handleUrl(this.command);
		paramDialogInterface.dismiss();
	}
}
