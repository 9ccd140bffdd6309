/*
 * Fetches an image into a local file on a background thread, skipping the download when the file
 * already exists. Back on the UI thread, it decodes that file into the ImageView and hands the
 * bitmap to the callback. onPreExecute makes sure the cache root exists before doInBackground
 * creates the target file.
 */
package com.ng.ad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {
    private String filePath;
    private String url;

	private ImageView imageView;
	private BitmapCallback callback;
    
    public ImageDownloadTask(String url, String filePath, ImageView imageView, BitmapCallback callback) {
        this.filePath = filePath;
        this.url = url;
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
	protected void onPreExecute() {
    	File f = new File(CommonUtils.getCacheRootPath());
    	if (!f.exists()) {
    		f.mkdirs();
		}
	}
    
    
	@Override
    protected Void doInBackground(Void... params) {
        File f = new File(filePath);
        
        // Any existing file counts as cached and is not fetched again, including an empty one left
        // after a non-200 download.
        if (!f.exists()) {
            try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			CommonUtils.downloadFile(url, f.getAbsolutePath());
        }
        return null;
    }

	@Override
	protected void onPostExecute(Void result) {
		showBitmap(result);
	}

	protected void showBitmap(Void result){
		super.onPostExecute(result);
        // When decoding fails and returns null, neither the view nor the callback is touched; the
        // callback also runs only when imageView is non-null.
        if (FileChecker.isExistingFile(filePath)) {
			if (imageView != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					if (callback != null) {
						callback.onBitmapLoaded(bitmap);
					}
				}
			}
        }
	}
	
    
}
