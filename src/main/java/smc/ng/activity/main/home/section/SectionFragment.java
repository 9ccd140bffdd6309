/*
 * Shows one section's content list in a pull-to-refresh list that pages ten items at a time.
 * onCreateView restores the section from its arguments if needed, builds the adapter with the
 * section's show mode and starts a refresh. The list's refresh and load-more callbacks reset or
 * advance the page field and call loadContents, whose response replaces or extends the adapter's
 * list. Tapping a row launches the matching content, and the image loader created with the view is
 * released with it.
 */
package smc.ng.activity.main.home.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.app.R;

public class SectionFragment extends Fragment {

    /**
     * One-based page counter shared by the listener callbacks and the response handler; a value of
     * 1 means the next response replaces the list.
     */
    private int page;
    private SectionInfo sectionInfo;
    private QLXListView listView;
    private SectionContentAdapter adapter;

    private ImageLoader imageLoader;

    /**
     * sectionInfo is kept in a field and, as JSON, in arguments so it survives recreation;
     * onCreateView dereferences it, so it must be non-null by then.
     */
    public static SectionFragment newInstance(SectionInfo info) {
        SectionFragment fragment = new SectionFragment();
        fragment.sectionInfo = info;
        Bundle args = new Bundle();
        args.putString("sectionInfo", ApiHelper.getGson().toJson(info));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // After the system recreates the fragment the field is null, so the section is parsed back
        // from the JSON argument written in newInstance.
        if (sectionInfo == null && getArguments() != null) {
            sectionInfo = ApiHelper.getGson().fromJson(
                    getArguments().getString("sectionInfo"), SectionInfo.class);
        }
        imageLoader = new ImageLoader(getActivity());
        View view = View.inflate(getActivity(), R.layout.pager_section, null);
        listView = (QLXListView) view.findViewById(R.id.list);
        adapter = new SectionContentAdapter(getActivity(), imageLoader, sectionInfo.getShowmode());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Header rows shift list positions, so the header count captured when this listener is
            // built is subtracted to index the adapter's contents.
            private int headerCount = listView.getHeaderViewsCount();
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ContentLauncher.launch(getActivity(), adapter.getContents().get(position-headerCount));
            }
        });
        listView.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadContents(sectionInfo.getId(), page, 10);
            }

            @Override
            public void onLoadMore() {
                ++page;
                loadContents(sectionInfo.getId(), page, 10);
            }
        });
        listView.startRefresh();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releasing here ties the loader's lifetime to the view; the next onCreateView builds a
        // fresh one.
        if (imageLoader != null) {
            imageLoader.release();
        }

        super.onDestroyView();
    }

    /** 加载该频道的下属节目内容列表. */
    private void loadContents(int id, int start, int limit) {
        HttpRequest request = new HttpGetRequest(getContext());
        request.setUrl(
                ApiHelper.toApiUrl("/topic-service/section/contentList.to"));
        request.setDescription("获取"+sectionInfo.getSectionname()+"频道内容列表");

        HashMap<String, Object> paramMap = new HashMap<>();
        // The page number, not an item offset, is sent as start, and both callers fix limit at 10.
        paramMap.put("start", start);
        paramMap.put("limit", limit);
        paramMap.put("id", id);
        request.setParams(paramMap);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 result) {
                // 解析频道内容列表数据.
                JSONObject json = JsonUtils.parseObject(result.getBody());
                if (json != null) {
                    String jsonArray = JsonUtils.getString(json.get("jsonObject"), "[]");
                    Gson gson = ApiHelper.getGson();
                    TypeToken<List<SectionContentInfo>> typeToken = new TypeToken<List<SectionContentInfo>>(){};

                    // Load-more stays enabled only while full pages of 10 arrive, so a reply of 0
                    // to 9 items ends paging.
                    List<SectionContentInfo> result_list = gson.fromJson(jsonArray, typeToken.getType());
                    // 满一页时才允许加载更多.
                    if (result_list.size() == 10) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    // page is read when the reply arrives, not when the request was sent. On later
                    // pages the adapter's list must already exist, because results are appended to
                    // it.
                    if (page == 1) {
                        adapter.setContents(result_list);
                    } else {
                        adapter.getContents().addAll(result_list);
                    }

                    adapter.notifyDataSetChanged();
                }

                // Both indicators stop on each reply, including one whose body does not parse, in
                // which case the list is left unchanged.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

}
