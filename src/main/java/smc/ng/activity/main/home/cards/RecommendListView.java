/*
 * Shows every item of one section as a vertical list of names, each opening its content when
 * tapped. The constructor inflates the card, wires the adapter to the list in initViews, then
 * sends the request. The response replaces the adapter's item list and asks the list to redraw.
 * The click listener reads from the same adapter, so a tapped position indexes into whatever list
 * the last response stored.
 */
package smc.ng.activity.main.home.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.view.listview.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.a.R;

public class RecommendListView {
	private LinearLayoutForListView listView;
	private ContentAdapter adapter;
	private Context context;
	private View rootView;

	public RecommendListView(Context context, ViewGroup.LayoutParams params, int id) {
		this.context = context;
		this.rootView = View.inflate(context, R.layout.home_tab_layout_fm_recommend, null);
		this.rootView.setLayoutParams(params);
		// initViews must run before loadContent so the adapter exists when the callback assigns to
		// it.
		initViews();
		loadContent(id);
	}

	private void initViews() {
		adapter = new ContentAdapter();
		listView = (LinearLayoutForListView) rootView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// position indexes the adapter's current items list, the same list getView drew
				// from.
				ContentLauncher.launch(context, adapter.getContent(position));
			}
		});
	}

	public View getRootView(){
		return rootView;
	}

	private void loadContent(int sourceId) {
		HttpRequest getRequest = new HttpGetRequest(context);
		getRequest.setUrl(ApiHelper.toApiUrl("/topic-service/section/contentList.to"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("start", 1);
		params.put("limit", 1000);
		params.put("portalId", ApiHelper.portalId);
		params.put("id", sourceId);
		getRequest.setParams(params);
		getRequest.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject data = JsonUtils.parseObject(response.getBody());
				if (data != null) {
					// A missing "jsonObject" yields "[]" and so an empty list, which clears the
					// rows on redraw.
					String str = JsonUtils.getString(data.get("jsonObject"), "[]");
					List<SectionContentInfo> contents = ApiHelper.getGson().fromJson(str, new TypeToken<List<SectionContentInfo>>() {
					}.getType());
					// The parsed list replaces the previous one outright; earlier results are not
					// merged.
					adapter.items = contents;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private class ContentAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount returns 0 and no rows are drawn before the first response
		 * arrives.
		 */
		private List<SectionContentInfo> items = new ArrayList<SectionContentInfo>();

		@Override
		public int getCount() {
			return items.size();
		}

		public SectionContentInfo getContent(int index) {
			return items.get(index);
		}

		@Override
		public Object getItem(int pos) {
			return getContent(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A new row is inflated for every position and convertView is not reused, hence the
			// ViewHolder lint suppression.
			convertView = View.inflate(context, R.layout.item_home_tab_layout_fm_recommend, null);

			TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
			nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			nameTextView.setPadding(80, 20, 80, 20);
			nameTextView.setText(items.get(pos).getShowName());
			// The last row hides its divider so no line appears below the final name; with three
			// items only position 2 takes this branch.
			if (pos == getCount() - 1) {
				convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
