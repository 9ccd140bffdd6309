/*
 * Binds a list of sent-payment records to reusable rows that show the payee's avatar, name, source
 * content, amount and time. Rows are inflated and sized from the screen width only once, then keep
 * their child views in a SendViewHolder tag that later binds reuse. Avatars come from ImageLoader,
 * and a placeholder stands in when no bitmap is returned. The avatar tap opens the payee's
 * MediaSelfHomeActivity page, and the source-line tap goes through ContentLauncher.
 */
package smc.ng.fristvideo.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import com.ng.custom.util.image.ImageLoader;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.entity.ListSendInfo;

public class SendInfoAdapter extends BaseAdapter {
	/**
	 * Empty until setItems or addItems is called, so the list shows no rows at first.
	 */
	private List<ListSendInfo> items;
	private Context context;
	/**
	 * Cached at construction; the row height, icon size and margins are all derived from it.
	 */
	private int screenWidth;
	private ImageLoader imageLoader;

	public SendInfoAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		items = new ArrayList<ListSendInfo>();
		screenWidth = ApiHelper.getScreenWidth(context);

	}

	/**
	 * Stores the given list reference, so addItems afterwards appends into the caller's list; a
	 * notifyDataSetChanged call is still needed for the view to update.
	 */
	public void setItems(List<ListSendInfo> items) {
		this.items = items;
	}

	public void addItems(List<ListSendInfo> items) {
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getInfo(position);
	}

	public ListSendInfo getInfo(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is returned as the id, so ids shift whenever items are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SendViewHolder holder;
		// Only a freshly inflated row gets sized here; a recycled row arrives already sized and
		// goes straight to the tag lookup.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.list_item_adapter, null);
			// With a screen width of 1080 the row is (int)(1080 / 5.7692) = 187 pixels tall.
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							(int) (screenWidth / 5.7692)));

			holder = new SendViewHolder();

			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.user_icon);
			RelativeLayout.LayoutParams userIconLP = (RelativeLayout.LayoutParams) holder.userIcon
					.getLayoutParams();
			userIconLP.width = (int) (screenWidth / 9.3750);
			// Height copies the width just set, which keeps the avatar square (115 by 115 at a
			// width of 1080).
			userIconLP.height = holder.userIcon.getLayoutParams().width;
			userIconLP.leftMargin = screenWidth / 30;
			userIconLP.rightMargin = userIconLP.leftMargin;

			View infoPanel = convertView.findViewById(R.id.info_panel);
			RelativeLayout.LayoutParams infoPanelLP = (RelativeLayout.LayoutParams) infoPanel
					.getLayoutParams();
			// The panel's right margin mirrors the icon's left margin, 36 pixels at a width of
			// 1080.
			infoPanelLP.rightMargin = userIconLP.leftMargin;

			holder.userName = (TextView) infoPanel.findViewById(R.id.userName);
			holder.userName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);

			holder.comeFrom = (TextView) infoPanel.findViewById(R.id.comefrom);
			holder.comeFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.paddingMedium);
			RelativeLayout.LayoutParams comeFromPara = (RelativeLayout.LayoutParams) holder.comeFrom
					.getLayoutParams();
			// At a width of 1080 this is 14, because integer division drops the remainder from
			// 14.4.
			comeFromPara.topMargin = screenWidth / 75;
			
			holder.forRmb = (TextView) infoPanel.findViewById(R.id.forRmb);
			holder.forRmb.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);
			
			holder.forTime = (TextView) infoPanel.findViewById(R.id.forTime);
			holder.forTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.paddingMedium);
			RelativeLayout.LayoutParams forTimePara = (RelativeLayout.LayoutParams) holder.forTime
					.getLayoutParams();
			forTimePara.topMargin = screenWidth / 75;

			convertView.setTag(holder);
		} else {
			holder = (SendViewHolder) convertView.getTag();
		}
		
		final ListSendInfo info = items.get(position);
		String payee_headImg = info.getPayee_headImg();
		payee_headImg = "http://pic-host.example/pic/" + payee_headImg;
		// an empty image path leaves only the base URL
		if(payee_headImg.equals("http://pic-host.example/pic/")){
			holder.userIcon.setBackgroundResource(R.drawable.img_mediaself_portrait);
		}else{
			final ImageView iconView = holder.userIcon;
			// The tag holds the URL this view expects, so the callback can tell whether the view
			// has since been rebound to another record.
			iconView.setTag(ApiHelper.proxyImageUrl(payee_headImg,
					ApiHelper.screenWidth, 0));
			Bitmap bitmap = imageLoader.load(iconView.getTag().toString(),
					new ImageLoader.ImageLoadCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap,
								String imageUrl) {
							// Applies the bitmap only while it still matches the tag, so a slow
							// load for an earlier record cannot replace the current avatar.
							if (bitmap != null
									&& imageUrl.equals(iconView.getTag())) {
								iconView.setBackgroundDrawable(new BitmapDrawable(
										context.getResources(), bitmap));
							}
						}
					});
			// With no bitmap available yet, the placeholder is shown until the callback replaces
			// it.
			if (bitmap == null) {
				holder.userIcon.setBackgroundResource(R.drawable.img_mediaself_portrait);
			}

		}
		
		holder.userName.setText(info.getPayee_user_name());

		final String come_from= info.getPay_self_video_id_name();
		// An empty source name is allowed only for type 1112; for other types the name is
		// dereferenced and must not be null.
		if((1112 == info.getPay_self_type()) && TextUtils.isEmpty(come_from)){
			holder.comeFrom.setText("来自：图文");
		}else{
			// Names of 12 or more characters are shortened to 12 and followed by "...", while
			// shorter names show unchanged.
			if(come_from.length() >= 12){
				holder.comeFrom.setText("来自："+come_from.substring(0, 12) + "...");
			}else{
				holder.comeFrom.setText("来自："+come_from);
			}
		}

		holder.forRmb.setText(info.getAmount() + "元");

		String mPayData = info.getPay_time_str();
		// Keeps characters 5 through 15 of the time string, which therefore needs a length of at
		// least 16.
		String mData = mPayData.substring(5, 16);
		holder.forTime.setText(mData);
		
		
		// Set anew on each bind so that a recycled row opens the payee shown now, not the one
		// shown before.
		holder.userIcon.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context , MediaSelfHomeActivity.class);
				intent.putExtra("visitor", true);
				intent.putExtra("media_self_id", Integer.valueOf(info.getPayee_user_id()).intValue());
				context.startActivity(intent);
			}
		});
		
		holder.comeFrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Launches the source content by the record's type, passing its video id as an
				// int.
				ContentLauncher
				.launchByType(
						context,
						info.getPay_self_type(),
						0,
						Integer.valueOf(info.getPay_self_video_id()).intValue());
			}
		});

		return convertView;
	}

	class SendViewHolder {
		ImageView userIcon;
		TextView userName, comeFrom, forRmb, forTime;
	}
}
