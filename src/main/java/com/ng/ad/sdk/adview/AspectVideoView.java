/*
 * Measures a video view as a 16:9 box derived from the size its parent offers, and centres it in a
 * RelativeLayout parent.
 */
package com.ng.ad.sdk.adview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ng.ad.utils.TtggLog;

public class AspectVideoView extends VideoView {
	
	private String TAG = "NgVideoView";
	
    public AspectVideoView(Context context) {
		super(context);
		
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       
        int videoWidth = MeasureSpec.getSize(widthMeasureSpec);
        int videoHeight = MeasureSpec.getSize(heightMeasureSpec);
       
        TtggLog.logDebug(TAG, "width : " + videoWidth  + "    height : " + videoHeight);
        // A landscape or square space keeps its height, so 2000x1000 gives width 1000*16/9 = 1777.
        // Any other space, including a zero height, keeps its width, so 1080x1920 gives height
        // 607.
        if (videoHeight > 0 && videoWidth >= videoHeight){
        	videoWidth = videoHeight*16/9;
        }else {
        	videoHeight = videoWidth*9/16;
        }
        // The parent must be a RelativeLayout, because any other layout params type fails this
        // cast.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.setLayoutParams(rl);
       
        TtggLog.logDebug(TAG, "16:9     适配大小之前 videoView------ videoWidth ： " + rl.width + "   videoHeight : "+rl.height);
        this.setMeasuredDimension(videoWidth, videoHeight);
        TtggLog.logDebug(TAG, "16:9     适配大小之后 videoView------ videoWidth ： " + this.getLayoutParams().width + "   videoHeight : "+this.getLayoutParams().height);
    }
}
