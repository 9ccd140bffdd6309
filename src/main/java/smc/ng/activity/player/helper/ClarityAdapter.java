/*
 * Picks which quality entry of a video to play and tracks its index. Each entry is a map with
 * "name" and "url" values. getVideoUrl2 chooses the user's saved quality name first, then an entry
 * named 高清, then the first entry, and moves the selection through setSelectPosition, which tells
 * listeners the old and new index. loadVideoUrl wraps this choice, adds a sec parameter with
 * addAuthParams and hands the result to a callback. Call setVideoList before loading.
 */
package smc.ng.activity.player.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import smc.ng.data.ApiHelper;
import smc.ng.settings.PlaySettings;

public class ClarityAdapter {

    /**
     * Index into videoList of the chosen entry. It starts at 0 and changes only through
     * setSelectPosition, so listeners see each change.
     */
    private int selectPosition = 0;

    private List<Map<String,String>> videoList;
    private Context context;

    /**
     * Each listener gets (old index, new index) on every setSelectPosition call, even when the
     * index does not change.
     */
    private List<ResultCallback<Integer, Integer>> positionListeners;

    public ClarityAdapter(Context context) {
        this.context = context;
        this.videoList = new ArrayList<Map<String, String>>();
        this.positionListeners = new ArrayList<ResultCallback<Integer,Integer>>();
    }

    /**
     * Returns "" for a null or empty list. Otherwise it returns the chosen entry's "url" value.
     * Example: for entries named 标清 and 高清 and a saved quality that matches neither, the second
     * loop picks index 1. A matching entry whose "url" is null leaves url null, so the next stage
     * still runs and can move the selection again.
     */
    public String getVideoUrl2() {
        DebugLog.log("ClarityAdapter", "getVideoUrl()");

        if(videoList == null || videoList.size() < 1) {
            return "";
        }

        String url = null;

        // 优选用户播放设置中的清晰度
        String quality = new PlaySettings(context).getQualityName();
        for (int i=0;i<videoList.size();i++) {
            Map<String,String> v = videoList.get(i);
            DebugLog.log("ClarityAdapter", quality + " : " + i + " : " + v.get("name"));
            if (quality.equals(v.get("name"))) {
                url = v.get("url");
                setSelectPosition(i);
                break;
            }
        }

        // 优选高清
        if (url == null) {
            for (int i=0;i<videoList.size();i++) {
                Map<String,String> v = videoList.get(i);
                DebugLog.log("ClarityAdapter", "高清" + " : " + i + " : " + v.get("name"));
                if ("高清".equals(v.get("name"))) {
                    url = v.get("url");
                    setSelectPosition(i);
                    break;
                }
            }
        }

        // 优选第一个
        if (url == null) {
            url = videoList.get(0).get("url");
            setSelectPosition(0);
        }

        DebugLog.log("ClarityAdapter", "selectPosition is " + selectPosition);
        DebugLog.log("ClarityAdapter", "url is " + url);

        return url;
    }

    public interface UrlCallback{
        public void onUrlReady(String url);
    }

    public String addAuthParams(String url) {
        String sec = ApiHelper.buildCacheKey(url);

        if(url.indexOf("?") != -1){
            url = url + "&" + "sec=" + sec;
        }else{
            url = url + "?" + "sec=" + sec;
        }

        if(url.indexOf("[msisdn]") != -1){
            String msisdn = "9" + System.currentTimeMillis();
            // replace puts the same generated value at every "[msisdn]" occurrence.
            url = url.replace("[msisdn]", msisdn);
        }

        return url;
    }

    /**
     * The callback runs on the caller's thread before the method returns. For an empty list, the
     * callback gets "" only when context is an Activity that is not finishing; otherwise nothing
     * is called. PlaySettings reads the constructor's context, not this parameter.
     */
    @SuppressLint("NewApi")
    public void loadVideoUrl(final Context context, final UrlCallback callback) {
        if(videoList == null || videoList.size() < 1) {
            if(context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                if(!activity.isFinishing() && callback != null){
                    callback.onUrlReady("");
                }
            }
            return;
        }

        String url = addAuthParams(getVideoUrl2());
        if (callback != null) {
            callback.onUrlReady(url);
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }


    /**
     * Listeners run before the field is updated, so getSelectPosition still returns the old index
     * inside onResult.
     */
    public void setSelectPosition(int selectPosition) {

        for (ResultCallback<Integer,Integer> listener : positionListeners) {
            listener.onResult(this.selectPosition, selectPosition);
        }

        this.selectPosition = selectPosition;
    }

    public void addPositionListener(ResultCallback<Integer, Integer> listener) {
       positionListeners.add(listener);
    }

    /**
     * Keeps the caller's list object and does not reset selectPosition.
     */
    public void setVideoList(List<Map<String, String>> videoList) {
        this.videoList = videoList;
    }

    public boolean isEmpty() {
        return videoList.isEmpty();
    }

    /**
     * position must be in 0..getVideoCount()-1.
     */
    public Map<String, String> getVideoInfo(int position) {
        return videoList.get(position);
    }

    public int getVideoCount(){
        return this.videoList.size();
    }
}
