/*
 * Builds a text ad strip over a grey gradient background. A 30 dp icon sits on the left, and to
 * its right a vertical column holds a single-line title above a scrolling marquee line. The
 * constructor builds every child in init, so setData can write to them directly; create then binds
 * a text form and starts the marquee. The icon is read from the app's private file storage, while
 * the title and subtitle come straight from the form.
 */
package com.ng.ad.sdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.TextFormElement;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.FileInputStream;

@SuppressWarnings("serial")
public class TextAdView extends RelativeLayout implements OnClickListener {
	private static final String TAG = "Ttgg";
	private ImageView iconView;
	private LinearLayout textContainer;
	private TextView titleView;
	private MarqueeView adView;
	private Bitmap iconBitmap;
	
	public static TextAdView create(Context context,FormElement form){
		TextAdView textAdView = null;
		if(form != null){
			textAdView = new TextAdView(context);
			textAdView.setData(form);
			textAdView.refresh();
		}
		return textAdView;
	}

	private void init(){
		// This padding is in raw pixels, not dp, so it looks smaller on denser screens.
		setPadding(5, 5, 5, 5);
		buildBackground();

		buildIcon();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 257 is the id given to the icon in buildIcon, so this rule anchors the text column to
		// the icon's right edge.
		params.addRule(RelativeLayout.RIGHT_OF,257);
		textContainer = new LinearLayout(getContext());
		textContainer.setOrientation(LinearLayout.VERTICAL);
		addView(textContainer, params);
		
		buildTitle();

		buildAdView();

		// Starts the marquee scrolling during construction; create calls refresh again after
		// binding the data.
		refresh();
		setOnClickListener(this);
	}
	
	public TextAdView(Context context) {
		super(context);
		init();
	}
	
	private void buildBackground() {
		// A 100x100 bitmap is enough because BitmapDrawable stretches it over the whole view. The
		// gradient runs from top to bottom, from a lighter to a darker grey, both at alpha 0x88
		// (about 53% opaque).
		int w = 100;
        int h = 100;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 创建一个带有颜色渐变的Shader
        LinearGradient lg = new LinearGradient(0, 0, 0, h, new int[] {0x88a7a7a7,0x88030303}, null, Shader.TileMode.REPEAT);
        Paint p = new Paint();
        p.setShader(lg);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.drawRect(new Rect(0, 0, w, h), p);
        canvas.restore();
        setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
	
	private void buildIcon(){
		int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				getResources().getDisplayMetrics());
		int iconHeight = (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 30,
				getResources().getDisplayMetrics());
		iconView = new ImageView(getContext());
		iconView.setId(257);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				iconWidth, iconHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(iconView, layoutParams);
	}
	
	private void buildTitle(){
		titleView = new TextView(getContext());
		// -1 is 0xFFFFFFFF, opaque white, which reads well on the dark gradient.
		titleView.setTextColor(-1);
		titleView.setTextSize(2, 12);
		
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// Bottom gravity pulls the title down against the marquee row below it.
		titleView.setGravity(Gravity.BOTTOM);
		// The title and the marquee each take weight 1 in the vertical column.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		textContainer.addView(titleView, lps);
	}
	
	private void buildAdView(){
		adView = new MarqueeView(getContext());
		adView.setId(259);
		LinearLayout.LayoutParams retParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		textContainer.addView(adView, retParams);
		
	}
	
	public void refresh() {
		adView.startScroll();
	}
	
	
	
	/**
	 * Requires a TextFormElement. A null or empty resource file name is logged and no icon is
	 * loaded, and a failed read is logged as well. In both cases any earlier icon bitmap stays on
	 * screen.
	 */
	public void setData(FormElement e)  {
		TextFormElement form = (TextFormElement) e;
		if(form.getResourceFileName() != null && form.getResourceFileName().length() > 0){
			try {
				FileInputStream fis = TtggConfig.getInstance().getAppContext()
						.openFileInput(form.getResourceFileName());
				this.iconBitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				TtggLog.logDebug(TAG,"id ： "+form.getId()+"挂角广告icon ："+ form.getResourceFileName());

			} catch (Exception exception) {
				TtggLog.logError(TAG, "[TextAdView] setData() failed! iconUrl=" + e
						.iconUrl + " !" + exception);
			}	
		}else{
			TtggLog.logError(TAG, "挂角广告本地icon文件为空");
		}
		
		if (this.iconBitmap != null) {
			this.iconView.setImageBitmap(this.iconBitmap);
		}
		this.adView.setText(e.subtitle);
		this.titleView.setText(e.title);

	}

	@Override
	public void onClick(View v) {
	}

}
