/*
 * Shows the current user's subscribed creators as a vertical list on its own screen, backed by the
 * store from SubscriptionRepository.getInstance(). onCreate sizes the action bar from the screen
 * width, wires the back button, and attaches SubscribeAdapter. That adapter reads rows straight
 * from the store and loads portraits through the activity's ImageLoader. Pull-to-refresh calls the
 * store's reload and load-more calls loadMore; on a 200 result the list is redrawn and the
 * load-more footer follows the store's hasMore flag. Tapping a row opens MediaSelfHomeActivity for
 * that creator in visitor mode.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.fristvideo.a.R;

public class SubscribeActivity extends Activity {
	
	private SubscribeAdapter adapter;
	private QLXListView listView;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		
		imageLoader = new ImageLoader(this);
		int screenWidth = ApiHelper.getScreenWidth(this);
		// The action bar height is a fixed fraction of the screen width: for a 1080 px width it is
		// 150 px, and the padding below is 150 / 2.5 = 60 px.
		int actionBarHeight = (int)(screenWidth / 7.2);
		int actionBarPadding = (int)(actionBarHeight / 2.5);
		
		View action = findViewById(R.id.top);
		action.getLayoutParams().height = actionBarHeight;
		
		View btnBack = action.findViewById(R.id.btn_back);
		// The back button is square, as wide as the bar is tall.
		btnBack.getLayoutParams().width = actionBarHeight;
		btnBack.setPadding(actionBarPadding, 0, actionBarPadding, 0);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView tvTitle = (TextView) action.findViewById(R.id.title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		tvTitle.setText("我的订阅");
		
		adapter = new SubscribeAdapter(screenWidth);
		listView = (QLXListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SubscribeActivity.this, MediaSelfHomeActivity.class);
				// List positions include header views, so the header count is subtracted to get
				// the index into the store.
				intent.putExtra("media_self_id", adapter.getSubscribe(position - listView.getHeaderViewsCount()).getId());
				intent.putExtra("visitor", true);
				startActivity(intent);
			}
		});
		listView.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
				adapter.store.reload(SubscribeActivity.this, 
									 new ResultCallback<Integer, List<MediaSelfSubscribe>>() {
					@Override
					public void onResult(Integer resultCode, List<MediaSelfSubscribe> result) {
						// Only a 200 result redraws the list, but stopRefresh runs for every
						// result, so the refresh indicator closes either way.
						if (200 == resultCode) {
							adapter.notifyDataSetChanged();
							listView.setPullLoadEnable(adapter.store.isHasMore());
						}
						listView.stopRefresh();
					}
				});
			}
			
			@Override
			public void onLoadMore() {
				adapter.store.loadMore(SubscribeActivity.this, 
									   new ResultCallback<Integer, List<MediaSelfSubscribe>>() {
					@Override
					public void onResult(Integer resultCode, List<MediaSelfSubscribe> result) {
						if (200 == resultCode) {
							adapter.notifyDataSetChanged();
							listView.setPullLoadEnable(adapter.store.isHasMore());
						}
						// As with refresh, the footer spinner is stopped whatever the result code.
						listView.stopLoadMore();
					}
				});
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Re-applies the store's hasMore flag each time the screen comes to the front, so the
		// footer matches the store's current state.
		listView.setPullLoadEnable(adapter.store.isHasMore());
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the loader created in onCreate.
		imageLoader.release();
		super.onDestroy();
	}
	
	/**
	 * Row adapter with no list of its own: count and items come straight from the store, so
	 * notifyDataSetChanged must follow any change to the store.
	 */
	private class SubscribeAdapter extends BaseAdapter {
		private SubscriptionRepository store;
		private int itemHeight;
		private int marginStart;
		private int marginEnd;
		
		@Override
		public Object getItem(int position) {
			return getSubscribe(position);
		}
		
		public SubscribeAdapter(int screenWidth) {
			store = SubscriptionRepository.getInstance();
			
			// Row sizes scale with the screen width: at 1080 px a row is 164 px tall, and the
			// portrait gets a 43 px start margin and a 34 px end margin.
			itemHeight = (int)(screenWidth * 0.152);
			marginStart = screenWidth / 25;
			marginEnd = (int)(screenWidth * 0.032);
		}
		
		@Override
		public int getCount() {
			return store.getSubscriptions().size();
		}
		
		public MediaSelfSubscribe getSubscribe(int position) {
			return store.getSubscriptions().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, View> holder;
			// A recycled row is reused only if its tag still holds the HashMap holder; otherwise a
			// fresh row is inflated and sized.
			if (null == convertView 
					|| null == (holder = (HashMap<String, View>) convertView.getTag())) {
				convertView = View.inflate(SubscribeActivity.this, R.layout.item_activity_subscribe_user, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				
				View portrait = convertView.findViewById(R.id.user_portrait);
				((RelativeLayout.LayoutParams) portrait.getLayoutParams()).setMargins(marginStart, 0, marginEnd, 0);
				
				TextView name = (TextView) convertView.findViewById(R.id.user_name);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
				
				holder = new HashMap<String, View>();
				holder.put("userPortrait", portrait);
				holder.put("userCertification", convertView.findViewById(R.id.user_certification));
				holder.put("userName", name);
				
				convertView.setTag(holder);
			}
			
			MediaSelfSubscribe subscribe = store.getSubscriptions().get(position);
			final ImageView portrait = (ImageView) holder.get("userPortrait");
			if (TextUtils.isEmpty(subscribe.getHeadImg())) {
				// Resetting the tag means a callback still pending for an earlier URL no longer
				// matches this row.
				portrait.setTag("");
				portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
			} else {
				// The portrait's tag holds the URL being loaded. The callback compares against it,
				// so an image that arrives after the row was recycled for another creator is
				// dropped.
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
				// When load returns no bitmap straight away, the placeholder is shown and the
				// callback may replace it later.
				if (null == photo) {
					portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
				}
			}
			ApiHelper.setCertificationIcon((ImageView) holder.get("userCertification"),
										   subscribe.getAutoName());
			((TextView) holder.get("userName")).setText(subscribe.getName());
			
			return convertView;
		}
	}
}
