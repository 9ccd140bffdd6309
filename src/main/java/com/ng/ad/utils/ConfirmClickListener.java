/*
 * Positive-button listener for AlertDialogHelper that passes the stored command to a new
 * AdUrlHandler built with the context and notifier.
 */
package com.ng.ad.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.ng.ad.impl.IAdViewBaseNotifier;

class ConfirmClickListener implements
		DialogInterface.OnClickListener {
	private final IAdViewBaseNotifier listener;
	private final String command;
	private final Context context;

	ConfirmClickListener(Context context,
			IAdViewBaseNotifier listener, String command) {
		this.context = context;
		this.listener = listener;
		this.command = command;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		// handleUrl runs before dismiss, so the dialog stays up until it returns; if it throws,
		// the dialog is never dismissed.
		new AdUrlHandler(this.context, this.listener)
				.handleUrl(this.command);
		dialog.dismiss();
	}
}
