/*
 * Binds a list of BroadcastChannel items to rows of item_live_channel, each row showing a live
 * screenshot, the channel logo, its name, the current and next program with start times, and a
 * progress bar for the current program. Rows are recycled through a map of child views stored as
 * the row's tag, so lookups happen only when a row is first inflated. Images arrive asynchronously
 * from the shared ImageLoader, and URL tags on the image views drop results meant for an earlier
 * channel. Rows appear only after setChannels supplies a list, and setFinished changes how a
 * schedule that cannot be parsed is drawn.
 */
package smc.ng.activity.main.home.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.textview.MarqueeTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.fristvideo.a.R;

public class ChannelAdapter extends BaseAdapter{
	/**
	 * When true, a row whose program times cannot be parsed shows a full progress bar instead of
	 * an empty one.
	 */
	private boolean finished;
	private int progressHeight;
	private ImageLoader imageLoader;
	private List<BroadcastChannel> channels;
	private Context context;
	
	public ChannelAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		// Bar height is 1% of the screen width, e.g. 1080 px wide gives a 10 px bar.
		this.progressHeight = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.01);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until setChannels has been
		// called.
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the channel; callers read channels through
		// getChannels instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		final BroadcastChannel channel = channels.get(position);
		@SuppressWarnings("unchecked")
		HashMap<String, View> viewMap = (HashMap<String, View>) (convertView == null ? null : convertView.getTag());
		// A recycled row without a view map is treated like a fresh one and re-inflated, so every
		// row reaching the binding code below has all eight entries.
		if(convertView == null || viewMap == null){
			convertView = View.inflate(context, R.layout.item_live_channel, null);
			convertView.findViewById(R.id.padding).setPadding(20, 20, 20, 20);
			convertView.findViewById(R.id.propress).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressHeight));
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)convertView.findViewById(R.id.divider).getLayoutParams();
			layoutParam.leftMargin = 20;
			
			viewMap = new HashMap<String, View>();
			viewMap.put("screenshot", 		convertView.findViewById(R.id.screenshot));	//实时截图
			viewMap.put("icon", 			convertView.findViewById(R.id.icon)); 		//频道图标
			viewMap.put("channel_name", 	convertView.findViewById(R.id.channel_name));	//频道名称
			viewMap.put("now_time", 		convertView.findViewById(R.id.now_time));		//节目开始时间
			viewMap.put("now_name", 		convertView.findViewById(R.id.now_name));		//节目名称
			viewMap.put("next_time", 		convertView.findViewById(R.id.next_time));	//预告开始时间
			viewMap.put("next_name", 		convertView.findViewById(R.id.next_name));	//预告名称
			viewMap.put("progress", 		convertView.findViewById(R.id.propress)); 	//播放进度
			convertView.setTag(viewMap);
			((TextView)viewMap.get("channel_name")).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((TextView)viewMap.get("now_time")).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((TextView)viewMap.get("now_name")).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((TextView)viewMap.get("next_time")).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			((TextView)viewMap.get("next_name")).setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		}
		// Created fresh on each getView call and shared by the two image callbacks below, so the
		// logo callback can tell whether this call's screenshot has already been drawn.
		class ScreenshotState{
			private boolean loaded = false;
		}
		final ProportionImageView screenshot = (ProportionImageView)viewMap.get("screenshot");
		final ScreenshotState state = new ScreenshotState(); 
		screenshot.setImageResource(R.drawable.img_nodata_loading_small);
		final String screenshotUrl = ApiHelper.resizeImageUrl(channel.getScreenshotURL(), ApiHelper.screenWidth, 0);
		// The URL is stored under its own key so a late callback can check the view still belongs
		// to this channel after the row was recycled.
		screenshot.setTag(R.id.screenshot, screenshotUrl);
		imageLoader.load(screenshotUrl, new ImageLoader.ImageLoadCallback(){
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// Draws the screenshot only if the view still carries this URL, then marks it
				// loaded so the logo no longer stands in for it.
				if(bitmap != null && screenshotUrl.equals(screenshot.getTag(R.id.screenshot))){
					screenshot.setImageBitmap(bitmap);
					state.loaded = true;
				}
			}
		});
		final ProportionImageView view = (ProportionImageView)viewMap.get("icon");
		view.setImageResource(R.drawable.img_nodata_loading_small);
		final String iconUrl = ApiHelper.resizeImageUrl(channel.getChannelLogo(), ApiHelper.screenWidth, 0);
		view.setTag(R.id.icon, iconUrl);
		imageLoader.load(iconUrl, new ImageLoader.ImageLoadCallback(){
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// Ignores the result if either image view has since been rebound to another
				// channel's URLs.
				if(!TextUtils.equals(iconUrl, (String) view.getTag(R.id.icon)) || !TextUtils.equals(screenshotUrl, (String) screenshot.getTag(R.id.screenshot))){
					return;
				}
				if(bitmap != null && imageUrl.equals(iconUrl)){
					view.setImageBitmap(bitmap);
					// Until the real screenshot arrives, the logo is also shown in the screenshot
					// slot.
					if(state.loaded == false){
						screenshot.setImageBitmap(bitmap);
					}
				}else{
					view.setImageResource(R.drawable.img_nodata_loading_small);
				}
			}
		});
		((TextView)viewMap.get("channel_name")).setText(channel.getChannelName());
		TextView nowTimeView = (TextView)viewMap.get("now_time");
		// A non-empty start time is written later, inside the try block, after it has been parsed.
		if(TextUtils.isEmpty(channel.getProgramPlayingStartTime())){
			nowTimeView.setText("");
		}
		MarqueeTextView nowNameView = (MarqueeTextView)viewMap.get("now_name");
		if(TextUtils.isEmpty(channel.getProgramPlaying())){
			nowNameView.setText("");
		}else if(!nowNameView.getText().equals(channel.getProgramPlaying())){
			nowNameView.setText(channel.getProgramPlaying());
		}
		TextView nextTimeView = (TextView)viewMap.get("next_time");
		if(TextUtils.isEmpty(channel.getProgramNextStartTime())){
			nextTimeView.setText("");
		}
		((TextView)viewMap.get("next_name")).setText(TextUtils.isEmpty(channel.getProgramNext()) ? "暂无节目预告" : channel.getProgramNext());
		ProgressBar progressView = (ProgressBar)viewMap.get("progress");
		//先置0
		progressView.setProgress(0);
		// Any parse failure of either time lands in the catch, leaving the bar at the 0 set above.
		try{
			Date dateStart = ApiHelper.dateTimeFormat.parse(channel.getProgramPlayingStartTime());
			nowTimeView.setText(ApiHelper.hourMinuteFormat.format(dateStart));
			Date dateEnd = ApiHelper.dateTimeFormat.parse(channel.getProgramNextStartTime());
			nextTimeView.setText(ApiHelper.hourMinuteFormat.format(dateEnd));
			// Progress is the elapsed share of the slot up to the server's clock, e.g. start
			// 10:00, next 11:00, server time 10:15 gives 900000 / 3600000 * 100 = 25.
			double all = dateEnd.getTime() - dateStart.getTime();
			double now = ApiHelper.currentServerTime() - dateStart.getTime();
			double percentage = (now / all) * 100;
			progressView.setProgress((int)percentage);
		}catch(Exception e){
			// With finished set, an unreadable schedule is drawn as a complete bar.
			if(finished){
				progressView.setProgress(progressView.getMax());
			}
			Log.getStackTraceString(e);
		}
		return convertView;
	}

	public void setChannels(List<BroadcastChannel> channels){
		this.channels = channels;
	}
	
	public List<BroadcastChannel> getChannels(){
		return this.channels;
	}
	
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
