/*
 * Builds a section card whose first content item becomes a banner image and title, and whose
 * remaining items fill a grid unless the section's show mode is 2. In mode 2 the root is just the
 * header layout; otherwise a vertical container holds the header plus a TableView backed by a
 * GridItemAdapter. The constructor picks the layout from the mode, initViews looks up and styles
 * the header views and sets up the grid, and loadContent's callback later binds the banner, title
 * and grid in that order.
 */
package smc.ng.activity.main.home.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gridview.TableView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.cards.items.GridItemAdapter;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;

public class SectionHeaderView {
	private View rootView;
	private ImageLoader imageLoader;
	private TextView titleView;//标题View
	private ImageView banner;//大图
	private Context context;
	private TableView tableView;
	private GridItemAdapter gridAdapter;
	private int showMode;

	public SectionHeaderView(Context context, ImageLoader imageLoader, SectionInfo section) {
		this.context = context;
		this.imageLoader = imageLoader;
		// showMode must be set before the branch below and before initViews, since both read it.
		this.showMode = section.getShowmode();

		// Mode 2 creates no tableView, so tableView and gridAdapter stay null and the later grid
		// steps are skipped.
		if (2 == showMode) {
			rootView = View.inflate(context, R.layout.home_tab_layout_header, null);
		} else {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(0, 0, 0, 15);

			View header = View.inflate(context, R.layout.home_tab_layout_header, null);
			header.setPadding(20, 20, 20, 0);
			layout.addView(header);

			tableView = new TableView(context);
			tableView.setPadding(20, 0, 0, 0);
			tableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(tableView);
			rootView = layout;
		}

		initViews();
		loadContent(section.getId());
	}

	private void initViews() {
		// Both branches contain the header layout, so the banner and name views are found from
		// rootView either way.
		banner = (ImageView) rootView.findViewById(R.id.banner);
		titleView = (TextView) rootView.findViewById(R.id.name);
		titleView.setPadding(20, 10, 0, 5);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		if (tableView != null) {
			// Mode 3 gives two columns; every other mode reaching here, such as 4, 6, 8 or 11,
			// gives three.
			if (3 == showMode) {//二栏
				tableView.setNumColumns(2);
			} else {
				tableView.setNumColumns(3);
			}

			// The adapter receives the same mode so its cell layout and image ratio match the
			// section.
			gridAdapter = new GridItemAdapter(context, imageLoader, showMode);
			tableView.setAdapter(gridAdapter);
			tableView.setOnItemClickListener(new TableView.OnItemClickListener() {
				@Override
				public void onItemClick(View itemView, int position) {
					ContentLauncher.launch(context, gridAdapter.getContent(position));
				}
			});
		}
	}

	public View getRootView() {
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
					String str = JsonUtils.getString(data.get("jsonObject"), "[]");
					List<SectionContentInfo> contents = ApiHelper.getGson().fromJson(str, new TypeToken<List<SectionContentInfo>>() {
					}.getType());
					if (contents != null && !contents.isEmpty()) {
						final SectionContentInfo first = contents.get(0);
						// The requested image width is the screen width divided by 0.75, so a
						// 1080-pixel screen asks for 1440.
						imageLoader.load(ApiHelper.proxyImageUrl(first.getCover(), (int) (ApiHelper.screenWidth / 0.75D), 0),
							new ImageLoader.ImageLoadCallback() {
								@Override
								public void onImageLoaded(Bitmap bitmap, String url) {
									if (bitmap != null) {
										banner.setImageBitmap(bitmap);
									}
								};
							});
						banner.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ContentLauncher.launch(context, first);
							}
						});
						titleView.setText(contents.get(0).getShowName());

						// The first item is removed after it fills the header, so the grid shows
						// items from the second onward; a one-item response leaves the grid empty.
						contents.remove(0);
						// Null in mode 2, where only the header is shown.
						if (gridAdapter != null) {
							gridAdapter.setContents(contents);
							gridAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
}
