/*
 * Runs the search screen. The top bar holds a back button and an input box, sized from the screen
 * width. Below it are a hot-word panel filled from a server list, and a result panel driven by
 * SearchPagerAdapter. Editing the text hides the results. It also shows either the clear button
 * (for any text) or the hot-word panel (for empty text). Pressing Enter with non-empty text, or
 * tapping a hot word, runs resultPanel.search. Page statistics are reported in onResume and
 * onPause, and onDestroy releases the result panel's image loader and loading dialog.
 */
package smc.ng.activity.search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatsAgent;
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

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.fristvideo.a.R;

public class SearchActivity extends Activity {
	private final String TAG = "SearchActivity";
	private EditText inputBox;
	private View clearButton;
	private View hotWordPanel;
	private HotWordAdapter hotWordAdapter;
	private QLXListView hotWordList;
	private View resultPanelView;
	private SearchPagerAdapter resultPanel;

	/**
	 * Shared by the back and clear buttons. Clearing sets empty text, which goes through the text
	 * watcher and brings the hot-word panel back.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_clear:
				inputBox.setText("");
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		int screenWidth = ApiHelper.getScreenWidth(this);
		// Sizes scale with the screen width. For a width of 720, the top bar is 720/7.2 = 100 and
		// the padding is 100/2.5 = 40.
		int topBarHeight = (int) (screenWidth / 7.2);
		int topBarPadding = (int) (topBarHeight / 2.5);

		// 顶栏
		View topBar = findViewById(R.id.top_bar);
		topBar.getLayoutParams().height = topBarHeight;

		// 返回按钮
		ImageView backButton = (ImageView) topBar.findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		backButton.setPadding(topBarPadding, 0, topBarPadding, 0);
		backButton.getLayoutParams().width = topBarHeight;
		backButton.getLayoutParams().height = topBarHeight;
		// 输入框
		View inputBar = topBar.findViewById(R.id.input_bar);
		// For a width of 720, the input bar is 72 high. The icon width below is then 72*0.4625 =
		// 33.3, truncated to 33.
		inputBar.getLayoutParams().height = screenWidth / 10;
		((LinearLayout.LayoutParams) inputBar.getLayoutParams()).rightMargin = topBarPadding;
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) inputBar.findViewById(R.id.icon).getLayoutParams();
		iconParams.width = (int) (inputBar.getLayoutParams().height * 0.4625);
		iconParams.setMargins(topBarPadding / 2, 0, topBarPadding / 3, 0);

		inputBox = (EditText) inputBar.findViewById(R.id.input_box);
		inputBox.setSingleLine();
		inputBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		inputBox.setHintTextColor(Color.rgb(0xA9, 0xA9, 0xA9));
		inputBox.setHint("请输入关键字");
		// The watcher uses clearButton, hotWordPanel and resultPanelView, which are assigned
		// further down in onCreate. No text change may happen before those assignments.
		inputBox.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				
				// Any edit hides results from the previous search, so the results never sit next
				// to text they don't match.
				if (resultPanelView.getVisibility() == View.VISIBLE) {
					resultPanelView.setVisibility(View.INVISIBLE);
				}
				
				if (TextUtils.isEmpty(s.toString())) {
					clearButton.setVisibility(View.INVISIBLE);
					hotWordPanel.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					hotWordPanel.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		inputBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, so one press searches once.
				// Returning true consumes that event.
				if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode) {
					if (TextUtils.isEmpty(inputBox.getText().toString())) {
						Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_LONG).show();
					} else {
						// A text of only spaces is not empty and is searched as is.
						resultPanel.search(inputBox.getText().toString());
					}
					return true;
				}
				return false;
			}
		});

		// 清除按钮
		clearButton = inputBar.findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams clearParams = (RelativeLayout.LayoutParams) clearButton.getLayoutParams();
		// The clear button is square: for a width of 720, it is 720/18 = 40.
		clearParams.width = screenWidth / 18;
		clearParams.height = clearParams.width;
		clearParams.setMargins(20, 0, 20, 0);

		// 热词面板
		hotWordPanel = findViewById(R.id.hot_word_panel);
		TextView hotWordText = (TextView) hotWordPanel.findViewById(R.id.hot_word_text);
		hotWordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		hotWordText.setText("大家都在搜");
		((LinearLayout.LayoutParams) hotWordText.getLayoutParams()).setMargins(40, 60, 0, 30);
		Drawable hotWordIcon = getResources().getDrawable(R.drawable.icon_hot_word);
		// setCompoundDrawables draws with the bounds set on the drawable, so they must be set
		// first. For a width of 720, the bounds are 18 by 24.
		hotWordIcon.setBounds(0, 0, (int) (screenWidth * 0.026), (int) (screenWidth * 0.034));
		hotWordText.setCompoundDrawables(hotWordIcon, null, null, null);
		hotWordText.setCompoundDrawablePadding(10);// 设置图片和text之间的间距
		
		hotWordAdapter = new HotWordAdapter(this, new HotWordAdapter.OnWordClickListener() {
			@Override
			public void onWordClick(String word) {
				// setText runs the watcher first, which hides the hot-word and result panels. Only
				// then does search run with the tapped word.
				inputBox.setText(word);
				resultPanel.search(word);
			}
		});
		hotWordList = (QLXListView) hotWordPanel.findViewById(R.id.hot_word_list);
		hotWordList.setAdapter(hotWordAdapter);
		// Pull to refresh reloads the hot words. Loading more is switched off below, so onLoadMore
		// does nothing.
		hotWordList.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
				loadHotWords();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		hotWordList.setPullLoadEnable(false);
		// Puts the list into its refreshing state as the screen opens. The state ends with
		// stopRefresh in loadHotWords.
		hotWordList.startRefresh();
		((LinearLayout.LayoutParams) hotWordList.getLayoutParams()).setMargins(40, 0, 40, 0);
		
		// 搜索结果面板
		resultPanelView = findViewById(R.id.result_panel);
		// This assignment must happen before any text change reaches the watcher.
		resultPanel = new SearchPagerAdapter(this, resultPanelView);
	}

	protected void onResume() {
		super.onResume();
		StatsAgent.onPageStart(TAG);
		StatsAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatsAgent.onPageEnd(TAG);
		StatsAgent.onPause(this);
	}

	protected void onDestroy() {
		// The result panel's resources are released before the Activity's own teardown.
		resultPanel.getImageLoader().release();
		resultPanel.dismissLoadingDialog();
		super.onDestroy();
	}

	// 加载热门搜索词
	private void loadHotWords() {
		HttpRequest req = new HttpGetRequest(this);
		// Asks for a single page of up to 1000 entries, starting at 0.
		req.setUrl(ApiHelper.toCdnUrl("/pms-service/section/content_list"));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("start", 0);
		params.put("limit", 1000);
		params.put("portalId", ApiHelper.portalId);
		params.put("id", 866);
		req.setParams(params);

		req.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 resp) {
				JSONObject result = JsonUtils.parseObject(resp.getBody());
				if (result != null) {
					// A body without "results" falls back to "[]", giving an empty list of words.
					String result_jsonStr = JsonUtils.getString(result.get("results"), "[]");
					List<SectionContent> data = ApiHelper.getGson().fromJson(result_jsonStr, new TypeToken<List<SectionContent>>(){}.getType());
					hotWordAdapter.setItems(data);
					hotWordAdapter.notifyDataSetChanged();
				}
				
				// Runs whether or not the body parsed, so the refresh indicator always stops once
				// a response arrives.
				hotWordList.stopRefresh();
			}
		});
	}
}
