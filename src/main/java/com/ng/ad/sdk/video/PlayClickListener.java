/*
 * Click handler that passes the stored Context and the controller's currentVideo, read at click
 * time, to handleVideoClick.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.view.View;

class PlayClickListener implements View.OnClickListener {
	final VideoAdController owner;
	private final Context context;
	PlayClickListener(VideoAdController controller, Context _context) {
		owner = controller;
		this.context = _context;
	}
	@Override
	public void onClick(View v) {
		owner.handleVideoClick(context, owner.currentVideo);
			
	}
	
}
