/*
 * One result tab of a search: a pull-to-refresh list that fetches results of one type for the
 * pager's keyword, ten at a time. Refresh resets the page number to 1 and load-more advances it.
 * Each answer replaces or appends list items and toggles load-more, or asks the pager to remove
 * this tab when the first page is empty. Every answer then reports to
 * SearchPagerAdapter.onLoadFinished, which tallies the loads of a search. Tapping a row opens a
 * user's home screen on the user tab and otherwise hands the item to ContentLauncher.
 */
package smc.ng.activity.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SearchInfo;
import smc.ng.fristvideo.a.R;

class SearchResultPage {
	
	private Context context;
	private SearchPagerAdapter pager;
	private SearchResultAdapter adapter;
	private QLXListView listView;
	private View view;
	private String type;
	private String title;
	/**
	 * 1-based page number sent as start. Refresh sets it to 1 and load-more increments it, so it
	 * must be set before search() runs.
	 */
	private int page;

	SearchResultPage(SearchPagerAdapter pager, String title, String type) {
		this.pager = pager;
		this.context = pager.getContext();
		this.title = title;
		this.type = type;
		this.view = View.inflate(context, R.layout.fragment_search_result, null);
		// The image loader comes from the pager, so all tabs of one search share one ImageLoader.
		adapter = new SearchResultAdapter(context, pager.getImageLoader(), type);
		listView = (QLXListView) view.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setQLXViewListener(new QLXView.QLXViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				search(SearchResultPage.this.pager.getKeyword());
			}
			
			@Override
			public void onLoadMore() {
				page ++;
				search(SearchResultPage.this.pager.getKeyword());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header rows too, so the header count is subtracted to index
				// the adapter's results.
				SearchInfo sInfo = adapter.getResult(position - listView.getHeaderViewsCount());
				// The user tab is recognised by its title text, so this string must stay equal to
				// the title the pager passes in.
				if ("用户".equals(title)) {
					int currentID = AccountManager.getInstance().getCurrentUserId();
					int id2 = sInfo.getId();
					Intent intent = new Intent(SearchResultPage.this.context, MediaSelfHomeActivity.class);
					// visitor is true unless the tapped user is the signed-in user. For example,
					// current id 5 and tapped id 8 give true, while 5 and 5 give false.
					intent.putExtra("visitor",
							currentID != id2);
					intent.putExtra("media_self_id", id2);
					SearchResultPage.this.context.startActivity(intent);
				} else {
					ContentLauncher.launchSearch(SearchResultPage.this.context, sInfo);
				}
			}
		});
		// Begins the list's refresh right after construction, with the refresh and load-more
		// listener above already attached.
		listView.startRefresh();
	}
	
	private void search(String keyword){
		HttpRequest request = new HttpGetRequest(context);
		request.setDescription("搜索:" + title + "keyword:" + keyword);
		request.setUrl(ApiHelper.toApiUrl("/topic-service/search/search.to"));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("keywords", keyword);
		// start carries the page number from the listener, paired with a fixed limit of 10 items.
		params.put("start", page);
		params.put("limit", 10);
		request.setParams(params);
		request.send(new HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject result = JsonUtils.parseObject(response.getBody());
				if(result != null){
					// A missing jsonObject field falls back to an empty array, which leads into
					// the empty-list branch below.
					String json = JsonUtils.getString(result.get("jsonObject"), "[]");
					Gson g = ApiHelper.getGson();
					List<SearchInfo> sList = g.fromJson(json,new TypeToken<List<SearchInfo>>(){}.getType());
					// An empty first page removes the whole tab; an empty later page only stops load-more.
					if (sList == null || sList.isEmpty()) {
						if (1 == page) {
							pager.removePage(SearchResultPage.this);
						} else {
							listView.setPullLoadEnable(false);
						}
					} else {
						// A full page of 10 items may have more behind it, so load-more stays on.
						// A page of 7 items, say, turns it off.
						if (10 == sList.size()) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						if (1 == page) {
							adapter.setResults(sList);
						} else {
							adapter.appendResults(sList);
						}
						adapter.notifyDataSetChanged();
					}
				}
				// These run for every answer, including one whose body did not parse. The list's
				// spinners therefore stop and the pager's count moves each time.
				listView.stopRefresh();
				listView.stopLoadMore();
				pager.onLoadFinished();
			}
		});
	}

	public String getTitle(){
		return title;
	}
	
	View getView() {
		return view;
	}
	
}
