/*
 * Lists search results for one result type, which is fixed when the adapter is built. The type
 * "user" gives rows with a portrait, a certification badge, a name, a synopsis and a follower
 * count. Any other type gives media rows with a cover, a name and an author line. For "ori" the
 * author line is a clickable publisher link and a watch count is shown. The child views of each
 * row are cached in a HashMap stored as the view's tag. Images come from the shared ImageLoader,
 * and each ImageView's tag holds the URL it last asked for, so late callbacks can be matched to
 * the right row.
 */
package smc.ng.activity.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.SearchInfo;
import smc.ng.fristvideo.a.R;

/**
 * Because type never changes, every recycled row was built with the same layout and holder keys as
 * the row being bound.
 */
class SearchResultAdapter extends BaseAdapter {
	private List<SearchInfo> results;
	private Context context;
	private ImageLoader imageLoader;
	private String type;
	private int screenWidth;

	public Object getItem(int position) {
		return getResult(position);
	}

	SearchResultAdapter(Context context, ImageLoader imageLoader, String type) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.type = type;
		results = new ArrayList<SearchInfo>();
		// The screen width is read once here, and all the row sizes below derive from it.
		screenWidth = ApiHelper.getScreenWidth(context);
	}

	/**
	 * Keeps the caller's list itself. appendResults later adds into that same list, so the list
	 * must support addAll.
	 */
	public void setResults(List<SearchInfo> results) {
		this.results = results;
	}

	/**
	 * Adds to the current list for paging. Neither method notifies, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void appendResults(List<SearchInfo> results) {
		this.results.addAll(results);
	}

	@Override
	public int getCount() {
		return results.size();
	}

	public SearchInfo getResult(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 通过将控件view的数据结构缓存到map中, 节省time
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only "user" picks the user layout. Any other value, null included, gets the media
		// layout.
		if ("user".equals(type)) {
			return getUserView(position, convertView);
		} else {
			return getMediaView(position, convertView);
		}
	}

	@SuppressWarnings("unchecked")
	private View getUserView(int position, View convertView) {
		HashMap<String, Object> holder = (HashMap<String, Object>) (convertView == null ? null : convertView.getTag());
		if (holder == null) {
			convertView = View.inflate(context, R.layout.item_search_result_user, null);
			// For a width of 720, the padding is 720/37.5 = 19.2, truncated to 19.
			int paddingWidth = (int) (screenWidth / 37.5);
			convertView.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);

			// 用户头像
			final View userPortrait = convertView.findViewById(R.id.user_portrait);
			RelativeLayout.LayoutParams userPortraitParams = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
			// The portrait is square: 720/5.769 = 124.8, truncated to 124 for a width of 720.
			userPortraitParams.width = (int) (screenWidth / 5.769);
			userPortraitParams.height = userPortraitParams.width;
			userPortraitParams.rightMargin = paddingWidth;

			// 个人认证标志
			final View userCertification = convertView.findViewById(R.id.user_certification);
			RelativeLayout.LayoutParams userCertificationParams = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
			// For a width of 720, the badge is 720/20 = 36 on each side.
			userCertificationParams.width = (int) (screenWidth / 20);
			userCertificationParams.height = userCertificationParams.width;

			// 用户名
			final TextView userName = (TextView) convertView.findViewById(R.id.user_name);
			// The font sizes in sp are taken from ApiHelper margin and padding values.
			userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);

			// 个人简介
			final TextView userSynopsis = (TextView) convertView.findViewById(R.id.user_synopsis);
			userSynopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);

			// 订阅数
			final TextView subscribeCount = (TextView) convertView.findViewById(R.id.subscribe_count);
			subscribeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingLarge);
			Drawable subscribeCountDrawable = context.getResources().getDrawable(R.drawable.img_subscribe_count);
			// For a width of 720, the icon is 720*0.028 = 20.16, truncated to 20, with a spacing
			// of 720/75 = 9.
			subscribeCountDrawable.setBounds(0, 0, (int) (screenWidth * 0.028), (int) (screenWidth * 0.028));
			subscribeCount.setCompoundDrawablePadding(screenWidth / 75);
			subscribeCount.setCompoundDrawables(subscribeCountDrawable, null, null, null);

			holder = new HashMap<String, Object>();

			holder.put("userPortrait", userPortrait);
			holder.put("userCertification", userCertification);
			holder.put("userName", userName);
			holder.put("userSynopsis", userSynopsis);
			holder.put("subscribeCount", subscribeCount);

			convertView.setTag(holder);
		}

		SearchInfo result = results.get(position);

		// 用户头像
		if (TextUtils.isEmpty(result.getUserImg())) {
			((View) holder.get("userPortrait")).setBackgroundResource(R.drawable.img_mediaself_portrait);
		} else {
			final ImageView portraitView = (ImageView) holder.get("userPortrait");
			// The tag holds the requested URL, and the callback compares against it.
			portraitView.setTag(ApiHelper.proxyImageUrl(result.getUserImg(), ApiHelper.screenWidth, 0));
			Bitmap portraitImage = imageLoader.load(portraitView.getTag().toString(), new ImageLoader.ImageLoadCallback() {
				public void onImageLoaded(Bitmap bitmap, String uri) {
					// A row reused for another result has a different tag by now, so a late image
					// for the old URL is dropped.
					if (bitmap != null && uri.equals(portraitView.getTag().toString())) {
						portraitView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
					}
				}
			});
			// A null return means no bitmap yet, so the default portrait shows until the callback
			// supplies one.
			if (portraitImage == null) {
				portraitView.setBackgroundResource(R.drawable.img_mediaself_portrait);
			} 
		}
		((TextView) holder.get("userName")).setText(result.getName());
		((TextView) holder.get("userSynopsis")).setText(result.getDescription());
		((TextView) holder.get("subscribeCount")).setText(result.getFollowCount() + "人订阅");

		return convertView;
	}

	@SuppressWarnings("unchecked")
	private View getMediaView(int position, View convertView) {
		HashMap<String, Object> holder = (HashMap<String, Object>) (convertView == null ? null : convertView.getTag());
		if (holder == null) {
			convertView = View.inflate(context, R.layout.item_search_result, null);
			int padding = (int) (screenWidth / 37.5);
			convertView.setPadding(padding, padding, padding, padding);

			// 媒体播控图片
			final View mediaImg = convertView.findViewById(R.id.media_img);
			LinearLayout.LayoutParams mediaImgParams = (LinearLayout.LayoutParams) mediaImg.getLayoutParams();
			// For a width of 720, the cover is 720/3.125 = 230.4, truncated to 230. Its height is
			// 230*0.75 = 172.5, truncated to 172.
			mediaImgParams.width = (int) (screenWidth / 3.125);
			mediaImgParams.height = (int) (mediaImgParams.width * 0.75);
			mediaImgParams.rightMargin = padding;

			// 媒体播控名称
			final TextView mediaName = (TextView) convertView.findViewById(R.id.media_name);
			mediaName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);

			// For a width of 720, the margin is 720/25 = 28.8, truncated to 28.
			int textMargin = (int) (screenWidth / 25);

			// 发布人
			final TextView mediaAuthor = (TextView) convertView.findViewById(R.id.media_author);
			mediaAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingMedium);
			RelativeLayout.LayoutParams mediaAuthorParams = (RelativeLayout.LayoutParams) mediaAuthor.getLayoutParams();
			mediaAuthorParams.topMargin = textMargin;

			// 观看数
			final TextView watchCount = (TextView) convertView.findViewById(R.id.watch_count);
			// The watch count is styled only for "ori". Any other type hides it with GONE, so it
			// takes no space.
			if ("ori".equals(type)) {
				watchCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingMedium);
				RelativeLayout.LayoutParams watchCountParams = (RelativeLayout.LayoutParams) watchCount.getLayoutParams();
				watchCountParams.topMargin = textMargin;
				Drawable watchCountDrawable = context.getResources().getDrawable(R.drawable.img_media_watch_count);
				// For a width of 720, the icon bounds are 720/26 = 27 by 720/40 = 18.
				watchCountDrawable.setBounds(0, 0,  screenWidth / 26,  screenWidth / 40);
				watchCount.setCompoundDrawablePadding(screenWidth / 75);
				watchCount.setCompoundDrawables(watchCountDrawable, null, null, null);
 			} else {
 				watchCount.setVisibility(View.GONE);
 			}

			holder = new HashMap<String, Object>();

			holder.put("mediaImg", mediaImg);
			holder.put("mediaName", mediaName);
			holder.put("mediaAuthor", mediaAuthor);
			holder.put("watchCount", watchCount);

			convertView.setTag(holder);
		}

		final SearchInfo result = results.get(position);

		final ImageView mediaImage = (ImageView) holder.get("mediaImg");
		// Same tag-and-compare scheme as the portrait, so a recycled row ignores a cover meant for
		// its previous result.
		mediaImage.setTag(ApiHelper.proxyImageUrl(result.getCover(), ApiHelper.screenWidth, 0));
		Bitmap bitmap = imageLoader.load(mediaImage.getTag().toString(), 0.75, new ImageLoader.ImageLoadCallback() {
			public void onImageLoaded(Bitmap bitmap, String uri) {
				if(bitmap != null && uri.equals(mediaImage.getTag().toString())) {
					mediaImage.setImageBitmap(bitmap);
				}
			}
		});
		
		// The loading placeholder covers a recycled row's old cover until the new bitmap arrives.
		if (bitmap == null) {
			mediaImage.setImageResource(R.drawable.img_nodata_loading_small);
		}

		((TextView) holder.get("mediaName")).setText(result.getName());

		// For "ori" the author line names the publisher and opens their page when tapped. Other
		// types show the description there and get no listener.
		if ("ori".equals(type)) {
			TextView mediaAuthor = (TextView) holder.get("mediaAuthor");
			mediaAuthor.setText("发布人:" + result.getUserName());
			mediaAuthor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int userId = AccountManager.getInstance().getCurrentUserId();

					// Parsed only at click time. A creator that is not a decimal integer throws
					// NumberFormatException here.
					int creatorId = Integer.parseInt(result.getCreator());

					Intent visitIntent = new Intent(context, MediaSelfHomeActivity.class);
					// The flag is true when the signed-in user is not the creator of this result.
					visitIntent.putExtra("visitor", userId != creatorId);
					visitIntent.putExtra("media_self_id", creatorId);
					context.startActivity(visitIntent);
				}
			});

			((TextView) holder.get("watchCount")).setText(String.valueOf(result.getPlayCount()));
		} else {
			((TextView) holder.get("mediaAuthor")).setText(result.getDescription());
		}

		return convertView;
	}
}
