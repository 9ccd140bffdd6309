/*
 * Downloads splash ad images in the background into the cache subdirectory from
 * CommonUtils.getCacheSubDir(4). onPreExecute runs first on the UI thread and makes sure the cache
 * root exists. doInBackground then walks the ad list and fetches each image not already on disk.
 * Each file is named by CommonUtils.getFileNameFromUrl.
 */
package com.ng.ad.sdk.open;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ng.ad.model.AdOpenScreenInfo;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.ListUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePreloadTask extends AsyncTask<Void, Void, Void> {
    private ArrayList<AdOpenScreenInfo> ads;

    protected ImagePreloadTask(ArrayList<AdOpenScreenInfo> ads) {
        super();
        this.ads = ads;
    }

    /**
     * A null or empty list does nothing. Ads whose URL yields an empty file name are skipped, as
     * are files already present, so repeated runs only fetch missing images.
     */
    protected Void downloadImages(Void... params) {
        if(!ListUtils.isEmpty(this.ads)) {
            for(AdOpenScreenInfo ad : this.ads) {
                if(!TextUtils.isEmpty(CommonUtils.getFileNameFromUrl(ad.getImageUrl()))) {
                    String dir = CommonUtils.getCacheSubDir(4);
                    File file = new File(dir, CommonUtils.getFileNameFromUrl(ad.getImageUrl()));
                    // The canonical path check keeps a name with .. segments from writing outside
                    // dir.
                    if(!file.exists() && isInsideDir(dir, file)) {
                        CommonUtils.downloadFile(ad.getImageUrl(), file.getAbsolutePath());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Appending the separator stops a sibling such as /a/img2 from matching the base /a/img. Any
     * IOException during canonicalisation counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.downloadImages(params);
    }

    @Override
    protected void onPreExecute() {
        // Runs before doInBackground, so the root exists before downloads start. A mkdirs failure
        // is ignored.
        File f = new File(CommonUtils.getCacheRootPath());
        if(!f.exists()) {
            f.mkdirs();
        }
    }
}
