/*
 * Plays one section's contents in an inline screen above their list. newInstance writes the page
 * index, pager and section straight into fields. onCreateView builds the views and the player
 * panel and asks the server for the contents, and the reply fills contents, the adapter and the
 * screen. show sets what the screen and the start button point at through current, and play hides
 * the button and attaches the panel to the screen. Both index into contents, so each runs only
 * after the reply has filled it.
 */
package smc.ng.activity.main.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import app.player.concise.ConciseVideoPanel;
import smc.ng.activity.main.home.section.SectionContentAdapter;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.a.R;

/**
 * Page of a showmode-12 section: a player screen over the list of the section's contents. The
 * first content is shown on the screen; tapping a row or the start button plays the shown content
 * inline. When this page is the pager's current one as the list arrives, the first content starts.
 */
public class PlayerFragment extends Fragment {
	/**
	 * Index of this page in the pager; it is compared with the pager's current item to decide
	 * whether the first content starts on its own.
	 */
	private int position;
	private GestureViewPager viewPager;
	private SectionInfo section;
	private ConciseVideoPanel player;
	private ImageLoader imageLoader;
	private SectionContentAdapter adapter;
	/**
	 * Null until the content reply arrives, which is why the start button's listener checks for
	 * null and empty first.
	 */
	private List<SectionContentInfo> contents;
	private View screenParent;
	private TextView nameView;
	/**
	 * Index in contents of what the screen shows: 0 by default and after a load, then the last row
	 * tapped.
	 */
	private int current;

	public static PlayerFragment newInstance(Context context, int position, GestureViewPager viewPager, SectionInfo section) {
		PlayerFragment fragment = new PlayerFragment();
		fragment.position = position;
		fragment.viewPager = viewPager;
		fragment.section = section;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageLoader = new ImageLoader(getActivity());
		player = new ConciseVideoPanel(getActivity(), viewPager);
		View rootView = View.inflate(getActivity(), R.layout.pager_main_home_player, null);
		// The height is set from the width just below: a 1080 px wide screen gets 1080 * 9 / 16 =
		// 607 px, because the integer division drops the half pixel.
		screenParent = rootView.findViewById(R.id.screen_parent);
		// 16:9 screen over the full width.
		screenParent.getLayoutParams().height = ApiHelper.getScreenWidth(getActivity()) * 9 / 16;
		nameView = (TextView) rootView.findViewById(R.id.video_name);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		screenParent.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contents != null && !contents.isEmpty()) {
					play(current);
				}
			}
		});
		adapter = new SectionContentAdapter(getActivity(), imageLoader, 18);
		ListView list = (ListView) rootView.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// show runs before play so that current, the name and the poster follow the tapped
				// row; with no header views added, the row position indexes contents directly.
				show(position);
				play(position);
			}
		});
		loadContents();
		return rootView;
	}

	private void loadContents() {
		HttpRequest request = new HttpGetRequest(getActivity());
		request.setUrl(ApiHelper.toApiUrl("/topic-service/section/contentList.to"));
		Map<String, Object> params = new HashMap<String, Object>();
		// One request asks for up to 1000 contents starting at 1; no further page is ever asked
		// for.
		params.put("start", 1);
		params.put("limit", 1000);
		params.put("portalId", ApiHelper.portalId);
		params.put("id", section.getId());
		request.setParams(params);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject json = JsonUtils.parseObject(response.getBody());
				// A body that does not parse, or a reply that comes after the fragment has left
				// its activity, is dropped without touching the views.
				if (json == null || getActivity() == null) {
					return;
				}
				contents = ApiHelper.getGson().fromJson(JsonUtils.getString(json.get("jsonObject"), "[]"),
						new TypeToken<List<SectionContentInfo>>() {
						}.getType());
				adapter.setContents(contents);
				adapter.notifyDataSetChanged();
				if (!contents.isEmpty()) {
					show(0);
					// A page that the pager builds beside the current one only shows its first
					// content and does not play it.
					if (viewPager.getCurrentItem() == position) {
						play(0);
					}
				}
			}
		});
	}

	/** Puts the content's name and poster on the screen. */
	private void show(int index) {
		current = index;
		SectionContentInfo content = contents.get(index);
		nameView.setText(content.getName());
		final ImageView poster = (ImageView) screenParent.findViewById(R.id.video_poster);
		// The placeholder replaces the previous poster at once while the new image loads.
		poster.setImageResource(R.drawable.img_nodata_loading_small);
		final String url = ApiHelper.proxyImageUrl(content.getCover(), ApiHelper.screenWidth, 0);
		// The tag holds the latest url: if show(0) and then show(1) run before the first poster
		// arrives, that callback finds the second url in the tag and drops its bitmap.
		poster.setTag(url);
		imageLoader.load(url, 0.5625, new ImageLoader.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl.equals(poster.getTag())) {
					poster.setImageBitmap(bitmap);
				}
			}
		});
	}

	private void play(int index) {
		SectionContentInfo content = contents.get(index);
		screenParent.findViewById(R.id.btn_start).setVisibility(View.INVISIBLE);
		player.attach(index, screenParent, viewPager, section.getId(), content.getId(), content.getType());
	}

	@Override
	public void onDestroyView() {
		// The panel is released only when it is not idle, but the image loader is released on
		// every view teardown.
		if (!player.isIdle()) {
			player.release();
		}
		imageLoader.release();
		super.onDestroyView();
	}
}
