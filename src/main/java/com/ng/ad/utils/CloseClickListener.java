/*
 * Negative-button listener for the AlertDialogHelper confirm dialog; it only dismisses the dialog.
 */
package com.ng.ad.utils;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
