/*
 * Loads the comments of the media shown in a player screen, 20 per page, and gathers them into one
 * list. reload clears the state and asks for page 1. loadNextPage moves to the next page until
 * reachedEnd is set. requestComments builds the query from a VideoPlayerActivity's play state or
 * from an ImgTxtPlayerActivity's id and type. It sends a GET request, reads count and
 * commentInfoList from parameterMap, appends the results and then notifies both listeners. Call
 * reload first, because page is 0 until then.
 */
package smc.ng.activity.player.helper;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.ImgTxtPlayerActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.CommentInfo;

public class CommentLoader{

    /**
     * Holds every page loaded so far. getComments returns this same list, so callers see later
     * appends.
     */
    private List<CommentInfo> comments      = new ArrayList<CommentInfo>();

    private int page;

    private int    totalCount;           // 评论总数
    private boolean reachedEnd;         // 是否已加载完毕

    private CommentCallback listener;
    /**
     * Both listeners are called after each handled response, the primary listener first.
     */
    private CommentCallback secondListener;

    public void setListener(CommentCallback listener) {
        this.listener = listener;
    }

    public void setSecondListener(CommentCallback listener) {
        this.secondListener = listener;
    }

    /**
     * For type 115 or 3, the id and type come from the episode helper's current album. If there is
     * no current album, the method returns without a request or listener call. The other listed
     * types send the play state's video id and their own type. commonType is 3 for type 4, 1 for
     * 111/112/115 and 2 for 1/2/3/1113. For an unlisted type, no media fields are added and the
     * request is still sent.
     */
    private void requestComments(final Activity activity) {
        Map<String,Object> params = new HashMap<String,Object>();
        if(activity instanceof VideoPlayerActivity) {
            VideoPlayerActivity player = (VideoPlayerActivity) activity;
            VideoPlayerState playState = player.getPlayData();
            int mediaType = playState.getVideoType();
            switch (mediaType) {
                case 4:
                    params.put("mediaId", playState.getVideoId());
                    params.put("mediaType", mediaType);
                    params.put("commonType", 3);
                    break;

                case 111:
                case 112:
                case 115:
                    if (115 == mediaType) {
                        AlbumItem currentAlbum = playState.getEpisodeHelper().getCurrentAlbum();
                        if (null != currentAlbum) {
                            params.put("mediaId", currentAlbum.getId());
                            params.put("mediaType", currentAlbum.getType());
                        } else {
                            return;
                        }
                    } else {
                        params.put("mediaId", playState.getVideoId());
                        params.put("mediaType", mediaType);
                    }
                    params.put("commonType", 1);
                    break;
                case 1:
                case 2:
                case 3:
                case 1113:
                    if(3 == mediaType) {
                        AlbumItem currentAlbum = playState.getEpisodeHelper().getCurrentAlbum();
                        if(null != currentAlbum) {
                            params.put("mediaId", currentAlbum.getId());
                            params.put("mediaType", currentAlbum.getType());
                        } else {
                            return;
                        }
                    } else {
                        params.put("mediaId", playState.getVideoId());
                        params.put("mediaType", mediaType);
                    }
                    params.put("commonType", 2);
                    break;
            }
        } else {
            // Any activity that is not a VideoPlayerActivity is cast to ImgTxtPlayerActivity and
            // always sends commonType 2.
            ImgTxtPlayerActivity player = (ImgTxtPlayerActivity) activity;
            params.put("mediaId", player.getMediaId());
            params.put("mediaType", player.getMediaType());
            params.put("commonType", 2);
        }

        // For example, page 1 sends start 1 and limit 20, and page 2 sends start 2 and limit 20.
        params.put("start", page);
        params.put("limit", 20);

        HttpRequest request = new HttpGetRequest(activity);
        request.setDescription("获取评论数据");
        request.setUrl(ApiHelper.toApiUrl("/topic-service/commentinfo/getCommentList.to"));
        request.setShowProgress(false);
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                if(response != null) {
                    JSONObject resultJson = JsonUtils.parseObject(response.getBody());
                    if(resultJson != null) {
                        JSONObject paramsJson = JsonUtils.parseObject(resultJson.get("parameterMap"));
                        if(paramsJson != null) {
                            // A missing count gives 0, which makes reachedEnd true at once.
                            totalCount = JsonUtils.getInt(paramsJson.get("count"), 0);
                            String resultStr = JsonUtils.getString(paramsJson.get("commentInfoList"), "[]");
                            List<CommentInfo> searchResults = ApiHelper.getGson().fromJson(resultStr, new TypeToken<List<CommentInfo>>(){}.getType());
                            if(!searchResults.isEmpty()) {
                                comments.addAll(searchResults);
                            }
                            // Example: count 45 with pages of 20, 20 and 5 gives sizes 20, 40 and
                            // 45. reachedEnd is false, false, then true.
                            reachedEnd = totalCount <= comments.size();
                        }
                    }
                }
                if(listener != null) {
                    // isEmpty describes the whole gathered list, not just this page.
                    listener.onCommentsLoaded(reachedEnd, comments.isEmpty());
                }

                if(secondListener !=  null) {
                    secondListener.onCommentsLoaded(reachedEnd, comments.isEmpty());
                }
            }
        });
    }

    /**
     * The list is cleared and page reset before the request, so its response appends to an empty
     * list. totalCount keeps its old value until the response arrives.
     */
    public void reload(Activity activity) {
        comments.clear();
        this.reachedEnd = false;
        page = 1;
        requestComments(activity);
    }

    /**
     * Does nothing once reachedEnd is true. page is increased before the request, so it stays
     * increased even when requestComments returns early.
     */
    public void loadNextPage(Activity activity) {
        if(!reachedEnd){
            page++;
            requestComments(activity);
        }
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * reachedEnd and isEmpty describe the whole gathered list after the latest response.
     */
    public interface CommentCallback {
        void onCommentsLoaded(boolean reachedEnd, boolean isEmpty);
    }
}
