/*
 * Keeps a local reserve table that mirrors the user's server reservations. Each row holds the
 * section id, channel id, reserve time, server reserveId, a local status, and the whole
 * ReserveInfo as JSON in json_set. Adding and deleting happen in two steps: the row is first
 * marked adding or deleting, a request is sent, and the reply callback then makes the row active,
 * restores it or removes it. isReserved and getActiveReserves count only active rows, while
 * syncReserves replaces the whole table with the server list. All access goes through one
 * DatabaseHelper from FirstVideoDatabase, and the singleton is rebuilt when that helper has been
 * closed.
 */
package smc.ng.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpPostRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.database.DatabaseHelper;
import smc.ng.database.FirstVideoDatabase;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;

public class ReserveManager {
    // Values of the local "status" column
    private final int statusActive = 0;
    private final int statusAdding = 1;
    private final int statusDeleting = 2;

    private static ReserveManager instance = null;

    private DatabaseHelper dbHelper = null;

    private ReserveManager() {
        dbHelper = FirstVideoDatabase.getInstance().getHelper();
    }

    /**
     * Returns a new manager whenever the current one's helper is missing or closed; the old
     * instance is dropped.
     */
    public static synchronized ReserveManager getInstance() {
        if (instance == null || instance.dbHelper == null ||
                instance.dbHelper.isClosed()) {
            instance = new ReserveManager();
        }
        return instance;
    }

    /**
     * Queries reserve and rebuilds each result from json_set with Gson, skipping rows whose
     * json_set is null or empty. The returned objects therefore reflect the stored JSON, not the
     * separate columns. A null selection returns every row. The list is never null but may be
     * empty, and the database is closed afterwards.
     */
    public synchronized List<ReserveInfo> queryReserves(String selection, String[] selectionArgs) {
        List<ReserveInfo> reserves = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("reserve", null,
                selection, selectionArgs,
                null, null, null);
        while (cursor.moveToNext()) {
            String json = cursor.getString(cursor.getColumnIndex("json_set"));
            if (!TextUtils.isEmpty(json)) {
                ReserveInfo info = ApiHelper.getGson().fromJson(json,
                        new TypeToken<ReserveInfo>() {
                        }.getType());
                reserves.add(info);
            }
        }
        cursor.close();
        db.close();

        return reserves;
    }

    /**
     * Replaces the whole table with the server list. Rows are cleared before the null check, so a
     * null list leaves the table empty. Every row is written as active, which drops any adding or
     * deleting marks.
     */
    private synchronized void saveReserves(List<ReserveInfo> serverList) {
        deleteReserveRows(null, null);

        if (serverList == null) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (ReserveInfo info : serverList) {
            ContentValues values = new ContentValues();
            values.put("reserveId", info.getId());
            values.put("status", statusActive);
            values.put("sectionId", info.getSectionid());
            values.put("reserveTime", info.getReservetime());
            values.put("channelId", info.getChannelid());
            // json_set stores the server object as received, and queryReserves later returns
            // exactly this copy.
            values.put("json_set", ApiHelper.getGson().toJson(info));
            db.insert("reserve", null, values);
        }
    }

    /**
     * Matches rows by section id, channel id and reserve time, not by reserveId, because the row
     * written with status adding may not yet carry a server id. The later call after a successful
     * add finds that same row and stores the new id. A match is updated in place with the new
     * status, id and JSON; otherwise a full row is inserted. Null or empty input returns without
     * touching the database.
     */
    private synchronized void updateReserveStatus(int newStatus, ReserveInfo... reserves) {
        if (reserves == null || reserves.length == 0) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (ReserveInfo info : reserves) {
            Cursor cursor = db.rawQuery("SELECT * FROM reserve WHERE sectionId=" + info.getSectionid() +
                            " and channelId=" + info.getChannelid() +
                            " and reserveTime =?",
                    new String[]{String.valueOf(info.getReservetime())});

            int rowCount = cursor.getCount();
            cursor.close();
            if (rowCount > 0) {
                ContentValues values = new ContentValues();
                values.put("reserveId", info.getId());
                values.put("status", newStatus);
                values.put("json_set", ApiHelper.getGson().toJson(info));
                // The update leaves sectionId, channelId and reserveTime as they were, since they
                // form the match key.
                db.update("reserve", values,
                        "sectionId=? and channelId=? and reserveTime=?",
                        new String[]{
                                Integer.toString(info.getSectionid()),
                                Integer.toString(info.getChannelid()),
                                info.getReservetime()
                        });
            } else {
                ContentValues values = new ContentValues();
                values.put("reserveId", info.getId());
                values.put("status", newStatus);
                values.put("sectionId", info.getSectionid());
                values.put("reserveTime", info.getReservetime());
                values.put("channelId", info.getChannelid());
                values.put("json_set", ApiHelper.getGson().toJson(info));
                db.insert("reserve", null, values);
            }
        }
        db.close();
    }

    /**
     * True only for an active row with this exact triple, so a row still marked adding or deleting
     * counts as not reserved. reserveTime is compared as a string, so it must use the same format
     * the row was saved with.
     */
    public synchronized boolean isReserved(int sectionId, int channelId, String reserveTime) {
        List<ReserveInfo> infoList = queryReserves("sectionId=? and channelId=? and reserveTime=? and status=?",
                new String[]{
                        Integer.toString(sectionId), Integer.toString(channelId),
                        reserveTime, Integer.toString(statusActive)
                });
        return infoList != null && !infoList.isEmpty();
    }

    /**
     * If a matching active row already exists, success is reported at once and no request is sent.
     * Otherwise the row is marked adding first, so isReserved stays false until the server
     * confirms.
     */
    public synchronized void addReserve(Context context, final ReserveInfo reserveInfo, UserInfo userInfo,
                                        final ResultCallback<Boolean, Void> callback) {
        // Only an active row short-circuits here. A row already in the adding state does not, so a
        // second call while one is pending sends another request.
        List<ReserveInfo> infoList = queryReserves("sectionId=? and channelId=? and reserveTime=? and status=?",
                new String[]{
                        Integer.toString(reserveInfo.getSectionid()),
                        Integer.toString(reserveInfo.getChannelid()),
                        reserveInfo.getReservetime(),
                        Integer.toString(statusActive)
                });
        if (infoList != null && !infoList.isEmpty()) {
            if (callback != null && !callback.isCancelled()) {
                callback.onResult(true, null);
            }
            return;
        }

        updateReserveStatus(statusAdding, reserveInfo);

        HashMap<String, Object> params = new HashMap<>();
        // A login type of 1 without binding sends userthirdId; any other login sends userid.
        if (1 == userInfo.getLoginType() && !userInfo.isBinding()) {
            params.put("userthirdId", userInfo.getThirdId());
        } else {
            params.put("userid", userInfo.getId());
        }
        params.put("reservecontent", reserveInfo.getReservecontent());
        params.put("channelid", reserveInfo.getChannelid());
        params.put("sectionid", reserveInfo.getSectionid());
        params.put("reservetime", reserveInfo.getReservetime());
        params.put("channelname", reserveInfo.getChannelname());
        params.put("channeldescription", "");
        params.put("channelimg", reserveInfo.getChannelimg());
        params.put("portalid", ApiHelper.portalId);

        HttpRequest request = new HttpPostRequest(context);
        request.setShowProgress(false);
        request.setDescription("添加预约");
        request.setUrl(ApiHelper.toApiUrl("/topic-service/reserveinfo/add.to"));
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                if (response != null) {
                    JSONObject json = JsonUtils.parseObject(response.getBody());
                    if (json != null) {
                        JSONObject paramMap = JsonUtils.parseObject(json.get("parameterMap"));
                        if (paramMap != null) {
                            String result = JsonUtils.getString(paramMap.get("result"), "");
                            // On "success" the server's id (0 if absent) is written into
                            // reserveInfo and the row goes active. Any other result removes the
                            // row by its triple, undoing the adding mark. A null or unparsable
                            // reply changes nothing, so the row stays marked adding.
                            if ("success".equals(result)) {
                                int id = JsonUtils.getInt(paramMap.get("id"), 0);
                                reserveInfo.setId(id);
                                updateReserveStatus(statusActive, reserveInfo);
                            } else {
                                String[] selectionArgs = new String[]{
                                        Integer.toString(reserveInfo.getSectionid()),
                                        Integer.toString(reserveInfo.getChannelid()),
                                        reserveInfo.getReservetime()
                                };
                                deleteReserveRows(
                                        "sectionId=? and channelId=? and reserveTime=?",
                                        selectionArgs
                                );
                            }
                        }
                    }
                }

                // Runs after every reply, whether or not it succeeded. The result is whether
                // reserveInfo now holds a positive id: a success reply with id 57 reports true,
                // and a success reply without an id reports false.
                if (callback != null && !callback.isCancelled()) {
                    callback.onResult(reserveInfo.getId() > 0, null);
                }
            }
        });
    }

    /**
     * Deletes without closing the database. A null selection removes every row, which saveReserves
     * uses to clear the table. Returns true if at least one row was removed.
     */
    private synchronized boolean deleteReserveRows(String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = db.delete("reserve", selection, selectionArgs);
        return delCount > 0;
    }

    /**
     * Looks up the server reserveId by section, channel and reserve time, taking the first
     * matching row whatever its status, and hands it to deleteReserveIds. With no matching row the
     * id stays 0 and is still passed on.
     */
    public void cancelReserveBySection(final Context context, int sectionId, int channelId, String reserveTime,
                                       final ResultCallback<Boolean, Void> callback) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM reserve WHERE sectionId=" + sectionId +
                        " AND channelId=" + channelId + " AND reserveTime=?",
                new String[]{String.valueOf(reserveTime)});
        int reserveId = 0;
        if (cursor.moveToNext()) {
            reserveId = cursor.getInt(cursor.getColumnIndex("reserveId"));
        }
        cursor.close();

        deleteReserveIds(context, callback, reserveId);
    }

    /**
     * Rows are marked deleting before the request is sent. On "success" they are deleted, and on any
     * other reply they go back to active. With no parsable reply they stay deleting. Empty ids report
     * false and no request is sent.
     */
    public synchronized void deleteReserveIds(Context context, final ResultCallback<Boolean, Void> callback, final int... ids) {
        if (ids == null || ids.length == 0) {
            if (callback != null && !callback.isCancelled()) {
                callback.onResult(false, null);
            }
            return;
        }

        // Each id is marked deleting before the request and appended with a trailing comma, so ids
        // 12 and 40 give "12,40,", and the last comma is cut below. The early return above
        // guarantees at least one id, so the cut never runs on an empty builder.
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int id : ids) {
            ContentValues values = new ContentValues();
            values.put("status", statusDeleting);
            db.update("reserve", values, "reserveId=" + id, null);
            sb.append(id).append(",");
        }
        sb.setLength(sb.length() - 1);

        HashMap<String, Object> params = new HashMap<>();
        params.put("reserveId", sb.toString());

        HttpRequest request = new HttpGetRequest(context);
        request.setShowProgress(false);
        request.setCancelable(false);
        request.setDescription("删除预约");
        request.setUrl(ApiHelper.toApiUrl("/topic-service/reserveinfo/delete.to"));
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                boolean isSuccess = false;
                if (response != null) {
                    JSONObject json = JsonUtils.parseObject(response.getBody());
                    if (json != null) {
                        JSONObject paramMap = JsonUtils.parseObject(json.get("parameterMap"));
                        if (paramMap != null) {
                            String result = JsonUtils.getString(paramMap.get("result"), "");
                            if ("success".equals(result)) {
                                isSuccess = true;
                                for (int id : ids) {
                                    deleteReserveRows("reserveId=?", new String[]{Integer.toString(id)});
                                }
                            } else {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                for (int id : ids) {
                                    ContentValues values = new ContentValues();
                                    values.put("status", statusActive);
                                    db.update("reserve", values, "reserveId=" + id, null);
                                }
                            }
                        }
                    }
                }

                if (callback != null && !callback.isCancelled()) {
                    callback.onResult(isSuccess, null);
                }
            }
        });
    }

    /**
     * Returns active rows only, so reservations waiting on an add or a delete are left out.
     */
    public synchronized List<ReserveInfo> getActiveReserves() {
        return queryReserves("status=?", new String[]{Integer.toString(statusActive)});
    }

    /**
     * Package-private. Sends userId and userThirdId only when each is positive, so either, both or
     * neither may be sent, and asks for a single page with start 1 and limit 1000. Whatever the
     * reply, the callback hands its result to saveReserves, so the table is rebuilt on every
     * response.
     */
    synchronized void syncReserves(Context context, UserInfo userInfo) {
        HashMap<String, Object> params = new HashMap<>();
        if (userInfo.getId() > 0) {
            params.put("userId", userInfo.getId());
        }
        if (userInfo.getThirdId() > 0) {
            params.put("userThirdId", userInfo.getThirdId());
        }
        params.put("start", 1);
        params.put("limit", 1000);

        HttpRequest request = new HttpGetRequest(context);
        request.setShowProgress(false);
        request.setDescription("预约列表");
        request.setUrl(ApiHelper.toApiUrl("/topic-service/reserveinfo/getListByUser.to"));
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                List<ReserveInfo> serverList = null;
                if (response != null) {
                    JSONObject json = JsonUtils.parseObject(response.getBody());
                    if (json != null) {
                        // The list is read from the jsonObject field as a JSON string. It defaults
                        // to "[]", so a reply without that field yields an empty list and clears
                        // the table. When the response is null or parseObject gives null,
                        // serverList stays null, which also clears the table.
                        String reserves = JsonUtils.getString(json.get("jsonObject"), "[]");
                        serverList = ApiHelper.getGson().fromJson(reserves,
                                new TypeToken<List<ReserveInfo>>() {
                                }.getType());
                    }
                }

                saveReserves(serverList);
            }
        });
    }
}
