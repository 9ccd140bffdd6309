/*
 * A pull-to-refresh list of self-media contents. Refresh sets page to 1 and load-more increments
 * it. loadContents then fetches that page of ten from apiPath, replacing the adapter's list for
 * page 1 and appending for later pages. The video panel, passed in by the host, plays
 * non-launchable rows inline and is released when its row scrolls off screen in portrait. Images
 * load only while the list is idle. apiPath and player are set only through newInstance.
 */
package smc.ng.activity.main.mediaself.section;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.subscription.SubscriptionRepository;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import app.player.concise.ConciseVideoPanel;

/**
 * A self-media feed page (最新, 图文): the contents that apiPath lists, ten a page, in the rows of
 * MediaSelfAdapter; videos play inline in the shared panel.
 */
public class ContentFragment extends Fragment {
	/**
	 * Assigned only in newInstance; a fragment created any other way has neither a path nor a
	 * player.
	 */
	private String apiPath;
	private ConciseVideoPanel player;

	private ImageLoader imageLoader;
	private GestureQLXListView listView;
	private MediaSelfAdapter adapter;

	// "start" carries the 1-based page number, as on the other original/* lists.
	private int page;

	public static ContentFragment newInstance(String apiPath, ConciseVideoPanel player) {
		ContentFragment fragment = new ContentFragment();
		fragment.apiPath = apiPath;
		fragment.player = player;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageLoader = new ImageLoader(getActivity());
		adapter = new MediaSelfAdapter(getActivity(), imageLoader, true, player);
		// A follow changed here is not in the subscription page's lists: it reloads them when
		// shown next.
		adapter.setSubscribeListener(new ResultCallback<Boolean, MediaSelfSubscribe>() {
			@Override
			public void onResult(Boolean subscribed, MediaSelfSubscribe subscribe) {
				SubscriptionRepository.getInstance().setNeedsRefresh(true);
			}
		});

		listView = (GestureQLXListView) View.inflate(getActivity(), R.layout.pager_mediaself_section_home, null);
		// Load-more starts disabled. Each response enables it only after a full page of ten.
		listView.setPullLoadEnable(false, true);
		listView.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadContents();
			}

			@Override
			public void onLoadMore() {
				// Incremented before the request. loadContents steps it back after a failed page,
				// so the next load-more asks for the same page again.
				page++;
				loadContents();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Images load only while the list is idle, as on the subscription page.
				if (SCROLL_STATE_IDLE == scrollState) {
					adapter.setLoadImages(true);
					adapter.notifyDataSetChanged();
				} else if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					adapter.setLoadImages(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// In portrait the inline player is released once its row leaves the screen.
				if (!player.isIdle()
						&& Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
					// Headers are counted in firstVisibleItem but not in the player's index, hence
					// the shift. With one header and firstVisibleItem 4, row 3 is the first one
					// shown. A player at row 2 or below, or at row 3 + visibleItemCount or above,
					// is released.
					int firstItem = firstVisibleItem - listView.getHeaderViewsCount();
					if (firstItem > player.getCurrentIndex()
							|| firstItem + visibleItemCount <= player.getCurrentIndex()) {
						player.release();
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same header shift turns the list position into an index in the adapter.
				int itemIndex = position - listView.getHeaderViewsCount();
				MediaSelfContent item = adapter.getContent(itemIndex);
				// Types 3, 1111, 1112 and 1113 open through ContentLauncher. Every other type
				// plays inline at this row's index, which onScroll later compares against.
				switch (item.getType()) {
					case 3:
					case 1111:
					case 1112:
					case 1113:
						ContentLauncher.launchByType(getContext(), item.getType(), 0, item.getId());
						break;
					default:
						player.play(itemIndex, 0, item.getId(), item.getType());
						break;
				}
			}
		});
		listView.setAdapter(adapter);
		listView.startRefresh();
		return listView;
	}

	@Override
	public void onDestroyView() {
		// The loader belongs to the view, so it is released with the view.
		imageLoader.release();
		super.onDestroyView();
	}

	private void loadContents() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("start", page);
		// The limit of 10 matches the full-page test in the callback.
		params.put("limit", 10);
		// A signed-in user is named, as on the follow feed, so that the rows can show whether
		// their author is subscribed.
		UserInfo user = AccountManager.getInstance().getCurrentUser();
		if (null != user) {
			// A login of type 1 that is not bound sends userThirdId; every other signed-in user
			// sends userId. A guest sends neither.
			if (1 == user.getLoginType() && !user.isBinding()) {
				params.put("userThirdId", user.getThirdId());
			} else {
				params.put("userId", user.getId());
			}
		}

		HttpRequest request = new HttpGetRequest(getActivity());
		request.setDescription("获取自媒体内容列表");
		request.setUrl(ApiHelper.toApiUrl(apiPath));
		request.setShowProgress(false);
		request.setParams(params);
		// Captured so that a response is handled as the page it asked for, even if page has
		// changed while the request was running.
		final int requestedPage = page;
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject object = JsonUtils.parseObject(response.getBody());
				if (null != object) {
					List<MediaSelfContent> contents = ApiHelper.getGson().fromJson(
							JsonUtils.getString(object.get("jsonObject"), "[]"),
							new TypeToken<List<MediaSelfContent>>() {}.getType());
					// A full page means more may follow.
					listView.setPullLoadEnable(contents.size() == 10);
					if (1 == requestedPage) {
						adapter.setContents(contents);
					} else {
						adapter.addContents(contents);
					}
					adapter.notifyDataSetChanged();
				} else if (requestedPage > 1 && page == requestedPage) {
					page--;
				}
				// Both indicators are stopped on every response, whether or not it succeeded.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
}
