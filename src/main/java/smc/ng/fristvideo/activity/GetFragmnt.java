/*
 * Shows the tips the current user has received: a header with portrait, certification badge, tip
 * count and account balance, above a paged list of tip records. `createHeaderView` runs during
 * `onCreateView` and chooses `userId` from the login type, and both network loads key on that id.
 * `onResume` refreshes the balance each time the page returns, and the list's refresh and
 * load-more callbacks drive `loadRecords` through the shared `page` counter. The balance kept in
 * `amount` is handed to the withdrawal screen.
 */
package smc.ng.fristvideo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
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
import smc.ng.fristvideo.adapter.GiveInfoAdapter;
import smc.ng.fristvideo.entity.GiveEntity;
import smc.ng.fristvideo.entity.ListGiveInfo;

/**
 * 收到打赏
 */
public class GetFragmnt extends Fragment{


    /**
     * Page name reported to the stats agent on resume and pause.
     */
    private final String TAG = "GetFragment";

    private UserInfo user;
    /**
     * Last balance parsed by `loadPayeeInfo`; it stays 0 until a response arrives and is sent to
     * the withdrawal screen as the float extra "amount".
     */
    private float amount;
    /**
     * Stays 0 when there is no current user or neither login branch matches, and requests are then
     * made with id 0.
     */
    private int userId;
    private TextView giveCountTv;
    private TextView moneyCountTv;

    /**
     * One-based page number: refresh resets it to 1 and each load-more adds 1, so the second load
     * asks for page 2.
     */
    private int page;

    private ImageLoader imageLoader;
    private QLXListView listView;
    private GiveInfoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.send_fragment,null);

        user = AccountManager.getInstance().getCurrentUser();
        imageLoader = new ImageLoader(getActivity());
        adapter = new GiveInfoAdapter(getActivity(),imageLoader);

        listView = (QLXListView) view.findViewById(R.id.list_view);
        // The header is added before the adapter is set and is not selectable; building it also
        // assigns `userId` before any load runs.
        listView.addHeaderView(createHeaderView(), null, false);
        listView.setAdapter(adapter);
        listView.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadRecords(userId,page,10);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadRecords(userId,page,10);
            }
        });
        // Triggers the first load as soon as the view exists, without waiting for `onResume`.
        listView.startRefresh();
        return view;
    }


    @Override
    public void onDestroyView() {
        // Frees the loader created in `onCreateView`, since a new one is made each time the view
        // is rebuilt.
        imageLoader.release();
        super.onDestroyView();
    }

    // 列表头部
    private View createHeaderView() {
        int screenWidth =ApiHelper.getScreenWidth(getContext());
        View convertView = View.inflate(getContext(), R.layout.list_item_adapter_header, null);
        final ImageView portrait = (ImageView) convertView.findViewById(R.id.user_portrait);
        RelativeLayout.LayoutParams paramsHead = (android.widget.RelativeLayout.LayoutParams) portrait.getLayoutParams();
        // Sizes scale with screen width. For 1080 px the portrait is a 187 px square with an 89 px
        // top margin, and the count label gets 28 px above and below.
        paramsHead.width = (int) (screenWidth/5.7692);
        paramsHead.height = paramsHead.width;
        paramsHead.topMargin = (int) (screenWidth / 12.0968);

        int margin = screenWidth / 30;
        int marginBottom = (int) (screenWidth / 18.75);

        giveCountTv = (TextView) convertView.findViewById(R.id.tip_info);
        giveCountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);

        RelativeLayout.LayoutParams paramsDataTv = (RelativeLayout.LayoutParams) giveCountTv.getLayoutParams();
        paramsDataTv.topMargin = marginBottom/2;
        paramsDataTv.bottomMargin =paramsDataTv.topMargin;

        moneyCountTv = (TextView) convertView.findViewById(R.id.money_count);
        moneyCountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.toScaledSize(getContext(), 0.088F));

        TextView withdrawBtm = (TextView) convertView.findViewById(R.id.btn_withdrawals);
        withdrawBtm.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
        withdrawBtm.setText("打赏提现");
        withdrawBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),GetRmbWithdrawalsActivity.class);
                intent.putExtra("amount",amount);
                startActivity(intent);
            }
        });

        RelativeLayout.LayoutParams paramsBtm = (RelativeLayout.LayoutParams) withdrawBtm.getLayoutParams();
        // For 1080 px the withdraw button is 129 px high with 36 px side margins, 28 px above and
        // 57 px below.
        paramsBtm.height = (int) (screenWidth * 0.12);
        paramsBtm.setMargins(margin, marginBottom/2, margin, marginBottom);


        if (user != null) {
            String imgUrl = null;
            // Password logins and bound accounts use the own id and head image; unbound
            // third-party logins (type 1) use the third-party id and image.
            if (user.getLoginType() == 0 || user.isBinding()) {
                userId = user.getId();
                imgUrl = user.getHeadimg();
            } else if (user.getLoginType() == 1 && !user.isBinding()) {
                userId = user.getThirdId();
                imgUrl = user.getThirdImg();
            }else{
                imgUrl = null;
            }

            if (!TextUtils.isEmpty(imgUrl)) {

                imageLoader.load(ApiHelper.proxyImageUrl(imgUrl, ApiHelper.screenHeight, 0), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap image, String id) {
                        if (image != null) {
                            // The bitmap is cropped to a circle before display; a null image
                            // leaves the default portrait.
                            portrait.setImageBitmap(ApiHelper.toCircleBitmap(image));
                        }
                    }
                });
            }
            //认证
            if (!TextUtils.isEmpty(user.getAutoname())) {
                ImageView certification = (ImageView) convertView.findViewById(R.id.user_certification);
                certification.getLayoutParams().width = (int) (screenWidth /18.75);
                certification.getLayoutParams().height = certification.getLayoutParams().width;
                ApiHelper.setCertificationIcon(certification,user.getAutoname());
            }
        }
        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the balance refreshes after returning from the withdrawal
        // screen.
        loadPayeeInfo(userId);
        StatsAgent.onPageStart(TAG); // 页面统计开始
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsAgent.onPageEnd(TAG);// 页面统计结束
    }

    /**
     * 请求资金信息
     */
    private void loadPayeeInfo(int userId) {
        String url = "http://reward.example:8080/dShang/dShang/PayeeUserInfo?user_id=" + userId;
        Log.i("信息",url);
        HttpRequest loadRequest = new HttpGetRequest(getActivity());
        loadRequest.setUrl(url);
        loadRequest.setShowProgress(false);

        loadRequest.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                // A response can arrive after the fragment is detached, when `getActivity` and the
                // views can no longer be used, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonResult = JsonUtils.parseObject(response.getBody());


                if (jsonResult != null) {
                    // The balance is the "amount" of the first element in the "user" array.
                    JSONObject jsonUser = (JSONObject) JsonUtils.toArray(jsonResult.get("user")).get(0);
                    amount = JsonUtils.toFloat(jsonUser.get("amount"));//账户余额
                    moneyCountTv.setText(String.valueOf(amount));
                } else {
                    Toast.makeText(getActivity(),"获取数据失败，请稍后再试！",Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    /**
     * 打赏记录
     */
    private void loadRecords(int userId, final int pageIndex, final int pageSize) {

        String url = "http://reward.example:8080/dShang/dShang/shRecord?payee_user_id=" + userId + "&start=" + pageIndex + "&limit=" + pageSize;
        HttpRequest loadRequest = new HttpGetRequest(getActivity());
        loadRequest.setUrl(url);
        loadRequest.setShowProgress(false);
        loadRequest.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                // The same detached-fragment guard as in `loadPayeeInfo`; the refresh indicators
                // are then left as they are.
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonResult = JsonUtils.parseObject(response.getBody());

                if (jsonResult != null) {
                    String jsonStr = jsonResult.toString();
                    if (TextUtils.isEmpty(jsonStr)) {
                        Toast.makeText(getContext(), "加载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Gson maps the whole body onto GiveEntity, and the header count text
                        // comes from its total, not from the loaded page.
                        GiveEntity moneyRecordInfo = ApiHelper.getGson().fromJson(jsonStr,GiveEntity.class);

                        giveCountTv.setText("收到打赏"+moneyRecordInfo.getAll_count()+"次，共（元）");

                        List<ListGiveInfo> giveInfo = moneyRecordInfo.getRecord();
                        // An empty page keeps the existing items and the load-more setting
                        // unchanged, and only shows a toast.
                        if (giveInfo == null || giveInfo.isEmpty()) {
                            Toast.makeText(getContext(), "加载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        } else {
                            if (1 == pageIndex) {
                                adapter.setItems(giveInfo);
                            } else {
                                adapter.addItems(giveInfo);
                            }
                            // A full page suggests more may follow. With a page size of 10, a page
                            // of 10 records keeps load-more on, and a page of 7 turns it off.
                            if (pageSize == giveInfo.size()) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        }
                    }
                }
                // Runs after every attached response, even a failed parse, so the refresh and
                // load-more indicators always stop.
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                listView. stopLoadMore();
            }
        });
    }
}
