/*
 * Builds the subscription tab: a header holding a horizontal strip of subscribed creators, above a
 * vertical feed of creator content. onCreateView builds the views once; setupViews creates the
 * player and feed adapter, then calls createHeader, which creates the strip adapter and its store.
 * The feed's source depends on whether the store has a user: follow updates when it has one,
 * recommended content otherwise. Both requests page by 10 through the page field and report to the
 * single responseListener. onResume and the subscribe listener switch between the empty panel and
 * the strip based on login state and subscription count. Tapped items either launch elsewhere or
 * play inline in a ConciseVideoPanel, which is released once its item scrolls out of view.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.StatsAgent;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.listview.QLXView;
import com.ng.custom.view.listview.horizontal.HabsListView;
import com.ng.custom.view.listview.horizontal.QLXHorizontalListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.section.MediaSelfAdapter;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import app.player.concise.ConciseVideoPanel;

public class SubscriptionFragment extends Fragment {
	/**
	 * Page name reported to StatsAgent on resume and on pause.
	 */
	private final String tag = "SubscriptionFragment";
	
	private ImageLoader imageLoader;
	
	private View rootView;
	
	private View emptyPanel;
	private View listPanel;
	private SubscriptionListAdapter horizontalAdapter;
	private QLXHorizontalListView horizontalList;
	private GestureQLXListView contentList;
	
	private MediaSelfAdapter sectionAdapter;
	private ConciseVideoPanel player;
	
	/**
	 * 1-based page of the feed. It is set to 1 on refresh and incremented on load more, and
	 * responseListener decrements it when a later page fails to parse.
	 */
	private int page;
	
	/**
	 * Per-request hook that responseListener runs before showing contents; loadFollowUpdates sets
	 * one and loadRecommendedContent clears it.
	 */
	private ResultCallback<Void, List<MediaSelfContent>> loadCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is built once and kept in rootView, so later onCreateView calls return the
		// same views with their state intact.
		if (null == rootView) {
			imageLoader = new ImageLoader(getActivity());
			rootView = View.inflate(getActivity(), R.layout.pager_mediaself_subscription, null);
			setupViews();
		}
		
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so it is detached from its old container before being
		// returned again.
		if (null != parent) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		final UserInfo user = AccountManager.getInstance().getCurrentUser();
		// A pending follow id above zero is the creator to follow after login. It is reset to 0
		// before setFollow so the same follow is applied only once.
		int pendingFollowId = horizontalAdapter.getStore().getPendingFollowId();
		
		if (null != user && pendingFollowId > 0) {
			horizontalAdapter.getStore().setPendingFollowId(0);
			ApiHelper.setFollow(getContext(), 
								true, 
								user,
								pendingFollowId,
								new ResultCallback<Boolean, Void>() {
				@Override
				public void onResult(Boolean result, Void unused) {
					// Once the follow call returns, whatever its result, the strip is shown, and
					// the feed refreshes only when updateUser reports true.
					emptyPanel.setVisibility(View.INVISIBLE);
					listPanel.setVisibility(View.VISIBLE);
					if (horizontalAdapter.getStore().updateUser(user)) {
						contentList.startRefresh();
					}
				}
			});
		} else {
			// With no pending follow, the panels follow login state: the empty panel when signed
			// out, the subscription strip when signed in.
			if (null != user) {
				emptyPanel.setVisibility(View.INVISIBLE);
				listPanel.setVisibility(View.VISIBLE);
			} else {
				emptyPanel.setVisibility(View.VISIBLE);
				listPanel.setVisibility(View.INVISIBLE);
			}
			if (horizontalAdapter.getStore().updateUser(user)) {
				contentList.startRefresh();
			}
			// The strip's load-more state and contents are re-synced with the store on every
			// resume.
			horizontalList.setEnableLoadMore(horizontalAdapter.getStore().isHasMore());
			horizontalAdapter.notifyDataSetChanged();
		}
		super.onResume();
		
		// Page timing starts here and ends in onPause.
		StatsAgent.onPageStart(tag);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		StatsAgent.onPageEnd(tag);
	}
	
	@Override
	public void onDestroy() {
		// The player is created in setupViews and released here along with the image loader.
		if (null != player) {
			player.release();
		}
		imageLoader.release();
		super.onDestroy();
	}
	
	private void setupViews() {
		int screenWidth = ApiHelper.getScreenWidth(getContext());
		
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		title.setText("我的订阅");
		title.getLayoutParams().height = (int)(screenWidth / 7.2);
		
		player = new ConciseVideoPanel(getActivity(), null);
		
		sectionAdapter = new MediaSelfAdapter(getContext(), imageLoader, true, player);
		sectionAdapter.setSubscribeListener(new ResultCallback<Boolean, MediaSelfSubscribe>() {
			@Override
			public void onResult(Boolean operateResult, MediaSelfSubscribe subscribe) {
				// Subscription changes made from a feed item are mirrored into the store: a new
				// subscription goes to the front and an unsubscribe removes by id. The panels then
				// switch depending on whether the list is now empty.
				if (operateResult) {// subscribe
					horizontalAdapter.getStore().insertAt(0, subscribe);
				} else {// unsubscribe
					horizontalAdapter.getStore().removeById(subscribe.getId());
				}
				horizontalAdapter.notifyDataSetChanged();
				
				if (horizontalAdapter.getStore().getSubscriptions().isEmpty()) {
					emptyPanel.setVisibility(View.VISIBLE);
					listPanel.setVisibility(View.INVISIBLE);
				} else {
					emptyPanel.setVisibility(View.INVISIBLE);
					listPanel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		contentList = (GestureQLXListView) rootView.findViewById(R.id.list);
		// contentList must be assigned before createHeader runs, because createHeader registers
		// the header through contentList.addGesturesView.
		contentList.addHeaderView(createHeader(screenWidth), null, false);
		contentList.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
				// Refreshing the feed also refreshes the subscription strip in the header.
				horizontalList.startRefresh();
				
				// The feed source follows the store's user: follow updates when one is set,
				// recommendations otherwise.
				page = 1;
				final UserInfo user = horizontalAdapter.getStore().getUser();
				if (null != user) {
					loadFollowUpdates(user);
				} else {
					loadRecommendedContent();
				}
			}
			
			@Override
			public void onLoadMore() {
				page++;
				final UserInfo user = horizontalAdapter.getStore().getUser();
				if (null != user) {
					loadFollowUpdates(user);
				} else {
					loadRecommendedContent();
				}
			}
		});
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Feed images load only when scrolling stops. A finger drag turns loading
						// off, a fling leaves the setting as it is, and the idle redraw fills in
						// the skipped images.
						sectionAdapter.setLoadImages(true);
						sectionAdapter.notifyDataSetChanged();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						sectionAdapter.setLoadImages(false);
						break;
					default:
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!player.isIdle()
						&& Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
					// Header rows are excluded so firstItem is a feed index. With one header,
					// firstVisibleItem 5 and 4 visible items, the range is 4 to 7, so a player at
					// index 3 or 8 is released.
					int firstItem = firstVisibleItem - contentList.getHeaderViewsCount();
					if ((firstItem > player.getCurrentIndex()
							|| firstItem + visibleItemCount <= player.getCurrentIndex())) {
						player.release();
					}
				}
			}
		});
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int itemIndex = position - contentList.getHeaderViewsCount();
				MediaSelfContent item = sectionAdapter.getContent(itemIndex);
				// these content types are opened elsewhere instead of in the inline player
				switch (item.getType()) {
					case 3:
					case 1111:
					case 1112:
					case 1113:
						ContentLauncher.launchByType(getContext(), 
													 item.getType(), 
													 0, 
													 item.getId());
						break;
					default:
						// The feed index passed here is what onScroll compares with
						// getCurrentIndex to decide when to release playback.
						player.play(itemIndex, 0, item.getId(), item.getType());
						break;
				}
			}
		});
		
		contentList.setAdapter(sectionAdapter);
	}
	
	private View createHeader(int screenWidth) {
		View view = View.inflate(getContext(), R.layout.pager_mediaself_subscribe_header, null);
		// Header height is 2.8% of the screen width plus a quarter of it: at 1080 px that is 30 +
		// 270 = 300 px.
		int headerHeight = (int)(screenWidth * 0.028) + screenWidth / 4;
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		contentList.addGesturesView(view);
		
		emptyPanel = view.findViewById(R.id.empty_panel);
		TextView emptyText1 = (TextView) emptyPanel.findViewById(R.id.empty_text1);
		emptyText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
		emptyText1.setText("要寻找好玩的内容嘛?");
		TextView emptyText2 = (TextView) emptyPanel.findViewById(R.id.empty_text2);
		emptyText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
		emptyText2.setText("快关注更多的自媒体人吧");
		((LinearLayout.LayoutParams) emptyText2.getLayoutParams())
				.topMargin = (int)(screenWidth * 0.03);
		
		listPanel = view.findViewById(R.id.list_panel);
		// horizontalAdapter is created only here, so onResume and the feed listeners depend on
		// createHeader having run through setupViews.
		horizontalAdapter = new SubscriptionListAdapter(getContext(), imageLoader, screenWidth);
		horizontalList = (QLXHorizontalListView) listPanel.findViewById(R.id.list);
		horizontalList.setOnItemClickListener(new HabsListView.OnItemClickListener() {
			@Override
			public void onItemClick(HabsListView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), MediaSelfHomeActivity.class);
				intent.putExtra("media_self_id", horizontalAdapter.getSubscribe(position).getId());
				intent.putExtra("visitor", true);
				getContext().startActivity(intent);
			}
		});
		horizontalList.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
				horizontalAdapter.getStore().reload(getContext(), 
								 	 			  new ResultCallback<Integer, List<MediaSelfSubscribe>>() {
					@Override
					public void onResult(Integer resultCode, List<MediaSelfSubscribe> result) {
						// An empty reload shows the empty panel; a non-empty one leaves the panels
						// unchanged. The strip is reset and redrawn in both cases.
						if (result.isEmpty()) {
							emptyPanel.setVisibility(View.VISIBLE);
							listPanel.setVisibility(View.INVISIBLE);
						}
						horizontalList.setEnableLoadMore(horizontalAdapter.getStore().isHasMore());
						horizontalList.resetList();
						horizontalAdapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public void onLoadMore() {
				horizontalAdapter.getStore().loadMore(getContext(), 
													new ResultCallback<Integer, List<MediaSelfSubscribe>>() {
					@Override
					public void onResult(Integer resultCode, List<MediaSelfSubscribe> result) {
						// Load more redraws the strip and stops the footer whatever the result
						// code, then re-reads hasMore.
						horizontalAdapter.notifyDataSetChanged();
						horizontalList.stopLoadMore();
						horizontalList.setEnableLoadMore(horizontalAdapter.getStore().isHasMore());
					}
				});
			}
		});
		horizontalList.setOnScrollListener(new HabsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(HabsListView<?> view, int scrollState) {
				switch (scrollState) {
					case HabsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Portraits in the strip load only while it is idle, matching the feed's
						// image handling.
						horizontalAdapter.setLoadPortraits(true);
						horizontalAdapter.notifyDataSetChanged();
						break;
					case HabsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						horizontalAdapter.setLoadPortraits(false);
						break;
					default:
						break;
				}
			}
		});
		horizontalList.setAdapter(horizontalAdapter);
		
		int margin = (int)(screenWidth * 0.03);
		View moreSubscribe = listPanel.findViewById(R.id.btn_list);
		// The button is square: at 1080 px it is 131 px on each side, with 32 px of horizontal
		// padding.
		moreSubscribe.getLayoutParams().width = (int)(screenWidth * 0.122);
		moreSubscribe.getLayoutParams().height = moreSubscribe.getLayoutParams().width;
		moreSubscribe.setPadding(margin, 0, margin, 0);
		moreSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), SubscribeActivity.class));
			}
		});
		
		View divider = view.findViewById(R.id.divider);
		// The divider is a fixed 20 px, not scaled by screen width.
		divider.getLayoutParams().height = 20;
		
		return view;
	}
	
	private void loadFollowUpdates(final UserInfo user) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// A user with login type 1 who is not bound is identified by third-party id; every other
		// user is identified by user id.
		if (1 == user.getLoginType()
				&& !user.isBinding()) {
			parameters.put("userThirdId", user.getThirdId());
		} else {
			parameters.put("userId", user.getId());
		}
		// start carries the page number, not an item offset; 10 is the page size that
		// responseListener compares against.
		parameters.put("start", page);
		parameters.put("limit", 10);
		
		HttpRequest contentRequest = new HttpGetRequest(getContext());
		contentRequest.setDescription("获取自媒体动态列表");
		contentRequest.setUrl(ApiHelper.toApiUrl("/topic-service/original/getFollowUpdateMessage.to"));
		contentRequest.setShowProgress(false);
		contentRequest.setParams(parameters);
		contentRequest.send(responseListener);
		
		// Set after send and run by responseListener before the list is shown. An empty follow
		// page calls loadRecommendedContent, which clears this hook and sends a second request.
		// The empty list is still applied below, and the recommended page arrives later through
		// the same listener. Items on a non-empty follow page get subscribe status 3.
		this.loadCallback = new ResultCallback<Void, List<MediaSelfContent>>() {
			@Override
			public void onResult(Void unused, List<MediaSelfContent> result) {
				if (result.isEmpty()) {
					loadRecommendedContent();
				} else {
					for (MediaSelfContent content : result) {
						content.setSubscribeStatus(3);
					}
				}
			}
		};
	}
	
	private void loadRecommendedContent() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("start", page);
		parameters.put("limit", 10);
		
		HttpRequest contentRequest = new HttpGetRequest(getContext());
		contentRequest.setDescription("获取自媒体动态推荐列表");
		contentRequest.setUrl(ApiHelper.toApiUrl("/topic-service/original/getUnFollowMessage.to"));
		contentRequest.setShowProgress(false);
		contentRequest.setParams(parameters);
		contentRequest.send(responseListener);
		
		// Recommendations need no post-processing, so any hook left by a follow request is
		// cleared.
		this.loadCallback = null;
	}
	
	private HttpCallback responseListener = new HttpCallback() {
		@Override
		public void onResponse(HttpResponse2 result) {
			JSONObject object = JsonUtils.parseObject(result.getBody());
			if (null != object) {
				// The list is read from the "jsonObject" field, with "[]" passed as the default.
				String jsonObject = JsonUtils.getString(object.get("jsonObject"), "[]");
				
				List<MediaSelfContent> contents = 
						ApiHelper.getGson().fromJson(jsonObject, 
								new TypeToken<List<MediaSelfContent>>() {}.getType());
				if (null != loadCallback) {
					loadCallback.onResult(null, contents);
				}
				// A full page of 10 means more may follow, so pull-load stays enabled; 9 or fewer
				// items ends paging.
				if (contents.size() == 10) {
					contentList.setPullLoadEnable(true);
				} else {
					contentList.setPullLoadEnable(false);
				}
				// Page 1 replaces the feed; later pages are appended.
				if (page == 1) {
					sectionAdapter.setContents(contents);
				} else {
					sectionAdapter.addContents(contents);
				}
				sectionAdapter.notifyDataSetChanged();
			} else if (page > 1) {
				page--;
			}
			
			// Both indicators are stopped because this one listener serves both refresh and load
			// more.
			contentList.stopRefresh();
			contentList.stopLoadMore();
		}
	};
}
