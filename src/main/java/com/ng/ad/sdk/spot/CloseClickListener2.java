/*
 * Click handler that calls gone on the presenter's spot view, but only when that view exists and
 * is currently visible.
 */
package com.ng.ad.sdk.spot;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
	
	final AdSpotPresenter owner;
	CloseClickListener2(AdSpotPresenter presenter) { owner = presenter; }
	
	@Override
	public void onClick(View v) {
		
		if (owner.spotView != null && owner.spotView.getVisibility() == View.VISIBLE) {
			owner.spotView.gone();
		}
	}
}
