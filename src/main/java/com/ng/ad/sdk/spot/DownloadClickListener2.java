/*
 * Click handler for the download button. With no network it only shows the network dialog.
 * Otherwise it shows a downloading toast and passes the ad's click URL to AdUrlHandler with the
 * presenter's notifier. It then hides both layouts and closes the presenter.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.CommonUtils;

class DownloadClickListener2 implements View.OnClickListener {

	final AdSpotPresenter owner;
	private final Context context;
	private final AdSpotInfo info;
	private final LinearLayout firstLayout;
	private final LinearLayout secondLayout;
	
	DownloadClickListener2(AdSpotPresenter presenter, Context _context, AdSpotInfo _info, LinearLayout _firstLayout, LinearLayout _secondLayout) {

		owner = presenter;
		 context = _context;
		 info = _info;
		 firstLayout = _firstLayout;
		 secondLayout = _secondLayout;
	}

	@Override
	public void onClick(View v) {
		
		// An offline click leaves the layouts visible and the presenter open, so the user can tap
		// again after connecting.
		if(!CommonUtils.isNetworkAvailable(context)){
			CommonUtils.showNetworkDialog(context);
		}else{
			Toast.makeText(context, "正在下载中...", Toast.LENGTH_SHORT).show();
			String reqUrl = info.getClickUrl();
			new AdUrlHandler(context, owner.notifier).handleUrl(reqUrl);
			firstLayout.setVisibility(View.INVISIBLE);
			secondLayout.setVisibility(View.INVISIBLE);
			owner.close();
		}
	}
}
