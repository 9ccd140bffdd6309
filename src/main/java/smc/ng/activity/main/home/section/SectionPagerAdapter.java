/*
 * Supplies the section pager's pages and titles from one of two section lists, chosen by the live
 * flag given at construction. Live sections become LiveContentFragment pages and other sections
 * become SectionFragment pages. The activity fills the list by calling either loadDetail, which
 * appends one section, or loadSubsections, which replaces the list with a section's children. Both
 * send a GET request; in the reply they update the list, call notifyDataSetChanged and then call
 * the optional callback. Only the list matching the flag is ever created.
 */
package smc.ng.activity.main.home.section;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.live.LiveContentFragment;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.live.SectionInfo;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set only in the constructor; it chooses the list, the request host and the reply format in
     * every method.
     */
    private boolean isLive;
    private List<SectionInfo> liveSections; // 直播的频道信息.
    private List<smc.ng.data.pojo.SectionInfo> sections; // 非直播的频道信息.

    public SectionPagerAdapter(FragmentManager fm, boolean isLive) {
        super(fm);
        this.isLive = isLive;

        if (isLive) {
            liveSections = new ArrayList<>();
        } else {
            sections = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // The list for the other mode is never created, so only the flag's own list may be read.
        return isLive ? liveSections.size() : sections.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (isLive) {
            // A new fragment is built each time the pager asks for one; SectionFragment keeps its
            // section in arguments so it can be restored.
            return LiveContentFragment.newInstance(null,
                    liveSections.get(position).getId(), false);
        } else {
            return SectionFragment.newInstance(sections.get(position));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return isLive ? liveSections.get(position).getSectionName() :
                sections.get(position).getSectionname();
    }

    /**
     * 加载该频道的相关信息（根据 ID）.
     * @param context 使用该方法的上下文环境.
     * @param id 频道 ID.
     * @param callback 结果回调.
     */
    protected void loadDetail(Context context, int id, final ResultCallback<String, Void> callback) {
        HttpRequest request = new HttpGetRequest(context);
        // Live requests go to the CDN host and others to the API host; in both cases the id
        // travels in the query string.
        if (isLive) {
            request.setUrl(ApiHelper.toCdnUrl(
                    "/pms-service/section/section_detail"));
        } else {
            request.setUrl(ApiHelper.toApiUrl(
                    "/topic-service/section/detail.to"));
        }
        request.setQuery("id="+ id);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 result) {
                // The title stays empty when nothing parses, and the callback still receives it.
                String title = "";
                if (isLive) {
                    // A live reply body is the section object itself, while the other format wraps
                    // it under a "jsonObject" key.
                    SectionInfo info = ApiHelper.getGson().
                            fromJson(result.getBody(), SectionInfo.class);
                    if (info != null) {
                        liveSections.add(info);
                        title = info.getSectionName();
                    }
                } else {
                    JSONObject json = JsonUtils.parseObject(result.getBody());
                    if (json != null) {
                        String jsonStr = JsonUtils.getString(json.get("jsonObject"), "");
                        if (!TextUtils.isEmpty(jsonStr)) {
                            smc.ng.data.pojo.SectionInfo info =
                                    ApiHelper.getGson().fromJson(jsonStr,
                                    smc.ng.data.pojo.SectionInfo.class);
                            // Detail loading appends, so calling loadDetail twice yields two
                            // pages.
                            sections.add(info);
                            title = info.getSectionname();
                        }
                    }
                }

                notifyDataSetChanged();

                if (callback != null) {
                    callback.onResult(title, null);
                }
            }
        });
    }

    /**
     * 加载该频道的下属节目频道列表.
     * @param context 使用该方法的上下文环境.
     * @param id 频道 ID.
     * @param callback 结果回调.
     */
    protected void loadSubsections(Context context, int id, final ResultCallback<Void, Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", 0);
        // A start of 0 and a limit of 1000 ask for the whole child list in one call.
        params.put("limit", 1000);
        params.put("id", id);

        HttpRequest request = new HttpGetRequest(context);
        if (isLive) {
            request.setUrl(ApiHelper.toCdnUrl(
                    "/pms-service/section/subsection_list"));
        } else {
            request.setUrl(ApiHelper.toApiUrl(
                    "/topic-service/section/subList.to"));
        }
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 result) {
                if (isLive) {
                    Gson gson = ApiHelper.getGson();
                    TypeToken<List<SectionInfo>> typeToken =
                            new TypeToken<List<SectionInfo>>() {};
                    List<SectionInfo> result_list = gson.fromJson(result.getBody(),
                            typeToken.getType());
                    // The live reply's first item is dropped when the list holds at least one
                    // item.
                    if (result_list != null) {
                        if (!result_list.isEmpty()) {
                            result_list.remove(0); // 去掉第一项.
                        }
                        // The live reply is a bare JSON array and replaces the list; a null parse
                        // keeps the previous list.
                        liveSections = result_list;
                    }
                } else {
                    JSONObject json = JsonUtils.parseObject(result.getBody());
                    if (json != null) {
                        String jsonArray = JsonUtils.getString(json.get("jsonObject"), "[]");
                        Gson gson = ApiHelper.getGson();
                        TypeToken<List<smc.ng.data.pojo.SectionInfo>> typeToken =
                                new TypeToken<List<smc.ng.data.pojo.SectionInfo>>() {};

                        List<smc.ng.data.pojo.SectionInfo> result_list =
                                gson.fromJson(jsonArray, typeToken.getType());
                        // The parsed list replaces the old one rather than extending it.
                        sections = result_list;
                    }
                }

                // Runs on each reply, even when nothing parsed, so the pager and the callback are
                // notified either way.
                notifyDataSetChanged();

                if (callback != null) {
                    // The callback carries no data; the caller reads the new pages through the
                    // adapter.
                    callback.onResult(null, null);
                }
            }
        });
    }

}
