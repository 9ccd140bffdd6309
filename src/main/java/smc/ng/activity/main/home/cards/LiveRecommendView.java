/*
 * Builds a card that shows the names of two content items fetched from the section content-list
 * endpoint, and opens an item when its name is tapped. The constructor inflates the layout, styles
 * the two name views, then starts the request. The asynchronous callback fills the views later, so
 * getRootView can be added to a parent before any text appears.
 */
package smc.ng.activity.main.home.cards;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.a.R;

public class LiveRecommendView {
	private View rootView;
	private Context context;
	private TextView[] nameViews;

	public LiveRecommendView(Context context, ViewGroup.LayoutParams params, int id) {
		this.context = context;
		this.rootView = View.inflate(context, R.layout.home_tab_layout_live_recommend, null);
		this.rootView.setLayoutParams(params);
		
		// Slot i of this array receives the i-th item of the response, so the array length fixes
		// how many items the card shows.
		nameViews = new TextView[2];
		nameViews[0] = (TextView) rootView.findViewById(R.id.name_top);
		nameViews[0].setPadding(20, 0, 0, 0);
		nameViews[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		nameViews[1] = (TextView) rootView.findViewById(R.id.name_bottom);
		nameViews[1].setPadding(20, 0, 0, 0);
		nameViews[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		loadContent(id);
	}

	/**
	 * Asks for up to 1000 entries starting at 1 for the given section id, though only the first
	 * two are used.
	 */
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
					// A missing "jsonObject" value falls back to "[]", which parses to an empty
					// list.
					String str = JsonUtils.getString(data.get("jsonObject"), "[]");
					List<SectionContentInfo> contents = ApiHelper.getGson().fromJson(str, new TypeToken<List<SectionContentInfo>>() {
					}.getType());
					// With fewer than two items nothing is bound, so both views keep their layout
					// text and get no click listener; a one-item response leaves the top name
					// unset too.
					if(contents.size() >= 2){
						for(int i=0; i<2; i++){
							// Declared final so each click listener captures the item of its own
							// iteration.
							final SectionContentInfo info = contents.get(i);
							nameViews[i].setText(info.getShowName());
							nameViews[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ContentLauncher.launch(context, info);
								}
							});
						}
					}
				}
			}
		});
	}

	public View getRootView() {
		return rootView;
	}
}
