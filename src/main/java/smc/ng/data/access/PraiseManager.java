/*
 * Records likes ("praises") for comments and content items. Each praise is sent to the server as a
 * GET request, and only when the reply's parameterMap.result is "success" is it stored in the
 * local praise table, keyed by current user id, content id and content type. isPraised reads that
 * table, so an item counts as praised only after a confirmed reply. Comment praises share the
 * table through a fixed content type. clearOldPraises trims the current user's rows by praiseTime,
 * and all access goes through one helper taken from FirstVideoDatabase.
 */
package smc.ng.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.database.DatabaseHelper;
import smc.ng.database.FirstVideoDatabase;
import smc.ng.data.pojo.UserInfo;

public class PraiseManager {
    private static PraiseManager instance = null;

    private DatabaseHelper dbHelper = null;

    private PraiseManager() {
        dbHelper = FirstVideoDatabase.getInstance().getHelper();
    }

    /**
     * Rebuilds the singleton when there is none, or when its helper is missing or closed, so a
     * closed helper is replaced by a fresh one from FirstVideoDatabase.
     */
    public static synchronized PraiseManager getInstance() {
        if (instance == null || instance.dbHelper == null ||
                instance.dbHelper.isClosed()) {
            instance = new PraiseManager();
        }
        return instance;
    }

    /**
     * Answers for the current user only. The same content id praised under another account, or
     * under another content type, gives false. One or more matching rows give true.
     */
    public synchronized boolean isPraised(int contentId, int contentType) {
        int userId = AccountManager.getInstance().getCurrentUserId();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("praise",
                null,
                "userId=? and contentId=? and contentType=?",
                new String[]{
                        Integer.toString(userId),
                        Integer.toString(contentId),
                        Integer.toString(contentType)
                },
                null,
                null,
                null);
        boolean isPraised = cursor.getCount() > 0;

        cursor.close();

        return isPraised;
    }

    /**
     * Sends the comment id and the "up" type, with the media fields set to zero or empty. The
     * local record is written only inside the reply callback, so nothing is saved if the request
     * fails or the result is not "success".
     */
    public void praiseComment(Context context, final int commentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("mediaId", 0);
        params.put("mediaType", 0);
        params.put("mediaTitle", "");
        params.put("mediaImg", "");
        params.put("userName", "");
        params.put("type", "up");

        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        // A login type of 1 without binding is identified by third id under saveUserThirdId, and
        // every other user by saveUserId. Exactly one of the two keys is sent.
        if (1 == userInfo.getLoginType() && !userInfo.isBinding()) {
            params.put("saveUserThirdId", userInfo.getThirdId());
        } else {
            params.put("saveUserId", userInfo.getId());
        }

        HttpRequest request = new HttpGetRequest(context);
        request.setParams(params);
        request.setDescription("评论点赞");
        request.setUrl(ApiHelper.toApiUrl("/topic-service/commentinfo/updateUpCount.to"));
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                // The reply is read as an object whose parameterMap holds a result field. If the
                // object is missing at any level, saving is skipped.
                JSONObject json = JsonUtils.parseObject(response.getBody());
                if (json != null) {
                    JSONObject paramMap = JsonUtils.parseObject(json.get("parameterMap"));
                    if (paramMap != null) {
                        String result = JsonUtils.getString(paramMap.get("result"));
                        if ("success".equals(result)) {
                            // comment praises are stored with content type 101
                            savePraise(commentId, 101);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as praiseComment but against the section endpoint, with contentId, contentType and
     * upCountType. The saved row uses the caller's content type.
     */
    public void praiseContent(Context context, final int contentId, final int contentType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        params.put("upCountType", "up");
        params.put("mediaImg", "");
        params.put("userName", "");

        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        if (1 == userInfo.getLoginType() && !userInfo.isBinding()) {
            params.put("saveUserThirdId", userInfo.getThirdId());
        } else {
            params.put("saveUserId", userInfo.getId());
        }

        HttpRequest request = new HttpGetRequest(context);
        request.setParams(params);
        request.setDescription("内容点赞");
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/updateUpCount.to"));
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                JSONObject json = JsonUtils.parseObject(response.getBody());
                if (json != null) {
                    JSONObject paramMap = JsonUtils.parseObject(json.get("parameterMap"));
                    if (paramMap != null) {
                        String result = JsonUtils.getString(paramMap.get("result"));
                        if ("success".equals(result)) {
                            savePraise(contentId, contentType);
                        }
                    }
                }
            }
        });
    }

    /**
     * Upsert by user, content id and content type. An existing row only has its praiseTime
     * refreshed to server time; otherwise a new row is inserted, so repeating a praise refreshes
     * the time instead of adding a row. Returns true when the update touched a row or the insert
     * returned a positive row id (Android's insert gives -1 on failure). The database is closed
     * after use.
     */
    private synchronized boolean savePraise(int contentId, int contentType) {
        boolean isSuccess = true;
        int userId = AccountManager.getInstance().getCurrentUserId();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM praise WHERE userId=" + userId +
                        " AND contentId=" + contentId + " AND contentType=" + contentType,
                null);
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("praiseTime", ApiHelper.currentServerTime());

            int result = db.update("praise", values,
                    "userId=? and contentId=? and contentType=?",
                    new String[]{
                            Integer.toString(userId),
                            Integer.toString(contentId),
                            Integer.toString(contentType)
                    }
            );
            isSuccess = result > 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("contentId", contentId);
            values.put("contentType", contentType);
            values.put("praiseTime", ApiHelper.currentServerTime());

            long result = db.insert("praise", null, values);
            isSuccess = result > 0;
        }
        cursor.close();
        db.close();

        return isSuccess;
    }

    /**
     * Package-private cleanup that affects the current user only; other users' rows are kept.
     * Example: with server time T, rows whose praiseTime is earlier than T minus 2592000000 are
     * deleted, and a row stamped exactly at that cutoff stays. praiseTime is written from the same
     * server clock, so the comparison is consistent.
     */
    synchronized void clearOldPraises() {
        int userId = AccountManager.getInstance().getCurrentUserId();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 30 days in milliseconds
        long oldTime = ApiHelper.currentServerTime() - 2592000000L;
        db.delete("praise",
                "userId=? and praiseTime<?",
                new String[]{
                        Integer.toString(userId),
                        Long.toString(oldTime)
                });
        db.close();
    }
}
