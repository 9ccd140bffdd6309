/*
 * Adapter for the horizontal strip of subscribed creators, reading count and items straight from
 * the store returned by SubscriptionRepository.getInstance(). It exposes that store through
 * getStore, and SubscriptionFragment changes it through that getter. Each cell is sized from the
 * screen width and shows a portrait, a certification icon and a name. Portraits load through the
 * ImageLoader passed in, but only while loadPortraits is true; the strip's scroll listener turns
 * it off during drags.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import com.ng.custom.util.image.ImageLoader;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.fristvideo.a.R;

public class SubscriptionListAdapter extends BaseAdapter {
	private SubscriptionRepository store;
	private ImageLoader imageLoader;
	
	private Context context;
	private int itemWidth;
	private int padding;
	private int topMargin;
	
	/**
	 * Starts true; while false, every cell shows the placeholder portrait instead of starting a
	 * load.
	 */
	private boolean loadPortraits;
	
	public SubscriptionListAdapter(Context context,
								   ImageLoader imageLoader,
								   int screenWidth) {
		this.context = context;
		this.imageLoader = imageLoader;
		
		store = SubscriptionRepository.getInstance();
		
		// At 1080 px a cell is 205 px wide, with 32 px of padding and a 19 px gap above the name.
		itemWidth = (int)(screenWidth * 0.19);
		padding = (int)(screenWidth * 0.03);
		topMargin = (int)(screenWidth * 0.018);
		
		loadPortraits = true;
	}
	
	public SubscriptionRepository getStore() {
		return store;
	}
	
	public void setLoadPortraits(boolean loadPortraits) {
		this.loadPortraits = loadPortraits;
	}
	
	@Override
	public int getCount() {
		return store.getSubscriptions().size();
	}
	
	public MediaSelfSubscribe getSubscribe(int position) {
		return store.getSubscriptions().get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getSubscribe(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, View> holder;
		// A recycled cell is reused only if its tag still holds the HashMap holder; otherwise a
		// new cell is inflated and sized.
		if (null == convertView 
				|| null == (holder = (HashMap<String, View>) convertView.getTag())) {
			convertView = View.inflate(context, R.layout.item_fragment_subscribe_user, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			convertView.setPadding(padding, padding, padding, 0);
			
			TextView name = (TextView) convertView.findViewById(R.id.user_name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingMedium);
			((RelativeLayout.LayoutParams) name.getLayoutParams()).topMargin = topMargin;
			
			holder = new HashMap<String, View>();
			holder.put("userPortrait", convertView.findViewById(R.id.user_portrait));
			holder.put("userCertification", convertView.findViewById(R.id.user_certification));
			holder.put("userName", name);
			
			convertView.setTag(holder);
		}
		
		MediaSelfSubscribe subscribe = store.getSubscriptions().get(position);
		
		final ImageView portrait = (ImageView) holder.get("userPortrait");
		if (loadPortraits
				&& !TextUtils.isEmpty(subscribe.getHeadImg())) {
			// The URL is kept in the portrait's tag, so a callback for a cell since recycled to
			// another creator is ignored.
			portrait.setTag(ApiHelper.proxyImageUrl(subscribe.getHeadImg(), ApiHelper.screenHeight, 0));
			Bitmap photo = imageLoader.load(portrait.getTag().toString(), 
					  				     new ImageLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap photo, String imageUrl) {
					if (null != photo 
							&& imageUrl.equals(portrait.getTag().toString())) {
						portrait.setBackground(new BitmapDrawable(photo));
					}
				}
			});
			// If load returns no bitmap at once, the placeholder stays until the callback supplies
			// one.
			if (null == photo) {
				portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
			}
		} else {
			// The placeholder is also used when headImg is empty, not only while loading is
			// paused.
			portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
		}
		
		ApiHelper.setCertificationIcon((ImageView) holder.get("userCertification"),
									   subscribe.getAutoName());
		((TextView) holder.get("userName")).setText(subscribe.getName());
		
		return convertView;
	}
}
