/*
 * Lists reward payments sent by the current user in a pull-to-refresh list, under a header showing
 * the portrait, payment count and total amount. createHeaderView chooses which payer id and id
 * type to query from the logged-in user. Refresh and load-more then call loadRecords with that id,
 * a page number and a page size of 10. Each response updates the header totals, replaces or
 * appends list items, and enables further loading only after a full page.
 */
package smc.ng.fristvideo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatsAgent;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.adapter.SendInfoAdapter;
import smc.ng.fristvideo.entity.ListSendInfo;
import smc.ng.fristvideo.entity.SendEntity;

/**
 * 发出界面
 *
 */
public class SendFragment extends Fragment{
	
	private final String tag = "SendFragment";
	
	private QLXListView listView;
	private ImageLoader imageLoader;
	private SendInfoAdapter adapter;
	private UserInfo userInfo;
	/**
	 * Page number starting at 1; it is sent as the start parameter, not as a row offset.
	 */
	private int pageIndex;
	private TextView tipInfo;
	private TextView moneyCount;
	/**
	 * Set only by createHeaderView. Both stay 0 when there is no user, or when an unbound user has
	 * a login type other than 0 or 1.
	 */
	private int payerId;
	private int payerIdType;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View sendView = View.inflate(getContext(), R.layout.send_fragment, null);
		userInfo = AccountManager.getInstance().getCurrentUser();
		imageLoader = new ImageLoader(getActivity());
		adapter = new SendInfoAdapter(getActivity(), imageLoader);
		listView = (QLXListView) sendView.findViewById(R.id.list_view);
		// createHeaderView must run before the first refresh, since it fills payerId and
		// payerIdType.
		listView.addHeaderView(createHeaderView(),null,false);
		listView.setAdapter(adapter);
		listView.setQLXViewListener(new QLXView.QLXViewListener(){

			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1, so its response replaces the adapter's
				// items.
				pageIndex = 1;
				loadRecords(payerId, payerIdType, pageIndex, 10);
			}

			@Override
			public void onLoadMore() {
				pageIndex++;
				loadRecords(payerId, payerIdType, pageIndex, 10);
			}
			
		});
		listView.startRefresh();
		return sendView;	
	}

	public void onDestroyView() {
		// Releases the loader together with the view that its callbacks draw into.
		imageLoader.release();
		super.onDestroyView();
	};
	
	private View createHeaderView(){
		final int sw = ApiHelper.getScreenWidth(getContext());
		View view = View.inflate(getContext(), R.layout.list_item_adapter_header, null);
		final ImageView portrait = (ImageView) view.findViewById(R.id.user_portrait);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)portrait.getLayoutParams();
		// On a 720 px screen the portrait is 124 px square with a 59 px top margin. topMargin is
		// 38, giving 19 px margins around the tip text.
		params.width = (int) (sw / 5.7692);
		params.height = params.width;
		params.topMargin = (int) (sw / 12.0968);
		int topMargin = (int) (sw / 18.75);
		
		tipInfo = (TextView) view.findViewById(R.id.tip_info);
		tipInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		RelativeLayout.LayoutParams tipInfoParam = (RelativeLayout.LayoutParams) tipInfo.getLayoutParams();
		tipInfoParam.topMargin = topMargin / 2;
		tipInfoParam.bottomMargin = tipInfoParam.topMargin;
		moneyCount = (TextView) view.findViewById(R.id.money_count);
		moneyCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.toScaledSize(getContext(), 0.088f));
		RelativeLayout.LayoutParams moneyParam = (RelativeLayout.LayoutParams) moneyCount.getLayoutParams();
		moneyParam.bottomMargin = topMargin / 2;
		String pUrl = null;
		if (userInfo != null) {
			// An unbound type-1 login queries by third-party id with type 2. Type 0 or any bound
			// account queries by user id with type 1.
			if(userInfo.getLoginType()!=0&&!userInfo.isBinding())
			{
				if(userInfo.getLoginType()==1&&!userInfo.isBinding())
				{
					payerId  = userInfo.getThirdId();
					payerIdType = 2;
					pUrl = userInfo.getThirdImg();
				}
			}else
			{
				payerId = userInfo.getId();
				payerIdType = 1;
				pUrl = userInfo.getHeadimg();
			}
			if (!TextUtils.isEmpty(pUrl)) {
				// Rewrites the portrait URL through ApiHelper.proxyImageUrl, passing screen
				// height, before loading. The bitmap is shown cropped to a circle.
				pUrl = ApiHelper.proxyImageUrl(pUrl, ApiHelper.screenHeight, 0);
				imageLoader.load(pUrl, new ImageLoader.ImageLoadCallback() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String imgUrl) {
						if (bitmap != null) {
							portrait.setImageBitmap(ApiHelper.toCircleBitmap(bitmap));
						}
					}
				});
			}
			// The certification badge is sized and set only when autoname is non-empty; it is one
			// 18.75th of screen width square.
			if (!TextUtils.isEmpty(userInfo.getAutoname())) {
				final ImageView certification = (ImageView) view.findViewById(R.id.user_certification);
				certification.getLayoutParams().width = (int) (sw / 18.75);
				certification.getLayoutParams().height = certification.getLayoutParams().width;
				ApiHelper.setCertificationIcon(certification, userInfo.getAutoname());
			}
		}
		return view;
	}
	
	/**
	 * 加载发出的打赏记录
	 * 
	 * @param userId
	 * @param userType
	 * @param start
	 * @param limit
	 */
	private void loadRecords(int userId,int userType,final int start,int limit){
		String url = "http://reward.example:8080/dShang/dShangRecord?payment_user_id="
				+userId+"&payment_user_id_type="+userType
				+"&start="+start+"&limit="+limit;
		HttpRequest request = new HttpGetRequest(getActivity());
		request.setUrl(url);
		request.setShowProgress(false);
		request.send(new HttpCallback(){

			@Override
			public void onResponse(HttpResponse2 response) {
				// The response may arrive after the fragment has detached, when getContext and its
				// views are no longer usable.
				if (!isAdded()) {
					return;
				}
				JSONObject object = JsonUtils.parseObject(response.getBody());
				if (object != null) {
					String json = object.toString();
					if (TextUtils.isEmpty(json)) {
						Toast.makeText(getContext(), "加载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					} else {
						SendEntity entity = ApiHelper.getGson().fromJson(json, SendEntity.class);
						tipInfo.setText("发出打赏"+entity.getAll_count()+"次，共（元）");
						moneyCount.setText(String.valueOf(entity.getSum_amount()));
						List<ListSendInfo> list = entity.getRecord();
						if (list == null || list.isEmpty()) {
							Toast.makeText(getContext(), "加载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						} else {
							// Page 1 replaces the list; later pages append.
							if (1 == start) {
								adapter.setItems(list);
							} else {
								adapter.addItems(list);
							}
							// 如果获取到的数据不足10条（limit），说明到底了
							if (limit == list.size()) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
						}
					}
				}
				// Runs after every attached response, including a null parse, so the refresh and
				// load-more indicators are always stopped.
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are both keyed by tag so the analytics agent pairs them.
		StatsAgent.onPageStart(tag);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatsAgent.onPageEnd(tag);
	}

}
