/*
 * Lists the current user's withdrawal records page by page in a pull list. Pull-to-refresh sets
 * page 1 and load-more advances it, both through loadRecords(). Its callback merges each page into
 * records, the list the adapter was built with. Tapping a record opens AlreadyWithdrawals with its
 * amount as a double under the rmb key.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.adapter.WithdrawalsAdapter;
import smc.ng.fristvideo.entity.ListWithDrawalasInfo;

/**
 * 提现记录，点击一条记录查看其提现详情
 */
public class WithDrawalsActivity extends Activity {
	private static final int PAGE_SIZE = 10;

	private QLXListView listView;
	private View emptyView;
	private WithdrawalsAdapter adapter;
	private List<ListWithDrawalasInfo> records = new ArrayList<ListWithDrawalasInfo>();
	private int accountId;
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		findViewById(R.id.withdrawals_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 第三方登录且未绑定时使用第三方ID
		UserInfo user = AccountManager.getInstance().getCurrentUser();
		accountId = user.getLoginType() == 1 && !user.isBinding() ? user.getThirdId() : user.getId();

		emptyView = findViewById(R.id.withdrawals_empty);
		adapter = new WithdrawalsAdapter(records, this);
		listView = (QLXListView) findViewById(R.id.withdrawals_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the header views, so those are subtracted first; a header
				// or footer position falls outside 0..getCount()-1 and is ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= adapter.getCount())
					return;
				Intent intent = new Intent(WithDrawalsActivity.this, AlreadyWithdrawals.class);
				intent.putExtra("rmb", (double) adapter.getInfo(index).getTake_amount());
				startActivity(intent);
			}
		});
		listView.setQLXViewListener(new QLXView.QLXViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadRecords();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadRecords();
			}
		});
		listView.startRefresh();
	}

	private void loadRecords() {
		// The page is copied when the request is built, so the callback checks the page this reply
		// belongs to even if page has moved on since.
		final int pageIndex = page;
		HttpRequest request = new HttpGetRequest(this);
		request.setUrl("http://reward.example:8080/dShang/dShang/txRecord?user_id=" + accountId + "&start="
				+ pageIndex + "&limit=" + PAGE_SIZE);
		request.setShowProgress(false);
		request.setUseCache(false);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject json = JsonUtils.parseObject(response.getBody());
				List<ListWithDrawalasInfo> list = null;
				if (json != null) {
					// A reply without a record key parses as an empty list, while an unparsable
					// body leaves list null.
					list = ApiHelper.getGson().fromJson(JsonUtils.getString(json.get("record"), "[]"),
							new TypeToken<List<ListWithDrawalasInfo>>() {
							}.getType());
				}
				// Only a parsed first page clears the old records, so a failed refresh keeps what
				// was already shown.
				if (1 == pageIndex && list != null)
					records.clear();
				if (list != null)
					adapter.addItems(list);
				// A full page means more may follow: 10 rows enable load-more, while 7 rows or a
				// failed reply disable it.
				listView.setPullLoadEnable(list != null && list.size() == PAGE_SIZE);
				emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				// Both stop calls run whichever action started the load, so neither indicator is
				// left running.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
}
