/*
 * Keeps one lazily created, shared list of the media-self accounts a user follows and loads it
 * from the server ten entries per page. reload sets the page back to 1 and loadMore raises it by
 * one, and both then call requestPage. On page 1 the response replaces the list, on later pages it
 * is appended, and hasMore records whether a full page came back. updateUser reports whether the
 * stored user changed or a refresh was asked for through setNeedsRefresh, so callers know when to
 * reload. insertAt and removeById edit the cached list in place.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.http.HttpGetRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.UserInfo;

public class SubscriptionRepository {
    private static SubscriptionRepository instance;

    /**
     * getSubscriptions hands out this object itself, so callers see in-place edits until a page-1
     * response swaps in a new list.
     */
    private List<MediaSelfSubscribe> subscriptions = new ArrayList<>();
    private boolean hasMore;
    private int pendingFollowId;
    private UserInfo user;
    /**
     * 1-based page number; reload resets it to 1, and loadMore raises it before requesting.
     */
    private int page = 1;
    /**
     * Starts true, so the first updateUser call reports a change even when the user passed is
     * null.
     */
    private boolean needsRefresh = true;

    private SubscriptionRepository() {
    }

    public static SubscriptionRepository getInstance() {
        // Created on first use; every later call returns the same object.
        if (instance == null)
            instance = new SubscriptionRepository();

        return instance;
    }

    private void requestPage(final Context context, final ResultCallback<Integer, List<MediaSelfSubscribe>> callback) {
        // With no user there is nothing to fetch: the list is emptied and the callback gets 200
        // right away, without a request.
        if (user == null) {
            subscriptions.clear();
            hasMore = false;
            if (callback != null)
                callback.onResult(HttpURLConnection.HTTP_OK, subscriptions);
        }

        else {
            HashMap<String, Object> params = new HashMap<>();
            // 第三方登录且未绑定时按第三方 ID 查询
            if (1 == user.getLoginType() && !user.isBinding())
                params.put("userThirdId", user.getThirdId());
            else
                params.put("userId", user.getId());
            // start is sent the page number rather than an item offset, and limit fixes the page
            // size at 10, the figure the hasMore check compares against.
            params.put("start", page);
            params.put("limit", 10);

            HttpRequest r = new HttpGetRequest(context);
            r.setDescription("获取订阅自媒体列表");
            r.setUrl(ApiHelper.toApiUrl("/topic-service/user/getAllUserInFollow.to"));
            r.setUseCache(false);
            r.setParams(params);
            r.send(new HttpCallback() {
                @Override
                public void onResponse(HttpResponse2 rsp) {
                    JSONObject json = JsonUtils.parseObject(rsp.getBody());
                    if (null != json) {
                        // The list comes as JSON text under jsonObject, with "[]" passed as the
                        // fallback so Gson yields an empty list.
                        String str = JsonUtils.getString(json.get("jsonObject"), "[]");
                        List<MediaSelfSubscribe> data = ApiHelper.getGson().fromJson(str, new TypeToken<List<MediaSelfSubscribe>>(){}.getType());
                        // Only a full page means more may follow: 7 items sets hasMore false,
                        // while exactly 10 sets it true even if the next page turns out empty.
                        hasMore = data.size() == 10;

                        // Page 1 replaces the reference, so a list taken earlier from
                        // getSubscriptions stops tracking this cache.
                        if (page == 1)
                            subscriptions = data;
                        else
                            subscriptions.addAll(data);
                    }

                    // The callback runs even when the body did not parse, with the response code
                    // and the list as it stood.
                    if (callback != null)
                        callback.onResult(rsp.getCode(), subscriptions);
                }
            });
        }
    }

    public void reload(final Context context, final ResultCallback<Integer, List<MediaSelfSubscribe>> callback) {
        page = 1;
        requestPage(context, callback);
    }

    public void loadMore(final Context context, final ResultCallback<Integer, List<MediaSelfSubscribe>> callback) {
        page++;
        requestPage(context, callback);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public List<MediaSelfSubscribe> getSubscriptions() {
        return subscriptions;
    }

    void insertAt(int position, MediaSelfSubscribe message) {
        subscriptions.add(position, message);
    }

    /**
     * Removes only the first entry with this id; the break also keeps the cached size from going
     * stale after a removal.
     */
    void removeById(int id) {
        for (int i = 0, size = subscriptions.size(); i < size; i++) {
            if (id == subscriptions.get(i).getId()) {
                subscriptions.remove(i);
                break;
            }
        }
    }

    /**
     * Returns true when a refresh was requested or the user differs by equals, including going
     * from null to a user; only then is the new user stored and the flag cleared. E.g. the same
     * user twice with needsRefresh false returns false and changes nothing.
     */
    boolean updateUser(UserInfo value) {
        boolean changed = needsRefresh;

        if (!changed) {
            if (user != null)
                changed = !user.equals(value);
            else if (value != null)
                changed = true;
        }

        if (changed) {
            needsRefresh = false;
            user = value;
        }

        return changed;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public UserInfo getUser() {
        return user;
    }

    int getPendingFollowId() {
        return pendingFollowId;
    }

    public void setPendingFollowId(int pendingFollowId) {
        this.pendingFollowId = pendingFollowId;
    }
}
