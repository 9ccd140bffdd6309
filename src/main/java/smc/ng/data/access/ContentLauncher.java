/*
 * Turns a content item's numeric type into an Android activity launch. launch handles section
 * items and launchSearch handles search results. Each of them sends a few types straight to a web
 * activity with a URL extra, and passes every other type, along with a section id and an item id,
 * to launchByType. launchByType picks either the video player or the image-text player and sets
 * the videoType, sectionId and videoId extras. A type that no switch lists starts no activity.
 */
package smc.ng.data.access;

import android.content.Context;
import android.content.Intent;

import smc.ng.activity.player.ImgTxtPlayerActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.web.BrowserActivity;
import smc.ng.activity.web.WebPlayerActivity;
import smc.ng.data.pojo.SearchInfo;
import smc.ng.data.pojo.SectionContentInfo;

public class ContentLauncher {
    /**
     * 启动栏目内容页
     */
    public static void launch(Context context, SectionContentInfo info) {
        // Type 6 opens the browser on the visit path, and 111, 112 and 115 open the web player on
        // the source URL, so from here these types never reach launchByType.
        switch (info.getType()) {
            case 6:
                // Open web page
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("web_url", info.getVisitPath());
                context.startActivity(intent);
                break;
            case 111:
            case 112:
            case 115:
                Intent webIntent = new Intent(context, WebPlayerActivity.class);
                // Both web activities read the URL under the same web_url key. Only its source
                // differs: the visit path for type 6 and the source URL for the web-player types.
                webIntent.putExtra("web_url", info.getSourceUrl());
                context.startActivity(webIntent);
                break;
            default:
                launchByType(context, info.getType(), info.getSectionId(), info.getId());
        }
    }

    /**
     * 启动搜索结果内容页
     */
    public static void launchSearch(Context context, SearchInfo info) {
        // Search results carry no section, so the fallback passes 0 as the section id. Type 6 has
        // no case of its own here and goes to launchByType like any other unlisted type.
        switch (info.getType()) {
            case 111:
            case 112:
            case 115:
                Intent webIntent = new Intent(context, WebPlayerActivity.class);
                webIntent.putExtra("web_url", info.getSourceUrl());
                context.startActivity(webIntent);
                break;
            default:
                launchByType(context, info.getType(), 0, info.getId());
        }
    }

    /**
     * Public entry for callers that already hold the type and ids. Types 1, 2 and 1113 go to the
     * video player and 1111 and 1112 go to the image-text player, each carrying the type through.
     * Types 3, 4, 111, 112 and 115 each have a fixed-type helper. Cases 111, 112 and 115 are
     * reached only by calling this method directly, because launch and launchSearch send those
     * types to the web player. Any other value, for example 6, starts nothing.
     */
    public static void launchByType(Context context, int type, int categoryid, int id) {
        switch (type) {
            case 1:
            case 2:
            case 1113:
                openVideoWithType(context, categoryid, id, type);
                break;
            case 1111:
            case 1112:
                openImgTxtPlayer(context, categoryid, id, type);
                break;
            case 3:
                openVideoType3(context, categoryid, id);
                break;
            case 4:
                openVideoType4(context, categoryid, id);
                break;
            case 111:
                openVideoType111(context, categoryid, id);
                break;
            case 112:
                openVideoType112(context, categoryid, id);
                break;
            case 115:
                openVideoType115(context, categoryid, id);
                break;
        }
    }

    /**
     * Each video helper builds the same three extras on VideoPlayerActivity. This one takes the
     * type as an argument, and the helpers below fix it to 3, 4, 111, 112 or 115.
     */
    private static void openVideoWithType(Context context, int sectionId, int videoId, int videoType) {
        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra("videoType", videoType);
        videoIntent.putExtra("sectionId", sectionId);
        videoIntent.putExtra("videoId", videoId);
        context.startActivity(videoIntent);
    }

    private static void openVideoType3(Context context, int sectionId, int videoId) {
        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra("videoType", 3);
        videoIntent.putExtra("sectionId", sectionId);
        videoIntent.putExtra("videoId", videoId);
        context.startActivity(videoIntent);
    }

    private static void openVideoType4(Context context, int sectionId, int videoId) {
        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra("videoType", 4);
        videoIntent.putExtra("sectionId", sectionId);
        videoIntent.putExtra("videoId", videoId);
        context.startActivity(videoIntent);
    }

    private static void openVideoType111(Context context, int sectionId, int videoId) {
        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra("videoType", 111);
        videoIntent.putExtra("sectionId", sectionId);
        videoIntent.putExtra("videoId", videoId);
        context.startActivity(videoIntent);
    }

    private static void openVideoType112(Context context, int sectionId, int videoId) {
        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra("videoType", 112);
        videoIntent.putExtra("sectionId", sectionId);
        videoIntent.putExtra("videoId", videoId);
        context.startActivity(videoIntent);
    }

    private static void openVideoType115(Context context, int sectionId, int videoId) {
        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra("videoType", 115);
        videoIntent.putExtra("sectionId", sectionId);
        videoIntent.putExtra("videoId", videoId);
        context.startActivity(videoIntent);
    }

    /**
     * Uses the same sectionId, videoId and videoType keys as the video helpers, with the item id
     * passed under videoId.
     */
    private static void openImgTxtPlayer(Context context, int sectionId, int videoId, int videoType) {
        Intent imgTxtIntent = new Intent(context, ImgTxtPlayerActivity.class);
        imgTxtIntent.putExtra("sectionId", sectionId);
        imgTxtIntent.putExtra("videoId", videoId);
        imgTxtIntent.putExtra("videoType", videoType);
        context.startActivity(imgTxtIntent);
    }
}
