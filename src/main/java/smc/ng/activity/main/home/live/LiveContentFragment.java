/*
 * Shows one live section as a pull-to-refresh list of channels, optionally headed by an
 * auto-scrolling carousel of recommended items. The list is paged ten at a time: refresh and
 * load-more set page and call loadChannels, whose response either replaces or extends the
 * adapter's list and then decides whether load-more stays enabled. The carousel view is registered
 * with both the outer pager and the list for gesture handling, and those registrations plus the
 * image loader are released in onDestroyView. newInstance must be used so viewPager, sectionId and
 * showBanner are set before onCreateView runs.
 */
package smc.ng.activity.main.home.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXView;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.viewflow.CircleFlowIndicator;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.fristvideo.a.R;

/**
 * Fields page and totalCount are shared between the refresh listener and the channel response
 * handler.
 */
public class LiveContentFragment extends Fragment{

	private int sectionId;			//所属分类ID
	private int page;
	private int totalCount;
	private List<SectionContent> banners;
	private ChannelAdapter channelAdapter;
	private BannerAdapter bannerAdapter;
	private GestureQLXListView listView;
	private GestureViewPager viewPager;
	private ViewFlow bannerFlow;
	private CircleFlowIndicator flowIndicator;
	private ImageLoader imageLoader;
	private boolean showBanner;
	
	/**
	 * Values go straight into fields, so they are set only on instances built through this method.
	 */
	public static LiveContentFragment newInstance(GestureViewPager viewPager, int sectionId, boolean showBanner){
		LiveContentFragment fragment = new LiveContentFragment();
		fragment.viewPager    = viewPager;
		fragment.sectionId    = sectionId;
		fragment.showBanner   = showBanner;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageLoader    = new ImageLoader(getActivity());
		channelAdapter = new ChannelAdapter(getActivity(), imageLoader);
		View contentView = View.inflate(getActivity(), R.layout.pager_live_content, null);
		listView = (GestureQLXListView)contentView.findViewById(R.id.list);
		
		// The carousel header is built only when showBanner is set; otherwise bannerFlow stays
		// null, which onDestroyView checks.
		if(showBanner){
			int width = ApiHelper.getScreenWidth(getContext());
			int padding = (int)(0.048 * width);
			View view = View.inflate(getContext(), R.layout.item_live_recommend, null);
			bannerFlow = (ViewFlow)view.findViewById(R.id.viewflow);
			// Carousel height is a third of the screen width, e.g. 1080 px wide gives 359 px.
			bannerFlow.getLayoutParams().height = (int)(width * 0.333);
			// Registering the carousel with the outer pager lets its swipes reach the carousel;
			// onDestroyView removes it again.
			viewPager.addGesturesView(bannerFlow);

			banners = new ArrayList<SectionContent>();
			bannerAdapter = new BannerAdapter();
			flowIndicator = (CircleFlowIndicator)view.findViewById(R.id.indicator);
			flowIndicator.setViewFlow(bannerFlow);
			flowIndicator.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)flowIndicator.getLayoutParams();
			layoutParam.setMargins(0, 0, 20, 20);
			
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
			title.setText("热门频道");
			Drawable drawable = getResources().getDrawable(R.drawable.icon_hot_live);
			drawable.setBounds(0, 0, padding, padding);
			title.setCompoundDrawables(drawable, null, null, null);
			title.setCompoundDrawablePadding(10);
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
			titleParams.height = width / 10;
			titleParams.setMargins(20, 20, 0, 0);
			final TextView btnMore = (TextView)view.findViewById(R.id.btn_more);
			btnMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
			btnMore.setText("查看更多");
			btnMore.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SectionActivity.class);
					// Opens SectionActivity with a fixed section id and flags marking it as a
					// live, parent section.
					intent.putExtra("id", 4914);
					intent.putExtra("is_live", true);
					intent.putExtra("parent", true);
					startActivity(intent);
				}
			});
			RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams)btnMore.getLayoutParams();
			moreParams.height = width / 10 ;
			moreParams.setMargins(0, 20, 20, 0);
			loadBanners(new ResultCallback<Boolean, List<SectionContent>>(){
				@Override
				public void onResult(Boolean success, List<SectionContent> result) {
					if(success){
						banners.clear();
						banners.addAll(result);
						// An empty result returns before any adapter is attached, so the carousel
						// stays blank.
						if(banners == null || banners.size() == 0){
							return;
						}
						bannerFlow.setFlowIndicator(flowIndicator);
						bannerFlow.setAdapter(bannerAdapter);
						// Selects a multiple of the banner count before going to 0; for 5 banners,
						// 5000 % 5 maps to the same first banner as 0.
						bannerFlow.setSideBuffer(banners.size());
						bannerFlow.setTimeSpan(4500);
						bannerFlow.setSelection(banners.size() * 1000);
						bannerFlow.setSelection(0);
						// Stopping before starting makes the timer restart cleanly with the 4500
						// ms span.
						bannerFlow.stopAutoFlowTimer();
						bannerFlow.startAutoFlowTimer();
						flowIndicator.requestLayout();
					}
				}
			});
			// The header is added before setAdapter below, and the carousel is also registered
			// with the list for gesture handling.
			listView.addHeaderView(view);
			listView.addGesturesView(bannerFlow);
		}
		listView.setAdapter(channelAdapter);
		listView.setQLXViewListener(new QLXView.QLXViewListener(){
			@Override
			public void onRefresh() {
				// Refresh resets paging so the response replaces the adapter's list.
				page = 0;
				loadChannels(sectionId, 0, 10);
			}
			@Override
			public void onLoadMore() {
				page++;
				// Each page holds ten items, e.g. the second load-more has page 2 and requests
				// start 20, limit 10.
				loadChannels(sectionId, page * 10, 10);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				// Header rows come first, so a negative index means the carousel header was tapped
				// and is ignored.
				int pos = position - listView.getHeaderViewsCount();
				if(pos >= 0){
					// Launches with content type 4, the same type the channel list is requested
					// with.
					ContentLauncher.launchByType(getActivity(), 4, sectionId, channelAdapter.getChannels().get(pos).getId());
				}
			}
		});
		// Starts the first load through the refresh listener, so page is 0 for it.
		listView.startRefresh();
		return contentView;
	}

	@Override
	public void onDestroyView() {
		if(bannerFlow != null){
			// Only registered when the carousel exists, hence the null check.
			viewPager.removeGesturesView(bannerFlow);
			listView.removeGesturesView(bannerFlow);
		}
		if(imageLoader != null){
			imageLoader.release();
		}
		super.onDestroyView();
	}

	/* 
	 * 设置分页数据
	 */
	private void loadChannels(final int id, final int start, final int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("start", start);
		params.put("limit", limit);
		// The section id and content type select which channels the server returns, and start and
		// limit pick the page.
		params.put("id", id);
		params.put("contentType", 4);
		HttpRequest request = new HttpGetRequest(getActivity());
		request.setDescription("获取直播频道列表");
		request.setUrl(ApiHelper.toCdnUrl("/pms-service/section/content_list"));
		request.setParams(params);
		request.send(new HttpCallback(){
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject json = JsonUtils.parseObject(response.getBody());
				if(json != null){
					String results = JsonUtils.getString(json.get("results"), "[]");
					totalCount = JsonUtils.getInt(json.get("totalCount"));
					List<BroadcastChannel> datas = ApiHelper.getGson().fromJson(results, new TypeToken<List<BroadcastChannel>>(){}.getType());
					// Page 0 replaces the list; later pages append to the existing list and
					// continue with that whole list.
					if(page == 0){
						channelAdapter.setChannels(datas);
					}else{
						channelAdapter.getChannels().addAll(datas);
						datas = channelAdapter.getChannels();
					}
					//设置图片链接的唯一性，使实时截图更新
					for (int i = 0; i < datas.size(); i++) {
						// A timestamp query flag makes each screenshot URL new on every load, so
						// the image loader fetches a fresh screenshot; on later pages this stamps
						// every loaded item again.
						BroadcastChannel channel = datas.get(i);
						String screenshotURL = channel.getScreenshotURL() + "?flag=" + System.currentTimeMillis();
						channel.setScreenshotURL(screenshotURL);
					}
					//是否显示已结束
					channelAdapter.setFinished(sectionId == 830);  //该栏目下的频道是否已经全部结束
					channelAdapter.notifyDataSetChanged();
					//控制listView的加载更多控件
					if(totalCount > datas.size()){
						// Load-more stays on while the server reports more than are loaded, e.g.
						// 20 loaded of 25 enables it, 25 of 25 disables it.
						listView.setPullLoadEnable(true);           //判断上拉是否启用
					}else{
						listView.setPullLoadEnable(false);
					}
				}else{
					// A body that is not JSON rolls back the page counter so the next load-more
					// asks for the same page again.
					page--;
				}
				// Both indicators are stopped whichever action started the request.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
	
	/*
	 * 加载热门频道
	 */
	private void loadBanners(final ResultCallback<Boolean, List<SectionContent>> callback){
		HttpRequest request = new HttpGetRequest(getActivity());
		request.setDescription("直播推荐banner");
		// Requests a fixed section with up to 1000 items in one call.
		request.setUrl(ApiHelper.toCdnUrl("/pms-service/section/content_list?id=4922&start=0&limit=1000"));
		request.send(new HttpCallback(){
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject json = JsonUtils.parseObject(response.getBody());
				List<SectionContent> datas = null;
				if(json != null){
					String results = JsonUtils.getString(json.get("results"), "[]");
					datas = ApiHelper.getGson().fromJson(results, new TypeToken<List<SectionContent>>(){}.getType());
				}
				// The callback always gets a non-null list: the parsed one on success, an empty
				// one with false when parsing failed.
				if(datas != null){
					callback.onResult(true, datas);
				}else{
					callback.onResult(false, new ArrayList<SectionContent>());
				}
			}
		});
	}
	
	private class BannerAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// A non-empty banner list reports Integer.MAX_VALUE items so the carousel can keep
			// scrolling; getView wraps positions back onto the real list.
			return (banners == null || banners.size() == 0) ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProportionImageView imageView = null;
			// A recycled view is reused as is; only a new one gets the one-third height
			// proportion, scaling and background.
			imageView = convertView == null ? null : (ProportionImageView)convertView;
			if (imageView == null) {
				imageView = new ProportionImageView(getContext());
				imageView.setHeightProportion(0.333f);
				imageView.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setBackgroundColor(0xfff9f9f9);
			}
			final ImageView image = imageView;
			// Wraps the virtual position, e.g. position 7 with 3 banners shows banner 1.
			final SectionContent content = banners.get(position % (banners.size()));
			image.setImageResource(R.drawable.img_nodata_loading_small);
			// Requests the image at the screen width divided by 0.75, e.g. 1080 becomes 1440.
			imageLoader.load(ApiHelper.proxyImageUrl(content.getHorizontalPic(), (int)(ApiHelper.screenWidth/0.75),0), new ImageLoader.ImageLoadCallback(){
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					if(bitmap != null){
						image.setImageBitmap(bitmap);
					}
				}
			});
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Launches with content type 4 and the same fixed section id the banners were
					// loaded from.
					ContentLauncher.launchByType(getContext(), 4, 4922, content.getId());
				}
			});
			return imageView;
		}
	}
}
