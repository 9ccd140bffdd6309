/*
 * Background task that fills the local image cache before ads are shown: onPreExecute creates the
 * cache root directory on the UI thread, then doInBackground fetches the close-button image and
 * each ad's image.
 */
package com.ng.ad.sdk.spot;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagePreloadTask extends AsyncTask<Void, Void, Void> {
	
	private ArrayList<AdSpotInfo> infos;
	
	protected ImagePreloadTask (ArrayList<AdSpotInfo> infolist) {
		this.infos = infolist;
	}
	
	@Override
	protected void onPreExecute () {
		File file = new File (CommonUtils.getCacheRootPath());
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		File file = new File (CommonUtils.getCacheRootPath(), "close");
		// The close image is fetched again when the file is missing or does not decode as a
		// bitmap, so a broken earlier download is replaced.
		if (!file.exists() || BitmapFactory.decodeFile(file.getAbsolutePath()) == null) {
			String closeUrl = "http://203.0.113.1/close.png";
			CommonUtils.downloadFile(closeUrl, file.getAbsolutePath());
		}
		if (infos!=null && infos.size()>0) {
			for (AdSpotInfo info : infos) {
				// Entries whose URL yields no file name are skipped, and files that already exist
				// are kept without checking that they decode.
				if (!TextUtils.isEmpty(CommonUtils.getFileNameFromUrl(info.getImageUrl()))) {
					File iconFile = new File (CommonUtils.getCacheSubDir(9), CommonUtils.getFileNameFromUrl(info.getImageUrl()));
					if (!iconFile.exists()) {
						CommonUtils.downloadFile(info.getImageUrl(), iconFile.getAbsolutePath());
					}
				}
			}
		}
		return null;
	}

}
