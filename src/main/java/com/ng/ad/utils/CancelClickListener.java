/*
 * Neutral-button listener for the NetworkDialogHelper prompt; cancel() also fires any cancel
 * listener set on the dialog, which dismiss() would not.
 */
package com.ng.ad.utils;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final NetworkDialogHelper owner;

	CancelClickListener(NetworkDialogHelper owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
