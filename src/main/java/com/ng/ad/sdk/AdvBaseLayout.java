/*
 * Base layout for ad views that can overlay a small flag image in their bottom-right corner.
 * addAdvImage adds an empty image view first, then fills it either at once from a cached file or
 * later through a download task that is given the same cache path.
 */
package com.ng.ad.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.FileChecker;
import com.ng.ad.utils.ImageDownloadTask;

public abstract class AdvBaseLayout extends RelativeLayout{
	public AdvBaseLayout(Context context) {
		super(context);
	}

	public AdvBaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvBaseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void addAdvImage() {
		ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Together with the next rule this pins the wrap-content image to the bottom-right corner
        // of the layout.
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(imageView, params);
        
        // Use the cached flag image if present, otherwise download it
        String fileName = CommonUtils.getCacheRootPath()+"adv_flag";
        // If the cached file exists but cannot be decoded, the view stays empty and no download is
        // tried.
        if(FileChecker.isExistingFile(fileName)){
        	Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        	if(bitmap!=null)
            	imageView.setImageBitmap(bitmap);
        }else if(CommonUtils.isNetworkAvailable(getContext())){
        			// With no cached file and no network, the image view stays blank but still
        			// occupies its corner.
        			new ImageDownloadTask("http://203.0.113.10/adv_flag.png", fileName, imageView, null).execute();
        }
        // Raised above the earlier children so the flag is drawn over the ad content.
        imageView.bringToFront();
	}
}
